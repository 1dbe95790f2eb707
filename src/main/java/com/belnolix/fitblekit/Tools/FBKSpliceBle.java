/*
 * Small helpers for matching byte arrays and UUID strings and for printing bytes as hex.
 */
package com.belnolix.fitblekit.Tools;

import java.util.Arrays;
import java.util.UUID;

/**
 * @Description: 字节与UUID工具
 */
public class FBKSpliceBle {

    /**
     * True when both arrays hold the same bytes.
     */
    public static boolean compareByte(byte[] byte1, byte[] byte2) {
        // Two null arrays count as equal; one null against an array does not.
        return Arrays.equals(byte1, byte2);
    }

    /**
     * True when the UUID's text equals the string, case ignored.
     */
    public static boolean compareUuid(UUID uuid, String uuidString) {
        // A null uuid throws here; a null string just gives false.
        return uuid.toString().equalsIgnoreCase(uuidString);
    }

    /**
     * Two lowercase hex digits a byte, no separator, e.g. a2 14 gives "a214".
     */
    public static String bytesToHexString(byte[] value) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : value) {
            // Masking stops sign extension: byte -1 would otherwise print as ffffffff, and with
            // the mask it prints as ff.
            hexString.append(String.format("%02x", b & 0xff));
        }
        return hexString.toString();
    }
}
