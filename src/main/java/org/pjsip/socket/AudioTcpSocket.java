/*
 * Carries audio frames over one TCP connection, each a 4-byte header (0x24, a second byte, a
 * big-endian 16-bit length) plus payload. A receive thread reads the socket, regroups bytes into
 * whole frames and queues them in bufferDatas; a push thread dequeues each frame and hands its
 * payload to SipApp.ep.onReceiveBytes. sendPacket frames outgoing data on the caller's thread. The
 * shared error flag makes the receive loop resynchronise when the push thread finds a bad header.
 */
package org.pjsip.socket;

import android.util.Log;

import cn.jaldevel.sc_sip.app.SipApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.pjsip.pjsua2.OnTcpRtpPacketParam;

public class AudioTcpSocket implements ISCSocket{
    private static final String TAG="AudioTcpSocket";
    private static int BUFFER_SIZE=4096;

    InetAddress inetAddress;
    InputStream inputStream=null;
    OutputStream outputStream; 
    Socket tcpSocket;
    /**
     * When set before construction it is sent as the first frame; destroySend and destroyRec reset
     * it to null.
     */
    public  static String callId;
    QueueArray bufferDatas=new QueueArray(BUFFER_SIZE,"TcpSocket");
    String filePath = "";
    
    /**
     *  发送 数据包 
     */
    
    static  byte[] packetOut=new byte[1604];    
    byte[] packetCallId;

    /**
     * Set by every constructor and cleared by destroy or a failed connect, so getInstance returns
     * the latest socket or null.
     */
    private  static AudioTcpSocket instance;

    /**
     * Connects with 262144-byte (4096*64) socket buffers and Nagle batching off so small frames
     * leave at once, then starts both threads; any failure clears instance and rethrows.
     */
    public AudioTcpSocket(String address, int port) throws IOException {
        try {
            instance=this;
            //清空队列
            bufferDatas.clearQueue();
            inetAddress = InetAddress.getByName(address);
            tcpSocket = new Socket(inetAddress,port);
            try{
                Thread.sleep(10);
            }
            catch (Exception e){
                e.printStackTrace();
            }
           //设置发送缓存大小
            tcpSocket.setSendBufferSize(4096*64);
            //设置TCP接收缓存大小
            tcpSocket.setReceiveBufferSize(4096*64);
            tcpSocket.setTcpNoDelay(true);
            outputStream = tcpSocket.getOutputStream();
            inputStream=tcpSocket.getInputStream();
            if(callId != null)
            {
                sendPreCallId();//仅客户端首次和服务器连接，进行 callId 的交换
            }
            exitSendToDecodeTh = false;
            exitRecvTh = false;
            prepareRecvDatas();
            preparePushTh();

        } catch (Exception e) {
            Log.d(TAG,"error : " +e.getMessage());
            e.printStackTrace();
            instance = null;
            throw e;
        }
    }

    public static AudioTcpSocket getInstance(){
        return instance;
    }

    public  long getLastSendPacketTime(){
        return lastSendPacketTime;
    }

    private void prepareRecvDatas(){
        handlerPackTh=new Thread(new Runnable() {
            @Override
            public void run() {
                loop2RecvData();
            }
        });
        handlerPackTh.start();
    }

    private void preparePushTh(){
        handlersendTh = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Registered through libRegisterThread before the loop that calls
                    // onReceiveBytes; an exception ends the thread after printing it.
                    SipApp.ep.libRegisterThread(Thread.currentThread().getName()+"AudioTcpSocket");
                    loopBuffer2Decoder();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        handlersendTh.start();
    }

    Thread handlersendTh;
    byte[] packetRtp = new byte[1600];
    /**
     * Payload length from a header already read, or 0 when a header is due; it survives loop
     * passes so a header is consumed only once while its payload arrives.
     */
    int rtpPacketLength = 0;
    int rtpLength;
    volatile boolean exitSendToDecodeTh=false;

    /**
     * Reads a 4-byte header, waits in 2 ms steps until the queue holds the whole payload, then
     * dequeues it and passes it on. Example: header 24 00 01 2C gives length 300, so it waits for
     * 300 queued bytes.
     */
    private void loopBuffer2Decoder(){
        while (! exitSendToDecodeTh)
        {
            try{
                if(rtpPacketLength == 0)
                {
                    byte[] rtpPacketHead = bufferDatas.dequeue(4);
                    if(rtpPacketHead == null)
                    {
                        Thread.sleep(1);
                        continue;
                    }
                    int checkPacketHead = (rtpPacketHead[0] & 0xFF);
                    // A header without 0x24 means framing is lost: the queue is emptied and error
                    // set so the receive thread resynchronises.
                    if (checkPacketHead != 0x24) {
                        error = true;
                        //错误 不同步
                        for (int i = 0; i < 4; i++) {
                            Log.e("AudioTcpSocket", "error " + i + "  ;" + Integer.toHexString(0xFF & rtpPacketHead[i]));
                        }
                        rtpPacketLength = 0;
                        bufferDatas.clearQueue();
                        Thread.sleep(2);
                        continue;
                    }
                    rtpPacketLength = ((rtpPacketHead[2] & 0xFF)<<8 )+(rtpPacketHead[3] & 0xFF);
                }

                //读取rtpPacketLength 长度的数据 拼接到 packetRtp
                if(rtpPacketLength > bufferDatas.getValidSize())
                {
                    Thread.sleep(2);
                    continue;
                }

                packetRtp = bufferDatas.dequeue(rtpPacketLength);
                rtpLength = rtpPacketLength;
                rtpPacketLength = 0;

                // A new native parameter per frame, freed once onReceiveBytes returns; if that
                // call throws, the delete is skipped and left to finalize.
                OnTcpRtpPacketParam onTcpRtpPacketParam = new OnTcpRtpPacketParam();
                onTcpRtpPacketParam.setLength(rtpLength);
                onTcpRtpPacketParam.setBYTE(packetRtp);
                //push rtp to pjsip
                SipApp.ep.onReceiveBytes(onTcpRtpPacketParam);
                onTcpRtpPacketParam.delete();

            }
            catch (Exception e){
                e.printStackTrace();
                Log.e("AudioTcpSocket"," error push " + e.getMessage());
            }
        }

    }

    Thread handlerPackTh;
    volatile boolean exitRecvTh=false;
    volatile boolean error=false;

    /**
     * Reads up to 1500 bytes per call and forwards each non-empty read. It ends on end of stream
     * or exitRecvTh; while the streams are null after a failed send it idles in 5 ms steps.
     */
    private void loop2RecvData(){
        byte[] packetIn=new byte[1500];
        while (!exitRecvTh)
        {
            try {
                int rc = 0;
                if (tcpSocket == null || inputStream==null){
                    Thread.sleep(5);
                    continue;
                }
                // Resync mode drops whole reads until one starts with 0x24; that read is kept and
                // oldBufLen reset so no stale partial frame joins it.
                if (error) {
                    //查找一个报头
                    rc = -1;
                    while (error && inputStream != null)
                    {
                        rc = inputStream.read(packetIn);
                        if (rc < 0)
                        {
                            break;
                        }
                        if (rc > 0 && packetIn[0] == 0x24)
                        {
                            oldBufLen = 0;
                            error = false;
                            break;
                        }
                    }
                }else {
                    rc = inputStream.read(packetIn);
                }

                if (rc < 0){
                    break;
                }
                if (rc > 0){
                    handleRecvData2Buffer(packetIn, rc);
                }
            }
            catch (Exception e){
                error = true;
                Log.e("AudioTcpSocket"," error recv " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Bytes left between reads, a partial frame or a start shorter than a header, placed ahead of
     * the next read.
     */
    private byte[] oldBuffer = new byte[5000];
    private int oldBufLen = 0;

    /**
     * Cuts one read into whole frames, enqueuing each with its header, and keeps any tail in
     * oldBuffer. totalLen counts unqueued bytes, outputLen bytes assembled in rtpBuffer,
     * inputOffset bytes of inputData used. Example: nothing left over and a 1500-byte read whose
     * header says 300 enqueues 304 bytes, totalLen falls to 1196 and the next 4 bytes become the
     * next header.
     */
    private void handleRecvData2Buffer(byte[] inputData, int len) {

       byte[] rtpBuffer = new byte[3000];
       // Under 10 bytes in all are only stored, so the branches below can take a whole 4-byte
       // header from the read.
       if (oldBufLen + len < 10) {
           System.arraycopy(inputData, 0,  oldBuffer, oldBufLen, len);
           oldBufLen += len;
       } else {
           int totalLen = len;
           int inputOffset = 0;//输入buf已使用的数据
           int outputLen = 0;//对拼接的输出buf
           // More than 4 stored bytes already hold a header, so they all lead; 1 to 4 stored bytes
           // are completed with the first 4 read bytes.
           if (oldBufLen > 4) {
               System.arraycopy(oldBuffer, 0, rtpBuffer, 0, oldBufLen);
               outputLen += oldBufLen;
               totalLen += oldBufLen;
           } else if (oldBufLen > 0) {
               System.arraycopy(oldBuffer, 0, rtpBuffer, 0, oldBufLen);
               System.arraycopy(inputData, 0, rtpBuffer, oldBufLen, 4);
               outputLen = oldBufLen + 4;
               inputOffset = 4;
               totalLen += oldBufLen;
           } else {
               System.arraycopy(inputData, 0, rtpBuffer, 0, 4);
               outputLen = 4;
               inputOffset = 4;
           }
           oldBufLen = 0;

           // Each pass handles the frame whose header starts rtpBuffer; a header without 0x24 ends
           // the loop and the rest of the read is dropped.
           while ((rtpBuffer[0] & 0xff) == 0x24) {
               int rtpLen = ((rtpBuffer[2] & 0xff) << 8) + (rtpBuffer[3] & 0xFF);
               if (rtpLen > 2000) {
                   //错误不同步的空包
                   Log.e("AudioTcpSocket", "rtpLen:" + rtpLen);
                   oldBufLen = 0;
                   return;
               }
               // Too few bytes for this payload: the assembled part and the rest of the read wait
               // in oldBuffer for the next read.
               if (rtpLen > totalLen - 4) {
                   //空包 剩余数据小于rtpLen 不够一个包长
                   System.arraycopy(rtpBuffer, 0, oldBuffer, 0, outputLen);
                   oldBufLen += outputLen;
                   int restLen = len - inputOffset;
                   if (restLen > 0) {
                       System.arraycopy(inputData, inputOffset, oldBuffer, oldBufLen, restLen);
                       oldBufLen += restLen;
                   }
                   return;
               }
               int needLen = rtpLen + 4 - outputLen;
               if (needLen >= 0) {
                   System.arraycopy(inputData, inputOffset, rtpBuffer, outputLen, needLen);
                   inputOffset += needLen;
                   outputLen += needLen;
               } else {
                   Log.e("AudioTcpSocket", "error!!!   needLen: " + needLen + " rtpLen: " + rtpLen + " outputLen: " + outputLen);
               }
               if (outputLen > 0) {
                   Log.e("AudioTcpSocket", "error!!!  outputLen:" + outputLen);
                   bufferDatas.enqueue(rtpBuffer, outputLen);
               }

               // Queued bytes leave totalLen; more than 4 left starts the next frame, 1 to 4 are
               // kept for the next read, and 0 ends the read.
               totalLen -= outputLen;
               if (totalLen > 4) {
                   //将下一个包的头复制
                   System.arraycopy(inputData, inputOffset, rtpBuffer, 0, 4);
                   outputLen = 4;
                   inputOffset += 4;
               } else if (totalLen > 0) {
                   //剩余数据 无法构成一个包头长度
                   System.arraycopy(inputData, inputOffset, oldBuffer, 0, totalLen);
                   oldBufLen = totalLen;
                   return;
               } else if (totalLen == 0) {
                   return;
               }
               if (totalLen < 0) {
                   Log.e("AudioTcpSocket", "error!!!   totalLen" + totalLen);
                   return;
               }
           }
           oldBufLen = 0;
       }
    }


    private long lastSendPacketTime = 0;

    /**
     * Sends the call id as one frame: 0xF5, a zero byte, a big-endian length counting a trailing
     * zero, the id in the platform charset, then that zero. Example: a 3-byte id gives length 4
     * and 8 bytes in all.
     */
    @Override
    public void sendPreCallId() {
        if(tcpSocket != null && outputStream != null) {
            try {
                byte[] callIdBuffer = callId.getBytes();
                packetCallId = new byte[callIdBuffer.length + 1 + 4];
                packetCallId[0] = (byte)0xF5;
                packetCallId[1] = 0x00;
                packetCallId[2] = (byte)((callIdBuffer.length + 1) >> 8);
                packetCallId[3] = (byte)(callIdBuffer.length +1);
                System.arraycopy(callIdBuffer, 0, packetCallId, 4, callIdBuffer.length);
                packetCallId[packetCallId.length -1] = 0;
                outputStream.write(packetCallId, 0, packetCallId.length);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one payload behind a 0x24 header. size must be at most 1600, the room after the
     * header in packetOut, which is static and shared by all instances. Example: size 172 gives
     * header 24 00 00 AC and 176 bytes written.
     */
    public  void sendPacket(byte[] packet,int size){
        if(tcpSocket != null && outputStream != null){
            boolean success = false;
            try {
                packetOut[0] = (byte) 0x24;
                packetOut[1] = 0x00;
                packetOut[2] = (byte) (size >> 8);
                packetOut[3] = (byte) size;
                System.arraycopy(packet, 0, packetOut, 4, size);
                outputStream.write(packetOut, 0, size + 4);
                lastSendPacketTime = System.currentTimeMillis();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed write closes and nulls both streams and the socket, so later sendPacket
            // calls do nothing and the receive loop idles.
            if(!success){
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

    /**
     * Stops receiving, then sending, each join bounded at 50 ms, then closes the socket and clears
     * instance.
     */
    @Override
    public void destroy(){
        destroyRec();
        destroySend();
        try {
            if(tcpSocket != null) {
                tcpSocket.close();
                tcpSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * Stops the push thread and closes the output stream; the 50 ms join bound means the thread
     * may outlive this call.
     */
    public void destroySend(){
        try {
            callId=null;
            if(handlersendTh != null){
                exitSendToDecodeTh=true;
                try{
                    handlersendTh.join(50);
                }
                catch (Exception  e){
                    e.printStackTrace();
                }
            }
            if(tcpSocket != null) {
                outputStream.flush();
                outputStream.close();
                outputStream=null;
            }
        } catch ( IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the input stream before stopping the receive thread, and empties the frame queue
     * after the join.
     */
    public void destroyRec(){
        try {
            callId=null;
            if(tcpSocket != null){
                inputStream.close();
                inputStream =null;
            }
            if(handlerPackTh != null){
                exitRecvTh=true;
                try{
                    handlerPackTh.join(50);
                }
                catch (Exception  e){
                    e.printStackTrace();
                }
                bufferDatas.clearQueue();
            }

        } catch ( IOException e) {
            e.printStackTrace();
        }
    }
}
