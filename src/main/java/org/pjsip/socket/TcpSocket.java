/*
 * Opens a TCP connection and carries RTP packets over it, each framed by a 4-byte header: a 0x24
 * marker, a channel byte and a 16-bit big-endian payload length. A receive thread reads raw bytes,
 * splits them into packets and passes each one through a frame-dropping state machine. It
 * re-frames the packets it keeps into the shared QueueArray. A second thread takes header and
 * payload out of that queue and hands each packet to the callback. Outgoing packets get the same
 * header and are written straight to the socket, and nothing is queued until the first SPS/PPS
 * packet arrives.
 */
package org.pjsip.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.pjsip.decode.VideoDecodeFactory;

import velvirio.cn.sc_base.log.SCLog;

/**
 * tcp输出流（用于发送数据），没有回调机制
 * 输入流（用于取数据），有回调机制
 */
public class TcpSocket implements ISCSocket {

    /**
     * Length of the framing header: the marker byte, the channel byte and two length bytes.
     */
    private static final int TCP_BUFFER_PREFIX_LEN = 4;

    /**
     * Capacity given to the QueueArray that carries framed packets from the receive thread to the
     * push thread.
     */
    private static int BUFFER_SIZE = 4096000;

    private static final String TAG = "TcpSocket";

    /**
     * Frame budget for isDropPacket. When frameCount reaches this value while lossFlag is 0, the
     * drop cycle starts. The count falls only through minusFrameCount or a reset to 0.
     */
    private static final int FRAME_CONTAINER = 40;

    int sPort;

    InetAddress inetAddress;

    Socket tcpSocket;

    InputStream inputStream = null;

    Thread handlerPackTh;

    Thread handlersendTh;

    OutputStream outputStream;

    /**
     * Shared by both threads: the receive thread enqueues header and payload pairs, and the push
     * thread dequeues them in the same order.
     */
    QueueArray bufferDatas = new QueueArray(BUFFER_SIZE,TAG);

    /**
     * Held while a header and payload pair is enqueued and while the push thread clears the queue,
     * so a clear never separates the two.
     */
    private final Object queueLock = new Object();

    /**
     * Counts new, non-SPS/PPS frames admitted by isDropPacket. It is reset to 0 on a framing error
     * and while waiting for the first SPS/PPS packet.
     */
    private volatile int frameCount = 0;

    //以4位开头的tcp协议前置指令
    private volatile byte[] packetOut = new byte[1600+TCP_BUFFER_PREFIX_LEN];

    /**
     * Payload length from a header the push thread has already dequeued. A nonzero value means the
     * header is consumed and the loop is waiting for that many payload bytes.
     */
    private int rtpPacketLength = 0;

    private String callId = null;

    volatile boolean exitSendToDecodeTh = false;

    volatile boolean exitRecvTh = false;

    /**
     * Set by the push thread on a bad marker or by the receive thread on an exception. While it is
     * set, the receive thread discards reads until one begins with 0x24.
     */
    volatile boolean error = false;

    /**
     * Largest payload length accepted from a received header; any larger value is treated as lost
     * framing and the buffered bytes are discarded.
     */
    private static final int VIDEO_RTP_LEN_LIMIT = 2000;

    //上次接收的视频包时间戳
    private long lastReceivedTimestamp = 0;

    //解码峰丢包标记：0不丢包,1丢包前一帧,2丢包中等待I帧,3等待I帧是否存在
    private int lossFlag = 0;

    //上次发送时间
    private long lastSendPacketTime = 0;

    /**
     * Readers copy this into a local before the null check, so destroy nulling it between the
     * check and the call cannot cause a NullPointerException.
     */
    private ISocketCallback callback;

    public void setCallback(ISocketCallback callback) {
        this.callback = callback;
    }

    /**
     * Connects synchronously. Any failure is only logged, so if it happens before the threads
     * start, the object is left with null streams and no worker threads.
     */
    public TcpSocket(String ip, int port, String callId) {
        try {
            if (bufferDatas != null) {
                bufferDatas.clearQueue();
            }
            sPort = port;
            inetAddress = InetAddress.getByName(ip);
            tcpSocket = new Socket(inetAddress, port);
            try{
                Thread.sleep(10);
            }catch (Exception e){
                e.printStackTrace();
            }
            tcpSocket.setSendBufferSize(1024 * 256);
            tcpSocket.setReceiveBufferSize(1024 * 256);
            tcpSocket.setTcpNoDelay(true);

            outputStream = tcpSocket.getOutputStream();
            inputStream = tcpSocket.getInputStream();
            // The call id frame is written before either thread starts, so it is the first data on
            // the wire.
            if (callId != null) {
                this.callId = callId;
                sendPreCallId();
            }
            exitSendToDecodeTh = false;
            exitRecvTh = false;
            frameCount = 0;
            // Both threads run until their exit flags are set by destroyRec and destroySend.
            prepareRecvDatas();
            preparePushTh();
        } catch (Exception e) {
            Log.d(TAG, "error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    //用于打印多个socket的日志
    private int socketNum = 0;

    /**
     * Same as the other constructor, but it also stores socketNum, which is passed to every
     * callback so several sockets can be told apart.
     */
    public TcpSocket(String ip, int port, String callId, int socketNum){
        try {
            if(bufferDatas!=null){
                bufferDatas.clearQueue();
            }
            this.socketNum = socketNum;
            sPort = port;
            inetAddress = InetAddress.getByName(ip);
            tcpSocket = new Socket(inetAddress, port);
            try{
                Thread.sleep(10);
            }catch (Exception e){
                e.printStackTrace();
            }
            tcpSocket.setSendBufferSize(1024*256); // 设置 Send 256KB buffer
            tcpSocket.setReceiveBufferSize(1024*256); // 设置 Receive 256KB buffer
            tcpSocket.setTcpNoDelay(true);

            outputStream = tcpSocket.getOutputStream();
            inputStream = tcpSocket.getInputStream();
            if (callId != null) {
                this.callId = callId;
                sendPreCallId();
            }
            exitSendToDecodeTh = false;
            exitRecvTh = false;
            frameCount = 0;
            prepareRecvDatas();
            preparePushTh();
        } catch (Exception e) {
            SCLog.e(TAG,"TcpSocket init error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public long getLastSendPacketTime(){
        return lastSendPacketTime;
    }

    /**
     * Two-phase loop: dequeue a 4-byte header and remember its length, then wait until the whole
     * payload is queued before dequeuing and delivering it.
     */
    private void loopBuffer2Decoder(){
        while (!exitSendToDecodeTh){
            try {
                if(rtpPacketLength == 0){
                    // A null result is treated as not enough data yet.
                    byte [] datas = bufferDatas.dequeue(TCP_BUFFER_PREFIX_LEN);
                    if(datas == null){
                        Thread.sleep(1);
                        continue;
                    }
                    // A header must start with 0x24. Otherwise framing is lost, so the queue is
                    // flushed, the receive thread is put into resync mode and the callback is told
                    // to drop the current picture.
                    if((datas[0] & 0xff) != 0x24){
                        error = true;
                        for(int i = 0 ; i<4 ; i ++){
                            Log.e(TAG,"error " + i + "  ;" + Integer.toHexString(datas[i] & 0xff));
                        }
                        rtpPacketLength = 0;
                        synchronized (queueLock) {
                            bufferDatas.clearQueue();
                        }
                        frameCount = 0;
                        ISocketCallback currentCallback = callback;
                        if(currentCallback != null){
                            currentCallback.dropCurrentPic(socketNum);
                        }
                        Log.e(TAG," drop pic 2");
                        Thread.sleep(2);
                        continue;
                    }
                    // The length comes from bytes 2 and 3, big-endian, and the channel byte is
                    // ignored. For example, bytes 0x05 0xDC give 1500.
                    rtpPacketLength = ((datas[2] & 0xff) << 8) + (datas[3] & 0xff);
                }
                // rtpPacketLength is kept across iterations so the header is not read again while
                // the payload is still arriving.
                if (rtpPacketLength > bufferDatas.getValidSize()) {
                    Thread.sleep(5);
                    continue;
                }

                byte[] tmpDatas = this.bufferDatas.dequeue(rtpPacketLength);
                int len = rtpPacketLength;
                // Cleared before the callback, so the next iteration reads a fresh header even if
                // delivery throws.
                rtpPacketLength = 0;

                debugLog("Packet Decode Thread rtp{"
                        + "seq:" + RtpPacket.getSeqFromRtpData(0, tmpDatas)
                        + " time:" + RtpPacket.getTimestampFromRtpData(0, tmpDatas)
                        + " ssrc:" + RtpPacket.getSSRCFromRtpData(0, tmpDatas)
                        + "}");

                ISocketCallback currentCallback = callback;
                if(currentCallback != null){
                    currentCallback.onReceivedData(socketNum,tmpDatas,len);
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG," error push " + e.getMessage());
            }
        }
    }

    private void preparePushTh() {
        handlersendTh = new Thread(new Runnable() {
            @Override
            public void run() {
                loopBuffer2Decoder();
            }
        });
        handlersendTh.start();
    }

    /**
     * Delegates SPS/PPS detection on the RTP payload at index to VideoDecodeFactory.
     */
    public static boolean isSPSPPSFrame(int index, byte[] data) {
        return VideoDecodeFactory.rtpPayloadIsSpsPpsFrame(index, data);
    }

    /**
     * A start frame is either an IDR frame or an SPS/PPS packet; isDropPacket resumes only at one
     * of these.
     */
    public boolean isStartFrame(int index, byte[] data) {
        boolean idrFrame = VideoDecodeFactory.rtpPayloadIsIdrFrame(index, data);
        boolean spsFrame = VideoDecodeFactory.rtpPayloadIsSpsPpsFrame(index, data);
        return idrFrame | spsFrame;
    }


    /**
     * The 1500-byte read buffer is reused on every pass. handleRecvData2Buffer copies its contents
     * into cacheBuffer before the next read.
     */
    private void loop2RecvData() {

        byte[] datas = new byte[1500];
        int len = -1;
        while (!exitRecvTh) {
            try {
                if(tcpSocket == null || inputStream == null){
                    Thread.sleep(5);
                    continue;
                }
                // Resync mode: reads are thrown away until one begins with the 0x24 marker, and
                // that read is then processed normally.
                if(error){
                    len = -1;
                    // skip incoming data until a packet starting with '$' arrives
                    while(error && !exitRecvTh){
                        if(inputStream == null){
                            break;
                        }
                        len = inputStream.read(datas);
                        if(len > 0 && datas[0] == 0x24){
                            error = false;
                            cacheBuffer.clear();
                            cacheBuffer.flip();
                        } else if(len < 0){
                            Thread.sleep(5);
                        }
                    }
                }else {
                    len = inputStream.read(datas);
                    if(len < 0){
                        Thread.sleep(5);
                    }
                }
                if(len > 0){
                    handleRecvData2Buffer(datas,len);
                }
            }catch (Exception e){
                // Any exception, including one from handleRecvData2Buffer, switches the next pass
                // into resync mode.
                error = true;
                Log.e(TAG," error recv " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void prepareRecvDatas(){
        handlerPackTh = new Thread(new Runnable() {
            @Override
            public void run() {
                loop2RecvData();
            }
        });
        handlerPackTh.start();
    }

    /**
     * Holds partial packets across reads. Between calls it is left flipped for reading, with the
     * mark set at the last complete packet boundary.
     */
    private ByteBuffer cacheBuffer = ByteBuffer.allocateDirect(5000);

    /**
     * compact keeps the unread bytes and appends the new read, and flip returns the buffer to read
     * mode. Each loop pass consumes one header and payload. For example, 24 00 00 0A followed by
     * ten bytes yields rtpLen 10. The mark is advanced after every complete packet.
     */
    private void handleRecvData2Buffer(byte [] data, int len){
        cacheBuffer.compact();
        cacheBuffer.put(data,0,len);
        cacheBuffer.flip();
        cacheBuffer.mark();
        byte[] datas4 = new byte[TCP_BUFFER_PREFIX_LEN];
        byte[] tmpDatas = new byte[3000];
        int rtpLen = 0;
        // The test is strictly greater than 4, so a header with no payload bytes behind it waits
        // for the next read.
        while (cacheBuffer.remaining() > TCP_BUFFER_PREFIX_LEN) {
            cacheBuffer.get(datas4,0,TCP_BUFFER_PREFIX_LEN);
            // A missing marker discards everything buffered by moving position to limit, so the
            // next compact drops it.
            if (!isTcpPayloadStart(datas4,0)) {
                cacheBuffer.position(cacheBuffer.limit());
                return;
            }
            rtpLen = getRealPayloadLen(datas4,2);
            if(rtpLen > VIDEO_RTP_LEN_LIMIT){
                Log.e(TAG,"rtpLen:" + rtpLen);
                cacheBuffer.position(cacheBuffer.limit());
                return;
            }
            // Incomplete payload: reset rewinds to the mark before this header, and compact then
            // keeps the header for the next read.
            if(rtpLen > cacheBuffer.remaining()){
                cacheBuffer.reset();
                return;
            }
            cacheBuffer.get(tmpDatas,0,rtpLen);
            debugLog("Packet Receive Thread rtp{"
                    + "seq:" + RtpPacket.getSeqFromRtpData(0, tmpDatas)
                    + " time:" + RtpPacket.getTimestampFromRtpData(0, tmpDatas)
                    + " ssrc:" + RtpPacket.getSSRCFromRtpData(0, tmpDatas)
                    + " len:" + rtpLen
                    + "}");
            // Packets that pass the drop filter are still held back until the first SPS/PPS
            // packet. Until then the queue is kept empty so decoding begins at parameter sets.
            if(!isDropPacket(tmpDatas)){
                if(!pushToQueue){
                    if(isSPSPPSFrame(0,tmpDatas)){
                        pushToQueue = true;
                        Log.e(TAG,"pushToQueue");
                    }
                }
                if(!pushToQueue){
                    frameCount = 0;
                    this.bufferDatas.clearQueue();
                }else{
                    // The header is rebuilt with channel 0, whatever channel byte was received.
                    datas4[0] = 0x24;
                    datas4[1] = 0x00;
                    datas4[2] = (byte)(rtpLen >> 8);
                    datas4[3] = (byte) rtpLen;
                    synchronized (queueLock) {
                        this.bufferDatas.enqueue(datas4, 4);
                        this.bufferDatas.enqueue(tmpDatas, rtpLen);
                    }
                }
            }
            cacheBuffer.mark();
        }
    }

    boolean pushToQueue = false;

    /**
     * Lowers the frame budget used by isDropPacket, never going below 0.
     */
    public void minusFrameCount(){
        if(frameCount <= 0){
            return;
        }
        frameCount --;
    }

    /**
     * newFrame is true only for the first packet of a new timestamp that is not SPS/PPS. State 1
     * means frameCount reached 40, and it still passes packets. At the next timestamp it becomes
     * state 2, which passes packets until a start frame. That start frame is dropped and moves the
     * state to 3, which drops the rest of that frame. At the next timestamp it becomes state 4,
     * which drops everything until a start frame. If frameCount is still above 40 at that point,
     * it drops again and returns to 3. Otherwise it returns to 0 and passes.
     */
    private boolean isDropPacket(byte[] data) {
        long currentTimestamp = RtpPacket.getTimestampFromRtpData(0, data);
        boolean newFrame = false;
        if (currentTimestamp != lastReceivedTimestamp) {//新的一帧
            lastReceivedTimestamp = currentTimestamp;
            newFrame = !isSPSPPSFrame(0,data);
            if (lossFlag == 1) {
                lossFlag = 2;
            }
            if (lossFlag == 3) {
                lossFlag = 4;
            }
        }
        // This check runs after the timestamp update. With frameCount at 40, the current packet
        // moves the state to 1 and is still passed.
        if (frameCount >= FRAME_CONTAINER && lossFlag == 0) {
            lossFlag = 1;
        }
        if (lossFlag == 1 || lossFlag == 0) {
            if (newFrame) {
                frameCount++;
            }
            debugLog("isDropPacket false lossFlag:" + lossFlag +" frameCount:" + frameCount);
            return false;
        }else {
            if (lossFlag == 2) {
                if (isStartFrame(0,data)) {
                    lossFlag = 3;
                    debugLog("isDropPacket true 2->3 lossFlag:" + lossFlag +" frameCount:" + frameCount);
                    return true;
                } else {
                    if (newFrame) {
                        frameCount++;
                    }
                    debugLog("isDropPacket false notStartFrame lossFlag:" + lossFlag +" frameCount:" + frameCount);
                    return false;
                }
            } else if (lossFlag == 3) {
                debugLog("isDropPacket true lossFlag:" + lossFlag +" frameCount:" + frameCount);
                return true;
            } else if (lossFlag == 4) {
                if (!isStartFrame(0,data)) {
                    debugLog("isDropPacket true notStartFrame lossFlag:" + lossFlag +" frameCount:" + frameCount);
                    return true;
                } else {
                    if (frameCount > FRAME_CONTAINER) {
                        lossFlag = 3;
                        debugLog("isDropPacket true 4->3 lossFlag:" + lossFlag +" frameCount:" + frameCount);
                        return true;
                    } else {
                        lossFlag = 0;
                    }
                }
            }
        }
        if (newFrame) {
            frameCount++;
        }
        debugLog("isDropPacket false end lossFlag:" + lossFlag +" frameCount:" + frameCount);
        return false;
    }

    /**
     * Sends a registration frame: marker 0xF5, channel 0, then the UTF-8 call id plus a zero
     * terminator, with the length covering the terminator. callId must be non-null, since only
     * IOException is caught.
     */
    @Override
    public void sendPreCallId() {
        if (tcpSocket == null || outputStream == null) {
            return;
        }
        try {
            byte[] bytes = callId.getBytes(StandardCharsets.UTF_8);
            byte[] dataToSend = new byte[TCP_BUFFER_PREFIX_LEN + bytes.length + 1];
            dataToSend[0] = (byte) 0xF5;
            dataToSend[1] = 0;
            dataToSend[2] = (byte) (((bytes.length + 1) >> 8) & 0xFF);
            dataToSend[3] = (byte) ((bytes.length + 1) & 0xFF);
            System.arraycopy(bytes, 0, dataToSend, TCP_BUFFER_PREFIX_LEN, bytes.length);
            dataToSend[dataToSend.length - 1] = 0;
            outputStream.write(dataToSend, 0, dataToSend.length);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * packetOut has room for 1600 payload bytes, so length must not exceed 1600. On a write
     * failure both streams and the socket are closed and nulled, so later sends do nothing and the
     * receive loop only sleeps.
     */
    @Override
    public void sendPacket(byte[] packet, int length){
        if (tcpSocket != null) {
            if (outputStream != null) {
                boolean returnValue=false;
                try {
                    packetOut[0] = 0x24;    // i.e. '$' for TCP interleaved
                    packetOut[1] = 0;        // channel Id, 0 for RTP
                    packetOut[2] = (byte) (0xFF & (length>>8));
                    packetOut[3] = (byte) (0xFF & length);
                    System.arraycopy(packet,0,packetOut,TCP_BUFFER_PREFIX_LEN,length);
                    outputStream.write(packetOut, 0, length + TCP_BUFFER_PREFIX_LEN);
                    lastSendPacketTime = System.currentTimeMillis();
                    Log.d(TAG,"TCP socket send packet length=" + length);
                    returnValue=true;
                } catch (IOException e) {
                    e.printStackTrace();
                    SCLog.e(TAG,"TCP socket send packet error!");
                }

                if(returnValue==false){
                    try {
                        outputStream.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        tcpSocket.close();
                        outputStream = null;
                        tcpSocket = null;
                        inputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * callback is cleared first so no more packets are delivered. Receiving is stopped before
     * sending, and the socket is closed last.
     */
    @Override
    public void destroy() {
        callback = null;
        destroyRec();
        destroySend();
        try {
            if (tcpSocket != null) {
                tcpSocket.close();
                tcpSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * join waits at most 50 ms, so the push thread may still be running when this returns.
     */
    public void destroySend() {
        try {
            callId = null;
            if (handlersendTh != null) {
                exitSendToDecodeTh = true;
                try {
                    handlersendTh.join(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (tcpSocket != null) {
                outputStream.flush();
                outputStream.close();
                outputStream  = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing a socket's input stream also closes the socket, which unblocks a pending read on the
     * receive thread. Resetting pushToQueue makes any later data wait for SPS/PPS again.
     */
    public void destroyRec(){
        try {
            callId = null;
            pushToQueue = false;
            if (tcpSocket != null) {
                inputStream.close();
                inputStream  = null;
            }
            if (handlerPackTh != null) {
                exitRecvTh = true;
                try {
                    handlerPackTh.join(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bufferDatas.clearQueue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for the 0x24 marker that begins every framed packet.
     */
    public static boolean isTcpPayloadStart(byte[] datas,int index){
        return (datas[index] & 0xff) == 0x24;
    }

    /**
     * Reads a big-endian unsigned 16-bit length from index and index + 1, giving a value from 0 to
     * 65535.
     */
    public static int getRealPayloadLen(byte[] datas,int index){
        return ((datas[index] & 0xff) << 8) | (datas[index + 1] & 0xff);
    }

    /**
     * Every debug line gets the same prefix so decoder traces from both threads can be filtered
     * together.
     */
    private void debugLog(String log) {
        Log.d(TAG, "[TcpSocket Decoder] " + log);
    }
}
