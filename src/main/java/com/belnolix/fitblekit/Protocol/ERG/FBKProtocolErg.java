/*
 * Turns API command indexes into ergometer request frames from FBKErgCmd and writes them directly
 * through the callback. receiveBleData routes notifications by characteristic UUID to one of two
 * parsers: real-time pull records or command replies. Each frame must pass a trailing sum check.
 * It is then parsed into maps or ints and passed to analyticalBleData with a FBKResultType
 * ordinal, and frames with an unknown header are dropped.
 */
package com.belnolix.fitblekit.Protocol.ERG;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: ERG协议类
 */
public class FBKProtocolErg extends FBKProtocolBase {

    private static final String TAG = "FBKProtocolErg";

    private FBKErgCmd m_cmdValue =  new FBKErgCmd();

    public FBKProtocolErg(FBKProtocolBaseCallBack callBack) {
        m_protocolBaseCallBack = callBack;
    }

    @Override
    public void receiveApiCmd(int cmdType, Object cmdData) {
        super.receiveApiCmd(cmdType, cmdData);
        // The index must be a valid FBKErgCmdId ordinal; one outside the enum throws
        // ArrayIndexOutOfBoundsException, and an unmatched constant sends nothing.
        FBKErgCmdId erBleCmdType = FBKErgCmdId.values()[cmdType];
        if (erBleCmdType == FBKErgCmdId.ErgometerEnterZero) {
            byte[] sendValue = m_cmdValue.enterZeroMode();
            m_protocolBaseCallBack.writeBleData(sendValue, this);
        } else if (erBleCmdType == FBKErgCmdId.ErgometerZeroInfo) {
            byte[] sendValue = m_cmdValue.getZeroInfo();
            m_protocolBaseCallBack.writeBleData(sendValue, this);
        } else if (erBleCmdType == FBKErgCmdId.ErgometerEnterCalibration) {
            byte[] sendValue = m_cmdValue.enterCalibrationMode();
            m_protocolBaseCallBack.writeBleData(sendValue, this);
        } else if (erBleCmdType == FBKErgCmdId.ErgometerCalibrationInfo) {
            byte[] sendValue = m_cmdValue.getCalibrationInfo();
            m_protocolBaseCallBack.writeBleData(sendValue, this);
        } else if (erBleCmdType == FBKErgCmdId.ErgometerSetFrequency) {
            // cmdData must be an Integer here; the cast unboxes it, so null throws
            // NullPointerException.
            byte[] sendValue = m_cmdValue.setSamplingFrequency((int) cmdData);
            m_protocolBaseCallBack.writeBleData(sendValue, this);
        } else if (erBleCmdType == FBKErgCmdId.ErgometerGetFrequency) {
            byte[] sendValue = m_cmdValue.getSamplingFrequency();
            m_protocolBaseCallBack.writeBleData(sendValue, this);
        }
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        // Notifications from other characteristics get only the base handling.
        if (FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.ERG_NOTIFY_UUID)) {
            realTimeData(characteristic.getValue());
        } else if (FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.UUID_COMMON_NOTIFY09)) {
            cmdAckData(characteristic.getValue());
        }
    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
    }

    private void realTimeData(byte[] value) {
        // Fewer than 3 bytes cannot hold the header, length and sort bytes, so they are ignored.
        if (value == null || value.length < 3) {
            return;
        }
        // The last byte must equal the low byte of the unsigned sum of all bytes before it.
        int v = value[value.length-1] & 0xff;
        int checkNum = 0;
        for (int i=0; i<value.length-1; i++) {
            checkNum = checkNum + (value[i] & 0xff);
        }
        if (v != (checkNum%256)) {
            Log.e("receiveBleData", "Check Number is error ！！！");
            return;
        }
        int headType = value[0] & 0xff;
        int cmdLength = value[1] & 0xff;
        int mSortNo = value[2] & 0xff;
        // Only header 0xa2 is parsed. The length byte minus 4 gives the record bytes, 8 per
        // record, e.g. 20 gives two records at indexes 3 and 11. The loop also stops when fewer
        // than 8 bytes remain.
        if (headType == 0xa2) {
            cmdLength = cmdLength - 4;
            int avgNum = cmdLength / 8;
            int mIndex = 3;
            List<Map<String, String>> dataList = new ArrayList<>();
            for (int i=0; i<avgNum && mIndex + 8 <= value.length; i++) {
                // Each record holds four big-endian 16-bit fields. The three force values are in
                // hundredths, e.g. 0x04D2 = 1234 becomes "12.34", formatted in the default locale.
                int pullValue = ((value[mIndex] & 0xff) << 8) + (value[mIndex + 1] & 0xff);
                mIndex = mIndex + 2;
                int pullCount = ((value[mIndex] & 0xff) << 8) + (value[mIndex + 1] & 0xff);
                mIndex = mIndex + 2;
                int avgValue = ((value[mIndex] & 0xff) << 8) + (value[mIndex + 1] & 0xff);
                mIndex = mIndex + 2;
                int maxValue = ((value[mIndex] & 0xff) << 8) + (value[mIndex + 1] & 0xff);
                mIndex = mIndex + 2;
                Map<String, String> itemPull = new HashMap<>();
                itemPull.put("pullValue", String.format("%.2f", pullValue / 100.0));
                itemPull.put("pullCount", String.format("%d", pullCount));
                itemPull.put("avgValue", String.format("%.2f", avgValue / 100.0));
                itemPull.put("maxValue", String.format("%.2f", maxValue / 100.0));
                dataList.add(itemPull);
            }
            Map<String,Object> data = new HashMap<>();
            data.put("rawData", FBKSpliceBle.bytesToHexString(value));
            // The sort number is byte 2, passed on unchanged in decimal.
            data.put("sortNo", String.format("%d", mSortNo));
            data.put("pullData", dataList);
            int type = FBKResultType.ErgResultRealTimeData.ordinal();
            m_protocolBaseCallBack.analyticalBleData(data, type, this);
        }
    }

    private void cmdAckData(byte[] value) {
        // An empty value is rejected before the checksum reads its last byte; the rule is the same
        // as in realTimeData.
        if (value == null || value.length == 0) {
            return;
        }
        int v = value[value.length-1] & 0xff;
        int checkNum = 0;
        for (int i=0; i<value.length-1; i++) {
            checkNum = checkNum + (value[i] & 0xff);
        }
        if (v != (checkNum%256)) {
            Log.e("receiveBleData", "Check Number is error ！！！");
            return;
        }
        // Replies need at least 5 bytes and header 0xda. Byte 2 selects the result type using the
        // same ids 1 to 6 as the request frames, plus 0xff, and byte 3 is the result code.
        if (value.length >= 5) {
            int headType = value[0] & 0xff;
            int cmdType = value[2] & 0xff;
            if (headType == 0xda) {
                if (cmdType == 1) {
                    int cmdResult = value[3] & 0xff;
                    // For ids 1, 3, 5, 6 and 0xff only the result byte is delivered, boxed as an
                    // Integer.
                    int type = FBKResultType.ErgResultEnterZero.ordinal();
                    m_protocolBaseCallBack.analyticalBleData(cmdResult, type, this);
                } else if (cmdType == 2) {
                    // Zero info needs 7 bytes: the result, a big-endian zero ADC at bytes 4 and 5,
                    // then the checksum; shorter replies are dropped.
                    if (value.length >= 7) {
                        int cmdResult = value[3] & 0xff;
                        int zeroADC_A1 = ((value[4] & 0xff) << 8) + (value[5] & 0xff);
                        Map<String, String> itemZeroInfo = new HashMap<>();
                        // The result byte is reported under "isDataValid".
                        itemZeroInfo.put("isDataValid", String.format("%d", cmdResult));
                        itemZeroInfo.put("zeroADC", String.format("%d", zeroADC_A1));
                        int type = FBKResultType.ErgResultZeroInfo.ordinal();
                        m_protocolBaseCallBack.analyticalBleData(itemZeroInfo, type, this);
                    }
                } else if (cmdType == 3) {
                    int cmdResult = value[3] & 0xff;
                    int type = FBKResultType.ErgResultEnterCalibration.ordinal();
                    m_protocolBaseCallBack.analyticalBleData(cmdResult, type, this);
                } else if (cmdType == 4) {
                    // Calibration info needs 9 bytes, with a calibration ADC at bytes 4-5 and a
                    // zero ADC at 6-7, both big-endian; shorter replies are dropped.
                    if (value.length >= 9) {
                        int cmdResult = value[3] & 0xff;
                        int calADC_A1 = ((value[4] & 0xff) << 8) + (value[5] & 0xff);
                        int zeroADC_A1 = ((value[6] & 0xff) << 8) + (value[7] & 0xff);
                        Map<String, String> itemCalibrationInfo = new HashMap<>();
                        itemCalibrationInfo.put("isDataValid", String.format("%d", cmdResult));
                        itemCalibrationInfo.put("calibrationADC", String.format("%d", calADC_A1));
                        itemCalibrationInfo.put("zeroADC", String.format("%d", zeroADC_A1));
                        int type = FBKResultType.ErgResultCalibrationInfo.ordinal();
                        m_protocolBaseCallBack.analyticalBleData(itemCalibrationInfo, type, this);
                    }
                } else if (cmdType == 5) {
                    int cmdResult = value[3] & 0xff;
                    int type = FBKResultType.ErgResultSetFrequency.ordinal();
                    m_protocolBaseCallBack.analyticalBleData(cmdResult, type, this);
                } else if (cmdType == 6) {
                    int cmdResult = value[3] & 0xff;
                    int type = FBKResultType.ErgResultGetFrequency.ordinal();
                    m_protocolBaseCallBack.analyticalBleData(cmdResult, type, this);
                } else if (cmdType == 0xff) {
                    int cmdResult = value[3] & 0xff;
                    int type = FBKResultType.ErgResultInvalidCmd.ordinal();
                    m_protocolBaseCallBack.analyticalBleData(cmdResult, type, this);
                }
            }
        }
    }
}
