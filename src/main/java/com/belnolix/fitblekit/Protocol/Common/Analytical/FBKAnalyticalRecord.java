/*
 * Decodes byte packets from a fitness device into lists of maps and passes them to a callback
 * supplied by the caller. analyticalRecord reads one packet per call, picks a layout from the
 * packet's first byte, and appends decoded entries to one of eleven per-type lists. Those lists
 * persist across calls until a packet whose first byte is 0xFF makes analyticalComplete send
 * copies of every non-empty list in one map and then clear everything. analyticalFitFile gathers
 * file-name entries and data chunks the same way until its own 0xFF packet delivers them.
 * analyticalWeightData keeps nothing and reports each weight record to the callback as soon as it
 * is decoded.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import com.belnolix.fitblekit.Tools.FBKDateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKAnalyticalRecord {

    private static final String TAG = "FBKAnalyticalRecord";

    /**
     * Record type codes, compared with the first byte of each packet given to analyticalRecord; a
     * byte that matches none of them is ignored and the packet adds nothing.
     */
    private final int FBKRECORD_STEPS_ONE_MINUTE = 1;
    private int FBKRECORD_HR_TEN_MINUTE          = 2;
    private int FBKRECORD_BIKE                   = 3;
    private int FBKRECORD_TRAIN                  = 4;
    private int FBKRECORD_SLEEP                  = 5;
    private int FBKRECORD_EVERYDAY               = 6;
    private int FBKRECORD_HR_FIVE_SECONDS        = 7;
    private int FBKRECORD_HR_TWO_SECONDS         = 8;

    private int FBKRECORD_STEPS_FIFTEEN_MINUTE   = 9;   // 15分钟运动记录数据
    private int FBKRECORD_KETTLEBELL             = 10;  // 壶铃运动记录数据
    private int FBKRECORD_BOXING                 = 11;  // 拳击数据记录

    /**
     * Type byte that ends a batch: it makes analyticalRecord flush every accumulated list through
     * the callback and then empty them.
     */
    private int FBKRECORD_DATA_OVER              = 0xFF;


    /**
     * Accumulators, one per record type. They grow across calls to analyticalRecord and are
     * emptied only by clearAnalyticalData, so packets of several types can arrive in any order
     * before the closing 0xFF packet.
     */
    private List<Map<String, Object>> steps1MinArray  = new ArrayList<>();
    private List<Map<String, Object>> hr10MinArray    = new ArrayList<>();
    private List<Map<String, Object>> speedArray      = new ArrayList<>();
    private List<Map<String, Object>> trainArray      = new ArrayList<>();
    private List<Map<String, Object>> sleepArray      = new ArrayList<>();
    private List<Map<String, Object>> everyDayArray   = new ArrayList<>();
    private List<Map<String, Object>> hr5SArray       = new ArrayList<>();
    private List<Map<String, Object>> hr2SArray       = new ArrayList<>();
    private List<Map<String, Object>> steps15MinArray = new ArrayList<>(); // 15分钟运动记录数据
    private List<Map<String, Object>> kettleBellArray = new ArrayList<>(); // 壶铃运动记录数据
    private List<Map<String, Object>> boxingArray     = new ArrayList<>(); // 拳击数据记录

    /**
     * File-transfer accumulators: one map per name packet and one byte array per data packet, kept
     * until a 0xFF packet reaches analyticalFitFile.
     */
    private List<Map<String, Object>> fitNameArray     = new ArrayList<>();
    /**
     * Chunks are kept in arrival order, and the 0xFF handler concatenates them in that same order.
     */
    private List<byte[]> fitDataArray     = new ArrayList<>();

    /**
     * Receives every result this class produces. No null check guards any of its calls, so a null
     * callback fails only when the first result is delivered.
     */
    private FBKAnalyticalRecordCallBack m_analyticalRecordCallBack;


    /**
     * Three delivery paths: analyticalRecord gets the batched map from analyticalComplete or a
     * single weight map from analyticalWeightData, while the two fit methods get the file-transfer
     * results.
     */
    public interface FBKAnalyticalRecordCallBack {
        void analyticalRecord(Object allRecord, FBKAnalyticalRecord analyticalRecord);
        void fitFileList(List<Map<String, Object>> fitNameList, FBKAnalyticalRecord analyticalRecord);
        void fitFileData(byte[] data, FBKAnalyticalRecord analyticalRecord);
    }

    /**
     * The callback is stored as given and cannot be replaced later.
     */
    public FBKAnalyticalRecord(FBKAnalyticalRecordCallBack analyticalRecordCallBack) {
        this.m_analyticalRecordCallBack = analyticalRecordCallBack;
    }





    /**
     * Decodes one packet. Byte 0 is the record type, and the rest is a run of records in that
     * type's layout. The cursor index starts at 0 and is pre-incremented on every read, so the
     * first field read is byte 1. Each loop stops as soon as the bytes left cannot hold a whole
     * record, and it drops those leftover bytes without error.
     */
    public void analyticalRecord(byte[] recordByte) {

        // An empty array is ignored. A null array throws NullPointerException at this length
        // check.
        if (recordByte.length > 0) {
            // Formats with the default time zone of the JVM, and a new instance per call keeps one
            // call's formatter separate from any other.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            /******** 数据的解析 **********/
            int record_type = recordByte[0] & 0xff;
            // One-minute step layout: a length byte, a 4-byte big-endian timestamp, then length/2
            // pairs of steps and calories, one byte each. Every timestamp in this method has the
            // result of FBKDateFormat.getNowTimeZoneSeconds() subtracted from it before it is
            // stored.
            if (record_type == FBKRECORD_STEPS_ONE_MINUTE) {

                int index = 0;
                // The cursor stops one short of the end, because every record starts by reading
                // the byte after the cursor.
                while (index < (recordByte.length - 1)) {
                    int recordLength = recordByte[++index] & 0xff;
                    // Checks that the last pair byte, at index+4+(len/2)*2, exists. Example: at
                    // index 1 with len 4, the last read is byte 9, so the array needs at least 10
                    // bytes. An odd len loses its final byte, because only whole pairs are
                    // counted.
                    if (index + 4 + (recordLength / 2) * 2 >= recordByte.length) {
                        break;
                    }

                    // 时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();

                    // Each pair becomes one entry, and the time steps forward 60 seconds per pair.
                    // Example: a start time T with len 6 gives entries at T, T+60 and T+120.
                    for (int i = 0; i < recordLength / 2; i++) {
                        int minStepNum = recordByte[++index] & 0xff;
                        int minCalNum = recordByte[++index] & 0xff;

                        String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));
                        Map<String, Object> everyMin = new HashMap<>();
                        everyMin.put("timeStamps", String.valueOf(timeStamps));
                        everyMin.put("createTime", dateString);
                        everyMin.put("steps", String.valueOf(minStepNum));
                        everyMin.put("calories", String.valueOf(minCalNum));
                        steps1MinArray.add(everyMin);
                        timeStamps += 60;
                    }
                }

            } else if (record_type == FBKRECORD_HR_TEN_MINUTE) {

                // Ten-minute heart-rate layout: a length byte, a 4-byte timestamp, then one
                // heart-rate byte per sample.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    int recordLength = recordByte[++index] & 0xff;
                    // The last sample sits at index+4+len, so it must fall inside the array. A len
                    // of 0 still consumes the timestamp and adds no entries.
                    if (index + 4 + recordLength >= recordByte.length) {
                        break;
                    }

                    // 时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();

                    // Samples are 600 seconds apart. Example: 3 samples starting at T are stamped
                    // T, T+600 and T+1200.
                    for (int i = 0; i < recordLength; i++) {
                        int minHeartNum = recordByte[++index] & 0xff;

                        String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));
                        Map<String, Object> everyMin = new HashMap<>();
                        everyMin.put("timeStamps", String.valueOf(timeStamps));
                        everyMin.put("createTime", dateString);
                        everyMin.put("heartRateNum", String.valueOf(minHeartNum));
                        hr10MinArray.add(everyMin);
                        timeStamps += 600;
                    }
                }

            } else if (record_type == FBKRECORD_BIKE) {

                // Bike records have no length byte. Each one is a fixed 22 bytes: start 4, end 4,
                // two 1-byte pace values, two 2-byte speeds, and two 4-byte counters.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    // The bytes from the cursor to the end, the cursor's own byte included. At
                    // least 23 are needed, because reading starts at index+1 and stops at
                    // index+22.
                    int recordLength = recordByte.length - index;
                    if (recordLength < 23) {
                        break;
                    }

                    // 开始时间时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));

                    // 结束时间时间戳
                    long endTimeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    String endDateString = simpleDateFormat.format(new Date(endTimeStamps * 1000L));

                    // 最大配速
                    int hightestPace = recordByte[++index] & 0xff;
                    // 平均配速
                    int avgPace = recordByte[++index] & 0xff;
                    // 最大时速
                    int highestSpeed = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                    // 平均时速
                    int avgSpeed = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                    // 轮圈数
                    long wheelNum = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                    // 踏频
                    long cadenceNum = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);


                    Map<String, Object> speedRecord = new HashMap<>();
                    speedRecord.put("startTime", dateString);
                    speedRecord.put("startTimestamps", String.valueOf(timeStamps));
                    speedRecord.put("endTime", endDateString);
                    speedRecord.put("endTimestamps", String.valueOf(endTimeStamps));
                    speedRecord.put("hightestPace", String.valueOf(hightestPace));
                    speedRecord.put("avgPace", String.valueOf(avgPace));
                    // Both speeds are sent in tenths. Example: a raw 253 is stored as "25.3".
                    speedRecord.put("highestSpeed", String.valueOf(highestSpeed/10.0));
                    speedRecord.put("avgSpeed", String.valueOf(avgSpeed/10.0));
                    speedRecord.put("wheelNum", String.valueOf(wheelNum));
                    speedRecord.put("cadenceNum", String.valueOf(cadenceNum));
                    speedArray.add(speedRecord);
                }

            } else if (record_type == FBKRECORD_TRAIN) {

                // Train records are two 4-byte timestamps, start and end, packed back to back with
                // no length byte, 8 bytes each.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    int recordLength = recordByte.length - index;
                    // 9 = the cursor's byte plus the 8 bytes that are read, so an 8-byte tail
                    // after the cursor is still decoded.
                    if (recordLength < 9) {
                        break;
                    }
                    // 开始时间时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));

                    // 结束时间时间戳
                    long endTimeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    String endDateString = simpleDateFormat.format(new Date(endTimeStamps * 1000L));

                    Map<String, Object> trainRecord = new HashMap<>();
                    trainRecord.put("startTime", dateString);
                    trainRecord.put("startTimestamps", String.valueOf(timeStamps));
                    trainRecord.put("endTime", endDateString);
                    trainRecord.put("endTimestamps", String.valueOf(endTimeStamps));
                    trainArray.add(trainRecord);
                }

            } else if (record_type == FBKRECORD_SLEEP) {

                // Sleep layout matches the ten-minute heart-rate layout: a length byte, a 4-byte
                // timestamp, then one movement-count byte per sample.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    // 记录包数据长度
                    int recordLength = recordByte[++index] & 0xff;
                    // Same whole-record bounds rule as the heart-rate branches: the last count at
                    // index+4+len must exist.
                    if (index + 4 + recordLength >= recordByte.length) {
                        break;
                    }

                    // 时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    for (int i = 0; i < recordLength; i++) {
                        // 每5分钟的运动次数
                        int moveNum = recordByte[++index] & 0xff;
                        String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));

                        Map<String, Object> sleepRecord = new HashMap<>();
                        sleepRecord.put("timeStamps", String.valueOf(timeStamps));
                        sleepRecord.put("createTime", dateString);
                        sleepRecord.put("moveCounts", String.valueOf(moveNum));
                        sleepArray.add(sleepRecord);

                        // Each count covers 300 seconds, so sample i is stamped at the start time
                        // plus 300·i.
                        timeStamps += 300;
                    }
                }

            } else if (record_type == FBKRECORD_EVERYDAY) {

                // Daily summary records are a fixed 12 bytes: a timestamp, a step total and a
                // calorie total, 4 bytes each and big-endian.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    int recordLength = recordByte.length - index;
                    // 13 = the cursor's byte plus the 12 bytes that are read.
                    if (recordLength < 13) {
                        break;
                    }

                    // 时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();

                    // 当天步数
                    long daySteps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                    // 卡路里
                    long dayCal = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);

                    String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));

                    Map<String, Object> everyDayRecord = new HashMap<>();
                    everyDayRecord.put("timeStamps", String.valueOf(timeStamps));
                    everyDayRecord.put("createTime", dateString);
                    everyDayRecord.put("steps", String.valueOf(daySteps));
                    everyDayRecord.put("calories", String.valueOf(dayCal));

                    everyDayArray.add(everyDayRecord);
                }

            } else if (record_type == FBKRECORD_HR_FIVE_SECONDS) {

                // Five-second heart rate: same layout as the ten-minute branch, with samples 5
                // seconds apart.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    // 记录包数据长度
                    int recordLength = recordByte[++index] & 0xff;
                    if (index + 4 + recordLength >= recordByte.length) {
                        break;
                    }
                    // 时间戳

                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    // Example: 4 samples starting at T are stamped T, T+5, T+10 and T+15.
                    for (int i = 0; i < recordLength; i++) {
                        int minHeartNum = recordByte[++index] & 0xff;

                        String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));

                        Map<String, Object> everyMin = new HashMap<>();
                        everyMin.put("timeStamps", String.valueOf(timeStamps));
                        everyMin.put("createTime", dateString);
                        everyMin.put("heartRateNum", String.valueOf(minHeartNum));
                        hr5SArray.add(everyMin);
                        timeStamps += 5;
                    }
                }

            } else if (record_type == FBKRECORD_HR_TWO_SECONDS) {

                // Two-second heart rate: same layout again, with samples 2 seconds apart.
                int index = 0;
                while (index < (recordByte.length - 1)) {
                    // 记录包数据长度
                    int recordLength = recordByte[++index] & 0xff;
                    if (index + 4 + recordLength >= recordByte.length) {
                        break;
                    }
                    // 时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    for (int i = 0; i < recordLength; i++) {
                        int minHeartNum = recordByte[++index] & 0xff;

                        String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));

                        Map<String, Object> everyMin = new HashMap<>();
                        everyMin.put("timeStamps", String.valueOf(timeStamps));
                        everyMin.put("createTime", dateString);
                        everyMin.put("heartRateNum", String.valueOf(minHeartNum));
                        hr2SArray.add(everyMin);
                        // Example: 3 samples starting at T are stamped T, T+2 and T+4.
                        timeStamps += 2;
                    }
                }

            } else if (record_type == FBKRECORD_STEPS_FIFTEEN_MINUTE) {

                // 15分钟运动数据记录
                int index = 0;
                // Fifteen-minute step layout: a length byte, a 4-byte timestamp, one lastTime
                // byte, then len/2 two-byte big-endian step counts.
                while (index < (recordByte.length - 1)) {
                    // 记录包数据长度
                    int recordLength = recordByte[++index] & 0xff;
                    // The bound adds 5 rather than 4 because of the extra lastTime byte before the
                    // step pairs.
                    if (index + 5 + (recordLength / 2) * 2 >= recordByte.length) {
                        break;
                    }

                    // 时间戳
                    long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    // Read before the loop, yet it applies only to the final slot of the record.
                    int lastTime = recordByte[++index] & 0xff;

                    // Every slot reports a spendTime of 15 except the last, which reports
                    // lastTime. Example: len 6 gives three slots with spendTime 15, 15 and
                    // lastTime, stamped T, T+900 and T+1800.
                    for (int i = 0; i < recordLength / 2; i++) {
                        // 最后一条数据的时间为实际时间
                        int second = (i == recordLength / 2 - 1) ? lastTime : 15;

                        // The two step bytes combine high byte first. Example: 0x01 0x2C gives
                        // 300.
                        String steps = String.valueOf(((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff));

                        String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));
                        Map<String, Object> everyMin = new HashMap<>();
                        everyMin.put("timeStamps", String.valueOf(timeStamps));
                        everyMin.put("createTime", dateString);
                        everyMin.put("steps", steps);
                        everyMin.put("spendTime", String.valueOf(second));
                        steps15MinArray.add(everyMin);
                        timeStamps += 15*60;
                    }
                }

            } else if (record_type == FBKRECORD_KETTLEBELL) {

                // 壶铃数据记录
                int index = 0;
                // Kettlebell record: weight grade, user number, action count (1 byte each), start
                // and end timestamps (4 bytes each), then 3 bytes per action.
                while (index < recordByte.length - 1) {
                    // Needs the 11 header bytes from index+1 to index+11 before anything is read.
                    if (index + 11 >= recordByte.length) {
                        break;
                    }
                    // 体重等级
                    int weightGrade = recordByte[++index] & 0xff;
                    // 用户编号
                    int user_number = recordByte[++index] & 0xff;
                    // 总动作数
                    int sport_number = recordByte[++index] & 0xff;
                    // 开始时间
                    long startTimeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    String dateStartString = simpleDateFormat.format(new Date(startTimeStamps * 1000L));
                    // 结束时间
                    long endTimeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                    String dateEndString = simpleDateFormat.format(new Date(endTimeStamps * 1000L));

                    // After the header, the cursor sits on the last end-time byte, and the actions
                    // need sport_number·3 more bytes. If they are missing, the header read so far
                    // is dropped and the loop ends.
                    if (index + sport_number * 3 >= recordByte.length) {
                        break;
                    }

                    // One map per action, holding a type byte and a 2-byte big-endian time. It is
                    // stored under sportList as a nested list, not as a string.
                    List<Map<String, String>> kettlebell = new ArrayList<>();
                    for (int i = 0; i < sport_number; i++) {
                        // 动作类型
                        String sportType = String.valueOf(recordByte[++index] & 0xff);
                        // 动作时间
                        String sportTime = String.valueOf(((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff));
                        Map<String, String> sportKettleBell = new HashMap<>();
                        sportKettleBell.put("sportType", sportType);
                        sportKettleBell.put("sportTime", sportTime);
                        kettlebell.add(sportKettleBell);
                    }

                    Map<String, Object> kettleBellRecord = new HashMap<>();
                    kettleBellRecord.put("startTime", dateStartString);
                    kettleBellRecord.put("startTimestamps", String.valueOf(startTimeStamps));
                    kettleBellRecord.put("endTime", dateEndString);
                    kettleBellRecord.put("endTimestamps", String.valueOf(endTimeStamps));
                    kettleBellRecord.put("userNumber", String.valueOf(user_number));
                    kettleBellRecord.put("weightGrade", String.valueOf(weightGrade));
                    kettleBellRecord.put("sportNumber", String.valueOf(sport_number));
                    // The nested list belongs to this record alone and is built fresh for each
                    // record.
                    kettleBellRecord.put("sportList", kettlebell);
                    kettleBellArray.add(kettleBellRecord);
                }

            } else if (record_type == FBKRECORD_BOXING) {

                //拳击数据记录
                int index = 0;
                // Boxing layout: a punch-count byte, then that many fixed 19-byte punches. A new
                // count byte may follow to start another group.
                while (index < recordByte.length - 1) {
                    // 总拳数
                    int fistNumber = recordByte[++index] & 0xff;
                    // Example: a count of 2 at index 1 needs bytes up to 39, so the array must be
                    // longer than 39.
                    if (index + fistNumber * 19 >= recordByte.length) {
                        break;
                    }
                    // Each punch is read in order: type 1, out time 2, in time 2, power 2, speed
                    // 3, distance 3, timestamp 4, time 2. That sums to the 19 bytes checked above.
                    for (int i = 0; i < fistNumber; i++) {

                        Map<String, Object> boxing = new HashMap<>();

                        // 出拳类型
                        int fistType = recordByte[++index] & 0xff;
                        // A type code of 1 is reported as 2, so both codes appear as "2". Every
                        // other code passes through unchanged.
                        if (fistType == 1) {
                            fistType = 2;
                        }
                        boxing.put("fistType", String.valueOf(fistType));

                        // 出拳时间
                        int fistOutTime = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                        boxing.put("fistOutTime", String.valueOf(fistOutTime));
                        // 收拳时间
                        int fistInTime = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                        boxing.put("fistInTime", String.valueOf(fistInTime));
                        // 功率
                        int power = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                        // Power is in hundredths: a raw 1234 becomes "12.34". Speed and distance
                        // below are in thousandths.
                        boxing.put("fistPower", String.valueOf(power/100.0));
                        // 速度
                        int speed = ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                        // The 3-byte value is built high byte first. Example: 0x00 0x03 0xE8 is
                        // 1000, stored as "1.0".
                        boxing.put("fistSpeed", String.valueOf(speed/1000.0));
                        // 距离
                        int distance = ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                        boxing.put("fistDistance", String.valueOf(distance/1000.0));
                        // 出拳日期
                        long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
                        String fistDate = simpleDateFormat.format(new Date(timeStamps * 1000L));
                        // 出拳时间
                        int fistTime = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
                        // The 2-byte time is appended after a space to the formatted date.
                        // Example: "2020-01-01 08:00:00 57". It is not added to the timestamp.
                        fistDate += (" " + (fistTime));
                        boxing.put("fistDate", fistDate);

                        boxingArray.add(boxing);
                    }
                }

            } else if (record_type == FBKRECORD_DATA_OVER) {
                // Only this packet delivers the results. Records from every earlier packet wait in
                // the lists until it arrives, whatever type it was.
                analyticalComplete();
            }


        }
    }

    /**
     * Handles one file-transfer packet, with byte 0 as the packet kind. Kind 1 adds a file-name
     * entry, kind 2 adds a data chunk, and 0xFF delivers what has been collected and resets. Any
     * other kind does nothing.
     */
    public void analyticalFitFile(byte[] fitData) {

        if (fitData.length > 0) {
            // 文件传输状态
            int index = 0;
            // index stays 0 here, so the size checks below compare against the full length.
            int dataType = fitData[index] & 0xff;
            if (dataType == 1) {
                // 文件名长度
                if ((fitData.length - index) >= 6) {
                    // Name packet: a name length, a 4-byte big-endian file size, then the name
                    // bytes. The 6-byte minimum covers the kind, length and size bytes plus one
                    // more.
                    int nameLen = fitData[++index] & 0xff;
                    // 文件大小
                    long fileLen = ((fitData[++index] & 0xff) << 24) + ((fitData[++index] & 0xff) << 16) + ((fitData[++index] & 0xff) << 8) + (0xff & fitData[++index]);
                    // The cursor is on the last size byte, so index+nameLen is the last name byte,
                    // and it must lie inside the array. A short packet is skipped without being
                    // recorded.
                    if (index + nameLen >= fitData.length) {
                        return;
                    }
                    // 文件名
                    byte[] fileNameByte = new byte[nameLen];
                    for (int i = 0; i < nameLen; i++) {
                        fileNameByte[i] = fitData[++index];
                    }
                    // Decodes with the platform default charset.
                    String fileName = new String(fileNameByte);

                    Map<String, Object> fitName = new HashMap<>();
                    fitName.put("nameLength", String.valueOf(nameLen));
                    fitName.put("fileByte", String.valueOf(fileLen));
                    fitName.put("fileName", fileName);
                    fitNameArray.add(fitName);
                }
            } else if (dataType == 2) {
                // 文件内容
                if ((fitData.length - index) > 1) {
                    // Data packet: one length byte, so a chunk holds at most 255 bytes, followed
                    // by the chunk itself.
                    int dataLen = fitData[++index] & 0xff;
                    // Same rule as for names: a chunk longer than the bytes present is discarded
                    // whole.
                    if (index + dataLen >= fitData.length) {
                        return;
                    }
                    // 数据
                    byte[] data = new byte[dataLen];
                    for (int i = 0; i < dataLen; i++) {
                        data[i] = fitData[++index];
                    }
                    // Bytes after the declared length are not kept.
                    fitDataArray.add(data);
                }
            } else if (dataType == 0xFF) {
                // 传输完成
                if (fitNameArray.size() > 0) {
                    // A copy is handed over, so the clear below leaves the receiver's list filled.
                    m_analyticalRecordCallBack.fitFileList(deepCopy(fitNameArray), this);
                }
                // Two passes: the first sums the chunk sizes to size the buffer, and the second
                // copies each chunk in arrival order. Example: chunks of 20, 20 and 7 bytes give
                // one 47-byte array.
                if (fitDataArray.size() > 0) {
                    // 所有数据长度
                    int totalLength = 0;
                    for (int i = 0; i < fitDataArray.size(); i++) {
                        totalLength += fitDataArray.get(i).length;
                    }

                    // A zero-length buffer is possible if every chunk was empty, and it is still
                    // delivered.
                    byte[] totalData = new byte[totalLength];
                    int tIndex = 0;
                    for (int i = 0; i < fitDataArray.size(); i++) {
                        byte[] tData = fitDataArray.get(i);
                        for (int k = 0; k < tData.length; k++) {
                            totalData[tIndex] = tData[k];
                            tIndex++;
                        }
                    }
                    // The name list is delivered first and the file bytes after it. Each call
                    // happens only when its list is non-empty.
                    m_analyticalRecordCallBack.fitFileData(totalData, this);
                }
                // Every 0xFF clears, so the next transfer starts empty.
                clearAnalyticalData();
            }
        }
    }


    /**
     * Decodes weight records and reports each one to the callback at once; nothing is stored. Byte
     * 0 is never read, because reading starts at index+1. Each record is a fixed 13 bytes: length
     * 1, timestamp 4, weight 2, impedance 2, 3-byte value, device type 1.
     */
    public void analyticalWeightData(byte[] recordByte) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        /******** 数据的解析 **********/
        int index = 0;
        // An empty array skips the loop, because 0 < -1 is false.
        while (index < (recordByte.length - 1)) {
            int recordLength = recordByte.length - index;
            // 14 = the cursor's byte plus the 13 bytes that are read. Example: a 27-byte array
            // holds two records, at bytes 1–13 and 14–26.
            if (recordLength < 14) {
                break;
            }
            // A new map for every record, so each callback call owns its own map.
            Map<String, Object> allRecord = new HashMap<>();

            // 记录长度
            int length = recordByte[++index] & 0xff;
            // The length byte is only reported. The cursor always advances by the fixed 13 bytes,
            // whatever this value says.
            allRecord.put("length", String.valueOf(length));

            // 时间戳
            long timeStamps = ((recordByte[++index] & 0xff) << 24) + ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff) - FBKDateFormat.getNowTimeZoneSeconds();
            String dateString = simpleDateFormat.format(new Date(timeStamps * 1000L));
            allRecord.put("timestamps", String.valueOf(timeStamps));
            allRecord.put("weightTime", dateString);

            // 体重
            int weightNum = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
            // Weight is in hundredths: a raw 6543 is stored as "65.43".
            allRecord.put("weight", String.valueOf((weightNum/100.00)));
            // 阻抗
            int ohmNum = ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
            // Impedance is in tenths: a raw 5000 is stored as "500.0".
            allRecord.put("ohm", String.valueOf((ohmNum/10.00)));
            // 加密阻抗
            long encryptOhm = ((recordByte[++index] & 0xff) << 16) + ((recordByte[++index] & 0xff) << 8) + (recordByte[++index] & 0xff);
            allRecord.put("encryptOhm", String.valueOf(encryptOhm));

            // 设备类型
            int deviceType = recordByte[++index] & 0xff;
            allRecord.put("deviceType", String.valueOf(deviceType));

            // The callback fires once per record, inside the loop, so one packet can produce
            // several calls.
            m_analyticalRecordCallBack.analyticalRecord(allRecord, this);

        }

    }

    /**
     * Collects every non-empty per-type list into one map under a fixed key, sends it through
     * analyticalRecord, then empties all lists. If nothing was collected, the callback still
     * receives an empty map.
     */
    public void analyticalComplete() {
        Map<String, Object> allRecord = new HashMap<>();
        // Empty lists are left out, so the callback must treat a missing key as no records of that
        // type.
        if (steps15MinArray.size() > 0) {
            allRecord.put("steps15MinRecord", deepCopy(steps15MinArray));
        }
        if (steps1MinArray.size() > 0) {
            allRecord.put("steps1MinRecord", deepCopy(steps1MinArray));
        }
        if (sleepArray.size() > 0) {
            allRecord.put("sleepRecord", deepCopy(sleepArray));
        }
        if (hr10MinArray.size() > 0) {
            allRecord.put("hr10MinRecord", deepCopy(hr10MinArray));
        }
        if (hr5SArray.size() > 0) {
            allRecord.put("hr5SRecord", deepCopy(hr5SArray));
        }
        if (hr2SArray.size() > 0) {
            allRecord.put("hr2SRecord", deepCopy(hr2SArray));
        }
        if (speedArray.size() > 0) {
            allRecord.put("speedRecord", deepCopy(speedArray));
        }
        if (trainArray.size() > 0) {
            allRecord.put("trainRecord", deepCopy(trainArray));
        }
        if (everyDayArray.size() > 0) {
            allRecord.put("everyDayRecord", deepCopy(everyDayArray));
        }
        if (kettleBellArray.size() > 0) {
            allRecord.put("kettleBellRecord", deepCopy(kettleBellArray));
        }
        if (boxingArray.size() > 0) {
            allRecord.put("boxingRecord", deepCopy(boxingArray));
        }

        // The map holds new list objects, so the clear below does not empty what the callback
        // received.
        m_analyticalRecordCallBack.analyticalRecord(allRecord, this);

        // This clear also drops any file-transfer names or chunks that have not yet been
        // delivered.
        clearAnalyticalData();
    }

    /**
     * Empties all thirteen accumulators, the eleven record lists and the two file lists, at once.
     * The record path and the file path share this method, so either one's end-of-batch packet
     * resets both.
     */
    public void clearAnalyticalData() {
        steps1MinArray.clear();
        hr10MinArray.clear();
        speedArray.clear();
        trainArray.clear();
        sleepArray.clear();
        everyDayArray.clear();
        hr5SArray.clear();
        hr2SArray.clear();
        steps15MinArray.clear();
        kettleBellArray.clear();
        boxingArray.clear();
        fitNameArray.clear();
        fitDataArray.clear();
    }

    /**
     * Returns a new list holding the same map objects in the same order. The list is new, but each
     * map is shared with the source, not duplicated.
     */
    public List<Map<String, Object>> deepCopy(List<Map<String, Object>> src){
        List<Map<String, Object>> results = new ArrayList<>();
        for (int i=0;i<src.size();i++){
            // Only the reference is added. A later change to a map inside the source list would be
            // visible through the returned list too.
            results.add(src.get(i));
        }

        return results;
    }

}
