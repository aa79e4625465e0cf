/*
 * One RTP terminal of the multi-screen video: like RtpTerminalManager, but each instance serves
 * one screen index, which every callback carries back.
 */
package com.velvirio.sc_rtp_terminal;

import android.util.Log;

public class RtpTerminalMultiManager extends RtpTerminalNative {
    private static final String TAG = "RtpTerminalMultiManager";

    private final int index;
    private final long terminalId;
    private IVideoRtpTerminalCallback rtpTerminalCallback;
    private boolean isUdpTrans;

    public RtpTerminalMultiManager(int index) {
        this.index = index;
        terminalId = createTerminal(this);
    }

    public void setRtpTerminalCallback(IVideoRtpTerminalCallback rtpTerminalCallback) {
        this.rtpTerminalCallback = rtpTerminalCallback;
    }

    public int buildSocketPort() {
        createSocket(terminalId);
        return getLocalSocketPort(terminalId);
    }

    public void setVideoInfo(String draPack, String distanceIp, int distancePort, boolean isBilateral, boolean isUdpTrans,
                             boolean enableResend, int resendFlag, int fecFlag, int fecCol, int fecRow, int fecMode,
                             int fecGroup, int orderWindow, int orderLost, int nackWindow) {
        setVideoInfo(terminalId, distanceIp, distancePort, isBilateral ? 2 : 1, isUdpTrans ? 0 : 1, 1, fecRow, fecCol,
                1, isUdpTrans ? 1 : 0, fecGroup, fecMode, nackWindow, orderLost, orderWindow, resendFlag, fecFlag);
        setDraPack(terminalId, draPack);
        setTransmissionType(terminalId, isUdpTrans ? 0 : 1);
        this.isUdpTrans = isUdpTrans;
        if (!isUdpTrans) {
            Log.i(TAG, "sendPreInfo TCP: drainage packet after connect");
            sendPreInfo(terminalId);
        }
    }

    public void startReceivingVideo() {
        startReceivingVideo(terminalId);
    }

    public void stopReceivingVideo() {
        stopReceivingVideo(terminalId);
    }

    public void sendPreInfo() {
        sendPreInfo(terminalId);
    }

    public void sendVideoStream(byte[] data, int length) {
        sendVideoStream(terminalId, data, length);
    }

    @Override
    public void receivedCodecPacket(byte[] data, int length, int codecType, long timeStamp) {
        IVideoRtpTerminalCallback callback = rtpTerminalCallback;
        if (callback != null) {
            callback.onReceivedCodeData(index, codecType, data, length, timeStamp);
        }
    }

    @Override
    public void packetLostRate(float totalRate, float instantLossRate, int lostCount, float avgJitter, float rtt,
                               int lossRateUpdateCount) {
        IVideoRtpTerminalCallback callback = rtpTerminalCallback;
        if (callback != null) {
            callback.packetLostRateCallback(index, totalRate, instantLossRate, (int) rtt, 0f, 0f, index);
        }
    }

    public void destroy() {
        freeTerminal(terminalId);
    }

    public interface IVideoRtpTerminalCallback {
        void onReceivedCodeData(int index, int codecType, byte[] data, int length, long timeStamp);

        void packetLostRateCallback(int index, float receivedLostRate, float receivedLostRateRecovery, int rttTime,
                                    float sendLostRate, float sendLostRateRecovery, int socketNum);
    }
}
