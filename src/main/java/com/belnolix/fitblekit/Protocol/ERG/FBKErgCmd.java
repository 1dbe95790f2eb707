/*
 * Builds fixed request frames: 0xaa, a length byte equal to the frame size, a command id from 1 to
 * 6, an optional parameter, and a checksum written over the trailing zero.
 */
package com.belnolix.fitblekit.Protocol.ERG;

/**
 * @Description: 力量命令
 */
public class FBKErgCmd {

    public byte[] enterZeroMode() {
        byte[] mValue = new byte[]{(byte) 0xaa, (byte) 0x04, (byte) 0x01, (byte) 0x00};
        // The checksum is the low byte of the sum. The trailing zero adds nothing, and signed
        // bytes give the same low byte, e.g. 170+4+1 = 175, or 0xAF.
        int sum = 0;
        for (byte b : mValue) {
            sum += b;
        }
        mValue[mValue.length - 1] = (byte) (sum % 256);
        return mValue;
    }

    public byte[] getZeroInfo() {
        byte[] mValue = new byte[]{(byte) 0xaa, (byte) 0x04, (byte) 0x02, (byte) 0x00};
        int sum = 0;
        for (byte b : mValue) {
            sum += b;
        }
        mValue[mValue.length - 1] = (byte) (sum % 256);
        return mValue;
    }

    public byte[] enterCalibrationMode() {
        byte[] mValue = new byte[]{(byte) 0xaa, (byte) 0x04, (byte) 0x03, (byte) 0x00};
        int sum = 0;
        for (byte b : mValue) {
            sum += b;
        }
        mValue[mValue.length - 1] = (byte) (sum % 256);
        return mValue;
    }

    public byte[] getCalibrationInfo() {
        byte[] mValue = new byte[]{(byte) 0xaa, (byte) 0x04, (byte) 0x04, (byte) 0x00};
        int sum = 0;
        for (byte b : mValue) {
            sum += b;
        }
        mValue[mValue.length - 1] = (byte) (sum % 256);
        return mValue;
    }

    public byte[] setSamplingFrequency(int fequency) {
        // Only the low 8 bits of the frequency are sent; for 10 the checksum is 170+5+5+10 = 190,
        // or 0xBE.
        byte[] mValue = new byte[]{(byte) 0xaa, (byte) 0x05, (byte) 0x05, (byte) fequency, (byte) 0x00};
        int sum = 0;
        for (byte b : mValue) {
            sum += b;
        }
        mValue[mValue.length - 1] = (byte) (sum % 256);
        return mValue;
    }

    public byte[] getSamplingFrequency() {
        byte[] mValue = new byte[]{(byte) 0xaa, (byte) 0x04, (byte) 0x06, (byte) 0x00};
        int sum = 0;
        for (byte b : mValue) {
            sum += b;
        }
        mValue[mValue.length - 1] = (byte) (sum % 256);
        return mValue;
    }
}
