/*
 * After RealTimeData, ordinals 1 to 6 match the ERG command ids whose answers they carry, so
 * inserting or reordering constants shifts every result.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

/**
 * @Description: 解析结果类型; the ordinal is handed to analyticalBleData
 */
public enum FBKResultType {
    ErgResultRealTimeData,
    ErgResultEnterZero,
    ErgResultZeroInfo,
    ErgResultEnterCalibration,
    ErgResultCalibrationInfo,
    ErgResultSetFrequency,
    ErgResultGetFrequency,
    ErgResultInvalidCmd
}
