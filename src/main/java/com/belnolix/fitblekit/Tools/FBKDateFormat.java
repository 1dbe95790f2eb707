/*
 * Turns the default zone's current UTC offset into whole seconds; getOffset counts any daylight
 * saving in force now, so the value can change across a season.
 */
package com.belnolix.fitblekit.Tools;

import java.util.TimeZone;

/**
 * @Description: 时间工具
 */
public class FBKDateFormat {

    /**
     * Seconds by which the default time zone is now ahead of UTC, e.g. 28800 at UTC+8. Device
     * timestamps are local time, so the record parser subtracts this.
     */
    public static int getNowTimeZoneSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
