/*
 * Queues outgoing commands, gives each a two-byte sequence number, and keeps at most one of them
 * in flight until sendCmdSuseed reports that number back. insertQueueData adds or merges a
 * command, and setBuferValue moves the queue head into the in-flight slot and sends it. A timer
 * resends that slot every 500 ms until it is acknowledged or dropped after its repeats. Each send
 * splits the command into checksummed frames of at most 20 bytes for the callback, and the timer
 * thread shares all this state under the instance lock.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 带请求回应的命令，和防呆处理
 */
public class FBKSendCommand {

    private final static String TAG = "FBKSendCommand";
    // byte[0]-byte[1] : 包序号
    // byte[2] : Command Type
    // byte[3]-byte[n] : Parameters or empty field
        // byte[3] : Parameters or empty
    volatile List<byte[]> m_cmdQueueArray = new ArrayList<>();
    /**
     * Command sent and waiting for its acknowledgement; null means the next queued command may go
     * out.
     */
    volatile byte[] m_buferCmd = null;
    /**
     * Next sequence number, kept in 1..65535 and written big-endian into each new command.
     */
    private int m_headerNumber = 1;
    volatile byte[] m_againByte = null;
    private int m_againNumber = 0;
    private FBKSendCmdCallBack m_sendCmdCallBack;

    public FBKSendCommand (FBKSendCmdCallBack callBack) {
        m_sendCmdCallBack = callBack;
        startTimer();
    }

    private void startTimer() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Locks the same monitor as the synchronized methods, so a resend cannot
                // interleave with an acknowledgement or a queue change.
                synchronized (FBKSendCommand.this) {
                    if (m_buferCmd != null) {
                        sendBuferCommand(m_buferCmd);
                    }
                }
            }
        };
        timer.schedule(task, 500, 500);
    }

    /**
     * Takes a command whose first byte is its type. If a queued command has that type at byte 2
     * and the result stays under 100 bytes, the new bytes from the third onward are appended to it
     * and no number is used. An empty value queues nothing but still tries to send.
     */
    public synchronized void insertQueueData(byte[] value) {
        if (value.length > 0) {
            int cmdType = value[0];
            boolean mergeStatus = false;
            for (int i=0; i<m_cmdQueueArray.size(); i++) {
                byte[] curItem = m_cmdQueueArray.get(i);
                if ((curItem[2] == cmdType) && ((curItem.length + value.length - 2) < 100)) {
                    byte[] mergeByte = new byte[curItem.length + value.length - 2];
                    int mergeIntex = 0;
                    for (int j=0; j<curItem.length; j++) {
                        mergeByte[mergeIntex] = curItem[j];
                        mergeIntex ++;
                    }
                    for (int j=2; j<value.length; j++) {
                        mergeByte[mergeIntex + j - 2] = value[j];
                    }
                    m_cmdQueueArray.set(i, mergeByte);
                    mergeStatus = true;
                    break;
                }
            }
            if (!mergeStatus) {
                // Big-endian split, e.g. 300 gives high 1 and low 44.
                int highNum = m_headerNumber / 256;
                int lowNum = m_headerNumber % 256;
                byte[] headerByte = new byte[value.length + 2];
                headerByte[0] = (byte) highNum;
                headerByte[1] = (byte) lowNum;
                for (int j=0; j<value.length; j++) {
                    headerByte[j+2] = value[j];
                }
                m_cmdQueueArray.add(headerByte);
                m_headerNumber ++;
                // After 65535 the number returns to 1, so 0 is never used.
                if (m_headerNumber >= 65536) {
                    m_headerNumber = 1;
                }
            }
        }
        setBuferValue();
    }

    /**
     * Sends only when nothing is in flight; the timer handles later resends.
     */
    public synchronized void setBuferValue() {
        if (m_buferCmd == null) {
            if (m_cmdQueueArray.size() > 0) {
                byte[] nextCmd = m_cmdQueueArray.get(0);
                m_buferCmd = new byte[nextCmd.length];
                for (int i=0; i<nextCmd.length; i++) {
                    m_buferCmd[i] = nextCmd[i];
                }
                m_cmdQueueArray.remove(0);
                sendBuferCommand(m_buferCmd);
            }
        }
    }

    /**
     * The number is compared with the in-flight header read big-endian, e.g. 0x01 0x2C gives 300.
     * A match frees the slot and sends the next command, and any other number is ignored.
     */
    public synchronized void sendCmdSuseed(int cmdNumber) {
        if (m_buferCmd != null && m_buferCmd.length > 2) {
            int curNum = ((m_buferCmd[0] & 0xff) << 8) + (m_buferCmd[1] & 0xff);
            if(cmdNumber == curNum) {
                m_buferCmd = null;
                setBuferValue();
            }
        }
    }

    // 发送缓存数据
    private void sendBuferCommand(byte[] value) {
        if (value == null) {
            return;
        }

        // Compared by content. The first send plus six repeats are written; the next attempt drops
        // the command and moves on.
        // Other bytes than those sent last start the count again.
        if (m_againByte != null && FBKSpliceBle.compareByte(value, m_againByte)) {
            if (m_againNumber >= 6) {
                m_buferCmd = null;
                m_againByte = null;
                m_againNumber = 0;
                // With the slot cleared, the next queued command is sent at once.
                setBuferValue();
                return;
            } else {
                m_againNumber ++;
            }
        } else {
            m_againNumber = 0;
        }
        m_againByte = new byte[value.length];
        for (int j=0; j<value.length; j++) {
            m_againByte[j] = value[j];
        }

        List<byte[]> sendByteArray = new ArrayList<>();
        if (value.length <= 16) {
            // The checksum byte is the low 8 bits of the sum of all earlier frame bytes: 255, the
            // length byte, then the payload, with byte 1 adding 0; a 5-byte command gives a 9-byte
            // frame.
            int index = 255 + value.length+4;
            byte[] newByte = new byte[value.length+4];
            newByte[0] = (byte) 0xff;
            newByte[1] = (byte) 0x00;
            newByte[2] = (byte) (value.length+4);
            for (int j=0; j<value.length; j++) {
                newByte[j+3] = value[j];
                index = index + value[j];
            }
            int checks = index%256;
            newByte[value.length+3] = (byte) checks;
            sendByteArray.add(newByte);
        } else {
            // Longer commands use ceil(length/16) frames; a 40-byte command gives frames of 20, 20
            // and 12 bytes.
            int num = value.length / 16;
            if ((value.length % 16) > 0) {
                num ++;
            }
            for (int i=0; i<num; i++) {
                if (i == (num-1)) {
                    // The last frame marks byte 1 with 0xC0 plus its index (0xC2 for 40 bytes),
                    // and earlier frames use 0x80 plus index.
                    int number = 192 + i;
                    int b = 255 + number + (value.length - i*16 + 4);
                    int len = value.length - i*16 + 4;
                    byte[] newByte = new byte[len];
                    newByte[0] = (byte) 0xff;
                    newByte[1] = (byte) number;
                    newByte[2] = (byte)len;
                    for (int j=i*16; j<value.length; j++) {
                        newByte[j+3-i*16] = value[j];
                        b = b + value[j];
                    }
                    int checks = b%256;
                    newByte[len-1] = (byte) checks;
                    sendByteArray.add(newByte);
                } else {
                    int number = 128 + i;
                    int b = 255 + number + 20;
                    byte[] newByte = new byte[20];
                    newByte[0] = (byte) 0xff;
                    newByte[1] = (byte) number;
                    newByte[2] = (byte)20;
                    for (int j=i*16; j<(i*16+16); j++) {
                        newByte[j+3-i*16] = value[j];
                        b = b + value[j];
                    }
                    int checks = b%256;
                    newByte[19] = (byte) checks;
                    sendByteArray.add(newByte);
                }
            }
        }
        for (int i=0; i<sendByteArray.size(); i++) {
            m_sendCmdCallBack.writeBleData(sendByteArray.get(i), this);
        }
    }

    /**
     * Writes the bytes as given, with no header, framing, queue or repeat, and without the
     * instance lock.
     */
    public void sendAckCommand(byte[] value) {
        m_sendCmdCallBack.writeBleData(value, this);
    }

}
