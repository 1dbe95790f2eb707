/*
 * Each call names the protocol object it came from, so one receiver can serve several protocols at
 * once.
 */
package com.belnolix.fitblekit.Protocol.Base;

/**
 * @Description: 协议回调, implemented by the library's caller
 */
public interface FBKProtocolBaseCallBack {

    void writeBleData(byte[] writeData, FBKProtocolBase protocol);

    void analyticalBleData(Object resultData, int resultType, FBKProtocolBase protocol);
}
