/*
 * Turns H.264 NALUs into RTP packets and hands each one to sendData from AbstractMediaService.
 * onReceiveLocalH264Data forwards raw bytes to sendData as they are. handleEncodedFrame strips the
 * start code and, before an IDR, sends SPS and PPS packets first. It then sends the NALU as one
 * packet if it fits in 1200 bytes, or as FU-A fragments (type 28) if not. Every packet is built in
 * one reused buffer and overwritten by the next, and one RtpHandler supplies the sequence numbers
 * and timestamps.
 */
package com.velvirio.sc_poc.media;

import android.util.Log;

import velvirio.cn.sc_base.log.SCLog;

public class VideoService extends AbstractMediaService {
    private static final String TAG = "VideoService";
    private HandleByteDataDelegate delegate = null;
    private RtpHandler rtpHandler = new RtpHandler(RtpHandler.H264_PYLOAD);

    public VideoService() {
        super("VideoService-TAG");
    }

    public void onReceiveLocalH264Data(byte[] h264Data) {
        sendData(h264Data, h264Data.length);
    }

    /**
     * configFormatInfo strips the start codes from both arrays in place.
     */
    public void setPpsSps(byte[] pps, byte[] sps) {
        rtpHandler.configFormatInfo(pps, sps);
    }

    private void handleEncodedFrame(byte[] h264Data, int len) {
        // Shifts the NALU to index 0 in place. A frame without a start code returns 0 and is
        // dropped below.
        int h264DataLen = rtpHandler.checkIfRemoveStartCode(h264Data, len);
        Log.d(TAG, " textXXX handleEncodedFrame 111 len==" + len + ", h264DataLen==" + h264DataLen);
        if (h264DataLen == 0) {
            Log.e(TAG, " textXXX handleEncodedFrame 222 len==" + len);
            return;
        }
        byte[] rtpBuf = new byte[1200];
        byte type = (byte) (h264Data[0] & 0x1f);
        // The SPS packet advances the timestamp and the PPS packet reuses it, so both share one
        // timestamp.
        if (type == (byte) 5) {
            //send sps and pps
            byte[] spsData = rtpHandler.getSpsData();
            System.arraycopy(spsData, 0, rtpBuf, RtpHandler.RTP_HEAD_LENGTH, spsData.length);
            rtpHandler.addRtpHead(rtpBuf, false, true);
            sendData(rtpBuf, spsData.length + RtpHandler.RTP_HEAD_LENGTH);

            byte[] ppsData = rtpHandler.getPpsData();
            System.arraycopy(ppsData, 0, rtpBuf, RtpHandler.RTP_HEAD_LENGTH, ppsData.length);
            rtpHandler.addRtpHead(rtpBuf, false, false);
            sendData(rtpBuf, ppsData.length + RtpHandler.RTP_HEAD_LENGTH);
            SCLog.i(TAG, "send i frame info");
        }

        // True for every type except 5, and passed as addRtpHead's third argument. So the NALU's
        // own packet advances the timestamp only when it is not an IDR, whose timestamp was
        // already advanced by the SPS packet.
        boolean markerBit = ((h264Data[0] & 0x1f) != (byte) 5);

        // Fits when at most 1188 bytes, and is sent as a single-NALU packet with the marker set.
        if (h264DataLen <= RtpHandler.MAX_PACKET_LENGTH - RtpHandler.RTP_HEAD_LENGTH) {

            System.arraycopy(h264Data, 0, rtpBuf, RtpHandler.RTP_HEAD_LENGTH, h264DataLen);
            rtpHandler.addRtpHead(rtpBuf, true, markerBit);
            sendData(rtpBuf, h264DataLen + RtpHandler.RTP_HEAD_LENGTH);
        } else {
            // The NALU header byte is not copied; it is rebuilt in the FU bytes, so only
            // h264DataLen - 1 bytes are split into 1186-byte chunks. Example: 3000 bytes gives
            // ceil(2999 / 1186) = 3 packets.
            int mod = (int) Math.ceil((h264DataLen - 1) / (float) (RtpHandler.MAX_PACKET_LENGTH - RtpHandler.RTP_AND_NALU_HEADER_LENGTH));

            for (int i = 0; i < mod; i++) {
                if (i == 0) {
                    byte key = h264Data[0];
                    markerBit = ((h264Data[0] & 0x1f) != (byte) 5);
                    // FU indicator: the original F and NRI bits (0xE0) with type 28. FU header:
                    // the original type with the start bit 0x80 on this first fragment.
                    rtpBuf[RtpHandler.RTP_HEAD_LENGTH] = (byte) ((key & 0xE0) + 28);
                    rtpBuf[RtpHandler.RTP_HEAD_LENGTH + 1] = (byte) ((key & 0x1f) | (1 << 7));
                    // Copies 1186 bytes from index 1, filling a full 1200-byte packet with no
                    // marker.
                    System.arraycopy(h264Data, 1, rtpBuf, RtpHandler.RTP_AND_NALU_HEADER_LENGTH, RtpHandler.MAX_PACKET_LENGTH - RtpHandler.RTP_AND_NALU_HEADER_LENGTH);
                    rtpHandler.addRtpHead(rtpBuf, false, markerBit);
                    sendData(rtpBuf, RtpHandler.MAX_PACKET_LENGTH);
                } else {
                    int h264Len = RtpHandler.MAX_PACKET_LENGTH - RtpHandler.RTP_AND_NALU_HEADER_LENGTH;
                    // Offset into the NALU for fragment i, e.g. 1187 for i = 1 and 2373 for i = 2.
                    int pos = h264Len * i + 1;
                    byte key = h264Data[0];
                    rtpBuf[RtpHandler.RTP_HEAD_LENGTH] = (byte) ((key & 0xE0) + 28);
                    rtpBuf[RtpHandler.RTP_HEAD_LENGTH + 1] = (byte) ((key & 0x1f));
                    // The last fragment gets the end bit 0x40 and the marker. With 3000 bytes, i =
                    // 2 leaves 627 bytes, so 641 bytes are sent.
                    if ((h264DataLen - pos) <= (RtpHandler.MAX_PACKET_LENGTH - RtpHandler.RTP_AND_NALU_HEADER_LENGTH) && (h264DataLen - pos) > 0) {
                        int leftLen = h264DataLen - pos;
                        rtpBuf[RtpHandler.RTP_HEAD_LENGTH + 1] = (byte) ((h264Data[0] & 0x1f) | (1 << 6));
                        System.arraycopy(h264Data, pos, rtpBuf, RtpHandler.RTP_AND_NALU_HEADER_LENGTH, leftLen);
                        rtpHandler.addRtpHead(rtpBuf, true, false);
                        sendData(rtpBuf, leftLen + RtpHandler.RTP_AND_NALU_HEADER_LENGTH);
                    } else if ((h264DataLen - pos) > 0) {
                        // Middle fragments are full, with neither start nor end bit set. Like the
                        // last fragment, they leave the timestamp as the first fragment set it.
                        System.arraycopy(h264Data, pos, rtpBuf, RtpHandler.RTP_AND_NALU_HEADER_LENGTH, RtpHandler.MAX_PACKET_LENGTH - RtpHandler.RTP_AND_NALU_HEADER_LENGTH);
                        rtpHandler.addRtpHead(rtpBuf, false, false);
                        sendData(rtpBuf, RtpHandler.MAX_PACKET_LENGTH);
                    }
                }
            }
        }
    }

    /**
     * Received RTP data is ignored.
     */
    @Override
    protected void handleReceivedRtpData(DataInfo dataInfo) {

    }
}
