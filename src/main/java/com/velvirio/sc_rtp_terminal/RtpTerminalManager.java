/*
 * Wraps one native video RTP terminal. The constructor creates it, buildSocketPort creates its
 * socket and returns the local port, and setVideoInfo passes transport, FEC, NACK and ordering
 * settings; the stream request then follows at once for TCP, or on sendPreInfo for UDP.
 * isUdpTrans, saved by setVideoInfo, drives every later transport choice, so setTransmissionType,
 * reConnectVideoByCloudEye and sendPreInfo rely on setVideoInfo having run first. Received H264,
 * encoded frames and loss statistics come back through the overridden callbacks and go to the
 * registered IVideoRtpTerminalCallback. destroy frees the native terminal.
 */
package com.velvirio.sc_rtp_terminal;

import android.util.Log;

/**
 * RtpTerminalManager负责对video流管理
 */
public class RtpTerminalManager extends RtpTerminalNative {
    public static final String SDP_ATTR_TCP_FLAG = "a=pro:tcp"; //表示tcp传输
    public static final String SDP_ATTR_FEC_FLAG = "a=fecflag"; //fec开关，0为关，1为开
    public static final String SDP_ATTR_FEC_GROUP = "a=fecgroup"; //接收没丢包时，多少组包来统计发生的丢包数，分得越细丢包发现得越快，但有误报风险
                                                                // 默认为8，最小为3
    public static final String SDP_ATTR_FEC_MODE = "a=fecmode"; //0是2维异或fec，1是2维rs fec，2是3维rs fec
    public static final String SDP_ATTR_FEC_ROW = "a=fecrow"; //默认8，最小3，越大紧急fec处理的丢包率越大但容易超时
    public static final String SDP_ATTR_FEC_COL = "a=feccol"; //默认8，最小3，越大紧急fec处理的丢包率越大但容易超时
    public static final String SDP_ATTR_NACK_WINDOW = "a=nackwindow"; //客户端为nack检测滑动窗口的宽度，其他端是nack重传缓存的宽度
    public static final String SDP_ATTR_RESEND_FLAG = "a=resendflag"; //PC推流端有效，是否进行丢包重传，0为关闭，1为开启
    public static final String SDP_ATTR_ORDER_LOST = "a=orderlost"; //是否丢弃无序包,0继续处理，1丢掉
    public static final String SDP_ATTR_ORDER_WINDOW = "a=orderwindow"; //无序包容忍窗口，默认1024
    /**
     * Defaults for the values passed to setVideoInfo; the SDP attribute comments above give their
     * meanings and minimums.
     */
    public static final int DEFAULT_NACK_WINDOW = 1024;
    public static final int DEFAULT_FEC_FLAG = 0;
    public static final int DEFAULT_FEC_GROUP = 8;
    public static final int DEFAULT_FEC_MODE = 0;
    public static final int DEFAULT_FEC_ROW = 8;
    public static final int DEFAULT_FEC_COL = 8;
    public static final int DEFAULT_RESEND_FLAG = 0;
    public static final int DEFAULT_ORDER_LOST = 0;
    public static final int DEFAULT_ORDER_WINDOW = 1024;
    private IVideoRtpTerminalCallback rtpTerminalCallback;
    /**
     * Native handle from createTerminal; it is passed to every native call and is kept after
     * destroy.
     */
    private final long terminalId;
    /**
     * False until setVideoInfo runs, so before that the transport calls choose TCP (1).
     */
    private boolean isUdpTrans; //当前状态是否udp
    /**
     * Tells callers whether setVideoInfo has run since creation or since the last destroy.
     */
    private boolean hasSetVideoInfo = false;

    public RtpTerminalManager() {
        // Passes this instance, whose overridden receive methods relay data to
        // rtpTerminalCallback.
        terminalId = createTerminal(RtpTerminalManager.this);
    }

    public boolean hasSetVideoInfo() {
        return hasSetVideoInfo;
    }

    public void setRtpTerminalCallback(IVideoRtpTerminalCallback rtpTerminalCallback) {
        this.rtpTerminalCallback = rtpTerminalCallback;
    }

    public int buildSocketPort() {
        // The socket is created before its port is read, so the returned port belongs to the new
        // socket.
        createSocket(terminalId);
        return getLocalSocketPort(terminalId);
    }

    /**
     * 设置视频信息 传输方式 单旁路/双旁路
     * @param draPack 引流包
     * @param distanceIp
     * @param distancePort
     * @param isBilateral true为双旁路(2) false为只接收(1)
     * @param isUdpTrans
     * @param enableResend
     * @param fecRow
     * @param fecCol
     * @param fecGroup
     * @param fecMode
     * @param nackWindow
     * @param orderLost
     * @param orderWindow
     * @param resendFlag
     * @param fecFlag
     */
    public void setVideoInfo(String draPack, String distanceIp, int distancePort, boolean isBilateral,
                             boolean isUdpTrans, boolean enableResend, int fecRow, int fecCol, int fecGroup, int fecMode, int nackWindow, int orderLost, int orderWindow, int resendFlag, int fecFlag) {

        // The booleans become native codes: isBilateral gives 2 or 1, and isUdpTrans gives 0 for
        // UDP or 1 for TCP in the transport slot and the inverse in a later slot. For example, a
        // receive-only TCP setup sends 1, 1 and 0 in those three slots.
        setVideoInfo(terminalId, distanceIp, distancePort, isBilateral ? 2 : 1, isUdpTrans ? 0 : 1, 1, fecRow, fecCol,
                1, isUdpTrans ? 1 : 0, fecGroup, fecMode,
                nackWindow, orderLost, orderWindow, resendFlag, fecFlag);

        setDraPack(terminalId, draPack);
        setTransmissionType(terminalId, isUdpTrans ? 0 : 1); //设置传输类型 1为tcp，0为udp
        this.isUdpTrans = isUdpTrans;
        hasSetVideoInfo = true;

        // TCP sends the stream request immediately, matching sendPreInfo, which sends nothing for
        // TCP.
        if (!isUdpTrans) { // TCP方式
            Log.i("RtpTerminalManager", "sendPreInfo TCP方式需要发引流包 sendPreInfoAfterConnect");
            sendPreInfoAfterConnect();
        }
    }

    public void startReceivingVideo() {
        startReceivingVideo(terminalId);
    }

    public void stopReceivingVideo() {
        stopReceivingVideo(terminalId);
    }

    /**
     * 重新设置传输类型
     */
    public void setTransmissionType() {
        // Reapplies the saved transport without touching any other setting.
        setTransmissionType(terminalId, isUdpTrans ? 0 : 1);
    }

    public void reConnectVideoByCloudEye() {
        Log.i("RtpTerminalManager", "reConnectVideoByCloudEye setTransmissionType 打开云眼 重新连接");
        // Unlike setTransmissionType, this also resends the stream request when the transport is
        // TCP.
        setTransmissionType(terminalId, isUdpTrans ? 0 : 1);
        if (!isUdpTrans) { // TCP方式
            Log.i("RtpTerminalManager", "sendPreInfo TCP方式需要发引流包 sendPreInfoAfterConnect");
            sendPreInfoAfterConnect();
        }
    }

    /**
     * 开始播放终端时调用发送请求流的STM Video
     */
    public void sendPreInfo() {
        if (isUdpTrans) { //udp方式
            Log.d("RtpTerminalManager", "sendPreInfo UDP方式 发引流包");
            sendPreInfo(terminalId);
        } else { //tcp方式
            Log.d("RtpTerminalManager", "sendPreInfo TCP方式 不发引流包");
        }
    }

    /**
     * tcp连接成功后调用发送请求流的STM Video
     */
    public void sendPreInfoAfterConnect() {
        // Sends whatever the transport, unlike sendPreInfo.
        sendPreInfo(terminalId);
    }

    /**
     * 发送Video数据包
     * @param data 数据
     * @param length 有效长度
     */
    public void sendVideoStream(byte[] data, int length) {
        sendVideoStream(terminalId, data, length);
    }

    /**
     * 进入智能抗丢包时打开rtt
     * @param needRtt
     */
    public void updateSendRtt(boolean needRtt) {
        // 1 enables and 0 disables RTT sending.
        setSendRtt(terminalId, needRtt ? 1 : 0);
    }

    @Override
    public void receivedH264Packet(byte[] data, int length) {
        // The superclass handler runs first; the callback is then read into a local, so a
        // concurrent setter cannot null it between the check and the call.
        super.receivedH264Packet(data, length);
        IVideoRtpTerminalCallback callback = rtpTerminalCallback;
        if (callback != null) {
            // Raw H264 carries no codec type or timestamp, so 0 is passed for both.
            callback.onReceivedCodeData(0, data, length, 0);
        }
    }

    @Override
    public void receivedCodecPacket(byte[] data, int length, int codecType, long timeStamp) {
        super.receivedCodecPacket(data, length, codecType, timeStamp);
        IVideoRtpTerminalCallback callback = rtpTerminalCallback;
        if (callback != null) {
            // The argument order differs from the native callback, with codecType first.
            callback.onReceivedCodeData(codecType, data, length, timeStamp);
        }
    }

    @Override
    public void packetLostRate(float totalRate, float instantLossRate, int lostCount, float avgJitter, float rtt, int lossRateUpdateCount) {
        super.packetLostRate(totalRate, instantLossRate, lostCount, avgJitter, rtt, lossRateUpdateCount);
        IVideoRtpTerminalCallback callback = rtpTerminalCallback;
        if (callback != null) {
            callback.packetLostRateCallback(totalRate, instantLossRate, lostCount, avgJitter, rtt, lossRateUpdateCount);
        }
    }

    public void destroy() {
        // Only the flag is reset; the final terminalId still holds the freed handle.
        hasSetVideoInfo = false;
        freeTerminal(terminalId);
    }

    public interface IVideoRtpTerminalCallback {
        void onReceivedCodeData(int codecType, byte[] codeData, int codeLen, long timeStamp);

        void packetLostRateCallback(float totalRate, float instantLossRate, int lostCount, float avgJitter, float rtt, int lossRateUpdateCount);
    }

}
