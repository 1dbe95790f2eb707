/*
 * Ordinal n goes out as command id n + 1; ErgometerEnterZero, for one, becomes the frame aa 04 01
 * af.
 */
package com.belnolix.fitblekit.Protocol.ERG;

/**
 * @Description: 力量命令ID, in the order of their command ids 1 to 6; the caller passes the ordinal
 */
public enum FBKErgCmdId {
    ErgometerEnterZero,
    ErgometerZeroInfo,
    ErgometerEnterCalibration,
    ErgometerCalibrationInfo,
    ErgometerSetFrequency,
    ErgometerGetFrequency
}
