/*
 * Package-private callbacks for received video: raw H264, standardized encoded frames with codec
 * type and timestamp, and periodic loss statistics. RtpTerminalManager overrides methods with
 * these signatures and relays each one to its IVideoRtpTerminalCallback.
 */
package com.velvirio.sc_rtp_terminal;

interface ReceivedPacketCallback {

    /**
     * 收到h264(未标准化的)数据回调
     * @param data
     * @param length
     */
    void receivedH264Packet(byte[] data, int length);

    /**
     * 收到编码数据(标准化的)数据回调
     * @param data
     * @param length
     * @param codecType 编码类型
     * @param timeStamp 时戳
     */
    void receivedCodecPacket(byte[] data, int length, int codecType, long timeStamp);

    /**
     * 丢包统计回调
     * @param totalRate 总丢包率
     * @param instantLossRate 实时丢包率
     * @param lostCount 丢包数目
     * @param avgJitter 平均jitter(ms)
     * @param rtt 往返时延
     * @param lossRateUpdateCount 丢包上报次数
     */
    void packetLostRate(float totalRate, float instantLossRate, int lostCount, float avgJitter, float rtt, int lossRateUpdateCount);

}
