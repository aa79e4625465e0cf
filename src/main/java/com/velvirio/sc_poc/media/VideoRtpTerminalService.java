/*
 * Wraps an RtpTerminalManager for one video session. The constructor registers this object as the
 * manager's callback. buildLocalSdpInfo obtains the local port, and setVideoInfo configures the
 * remote end and loss-recovery options from a JSON object, then starts receiving. Outgoing H.264
 * NALUs go through onReceiveLocalH264Data, which sends nothing until SPS and PPS are set and puts
 * both ahead of every IDR NALU. destroySocket nulls the volatile manager reference, and after that
 * every other method's null check turns it into a no-op.
 */
package com.velvirio.sc_poc.media;

import com.velvirio.sc_poc.info.IPocInfoListener;
import com.velvirio.sc_rtp_terminal.RtpTerminalManager;

import org.json.JSONObject;

import velvirio.cn.sc_base.log.SCLog;

public class VideoRtpTerminalService implements RtpTerminalManager.IVideoRtpTerminalCallback {
    private final static String TAG = VideoRtpTerminalService.class.getName();

    private static final String KEY_TRANS_TYPE = "transport_proto";

    private static final String KEY_NACK_SEQ_WINDOW = "pklost_net_seq_window";
    private static final String KEY_RESEND = "pklost_resend";
    private static final String KEY_FEC_ENABLE = "pklost_fec_enable";
    private static final String KEY_FEC_COL = "pklost_fec_col";
    private static final String KEY_FEC_ROW = "pklost_fec_row";

    private static final String KEY_FEC_MODE = "pklost_fec_mode";
    private static final String KEY_FEC_NUM = "pklost_fec_num";
    private static final String KEY_ORDER_SEQ_WINDOW = "pklost_order_seq_window";
    private static final String KEY_ORDER_LOST_INCOMPLETE_FRAME = "pklost_order_lostInFrame";

    /**
     * Volatile so the null written by destroySocket is seen by threads running the null checks.
     */
    private volatile RtpTerminalManager rtpTerminalManager = new RtpTerminalManager();


    /**
     * Stays 0 until buildLocalSdpInfo runs.
     */
    private int localPort = 0;     //本地接受UDP视频流的端口号

    private int level = 1;
    private volatile boolean kpbsAuto = false;

    private byte[] sps = null;
    private byte[] pps = null;

    private IPocInfoListener pocInfoListener;

    public VideoRtpTerminalService(IPocInfoListener infoListener) {
        rtpTerminalManager.setRtpTerminalCallback(this);
        pocInfoListener = infoListener;
    }


    public void buildLocalSdpInfo() {
        if (rtpTerminalManager != null) {
            // Must run before getLocalPort returns a real port; the manager chooses it.
            localPort = rtpTerminalManager.buildSocketPort();
        }
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setVideoInfo(String localIp, String remoteIp, int port, JSONObject ctlObj) {
        if (null != rtpTerminalManager) {
            // ctlObj must be non-null. Only transport value 1 makes the fifth flag false. Absent
            // keys default to: resend 0, FEC enable 0, FEC columns 8, FEC rows 8, FEC mode 0, FEC
            // count 8, order window 1024, lost-in-frame 0, NACK window 1024.
            rtpTerminalManager.setVideoInfo(localIp, remoteIp, port, false, !(ctlObj.has(KEY_TRANS_TYPE) && ctlObj.optInt(KEY_TRANS_TYPE) == 1),
                    true, ctlObj.has(KEY_RESEND) ? ctlObj.optInt(KEY_RESEND) : 0,
                    ctlObj.has(KEY_FEC_ENABLE) ? ctlObj.optInt(KEY_FEC_ENABLE) : 0,
                    ctlObj.has(KEY_FEC_COL) ? ctlObj.optInt(KEY_FEC_COL) : 8,
                    ctlObj.has(KEY_FEC_ROW) ? ctlObj.optInt(KEY_FEC_ROW) : 8,
                    ctlObj.has(KEY_FEC_MODE) ? ctlObj.optInt(KEY_FEC_MODE) : 0,
                    ctlObj.has(KEY_FEC_NUM) ? ctlObj.optInt(KEY_FEC_NUM) : 8,
                    ctlObj.has(KEY_ORDER_SEQ_WINDOW) ? ctlObj.optInt(KEY_ORDER_SEQ_WINDOW) : 1024,
                    ctlObj.has(KEY_ORDER_LOST_INCOMPLETE_FRAME) ? ctlObj.optInt(KEY_ORDER_LOST_INCOMPLETE_FRAME) : 0,
                    ctlObj.has(KEY_NACK_SEQ_WINDOW) ? ctlObj.optInt(KEY_NACK_SEQ_WINDOW) : 1024);
            // Receiving starts as soon as the session is configured, and RTT sending stays off
            // until sendPreInfo turns it on.
            rtpTerminalManager.startReceivingVideo();
            rtpTerminalManager.updateSendRtt(false);
        }
    }

    public void startReceivingVideo() {
        if (rtpTerminalManager != null) {
            rtpTerminalManager.startReceivingVideo();
        }
    }

    public void stopReceivingVideo() {
        if (rtpTerminalManager != null) {
            rtpTerminalManager.stopReceivingVideo();
        }
    }

    public void setKpbsAuto(boolean kpbsAuto) {
        this.kpbsAuto = kpbsAuto;
    }

    public void reConnectVideoByCloudEye() {
        if (rtpTerminalManager != null) {
            rtpTerminalManager.reConnectVideoByCloudEye();
        }
    }

    public void sendPreInfo() {
        if (rtpTerminalManager != null) {
            // RTT sending is enabled before the pre-info goes out; stopSendRtt switches it off
            // again.
            rtpTerminalManager.updateSendRtt(true);
            rtpTerminalManager.sendPreInfo();
        }
    }

    public void stopSendRtt() {
        if (rtpTerminalManager != null) {
            rtpTerminalManager.updateSendRtt(false);
        }
    }

    /**
     * Stored as given; start codes are not stripped here.
     */
    public void setPpsSps(byte[] pps, byte[] sps) {
        this.sps = sps;
        this.pps = pps;
    }


    public void onReceiveLocalH264Data(byte[] h264Data) {
        // Frames are dropped until both SPS and PPS are non-empty.
        if (null == sps || sps.length == 0 || null == pps || pps.length == 0) {
            return;
        }
        // Type 5 is an IDR NALU. SPS and PPS are sent just before it, so a receiver has the
        // parameter sets it needs to decode that frame.
        if (5 == getH264NaluType(h264Data)) {
            sendStream(sps, sps.length);
            sendStream(pps, pps.length);

        }
        sendStream(h264Data, h264Data.length);
    }

    private void sendStream(byte[] data, int length) {
        RtpTerminalManager t = rtpTerminalManager;
        if (t != null) {
            t.sendVideoStream(data, length);
        }
    }

    public void destroySocket() {
        // The field is cleared before destroy runs, so the other methods' null checks skip the
        // manager; a second call finds null and does nothing.
        RtpTerminalManager t = rtpTerminalManager;
        rtpTerminalManager = null;
        if (null != t) {
            t.destroy();
        }
    }

    //视频接收
    @Override
    public void onReceivedCodeData(int type, byte[] data, int length, long tm) {

    }

    /**
     * Only logs the loss and RTT figures; nothing else reacts to them.
     */
    @Override
    public synchronized void packetLostRateCallback(float receivedLostRate, float receivedLostRateRecovery, int rttTime, float sendLostRate, float sendLostRateRecovery, int remoteRttTime) {
        SCLog.i(TAG, "packetLostRate:" + "receivedLostRate=" + receivedLostRate + ", receivedLostRateRecovery=" + receivedLostRateRecovery + ", rttTime=" + rttTime
                + ", sendLostRate=" + sendLostRate + ", sendLostRateRecovery=" + sendLostRateRecovery + ", remoteRttTime=" + remoteRttTime);
    }

    // 私有方法集

    /**
     * Returns the H264 NALU type (low 5 bits of the NALU header byte),
     * skipping a leading 3- or 4-byte start code if present.
     * 5 is an IDR frame.
     */
    private static int getH264NaluType(byte data[]) {
        byte firstByte;
        // The length checks keep the start-code reads in bounds. Example: 00 00 01 65 gives 0x65 &
        // 0x1F = 5.
        if (data.length > 4 && data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x00 && (0x01 == data[3])) {
            firstByte = data[4];
        } else if (data.length > 3 && data[0] == 0x00 && data[1] == 0x00 && (0x01 == data[2])) {
            firstByte = data[3];
        } else {
            // An array of one byte or fewer yields 0.
            if (data.length > 1) {
                firstByte = data[0];
            } else {
                return 0;
            }

        }

        return (firstByte & 0x1F);
    }


}
