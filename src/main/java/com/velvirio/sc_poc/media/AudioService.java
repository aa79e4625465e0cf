/*
 * Sends and receives G.711 A-law audio as RTP packets over the AbstractMediaService UDP channel.
 * Outgoing PCM or A-law gets an RTP header from rtpHandler before being queued. Incoming packets
 * are checked, stripped of their header, decoded to PCM and passed to the delegate.
 */
package com.velvirio.sc_poc.media;

public class AudioService extends AbstractMediaService {

    private static final String TAG = "AudioService";
    private HandleByteDataDelegate delegate = null;
    private RtpHandler rtpHandler = new RtpHandler(8);

    public AudioService() {
        super("AudioService-TAG");
    }

    /**
     * 本地录音的PCM数据 压缩成G711后加RTP头发送
     */
    public void onReceiveLocalPcmData(byte[] pcm) {
        // A-law uses one byte per two PCM bytes. For example, 320 PCM bytes become 160 encoded
        // bytes, and the payload is written after the header space.
        byte[] data = new byte[pcm.length / 2];
        G711Code.encode(pcm, 0, pcm.length, data);

        byte[] sendBytes = new byte[RtpHandler.RTP_HEAD_LENGTH + data.length];
        System.arraycopy(data, 0, sendBytes, RtpHandler.RTP_HEAD_LENGTH, data.length);
        rtpHandler.addRtpHead(sendBytes, false, true);

        sendData(sendBytes);
    }

    /**
     * 本地采集的A-law数据，加RTP头后直接发送
     */
    public void onReceiveLocalALawData(byte[] aLawData){
        byte[] sendBytes = new byte[aLawData.length + RtpHandler.RTP_HEAD_LENGTH];
        System.arraycopy(aLawData, 0, sendBytes, RtpHandler.RTP_HEAD_LENGTH, aLawData.length);
        rtpHandler.addRtpHead(sendBytes, false, true);
        sendData(sendBytes);
    }

    public void setHandleDataDelegate(HandleByteDataDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void handleReceivedRtpData(DataInfo dataInfo) {
        // A packet is decoded only when a delegate is set and rtpHandler accepts it as audio RTP
        // with checkifSeqError true. The fixed 12 leading bytes are dropped and the rest decoded
        // at double size, so a 172-byte packet gives 160 A-law bytes and then 320 PCM bytes.
        if (delegate != null && rtpHandler != null && rtpHandler.checkifAudioRtp(dataInfo.data)) {
            //检查序列号
            if (rtpHandler.checkifSeqError(dataInfo.data)) {
                //去掉12字节RTP头，解码 g711 --> pcm
                byte[] alaw = new byte[dataInfo.length - 12];
                System.arraycopy(dataInfo.data, 12, alaw, 0, alaw.length);

                byte[] outPcmData = new byte[alaw.length * 2];
                G711Code.decode(alaw, 0, alaw.length, outPcmData);
                delegate.onNeedHandleByteData(outPcmData);
            }
        }
    }
}
