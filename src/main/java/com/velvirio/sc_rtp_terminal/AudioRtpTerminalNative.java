/*
 * Declares the JNI entry points of the audio terminal; every one except createTerminal takes the
 * handle that createTerminal returns. The constructor instantiates NativeLoad, whose static
 * initializer loads the native library once, so the library is present before any subclass calls
 * these methods. receivedPcmPacket is the receive hook; here it does nothing, and
 * AudioRtpTerminalManager overrides it.
 */
package com.velvirio.sc_rtp_terminal;

public class AudioRtpTerminalNative implements AudioReceivedPacketCallback {
    /**
     * Package-private, so only classes in this package, such as AudioRtpTerminalManager, can
     * construct or extend it.
     */
    AudioRtpTerminalNative() {
        new NativeLoad();
    }

    /**
     * 创建Terminal
     * @param callback 接收回调
     * @return
     */
    protected native long createTerminal(AudioReceivedPacketCallback callback);

    /**
     * 获取Terminal Socket本地端口
     * @param terminalId
     * @return
     */
    protected native int getLocalPort(long terminalId);

    /**
     * 准备音频接收
     *
     * @param terminalId 终端标识
     * @param transMode 传输方式
     * @param localPort 本地端口号
     * @param distanceIp 服务器Ip
     * @param distancePort 服务器端口号
     * @param sendOrRecv （2：双向  1：接收  0：不接收不发送）
     * @param audioCodeType 音频编码
     * @return
     */
    protected native int prepareAudioTrans(long terminalId, int transMode,
                                           int localPort, String distanceIp, int distancePort,
                                           int sendOrRecv, int audioCodeType);

    /**
     * 设置音频相关信息
     * @param terminalId 终端标识
     * @param fecFlag 纠错flag
     * @param plcFlag 补包flag
     * @param clockRate
     * @param frameLength
     */
    protected native void setAudioConfig(long terminalId, int fecFlag, int plcFlag,
                                         int clockRate, int frameLength);

    /**
     * 发送STM给服务器准备数据流
     * @param terminalId 终端标识
     * @param multicastNum 呼叫标识
     * @param options 选项
     */
    protected native void sendPreInfo(long terminalId, String multicastNum, int options);

    /**
     * 发送音频数据流
     * @param terminalId 终端标识
     * @param data 音频数据
     * @param length 音频数据长度
     */
    protected native void sendAudioStream(long terminalId, byte[] data, int length);

    /**
     * 销毁终端回调管理
     * @param terminalId 终端标识
     */
    protected native void freeTerminal(long terminalId);

    /**
     * 音频接收PCM回调
     * @param pcmData pcm数据
     * @param pcmLen pcm数据长度
     */
    @Override
    public void receivedPcmPacket(byte[] pcmData, int pcmLen) {

    }

}
