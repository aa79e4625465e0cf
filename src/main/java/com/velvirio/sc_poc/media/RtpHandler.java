/*
 * Builds and reads the fixed 12-byte RTP header for H.264 and A-law payloads. The header fields
 * are version, marker with payload type, sequence number, timestamp and SSRC. addRtpHead writes
 * them into the front of a caller-owned buffer and advances this instance's sequence counter, and
 * its timestamp when asked. checkIfRemoveStartCode shifts a NALU in place so it begins at its
 * header byte, and configFormatInfo applies this to the stored SPS and PPS. On the receive side,
 * removeRtpHead copies out the payload and checkifSeqError tracks the last sequence number seen.
 * None of the counters are synchronized.
 */
package com.velvirio.sc_poc.media;

import java.util.Arrays;
import java.util.Random;

public class RtpHandler {
    private static final String TAG = "RtpHandler";
    public static int RTP_HEAD_LENGTH = 12;
    public static final int H264_PYLOAD = 98;
    public static final int ALAW_PYLOAD = 8;
    public static final int MAX_PACKET_LENGTH = 1200;
    /**
     * 14 bytes: the RTP header plus the FU indicator and FU header that precede each fragment's
     * payload when a NALU is split.
     */
    public static final int RTP_AND_NALU_HEADER_LENGTH = RTP_HEAD_LENGTH + 2; //2表示H264分包校验位
    /**
     * -128 is 0x80 as a signed byte, the value checkifAudioRtp expects after masking the first
     * byte.
     */
    private final byte RTP_VERSION = -128;
    private int timeStamp = 0;
    /**
     * -1 means no packet has been checked yet, so checkifSeqError accepts the first one
     * unconditionally.
     */
    private short receiveSeqNum = -1;
    private int pyloadType = 0;
    private byte[] sps = null;
    private byte[] pps = null;
    private int sendSeqNum = 0;
    private long lastTime = 0; //上次时间戳
    /**
     * Picked once per instance; only its low 32 bits are written into the header.
     */
    private long ssrcNum = new Random().nextLong();

    public RtpHandler(int pyload) {
        this.pyloadType = pyload;
    }

    public void configFormatInfo(byte[] pps, byte[] sps) {
        this.sps = sps;
        this.pps = pps;
        // Both arrays are stripped in place, so the caller's arrays change too; a stripped array
        // is then stored as a copy trimmed to its new length.
        int spsLength = checkIfRemoveStartCode(sps, sps.length);
        if (spsLength > 0) {
            this.sps = Arrays.copyOf(sps, spsLength);
        }
        int ppsLength = checkIfRemoveStartCode(pps, pps.length);
        if (ppsLength > 0) {
            this.pps = Arrays.copyOf(pps, ppsLength);
        }
    }

    /**
     * Returns the length left after a 4-byte or 3-byte start code, or 0 when neither is present,
     * in which case the array is untouched. Example: length 20 starting 00 00 00 01 moves 16 bytes
     * to index 0 and returns 16; the bytes after that are left as they were.
     */
    public int checkIfRemoveStartCode(byte[] len, int length) {
        int result = 0;
        if (len[0] == 0x00 && len[1] == 0x00 && len[2] == 0x00 && (0x01 == len[3])) {
            result = length - 4;
            byte[] h264Data = new byte[result];
            System.arraycopy(len, 4, h264Data, 0, result);        //跳过start code
            System.arraycopy(h264Data, 0, len, 0, h264Data.length);
        } else if (len[0] == 0x00 && len[1] == 0x00 && (0x01 == len[2])) {
            result = length - 3;
            byte[] h264Data = new byte[result];
            System.arraycopy(len, 3, h264Data, 0, result);        //跳过start code
            System.arraycopy(h264Data, 0, len, 0, h264Data.length);
        }
        return result;
    }

    /**
     * The buffer needs at least 12 bytes. The sequence number advances on every call, but the
     * timestamp advances only when addTime is true.
     */
    public void addRtpHead(byte[] frameOfData, boolean markerBit, boolean addTime) {
        if (markerBit) {
            //标记最后一个nalu
            frameOfData[1] = (byte) (0x80 | pyloadType); //0x80为marker位
        } else {
            frameOfData[1] = (byte) pyloadType;   //不设marker位，只设置负载类型
        }

        if (addTime) {
            if (pyloadType == ALAW_PYLOAD) {
                // 160 timestamp units per A-law call.
                timeStamp += (320 / 2);
            } else if (pyloadType == H264_PYLOAD) {
                // H.264 uses a 90 kHz clock, so elapsed milliseconds are multiplied by 90; a 40 ms
                // gap adds 3600. The first call resets the timestamp to 0. A 0 ms gap counts as 1
                // ms, so the timestamp still moves by 90.
                long currentTime = System.currentTimeMillis();
                int duration = (int) (currentTime - lastTime);
                if (lastTime == 0) {
                    timeStamp = 0;
                } else {
                    if (duration == 0) {
                        duration = 1;
                    }
                    timeStamp += duration * 90;
                }
                lastTime = currentTime;
            }
        }
        // OR keeps any other bits already in byte 0.
        frameOfData[0] = (byte) (frameOfData[0] | 0x80);   //设置版本号
        // All fields are big-endian: sequence in bytes 2-3, timestamp in 4-7, SSRC in 8-11.
        frameOfData[3] = (byte) sendSeqNum;   //保存序列号低8位
        frameOfData[2] = (byte) (sendSeqNum >> 8);  //保存序列号高8位
        frameOfData[7] = (byte) timeStamp;  //时间戳低8位
        frameOfData[6] = (byte) (timeStamp >> 8);  //时间戳中间8
        frameOfData[5] = (byte) (timeStamp >> 16);  //时间戳中间8
        frameOfData[4] = (byte) (timeStamp >> 24);  //时间戳高8位
        frameOfData[11] = (byte) ssrcNum;   //保存ssrc低8位
        frameOfData[10] = (byte) (ssrcNum >> 8);  //保存ssrc
        frameOfData[9] = (byte) (ssrcNum >> 16); //保存ssrc
        frameOfData[8] = (byte) (ssrcNum >> 24);  //保存ssrc高8位
        sendSeqNum++;
        if (sendSeqNum == 65535) {
            sendSeqNum = 0;
        }
    }

    /**
     * Assumes a bare 12-byte header with no CSRC list or extension; input shorter than 12 bytes
     * throws.
     */
    public byte[] removeRtpHead(byte[] frameData) {
        byte[] result = new byte[frameData.length - 12];
        System.arraycopy(frameData, 12, result, 0, frameData.length - 12); //去除RTP头
        return result;
    }

    public boolean checkifSeqError(byte[] data) {
        //检查序列号
        short seq_num = (short) getSeqFromRtpByte(data);
        // The stored number is replaced on every path. Example: stored 10, then 11 gives true; 13
        // gives false but stores 13, so a following 14 is true again.
        if ((receiveSeqNum == -1) || (seq_num == 0)) {
            receiveSeqNum = seq_num;
            return true;
        } else if ((short) (receiveSeqNum + 1) == seq_num) {
            receiveSeqNum = seq_num;
            return true;
        } else {
            receiveSeqNum = seq_num;
            return false;
        }
    }

    public boolean checkifAudioRtp(byte[] data) {
        if (data.length <= 12) {
            return false;
        }

        //检查前8位的最高位（版本号）
        if (RTP_VERSION != (data[0] & (short) (~((1 << 7) - 1)))) {
            return false;
        }

        //检查第二个8位
        if (ALAW_PYLOAD == (data[1] & ((1 << 3))))
        {
            return true;
        }
        return false;
    }

    public int getSeqFromRtpByte(byte[] data) {
        // & 0xff stops sign extension; bytes 0x01, 0x02 give 258.
        return ((data[2] & 0xff) << 8 | ((data[3] & 0xff)));
    }

    public byte[] getSpsData() {
        return sps;
    }

    public byte[] getPpsData() {
        return pps;
    }
}
