/*
 * Holds the notify characteristic UUIDs the ERG protocol tells apart: real-time packets arrive on
 * the first, command answers on the second.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

/**
 * @Description: 特征UUID
 * No device's values are known here: these are plain placeholders in the Bluetooth base form.
 */
public class FBKBleUuids {

    public static final String ERG_NOTIFY_UUID = "0000fe02-0000-1000-8000-00805f9b34fb";

    public static final String UUID_COMMON_NOTIFY09 = "0000fe09-0000-1000-8000-00805f9b34fb";
}
