/*
 * Lets the command queue hand each frame it builds, repeats included, to whatever writes it out.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

/**
 * @Description: 命令发送回调, implemented by the library's caller
 */
public interface FBKSendCmdCallBack {

    void writeBleData(byte[] writeData, FBKSendCommand sendCommand);
}
