/*
 * Runs the ERG protocol without a device: the write callback prints each outgoing frame in hex,
 * and the result callback prints each parsed result with its type name. All commands go out first
 * and the answers are fed afterwards. This works because receiveApiCmd writes at once and
 * receiveBleData reports at once, with nothing waiting between them.
 */
package com.belnolix.fitblekit.example;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.ERG.FBKErgCmdId;
import com.belnolix.fitblekit.Protocol.ERG.FBKProtocolErg;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.UUID;

/**
 * Plays the library's caller and the force meter: sends a few ERG commands, then feeds the answers
 * and a real-time packet as the device sends them, and prints what comes back.
 */
public class ErgExample {

    public static void main(String[] args) {
        FBKProtocolErg protocol = new FBKProtocolErg(new FBKProtocolBaseCallBack() {
            @Override
            public void writeBleData(byte[] writeData, FBKProtocolBase protocol) {
                System.out.println("write  " + FBKSpliceBle.bytesToHexString(writeData));
            }

            @Override
            public void analyticalBleData(Object resultData, int resultType, FBKProtocolBase protocol) {
                System.out.println("result " + FBKResultType.values()[resultType] + " " + resultData);
            }
        });

        // Prints aa 04 01 af; the null data is unused.
        protocol.receiveApiCmd(FBKErgCmdId.ErgometerEnterZero.ordinal(), null);
        // Prints aa 05 05 32 e6: 50 = 0x32, and the checksum is 0xaa+5+5+0x32 = 0xe6.
        protocol.receiveApiCmd(FBKErgCmdId.ErgometerSetFrequency.ordinal(), 50);
        // Ordinal 3 goes out as id 4: aa 04 04 b2.
        protocol.receiveApiCmd(FBKErgCmdId.ErgometerCalibrationInfo.ordinal(), null);

        protocol.receiveBleData(notification(FBKBleUuids.UUID_COMMON_NOTIFY09, 0xda, 5, 1, 1));
        protocol.receiveBleData(notification(FBKBleUuids.UUID_COMMON_NOTIFY09, 0xda, 5, 5, 1));
        // Reports calibrationADC 0x0bb8 = 3000 and zeroADC 0x01f4 = 500.
        protocol.receiveBleData(notification(FBKBleUuids.UUID_COMMON_NOTIFY09, 0xda, 9, 4, 1, 0x0b, 0xb8, 0x01, 0xf4));
        // Two records after sortNo 1: 12.34 pulled once, average 10.00 and max 12.34; then 0x0929
        // = 2345 pulled twice, giving 23.45, with average 0x06fe = 1790, i.e. 17.90.
        protocol.receiveBleData(notification(FBKBleUuids.ERG_NOTIFY_UUID, 0xa2, 20, 1,
                0x04, 0xd2, 0x00, 0x01, 0x03, 0xe8, 0x04, 0xd2,
                0x09, 0x29, 0x00, 0x02, 0x06, 0xfe, 0x09, 0x29));
    }

    /** The bytes as the device sends them, with the low byte of their sum appended. */
    private static BluetoothGattCharacteristic notification(String uuid, int... bytes) {
        byte[] value = new byte[bytes.length + 1];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
            sum += bytes[i];
        }
        // The protocol drops any packet whose last byte is not this low byte of the sum.
        value[bytes.length] = (byte) sum;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        return characteristic;
    }
}
