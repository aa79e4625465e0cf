package com.velvirio.sc_rtp_terminal;

/**
 * RTP接收后回调
 */
public interface AudioReceivedPacketCallback {

    /**
     * 收到pcm数据回调
     * @param pcmData
     * @param pcmLen
     */
    void receivedPcmPacket(byte[] pcmData, int pcmLen);

}
