/*
 * Drives FBKAnalyticalRecord with hand-built packets and captures what its three callbacks report.
 * Record packets pile up per type until a lone 0xff packet, which emits one map keyed by record
 * name and empties the store. FIT packets likewise gather name entries and data chunks until 0xff,
 * while weight data reports each record at once. Packet timestamps are device local time, so
 * expectations subtract the zone offset, and every value comes back as a string. JUnit builds a
 * new instance for each test, so parser state never carries between tests.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.fitblekit.Tools.FBKDateFormat;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FBKAnalyticalRecordTest {

    /** Device stamps 0x60000000 and one hour later, in the device's local time. */
    private static final long START = 0x60000000L - FBKDateFormat.getNowTimeZoneSeconds();
    /**
     * Matches the end stamps 0x60 00 0e 10 in the packets, 0x0e10 = 3600 seconds after the start.
     */
    private static final long END = START + 3600;

    private final List<Object> m_records = new ArrayList<>();
    private final List<List<Map<String, Object>>> m_fitLists = new ArrayList<>();
    private final List<byte[]> m_fitData = new ArrayList<>();

    /**
     * Each callback only records what it gets, so tests assert on counts and contents after
     * feeding packets.
     */
    private final FBKAnalyticalRecord m_parser = new FBKAnalyticalRecord(new FBKAnalyticalRecord.FBKAnalyticalRecordCallBack() {
        @Override
        public void analyticalRecord(Object allRecord, FBKAnalyticalRecord analyticalRecord) {
            m_records.add(allRecord);
        }

        @Override
        public void fitFileList(List<Map<String, Object>> fitNameList, FBKAnalyticalRecord analyticalRecord) {
            m_fitLists.add(fitNameList);
        }

        @Override
        public void fitFileData(byte[] data, FBKAnalyticalRecord analyticalRecord) {
            m_fitData.add(data);
        }
    });

    /**
     * Ints are cast so literals such as 0xff or 253 fit; values above 127 become negative bytes,
     * as on the wire.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** The values under key in each map of the list. */
    private static List<Object> column(Object list, String key) {
        List<Object> values = new ArrayList<>();
        for (Object item : (List<?>) list) {
            values.add(((Map<?, ?>) item).get(key));
        }
        return values;
    }

    private static String s(long value) {
        return String.valueOf(value);
    }

    @Test
    public void recordTransferGivesOneMapOfAllTypes() {
        // Type 1: the 4 counts data bytes, giving two (steps, calories) pairs stamped one minute
        // apart.
        m_parser.analyticalRecord(bytes(1, 4, 0x60, 0, 0, 0, 10, 1, 20, 2));
        m_parser.analyticalRecord(bytes(2, 2, 0x60, 0, 0, 0, 70, 71));
        // Speed: 0x00fd = 253 gives 25.3 and 0x0078 = 120 gives 12.0; the four bytes 0,0,1,0 give
        // wheelNum 256 and 0,0,0,90 give cadenceNum 90.
        m_parser.analyticalRecord(bytes(3, 0x60, 0, 0, 0, 0x60, 0, 0x0e, 0x10, 9, 8, 0, 253, 0, 120, 0, 0, 1, 0, 0, 0, 0, 90));
        m_parser.analyticalRecord(bytes(4, 0x60, 0, 0, 0, 0x60, 0, 0x0e, 0x10));
        m_parser.analyticalRecord(bytes(5, 2, 0x60, 0, 0, 0, 3, 4));
        // Daily totals: 0x2710 = 10000 steps and 0x012c = 300 calories after the stamp.
        m_parser.analyticalRecord(bytes(6, 0x60, 0, 0, 0, 0, 0, 0x27, 0x10, 0, 0, 1, 0x2c));
        m_parser.analyticalRecord(bytes(7, 2, 0x60, 0, 0, 0, 80, 81));
        m_parser.analyticalRecord(bytes(8, 2, 0x60, 0, 0, 0, 90, 91));
        // Only the expectations below pin this type down: two entries a quarter hour apart, steps
        // 256 and 5, spendTime 15 and 7.
        m_parser.analyticalRecord(bytes(9, 4, 0x60, 0, 0, 0, 7, 1, 0, 0, 5));
        // Kettlebell: weightGrade 3, userNumber 2 and sportNumber 1, then start and end stamps,
        // then one sport of type 4 lasting 0x001e = 30.
        m_parser.analyticalRecord(bytes(10, 3, 2, 1, 0x60, 0, 0, 0, 0x60, 0, 0x0e, 0x10, 4, 0, 30));
        // Boxing: 0x04d2 = 1234 gives power 12.34, 0x003039 = 12345 gives speed 12.345 and
        // 0x0003e8 gives distance 1.0; after the stamp, 0x015e = 350 is appended to the date text.
        m_parser.analyticalRecord(bytes(11, 1, 1, 0, 10, 0, 20, 0x04, 0xd2, 0, 0x30, 0x39, 0, 0x03, 0xe8, 0x60, 0, 0, 0, 0x01, 0x5e));
        // Nothing is reported while a transfer is under way.
        assertTrue(m_records.isEmpty());
        // The end marker flushes everything gathered into one callback.
        m_parser.analyticalRecord(bytes(0xff));

        assertEquals(1, m_records.size());
        Map<?, ?> all = (Map<?, ?>) m_records.get(0);
        assertEquals(Set.of("steps1MinRecord", "hr10MinRecord", "speedRecord", "trainRecord", "sleepRecord", "everyDayRecord",
                "hr5SRecord", "hr2SRecord", "steps15MinRecord", "kettleBellRecord", "boxingRecord"), all.keySet());

        assertEquals(List.of(s(START), s(START + 60)), column(all.get("steps1MinRecord"), "timeStamps"));
        assertEquals(List.of("10", "20"), column(all.get("steps1MinRecord"), "steps"));
        assertEquals(List.of("1", "2"), column(all.get("steps1MinRecord"), "calories"));
        // Formatted in the default zone, the same one whose offset built START.
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(START * 1000L));
        assertEquals(List.of(startTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((START + 60) * 1000L))),
                column(all.get("steps1MinRecord"), "createTime"));
        assertEquals(List.of(s(START), s(START + 600)), column(all.get("hr10MinRecord"), "timeStamps"));
        assertEquals(List.of("70", "71"), column(all.get("hr10MinRecord"), "heartRateNum"));
        assertEquals(List.of(s(START), s(START + 300)), column(all.get("sleepRecord"), "timeStamps"));
        assertEquals(List.of("3", "4"), column(all.get("sleepRecord"), "moveCounts"));
        assertEquals(List.of(s(START), s(START + 5)), column(all.get("hr5SRecord"), "timeStamps"));
        assertEquals(List.of(s(START), s(START + 2)), column(all.get("hr2SRecord"), "timeStamps"));
        assertEquals(List.of("90", "91"), column(all.get("hr2SRecord"), "heartRateNum"));
        assertEquals(List.of(s(START), s(START + 900)), column(all.get("steps15MinRecord"), "timeStamps"));
        assertEquals(List.of("256", "5"), column(all.get("steps15MinRecord"), "steps"));
        assertEquals(List.of("15", "7"), column(all.get("steps15MinRecord"), "spendTime"));

        Map<?, ?> speed = (Map<?, ?>) ((List<?>) all.get("speedRecord")).get(0);
        assertEquals(List.of(s(START), s(END), "9", "8", "25.3", "12.0", "256", "90"), List.of(speed.get("startTimestamps"),
                speed.get("endTimestamps"), speed.get("hightestPace"), speed.get("avgPace"), speed.get("highestSpeed"),
                speed.get("avgSpeed"), speed.get("wheelNum"), speed.get("cadenceNum")));
        assertEquals(List.of(s(END)), column(all.get("trainRecord"), "endTimestamps"));
        assertEquals(List.of("10000"), column(all.get("everyDayRecord"), "steps"));
        assertEquals(List.of("300"), column(all.get("everyDayRecord"), "calories"));

        Map<?, ?> kettleBell = (Map<?, ?>) ((List<?>) all.get("kettleBellRecord")).get(0);
        assertEquals(List.of("3", "2", "1", s(START), s(END)), List.of(kettleBell.get("weightGrade"), kettleBell.get("userNumber"),
                kettleBell.get("sportNumber"), kettleBell.get("startTimestamps"), kettleBell.get("endTimestamps")));
        assertEquals(List.of(Map.of("sportType", "4", "sportTime", "30")), kettleBell.get("sportList"));

        Map<?, ?> boxing = (Map<?, ?>) ((List<?>) all.get("boxingRecord")).get(0);
        // fistDate is the formatted date, a space, then the 350 from the packet's last two bytes.
        assertEquals(List.of("2", "10", "20", "12.34", "12.345", "1.0", startTime + " 350"), List.of(boxing.get("fistType"),
                boxing.get("fistOutTime"), boxing.get("fistInTime"), boxing.get("fistPower"), boxing.get("fistSpeed"),
                boxing.get("fistDistance"), boxing.get("fistDate")));
    }

    @Test
    public void nextTransferStartsEmptyAndACutRecordDropsTheRest() {
        // The first transfer holds only a train record; the second map must not include it, which
        // shows the store is cleared at 0xff.
        m_parser.analyticalRecord(bytes(4, 0x60, 0, 0, 0, 0x60, 0, 0x0e, 0x10));
        m_parser.analyticalRecord(bytes(0xff));
        // the second record claims three heart rates but carries one
        m_parser.analyticalRecord(bytes(2, 1, 0x60, 0, 0, 0, 70, 3, 0x60, 0, 0, 0, 71));
        m_parser.analyticalRecord(bytes(0xff));

        assertEquals(2, m_records.size());
        Map<?, ?> second = (Map<?, ?>) m_records.get(1);
        // Types without records are absent from the map rather than present but empty.
        assertEquals(Set.of("hr10MinRecord"), second.keySet());
        // 70 survives; the cut record's 71 is dropped.
        assertEquals(List.of("70"), column(second.get("hr10MinRecord"), "heartRateNum"));
    }

    @Test
    public void fitTransferGivesNamesAndJoinedData() {
        // A list entry: name length 5, size 0x00001000 = 4096, then the five name characters.
        m_parser.analyticalFitFile(bytes(1, 5, 0, 0, 0x10, 0, 'a', '.', 'f', 'i', 't'));
        // A data chunk: its length 3, then that many bytes.
        m_parser.analyticalFitFile(bytes(2, 3, 1, 2, 3));
        // an entry and a chunk running past their packets
        m_parser.analyticalFitFile(bytes(1, 5, 0, 0, 0, 9, 'b', '.'));
        m_parser.analyticalFitFile(bytes(2, 4, 9, 9));
        // Only this complete chunk joins the earlier one; the cut entry and chunk leave no trace,
        // giving 1 to 5.
        m_parser.analyticalFitFile(bytes(2, 2, 4, 5));
        m_parser.analyticalFitFile(bytes(0xff));

        assertEquals(1, m_fitLists.size());
        assertEquals(List.of(Map.of("nameLength", "5", "fileByte", "4096", "fileName", "a.fit")), m_fitLists.get(0));
        assertEquals(1, m_fitData.size());
        assertArrayEquals(bytes(1, 2, 3, 4, 5), m_fitData.get(0));
    }

    @Test
    public void fileListAskedForTwiceListsEachNameOnce() {
        // The same one-entry list is sent twice, each time closed by 0xff.
        for (int i = 0; i < 2; i++) {
            m_parser.analyticalFitFile(bytes(1, 1, 0, 0, 0, 1, 'a'));
            m_parser.analyticalFitFile(bytes(0xff));
        }
        assertEquals(2, m_fitLists.size());
        assertEquals(List.of("a"), column(m_fitLists.get(0), "fileName"));
        assertEquals(List.of("a"), column(m_fitLists.get(1), "fileName"));
        // With no data chunks, the end marker gives no data callback at all.
        assertTrue(m_fitData.isEmpty());
    }

    @Test
    public void weightRecordsGiveOneCallbackEach() {
        // Each weight record is 13 bytes: length, stamp, weight in hundredths, ohm in tenths, a
        // three-byte encryptOhm and deviceType. For example, 0x198f = 6543 gives 65.43, 0x138b =
        // 5003 gives 500.3 and 0x010203 = 66051. The third record stops after its stamp and gives
        // nothing.
        m_parser.analyticalWeightData(bytes(0,
                13, 0x60, 0, 0, 0, 0x19, 0x8f, 0x13, 0x8b, 1, 2, 3, 2,
                13, 0x60, 0, 0x0e, 0x10, 0x1b, 0x58, 0x13, 0x88, 0, 0, 1, 2,
                13, 0x60, 0, 0, 0));
        // One callback per complete record, with no end marker needed.
        assertEquals(2, m_records.size());
        Map<?, ?> first = (Map<?, ?>) m_records.get(0);
        assertEquals(Map.of("length", "13", "timestamps", s(START), "weightTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(START * 1000L)),
                "weight", "65.43", "ohm", "500.3", "encryptOhm", "66051", "deviceType", "2"), first);
        // 0x1b58 = 7000 gives "70.0": weight text is not padded to two decimals.
        assertEquals(List.of(s(END), "70.0"), List.of(((Map<?, ?>) m_records.get(1)).get("timestamps"), ((Map<?, ?>) m_records.get(1)).get("weight")));
    }
}
