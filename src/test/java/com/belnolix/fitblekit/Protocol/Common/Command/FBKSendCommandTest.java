package com.belnolix.fitblekit.Protocol.Common.Command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Checks FBKSendCommand through the frames it hands to the write callback. Each frame carries a
 * head, a flag byte, the total length, a two-byte sequence number, the payload and a checksum.
 * Long payloads are split, and each command waits for its ack before the next goes out.
 * Unacknowledged commands are repeated, and inserts from two threads must not clash.
 */
public class FBKSendCommandTest {

    /**
     * Repeats are written from outside the test thread, hence the synchronized list.
     */
    private final List<byte[]> m_written = Collections.synchronizedList(new ArrayList<>());
    private final FBKSendCommand m_sendCommand = new FBKSendCommand((writeData, sendCommand) -> m_written.add(writeData));

    /** Frames written so far for the command with this sequence number. */
    private int writesOf(int seq) {
        int count = 0;
        // Iterating a synchronized list needs its lock held, or a concurrent repeat write can
        // throw ConcurrentModificationException.
        synchronized (m_written) {
            for (byte[] frame : m_written) {
                // Reads the big-endian sequence number at bytes 3 and 4; in split frames only the
                // first frame carries it there.
                if ((((frame[3] & 0xff) << 8) | (frame[4] & 0xff)) == seq) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Polls every 10 ms and gives up silently at the deadline, so the assertions that follow
     * decide the outcome.
     */
    private void waitFor(int seq, int writes, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (writesOf(seq) < writes && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void commandsGoOutOneAtATimeAfterTheirAck() {
        m_sendCommand.insertQueueData(new byte[]{0x10, 0x01});
        m_sendCommand.insertQueueData(new byte[]{0x11});
        // Checksum is the low byte of all preceding bytes: 0xff+0x08+0x01+0x10+0x01 = 0x119 gives
        // 0x19.
        assertArrayEquals(new byte[]{(byte) 0xff, 0x00, 0x08, 0x00, 0x01, 0x10, 0x01, 0x19}, m_written.get(0));
        // An ack for a sequence not in flight changes nothing, so the second command still waits.
        m_sendCommand.sendCmdSuseed(2);
        assertEquals(0, writesOf(2));
        m_sendCommand.sendCmdSuseed(1);
        assertArrayEquals(new byte[]{(byte) 0xff, 0x00, 0x07, 0x00, 0x02, 0x11, 0x19}, m_written.get(m_written.size() - 1));
    }

    @Test
    public void longCommandIsSplitInto16ByteFrames() {
        byte[] value = new byte[38];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) (i + 1);
        }
        m_sendCommand.insertQueueData(value);
        List<byte[]> frames = new ArrayList<>(m_written.subList(0, 3));
        // Sequence plus payload is 2 + 38 = 40 bytes, cut into 16, 16 and 8. Each frame adds head,
        // flag, length and checksum, giving 20, 20 and 12 bytes. Flags count up from 0x80, and the
        // last also has 0x40 set.
        int[][] heads = {{0x80, 20}, {0x81, 20}, {0xc2, 12}};
        byte[] joined = new byte[40];
        int index = 0;
        for (int i = 0; i < 3; i++) {
            byte[] frame = frames.get(i);
            assertEquals((byte) 0xff, frame[0]);
            assertEquals((byte) heads[i][0], frame[1]);
            assertEquals(heads[i][1], frame.length);
            assertEquals(heads[i][1], frame[2]);
            int sum = 0;
            for (int j = 0; j < frame.length - 1; j++) {
                sum += frame[j] & 0xff;
            }
            assertEquals((byte) sum, frame[frame.length - 1]);
            for (int j = 3; j < frame.length - 1; j++) {
                joined[index++] = frame[j];
            }
        }
        assertEquals(40, index);
        // The sequence number 00 01 leads the joined payload only once, not in every frame.
        assertEquals(0, joined[0]);
        assertEquals(1, joined[1]);
        assertArrayEquals(value, Arrays.copyOfRange(joined, 2, 40));
    }

    @Test
    public void queuedCommandOfAWaitingTypeIsMergedAndAckBytesGoAsTheyAre() {
        m_sendCommand.insertQueueData(new byte[]{0x10});
        m_sendCommand.insertQueueData(new byte[]{0x20, 0x01, 0x02});
        m_sendCommand.insertQueueData(new byte[]{0x20, 0x03, 0x04});
        m_sendCommand.sendCmdSuseed(1);
        byte[] merged = m_written.get(m_written.size() - 1);
        // Only the six bytes from the sequence on are checked: seq 2, then 20 01 02 04.
        assertArrayEquals(new byte[]{0x00, 0x02, 0x20, 0x01, 0x02, 0x04}, Arrays.copyOfRange(merged, 3, 9));

        // Ack bytes bypass framing and the queue; they go out while seq 2 still awaits its ack.
        m_sendCommand.sendAckCommand(new byte[]{0x05, 0x06});
        assertArrayEquals(new byte[]{0x05, 0x06}, m_written.get(m_written.size() - 1));
    }

    @Test(timeout = 10000)
    public void unacknowledgedCommandIsWrittenSevenTimesEvenAfterARepeatedOne() throws InterruptedException {
        m_sendCommand.insertQueueData(new byte[]{0x10});
        m_sendCommand.insertQueueData(new byte[]{0x11});
        m_sendCommand.insertQueueData(new byte[]{0x12});
        // the first needs two repeats before its ack
        waitFor(1, 3, 3000);
        m_sendCommand.sendCmdSuseed(1);
        // the second is never acknowledged: first send plus six repeats, then the third goes out
        waitFor(3, 1, 5000);
        // The first command's repeats do not use up the second's: seq 2 gets its full seven writes
        // before seq 3 is sent.
        assertEquals(7, writesOf(2));
        assertTrue(writesOf(3) >= 1);
    }

    @Test
    public void commandsInsertedFromTwoThreadsAreAllQueuedOnce() throws InterruptedException {
        Runnable insert = () -> {
            for (int i = 0; i < 10000; i++) {
                m_sendCommand.insertQueueData(new byte[50]);
            }
        };
        Thread other = new Thread(insert);
        other.start();
        insert.run();
        other.join();
        // The 20000 inserts, less the one sent at once, must all remain, with none lost or doubled
        // by the race.
        assertEquals(19999, m_sendCommand.m_cmdQueueArray.size());
    }
}
