/*
 * Wraps one native audio RTP terminal. The constructor creates it; setAudioInfo configures
 * transport, codec and FEC/PLC; sendPreInfo or sendPreInfoAfterConnect send the stream request;
 * sendAudioStream sends audio; destroy frees it. Every native call takes terminalId. The
 * constructor passes this instance to createTerminal as the receive callback, so decoded PCM
 * arrives in receivedPcmPacket and is handed to the registered IAudioRtpTerminalCallback. The
 * stream request goes out only after setAudioInfo: at once for TCP, or on a later sendPreInfo call
 * for UDP.
 */
package com.velvirio.sc_rtp_terminal;

import android.text.TextUtils;
import android.util.Log;

/**
 * AudioRtpTerminalManager负责对audio流管理
 */
public class AudioRtpTerminalManager extends AudioRtpTerminalNative {
    /**
     * The name callers pass for this default; convertCodecType maps it to 8.
     */
    public static final String DEFAULT_CODE = "PCMA";  //编码
    public static final int DEFAULT_PLC_FLAG = 0;  //plc
    public static final int DEFAULT_FEC_FLAG = 0;  //fec

    private static final String TAG = "com.velvirio.sc_rtp_terminal.AudioRtpTerminalManager";
    private IAudioRtpTerminalCallback rtpTerminalCallback;
    /**
     * Native handle from createTerminal; because it is final, it still holds the freed handle
     * after destroy.
     */
    private final long terminalId;
    private boolean isTcpTrans;
    /**
     * Set by setAudioInfo and cleared by destroy; both stream-request methods do nothing while it
     * is false.
     */
    private boolean isSocketPrepared;
    private String callId;

    public AudioRtpTerminalManager() {
        print("createTerminal");
        terminalId = createTerminal(AudioRtpTerminalManager.this);
    }

    public void setRtpTerminalCallback(IAudioRtpTerminalCallback rtpTerminalCallback) {
        this.rtpTerminalCallback = rtpTerminalCallback;
    }

    /**
     * 获取socket port值
     * @return
     */
    public int buildSocketPort() {
        print("getLocalPort");
        // Only reads the port; unlike RtpTerminalManager.buildSocketPort, it does not create a
        // socket first.
        return getLocalPort(terminalId);
    }

    /**
     * 设置音频信息，会进行取流,通过TCP还是UDP
     *
     * @param callId
     * @param serverIp
     * @param serverPort
     * @param audioCode PCMA
     * @param isTcpTrans true：TCP转发 false：UDP转发
     * @param fecFlag 纠错flag
     * @param plcFlag 补包flag
     * @param clockRate
     * @param frameLen
     */
    public void setAudioInfo(String callId, String serverIp, int serverPort,
                             String audioCode, boolean isTcpTrans, boolean fecFlag,
                             boolean plcFlag, int clockRate, int frameLen) {

        print("setAudioInfo:callId=" + callId + ", serverIp=" + serverIp
                + ", serverPort=" + serverPort + ", codecType=" + audioCode + ", isTcpTrans" + isTcpTrans
                + ", fecFlag=" + fecFlag + ", plcFlag=" + plcFlag
                + ", clockRate=" + clockRate + ", frameLen=" + frameLen);


        this.isTcpTrans = isTcpTrans;
        this.callId = callId;
        //获取本地端口
        int localPort = getLocalPort(terminalId);
        //若对编码进行计算
        int audioCodecType = convertCodecType(audioCode);
        // 1 selects TCP and 0 selects UDP for prepareAudioTrans.
        int audioTransMode = isTcpTrans ? 1 : 0;

        // The 2 requests two-way media, per the sendOrRecv values documented in
        // AudioRtpTerminalNative.
        int ret = prepareAudioTrans(terminalId, audioTransMode, localPort,
                serverIp, serverPort, 2, audioCodecType);
        Log.e(TAG, "prepareAudioTrans errorCode=" + ret);
        setAudioConfig(terminalId, fecFlag ? 1 : 0, plcFlag ? 1 : 0, clockRate, frameLen);
        //设置为准备连接
        isSocketPrepared = true;


        // TCP needs the stream request right away, which is why sendPreInfo skips TCP.
        if (isTcpTrans) { // TCP方式
            Log.i("AudioRtpTerminalManager", "sendPreInfo AfterConnect 111 TCP方式需要发引流包");
            sendPreInfoAfterConnect();
        }
    }

    /**
     * 根据编码类型获取type code
     * @param audioCode
     * @return PCMU为0，PCMA和OPUS为8，其他为0
     */
    private int convertCodecType(String audioCode) {
        // Example: "pcmu" gives 0, "Opus" gives 8, and an unknown name or null falls back to 0.
        int ret = 0;
        if ("PCMU".equalsIgnoreCase(audioCode)) {
            ret = 0;
        } else if ("PCMA".equalsIgnoreCase(audioCode)
                || "OPUS".equalsIgnoreCase(audioCode)) {
            ret = 8;
        }
        return ret;
    }

    /**
     * 发送预取流
     * @param startCacheTime 预取时间
     */
    public void sendPreInfo(int startCacheTime) {
        print("sendPreInfo:" + startCacheTime);
        if (isTcpTrans) { // TCP方式,在setAudioInfo时发引流包

        } else { // UDP方式
            // Needs a call id, a non-zero handle and a completed setAudioInfo; otherwise the
            // request is silently dropped.
            if (!TextUtils.isEmpty(callId) && terminalId != 0 && isSocketPrepared) {
                //组发流
                sendPreInfo(terminalId, callId, startCacheTime);
            }
        }
    }

    /**
     * 建链成功后发送引流包
     */
    public void sendPreInfoAfterConnect() {
        if (!TextUtils.isEmpty(callId) && terminalId != 0 && isSocketPrepared) {
            Log.i("AudioRtpTerminalManager", "sendPreInfo AfterConnect 222 TCP方式需要发引流包");
            // Always sends option 1, independent of any cache time.
            sendPreInfo(terminalId, callId, 1);
        }
    }

    /**
     * 发送音频数据给服务器
     * @param data
     * @param length
     */
    public void sendAudioStream(byte[] data, int length) {
        sendAudioStream(terminalId, data, length);
    }

    public void destroy() {
        print("destroy");
        // Cleared before freeing, so later stream requests become no-ops.
        isSocketPrepared = false;
        callId = null;
        freeTerminal(terminalId);
    }

    @Override
    public void receivedPcmPacket(byte[] pcmData, int pcmLen) {
        // The callback is read once, so a concurrent setRtpTerminalCallback(null) between the
        // check and the call does no harm.
        IAudioRtpTerminalCallback callback = rtpTerminalCallback;
        if (callback != null) {
            callback.onReceivedPcmData(pcmData, pcmLen);
        }
    }

    public interface IAudioRtpTerminalCallback {
        void onReceivedPcmData(byte[] pcmData, int pcmLen);
    }

    private void print(String log) {
        Log.i(TAG, "sc_rtp_terminal_audio: " + log);
    }


}
