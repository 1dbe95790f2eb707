package com.belnolix.fitblekit.Protocol.ERG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Robolectric supplies a working BluetoothGattCharacteristic, whose setValue the feed path needs.
 */
@RunWith(RobolectricTestRunner.class)
public class FBKProtocolErgTest {

    private final List<String> m_written = new ArrayList<>();
    private final List<Object[]> m_results = new ArrayList<>();

    private final FBKProtocolErg m_protocol = new FBKProtocolErg(new FBKProtocolBaseCallBack() {
        @Override
        public void writeBleData(byte[] writeData, FBKProtocolBase protocol) {
            m_written.add(FBKSpliceBle.bytesToHexString(writeData));
        }

        @Override
        public void analyticalBleData(Object resultData, int resultType, FBKProtocolBase protocol) {
            // An out-of-range result ordinal would throw here and fail the test.
            m_results.add(new Object[]{FBKResultType.values()[resultType], resultData});
        }
    });

    /** Feeds the bytes, with their checksum appended when asked, on the given characteristic. */
    private void feed(String uuid, boolean withChecksum, int... bytes) {
        // Without a checksum, the last given byte stands where the checksum should be, which
        // badPacketsGiveNothing relies on.
        byte[] value = new byte[withChecksum ? bytes.length + 1 : bytes.length];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
            sum += bytes[i];
        }
        if (withChecksum) {
            // The low byte of the int sum; for example, a2+14+07+... keeps only the last eight
            // bits.
            value[bytes.length] = (byte) sum;
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        m_protocol.receiveBleData(characteristic);
    }

    @Test
    public void eachCommandWritesItsFrame() {
        for (FBKErgCmdId cmd : FBKErgCmdId.values()) {
            // The same data 300 goes with every command, but only SetFrequency uses it.
            m_protocol.receiveApiCmd(cmd.ordinal(), 300);
        }
        // SetFrequency sends only the low byte of 300 = 0x12c, so 2c; its checksum is aa+05+05+2c
        // = 0xe0.
        assertEquals(List.of("aa0401af", "aa0402b0", "aa0403b1", "aa0404b2", "aa05052ce0", "aa0406b4"), m_written);
    }

    @Test
    public void realTimePacketGivesItsRecords() {
        // Length 20 counts head, length, sortNo, two 8-byte records and the checksum.
        feed(FBKBleUuids.ERG_NOTIFY_UUID, true, 0xa2, 20, 7,
                0x04, 0xd2, 0x00, 0x03, 0x03, 0xe8, 0x07, 0xd0,
                0x00, 0x32, 0x00, 0x04, 0x00, 0x64, 0x01, 0x00);
        assertEquals(1, m_results.size());
        assertEquals(FBKResultType.ErgResultRealTimeData, m_results.get(0)[0]);
        Map<?, ?> data = (Map<?, ?>) m_results.get(0)[1];
        assertEquals("7", data.get("sortNo"));
        assertTrue(((String) data.get("rawData")).startsWith("a2140704d2"));
        // Each record is four big-endian shorts: 0x04d2 = 1234 gives 12.34, 0x07d0 = 2000 gives
        // 20.00, and 0x0100 = 256 gives 2.56. Forces are divided by 100 and shown with two
        // decimals.
        assertEquals(List.of(
                Map.of("pullValue", "12.34", "pullCount", "3", "avgValue", "10.00", "maxValue", "20.00"),
                Map.of("pullValue", "0.50", "pullCount", "4", "avgValue", "1.00", "maxValue", "2.56")),
                data.get("pullData"));
    }

    @Test
    public void answersGiveTheirResults() {
        String ack = FBKBleUuids.UUID_COMMON_NOTIFY09;
        // An answer is da, length, command id, then status. The plain answers report the status as
        // an Integer, which assertEquals matches against the boxed expected value.
        feed(ack, true, 0xda, 5, 1, 1);
        // ZeroInfo carries a status and a two-byte ADC: 0x0102 = 258.
        feed(ack, true, 0xda, 7, 2, 1, 0x01, 0x02);
        feed(ack, true, 0xda, 5, 3, 0);
        // CalibrationInfo: 0x0304 = 772, then a zero ADC of 0x0005.
        feed(ack, true, 0xda, 9, 4, 1, 0x03, 0x04, 0x00, 0x05);
        feed(ack, true, 0xda, 5, 5, 1);
        feed(ack, true, 0xda, 5, 6, 100);
        // An id of 0xff reports InvalidCmd with the status byte.
        feed(ack, true, 0xda, 5, 0xff, 2);
        assertEquals(7, m_results.size());
        Object[][] expected = {
                {FBKResultType.ErgResultEnterZero, 1},
                {FBKResultType.ErgResultZeroInfo, Map.of("isDataValid", "1", "zeroADC", "258")},
                {FBKResultType.ErgResultEnterCalibration, 0},
                {FBKResultType.ErgResultCalibrationInfo, Map.of("isDataValid", "1", "calibrationADC", "772", "zeroADC", "5")},
                {FBKResultType.ErgResultSetFrequency, 1},
                {FBKResultType.ErgResultGetFrequency, 100},
                {FBKResultType.ErgResultInvalidCmd, 2}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], m_results.get(i)[0]);
            assertEquals(expected[i][1], m_results.get(i)[1]);
        }
    }

    @Test
    public void badPacketsGiveNothing() {
        String ack = FBKBleUuids.UUID_COMMON_NOTIFY09;
        // wrong checksum on either characteristic
        feed(FBKBleUuids.ERG_NOTIFY_UUID, false, 0xa2, 4, 1, 0x00);
        feed(ack, false, 0xda, 5, 1, 1, 0x00);
        // a head other than a2 / da
        feed(FBKBleUuids.ERG_NOTIFY_UUID, true, 0xda, 4, 1);
        feed(ack, true, 0xa2, 5, 1, 1);
        // a UUID of neither kind
        feed("0000180d-0000-1000-8000-00805f9b34fb", true, 0xda, 5, 1, 1);
        // answers too short for their ADC bytes
        feed(ack, true, 0xda, 6, 2, 1, 0x01);
        feed(ack, true, 0xda, 8, 4, 1, 0x03, 0x04, 0x00);
        assertTrue(m_results.isEmpty());
    }
}
