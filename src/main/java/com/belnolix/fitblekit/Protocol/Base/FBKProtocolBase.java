/*
 * Gives every protocol the same three entry points: caller commands, incoming notifications and
 * reconnects after an error. All three are empty here, so only a subclass that overrides them
 * writes or reports through the callback field.
 */
package com.belnolix.fitblekit.Protocol.Base;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * @Description: 协议基类
 */
public class FBKProtocolBase {

    /**
     * Handed in by the library's caller: receives the frames to write and the parsed results.
     */
    protected FBKProtocolBaseCallBack m_protocolBaseCallBack;

    public void receiveApiCmd(int cmdType, Object cmdData) {
    }

    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
    }

    public void bleErrorReconnect() {
    }
}
