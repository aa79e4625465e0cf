/*
 * Receives RTP datagrams for one call over UDP, recovers lost packets through a request-and-resend
 * exchange with the peer, and hands the packets on through ISocketCallback. Each constructor
 * resolves the peer, sends a call-id greeting when it can, and starts a receive thread and a push
 * thread that share the bufferDatas queue. The receive thread answers the peer's loss requests
 * from a ring of recently sent packets, asks for gaps, keeps late resends in a second ring and
 * queues the rest. The push thread takes frames off the queue, checks order, fills gaps from the
 * resend ring or drops packets until a start frame, then calls the callback. An instance with
 * socketNum 0 uses the static socket shared with every other such instance, while other instances
 * bind their own port; destroy stops the threads, closes the sockets and shuts the pool down.
 */
package org.pjsip.socket;

import android.text.TextUtils;
import android.util.Log;

import cn.jaldevel.sc_sip.VideoManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.pjsip.decode.VideoDecodeFactory;

import velvirio.cn.sc_base.log.SCLog;

// udp通道 实现类
public class UdpSocket implements ISCSocket {
    private final static String TAG = "UdpSocket";

    private String callId = null;
    /**
     * Shared by every instance with socketNum 0; it is created by bindLocalPort or lazily by
     * sendPacket, and closed by destroy of any socketNum 0 instance.
     */
    static DatagramSocket udpSocket = null;
    /**
     * Wraps recevData, so each receive overwrites the same 1500-byte buffer; the receive thread
     * copies what it needs before the next receive.
     */
    static DatagramPacket udpPacket = null;
    static byte[] recevData = new byte[1500];
    /**
     * Set only by bindLocalPort; sendPacket uses it when it has to create the shared socket
     * lazily.
     */
    public static int localPort = -1;
    Thread recevThread;
    /**
     * Own socket for an instance with socketNum other than 0, bound by buildNumSocket and received
     * into recevNumData.
     */
    private DatagramSocket udpNumSocket = null;
    private DatagramPacket udpNumPacket = null;

    private static final int MAX_PACKVALUE = 500;

    /**
     * Uses the shared static socket; the greeting is only sent if bindLocalPort has already bound
     * it. This constructor starts the receive thread before the push thread, the other constructor
     * does the reverse.
     */
    public UdpSocket(String host, int port, String callId) {
        if (bufferDatas != null) {
            bufferDatas.clearQueue();
        }
        exitSendToDecodeTh = false;

        exitRecvTh = false;
        currentLossSeq = 0;

        remoteAddr = host;
        remotePort = port;

        try {
            // On failure inetAddress stays null, and sendPacket and sendPreCallId then send
            // nothing.
            inetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        this.callId = callId;
        if (!TextUtils.isEmpty(callId)) {
            sendPreCallId();
        }

        // Runs loss-request replies and loss-rate bookkeeping so that the receive thread is not
        // held up by them.
        threadPool = Executors.newFixedThreadPool(10);

        prepareRecevTh();
        preparePushTh();


    }

    /**
     * Read by both worker threads; destroy sets it to null, and every use checks for null first.
     */
    private ISocketCallback callback;

    public void setCallback(ISocketCallback callback) {
        this.callback = callback;
    }

    /**
     * Wall-clock milliseconds of the last send that did not throw; 0 until then.
     */
    private long lastSendPacketTime = 0;

    @Override
    public long getLastSendPacketTime() {
        return lastSendPacketTime;
    }

    // socketNum非0时使用单独绑定本地端口的socket
    public UdpSocket(String host, int port, String callId, int socketNum) {
        // Binds an own local port when socketNum is not 0 and tags every callback with socketNum.
        SCLog.e(TAG, "UdpSocket create start socketNum=" + socketNum);
        if (bufferDatas != null) {
            bufferDatas.clearQueue();
        }
        this.socketNum = socketNum;
        exitSendToDecodeTh = false;

        exitRecvTh = false;
        currentLossSeq = 0;

        remoteAddr = host;
        remotePort = port;

        try {
            inetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // The first such instance tries 10053, each later one starts two above the last port used,
        // stepping by 2 while binding fails. Example: last port 10055 → try 10057, if it is busy
        // try 10059. If the search passes 65535, lastLocalPort goes back to 10053 and udpNumSocket
        // stays null; sendPacket searches again on the next send.
        if (socketNum != 0) {
            if (lastLocalPort == -1)
                lastLocalPort = 10053;
            else
                lastLocalPort += 2;

            do {
                if (buildNumSocket(lastLocalPort)) {
                    break;
                }
                lastLocalPort += 2;
            } while (lastLocalPort < 65535);
            if (lastLocalPort >= 65535) {
                lastLocalPort = 10053;
            }
        }

        this.callId = callId;
        if (!TextUtils.isEmpty(callId)) {
            sendPreCallId();
        }


        threadPool = Executors.newFixedThreadPool(10);

        preparePushTh();
        prepareRecevTh();


        SCLog.e(TAG, "UdpSocket create end socketNum=" + socketNum + ", lastLocalPort=" + lastLocalPort);
    }

    /**
     * Static, so each new socketNum instance continues the port search from where the previous one
     * stopped.
     */
    public static int lastLocalPort = -1;

    private final static int SENTSIZE = 40;
    private final static int REQLOSSRTPCOUNT = 20;


    public Runnable lossTooMatchAction;


    /**
     * Ring of the last 20 sequence numbers this side asked the peer to resend; written by
     * addLossSeq and scanned by judgeReqLossSeq to recognise resends.
     */
    private final int[] reqLossRtpSeqs = new int[REQLOSSRTPCOUNT];
    /**
     * Up to 20 copies of resent packets, written in ring order at recvLossPos and read by
     * getLossRtpPack; guarded by lock2.
     */
    private final ArrayList<byte[]> recvLossArray = new ArrayList<byte[]>(REQLOSSRTPCOUNT); // 保存请求的丢包
    /**
     * Copies of the last 40 sent packets, written in ring order at tailPos and searched when the
     * peer asks for a resend; guarded by the list's own monitor.
     */
    private final ArrayList<byte[]> sentArray = new ArrayList<byte[]>(SENTSIZE); // 保存发过数量的包

    /**
     * Next slot written in reqLossRtpSeqs.
     */
    private volatile int currentLossSeq = 0;
    /**
     * Number of filled slots in recvLossArray, capped at 20.
     */
    private volatile int recvLossCount = 0;
    private volatile int recvLossPos = 0;
    private volatile int tailPos = 0;


    /**
     * -1 means there is no reference yet, so the next packet becomes the reference.
     */
    private volatile int lastRecvSeq = -1; // 上一次接收的包序号


    /**
     * 0 means no stream seen yet; the first packet's SSRC is adopted.
     */
    private volatile int currentSSRC = 0;

    private Lock lock2 = new ReentrantLock();

    /**
     * Sequence number to arrival time in milliseconds, used for the loss rate; guarded by
     * seqLossLock.
     */
    private HashMap<Integer, Long> seqMap = new HashMap<>();

    private Lock seqLossLock = new ReentrantLock();


    private int socketNum = 0;
    private byte[] recevNumData = new byte[1500];
    Thread handlersendTh;
    String remoteAddr;
    int remotePort;
    InetAddress inetAddress;

    /**
     * Receive loop. It stops on interrupt or exitRecvTh. For each datagram it records the loss
     * rate, consumes peer loss requests, runs the order check unless the VideoManager flag is set,
     * then queues the packet behind a 4-byte header for the push thread.
     */
    private void prepareRecevTh() {
        recevThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Leaves room for a full 1500-byte datagram plus the 4-byte header; the array is
                // reused for every datagram.
                final int MAX_BUFFER_LENGTH = 1604;
                byte[] newRtpPacket = new byte[MAX_BUFFER_LENGTH];
                SCLog.i(TAG, "prepareRecevTh socketNum=" + socketNum);
                while (!recevThread.isInterrupted()) {
                    if (exitRecvTh) {
                        break;
                    }

                    try {
                        if (socketNum == 0) {
                            // Polls every 2 ms until bindLocalPort or sendPacket creates the
                            // shared socket.
                            if (udpSocket == null || udpSocket.isClosed()) {
                                try {
                                    Thread.sleep(2);
                                    continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Blocks; closing the socket in destroy ends the wait with an
                            // exception, which the catch below logs before the loop rechecks the
                            // exit flags.
                            udpSocket.receive(udpPacket);
                        } else {
                            if (udpNumSocket == null || udpNumSocket.isClosed()) {
                                try {
                                    Thread.sleep(2);
                                    continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            udpNumSocket.receive(udpNumPacket);
                        }

                        int len;
                        byte[] rtpPacket;

                        if (socketNum == 0) {
                            len = udpPacket.getLength();
                            rtpPacket = udpPacket.getData();
                        } else {
                            len = udpNumPacket.getLength();
                            rtpPacket = udpNumPacket.getData();
                        }
                        // getData returns the shared receive buffer itself, so all header fields
                        // are read from offset 0 of it.
                        int seq = RtpPacket.getSeqFromRtpData(0, rtpPacket);
                        long timeStamp = RtpPacket.getTimestampFromRtpData(0, rtpPacket);
                        int ssrc = RtpPacket.getSSRCFromRtpData(0, rtpPacket);
                        debugLog("Packet Receive Thread rtp{socketNum=" +
                                socketNum + ", seq:" + seq + " time:" +
                                timeStamp + " ssrc:" + ssrc + " len:" + len + "}");


                        // 记录udp接收丢包率
                        recordLossPacket(rtpPacket);

                        // Peer loss requests are answered and never reach the decode queue.
                        if (isRequestLossPack(rtpPacket)) {
                            debugLog("isRequestLossPack continue");
                            continue;
                        }

                        // markCurrentSeq returning true means the packet is not queued, either
                        // because it was stored as a resend or because it is out of order.
                        if (!VideoManager.DingDingVideo && markCurrentSeq(rtpPacket, len)) {
                            debugLog("markCurrentSeq continue");
                            continue;
                        }

                        // 添加4字节头：0x24 0x00 + 包长度
                        newRtpPacket[0] = (byte) 0x24;
                        newRtpPacket[1] = 0x00;
                        // Length is big-endian in bytes 2 and 3. Example: len 1200 = 0x04B0 gives
                        // 0x24 0x00 0x04 0xB0, and the push thread reads 4*256+176 = 1200 back.
                        newRtpPacket[2] = (byte) (len >> 8);
                        newRtpPacket[3] = (byte) len;

                        // 将rtp packet添加到处理队列中，因为packet是循环使用的，必须进行数据复制
                        System.arraycopy(rtpPacket, 0, newRtpPacket, 4, len);
                        int addLen = len + 4;
                        // A full queue makes enqueue fail; the loop retries every millisecond and
                        // does not receive in the meantime, so new datagrams wait in the socket's
                        // receive buffer.
                        boolean addResult = bufferDatas.enqueue(newRtpPacket, addLen);

                        while (!addResult) {
                            try {
                                Thread.sleep(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            addResult = bufferDatas.enqueue(newRtpPacket, addLen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recevThread.start();
    }

    // 判断丢包是否需要请求过
    private boolean judgeReqLossSeq(int seq) {
        // Linear scan over all 20 slots of the request ring.
        for (int i = 0; i < REQLOSSRTPCOUNT; i++) {
            if (reqLossRtpSeqs[i] == seq) {
                return true;
            }
        }
        return false;
    }

    // 添加请求丢包的序号
    private void addLossSeq(int seq) {
        // After 20 requests the oldest entry is overwritten.
        reqLossRtpSeqs[currentLossSeq] = seq;
        currentLossSeq++;
        currentLossSeq %= REQLOSSRTPCOUNT;
    }

    // 检查包序号，返回true表示该包不再放入解码队列
    private boolean markCurrentSeq(byte[] rtpPacket, int len) {
        // Returns true to keep the packet out of the decode queue. Requested resends are stored,
        // forward gaps under 50 are requested and the packet kept, packets less than 50 behind are
        // dropped, SSRC changes and jumps of 50 to 500 resynchronise and drop.
        int seq = RtpPacket.getSeqFromRtpData(0, rtpPacket);
        int ssrc = RtpPacket.getSSRCFromRtpData(0, rtpPacket);
        if (currentSSRC == 0) {
            currentSSRC = ssrc;
            Log.e(TAG, "cur ssrc == 0 : " + currentSSRC);
        }
        // 复制包的数据，收到重传的丢包时保存使用
        byte[] newRtpPacket = new byte[len];
        // The copy is needed because rtpPacket is the shared receive buffer, which the next
        // receive overwrites.
        System.arraycopy(rtpPacket, 0, newRtpPacket, 0, len);

        // seq为-1的有两可能，一个是第一次初始化未接收数据过，另一个就是包越界了从新开始排序了
        if (Math.abs(seq - lastRecvSeq) > 500)
            lastRecvSeq = -1;
        // A jump over 500 in either direction restarts the reference. Example: lastRecvSeq 65535,
        // seq 0 → difference 65535 > 500, so 0 becomes the reference and the packet is queued.
        if (lastRecvSeq == -1) {
            lastRecvSeq = seq;
            return false;
        }

        // A new SSRC becomes the current stream and the packet is dropped; queued frames of the
        // old stream are discarded only if the callback reports that it reset its decoder.
        if (currentSSRC != ssrc) {
            Log.e(TAG, "cur ssrc != ssrc : old:[" + currentSSRC + "] cur:[" + ssrc + "]");
            lastRecvSeq = seq;
            currentSSRC = ssrc;
            if (null != callback && callback.resetDecoder(socketNum)) {
                bufferDatas.clearQueue();
            }
            return true;
        }

        // 正常情况下当前序号应为lastRecvSeq+1
        if (lastRecvSeq + 1 != seq) {
            // A sequence number this side asked for is stored for the push thread's getLossRtpPack
            // and not queued; lastRecvSeq stays as it was, so the stream's position is kept.
            if (judgeReqLossSeq(seq)) {
                debugLog("markCurrentSeq judgeReqLossSeq current[" + seq + "] lastRecvSeq[" + lastRecvSeq + "]");
                lock2.lock();
                Log.e(TAG, "收到之前丢的包 seq :" + seq);
                // 有丢包的情况，保存一下丢的丢的包
                if (recvLossArray.size() < REQLOSSRTPCOUNT)
                    recvLossArray.add(recvLossPos, newRtpPacket);
                else
                    recvLossArray.set(recvLossPos, newRtpPacket);
                // Once 20 resends are stored the count stays at 20 and new ones overwrite the
                // oldest.
                if (recvLossCount != REQLOSSRTPCOUNT)
                    recvLossCount++;
                recvLossPos++;
                recvLossPos = recvLossPos % REQLOSSRTPCOUNT;
                lock2.unlock();
                return true;
            } else if (seq > lastRecvSeq && seq - lastRecvSeq < 50) {
                lock2.lock();
                // 从新请求丢包
                for (int i = 1; i < seq - lastRecvSeq; i++) {
                    int lossSeq = lastRecvSeq + i;
                    debugLog("发送请求 request seq:" + lossSeq + " lastRecvSeq:" + lastRecvSeq + " currentSeq:" + seq + ", socketNum=" + socketNum);
                    sendReqLossRtp(lossSeq);
                    addLossSeq(lossSeq);

                    Log.e(TAG, "发送请求 request seq:" + lossSeq + " lastRecvSeq:" + lastRecvSeq + " currentSeq:" + seq + ", socketNum=" + socketNum);
                }
                lastRecvSeq = seq;
                lock2.unlock();
                return false;
            } else if (Math.abs(seq - lastRecvSeq) < 50) {
                debugLog("error lastRecvSeq :" + lastRecvSeq
                        + " current seq :" + seq + ", socketNum=" + socketNum);
                Log.i(TAG, "error lastRecvSeq :" + lastRecvSeq
                        + " current seq :" + seq + ", socketNum=" + socketNum);
                return true;
            }
            // Remaining case, a difference of 50 to 500: the reference moves to this packet and
            // the packet is dropped.
            debugLog("markCurrentSeq diff >= 50 current[" + seq + "] lastRecvSeq[" + lastRecvSeq + "], socketNum=" + socketNum);

            lastRecvSeq = seq;
            return true;
        }
        // In-order packet: the reference advances and the packet is queued.
        lastRecvSeq = seq;
        return false;
    }


    // 收到请求丢包
    private boolean isRequestLossPack(byte[] pack) {

        // Recognised by four fixed leading bytes, the same layout sendReqLossRtp builds; bytes 4
        // and 5 hold the wanted sequence number, big-endian.
        if ((pack[0] & 0xFF) == 0xF5
                && ((pack[1] & 0xFF) == 0x02)
                && ((pack[2] & 0xff) == 0)
                && ((pack[3] & 0xff) == 0x02)) {
            // Example: bytes 0x01 0x2C give 256 + 44 = 300.
            int resLossRtpSeqf = ((pack[4] & 0xff) << 8) + (pack[5] & 0xff);

            // The lookup and resend run on the pool, so the receive thread does not wait on the
            // sent-ring lock or on the send.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (resLossRtpSeqf >= 0) {
                        byte[] tmpdata = dequeueFromSentBuffer(resLossRtpSeqf);
                        if (tmpdata != null) {
                            // Sent through sendPacket, which also puts the packet into the sent
                            // ring again.
                            sendPacket(tmpdata, tmpdata.length);
                        }
                    }

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Four fixed bytes, then the low 16 bits of seq, big-endian; seq 300 ends in 0x01 0x2C.
     */
    private void sendReqLossRtp(int seq) {
        sendPacket(new byte[]{(byte) 0xF5,
                (byte) 0x02,
                (byte) 0,
                (byte) 2,
                (byte) (seq >> 8),
                (byte) seq}, 6);
    }

    /**
     * Binds the shared static socket once. It returns false when the socket already exists or the
     * bind fails, and on failure localPort keeps its old value. It must run before a socketNum 0
     * instance is built for that instance's greeting to be sent.
     */
    public static boolean bindLocalPort(int localport) {
        if (udpSocket == null) {
            try {
                udpSocket = new DatagramSocket(localport);
                localPort = localport;
                udpPacket = new DatagramPacket(recevData, recevData.length);
                Log.e(TAG, "recevSocket1  " + localPort);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Linear search of the stored resends; it returns the stored array itself, or null if that
     * sequence number is not held.
     */
    public byte[] getLossRtpPack(int seq) {
        lock2.lock();
        for (int i = 0; i < recvLossCount; i++) {
            byte[] tmp = recvLossArray.get(i);
            if (tmp != null) {
                int saveSeq = RtpPacket.getSeqFromRtpData(0, tmp);
                if (seq == saveSeq) {
                    lock2.unlock();
                    return tmp;
                }
            }
        }
        lock2.unlock();
        return null;
    }

    /**
     * Records the RTP timestamp of the last packet passed to the decoder.
     */
    public void updateDecodeLastTimeStamp(byte[] rtpData) {
        long currentTimeStamp = RtpPacket.getTimestampFromRtpData(0, rtpData);
        lastTimeStamp = currentTimeStamp;
    }

    /**
     * In isDropPacket, holds the timestamp of the frame being dropped so that its remaining
     * packets are dropped as well.
     */
    public long lastTimeStamp = -1;
    public int lossFlag = 0; // 0:无丢包 1 p帧丢包 2 i帧丢包

    /**
     * Sequence number of the last packet seen with the RTP marker bit, bit 0x80 of byte 1; only
     * used for logging.
     */
    private int markSeq = -1;

    /**
     * Drop filter after a loss. With lossFlag 2 it drops this packet, keeps its timestamp and
     * moves to 1. With lossFlag 1 it drops packets with that timestamp and every packet that does
     * not open a start frame; the first such opening packet clears both fields and is kept. With
     * lossFlag 0 nothing is dropped.
     */
    public boolean isDropPacket(byte[] buf) {
        long t = RtpPacket.getTimestampFromRtpData(0, buf);
        if (lossFlag == 0) {
            return false;
        }
        // Checked before the lossFlag branches, so frame ends are tracked even among dropped
        // packets.
        if ((buf[1] & 0x80) != 0) {
            markSeq = RtpPacket.getSeqFromRtpData(0, buf);
        }
        if (lossFlag == 1) {
            if (t == lastTimeStamp) {
                Log.e(TAG, "t == lastTimeStamp return true");
                return true;
            }
            int seq = RtpPacket.getSeqFromRtpData(0, buf);
            // 分片包只有首个分片才算起始包
            boolean isPacketStart = !(VideoDecodeFactory.rtpPayloadIsFUs(0, buf)
                    && !VideoDecodeFactory.rtpPayloadIsFUsStart(0, buf));

            // isPacketStart is false only for a fragmentation-unit packet that is not the first
            // fragment, so a start frame counts only from its first fragment.
            boolean isFistPacket = isStartFrame(0, buf) && isPacketStart;
            if (isFistPacket) {
                // Only logs whether the start frame directly follows the last frame end; the
                // result does not depend on it.
                if ((markSeq + 1 != seq) && (markSeq != seq)) {
                    Log.e(TAG, "loss markSeq " + markSeq + " currentSeq " + seq + ", socketNum=" + socketNum);
                }
                lastTimeStamp = -1;
                lossFlag = 0;
                Log.e(TAG, "new  ikey frame come2, socketNum=" + socketNum);
            } else {
                lastTimeStamp = t;
                Log.e(TAG, "t == lastTimeStamp 222 return true");
                return true;
            }
        } else if (lossFlag == 2) {
            lastTimeStamp = t;
            lossFlag = 1;
            Log.e(TAG, "lossFlag = 2  i帧的包丢了 return true");
            return true;
        }
        return false;
    }

    /**
     * True for an IDR or SPS/PPS payload; the non-short-circuit | evaluates both checks.
     */
    public boolean isStartFrame(int offset, byte[] buf) {
        return VideoDecodeFactory.rtpPayloadIsIdrFrame(offset, buf)
                | VideoDecodeFactory.rtpPayloadIsSpsPpsFrame(offset, buf);
    }

    public boolean isSPSPPSkeyFrame(int offset, byte[] buf) {
        return VideoDecodeFactory.rtpPayloadIsSpsPpsFrame(offset, buf);
    }

    /**
     * volatile so that flags set by destroy are seen by both worker threads.
     */
    volatile boolean exitRecvTh = false;
    volatile boolean exitSendToDecodeTh = false;

    /**
     * Push loop in two steps: read the 4-byte header, then wait until the whole payload is queued.
     * rtpPacketLength carries the pending length between iterations, so the header is never read
     * twice.
     */
    private void preparePushTh() {
        handlersendTh = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!exitSendToDecodeTh) {
                    try {
                        byte[] data;
                        if (rtpPacketLength == 0) {
                            data = bufferDatas.dequeue(4);
                            if (data == null) {
                                Thread.sleep(1);
                                continue;
                            } else {
                                // A wrong first byte means framing is lost; the whole queue is
                                // discarded and the callback told to drop the current picture.
                                if (data[0] != (byte) 0x24) {
                                    for (int i = 0; i < 4; i++) {
                                         Log.e(TAG, "error " + i + "  ;" + Integer.toHexString(data[i] & 0xff) + ", socketNum=" + socketNum);
                                    }
                                    rtpPacketLength = 0;
                                    bufferDatas.clearQueue();
                                    if (null != callback) {
                                        callback.dropCurrentPic(socketNum);
                                    }
                                    Log.d(TAG, " drop pic 2, socketNum=" + socketNum);
                                    Thread.sleep(5);
                                    continue;
                                }
                                // Example: bytes 0x04 0xB0 give 1200.
                                rtpPacketLength += (data[2] & 0xFF) << 8;
                                rtpPacketLength += (data[3] & 0xFF);
                            }
                        }
                        // The payload is not fully queued yet; the length is kept and the loop
                        // retries after 5 ms.
                        if (rtpPacketLength > bufferDatas.getValidSize()) {
                            Thread.sleep(5);
                            continue;
                        }
                        data = bufferDatas.dequeue(rtpPacketLength);
                        int len = rtpPacketLength;
                        // Reset so that the next iteration reads a header.
                        rtpPacketLength = 0;
                        int seq = RtpPacket.getSeqFromRtpData(0, data);
                        long timeStamp = RtpPacket.getTimestampFromRtpData(0, data);
                        int ssrc = RtpPacket.getSSRCFromRtpData(0, data);

                        debugLog("Packet Decode Thread rtp{seq:" +
                                 seq + " time:" + timeStamp + " ssrc:" + ssrc + "}");

                        // With the VideoManager flag set, loss handling is skipped and every
                        // packet goes to the decoder; otherwise handleLossUdpPack returning true
                        // drops the packet and notifies the callback.
                        if (VideoManager.DingDingVideo || !handleLossUdpPack(data)) {
                            updateDecodeLastTimeStamp(data);

                            if (null != callback) {
                                callback.onReceivedData(socketNum, data, len);
                            }
                        } else {
                            if (null != callback) {
                                callback.dropCurrentPic(socketNum);
                            }
                            Log.i(TAG, " drop pic 1 seq:"
                                    +  RtpPacket.getSeqFromRtpData(0, data));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, " error push " + Log.getStackTraceString(e));
                    }
                }
            }
        });
        handlersendTh.start();
    }


    /**
     * Next sequence number the decoder expects; -1 until the first packet, and again after a
     * backward jump.
     */
    private int decodeNeedRtpSeq = -1;

    // 返回true 则处理过该包
    private boolean handleLossUdpPack(byte[] data) {
        // Returns true to drop the packet. Example: expected 200, seq 203 → after 100 ms, 200, 201
        // and 202 are taken from the resend ring and delivered in order, and the caller then
        // delivers 203. If 201 is missing, 200 has already gone out, lossFlag is set and 203 is
        // dropped.
        int seq = RtpPacket.getSeqFromRtpData(0, data);
        // While lossFlag is set, packets pass isDropPacket first; the one it accepts
        // resynchronises the expected number.
        if (lossFlag != 0) { // 丢包 过滤pi帧
            if (isDropPacket(data)) {
                Log.e(TAG, "isDropPacket(buf) return true");
                return true;
            }
            lossFlag = 0;
            decodeNeedRtpSeq = seq + 1;
        } else {
            if (decodeNeedRtpSeq == -1) { // 第一次进入的时候初始化decodeNeedRtpSeq
                decodeNeedRtpSeq = seq + 1;
            } else if (seq == decodeNeedRtpSeq) { // 正常包
                decodeNeedRtpSeq++;
            } else if (seq - decodeNeedRtpSeq < 500) { // 处理丢包
                // 等待重传的丢包到达
                if (seq > decodeNeedRtpSeq) {
                    // Gives the receive thread 100 ms to store resends, and blocks all decoding
                    // during that time.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "Handle Thread current:[" + seq + "] decode_need:[" + decodeNeedRtpSeq + "]");
                    for (int i = 0; i < seq - decodeNeedRtpSeq; i++) {
                        byte[] tmpLostData = getLossRtpPack(decodeNeedRtpSeq + i);
                        if (tmpLostData == null) {
                            //没有缓存丢包 提r帧 丢包pi帧
                            if (isStartFrame(0, data)) {
                                // The current packet is a start frame: flag 2 makes isDropPacket
                                // drop it and go on dropping until the next start frame. Flag 1
                                // drops until a start frame, which is kept.
                                lossFlag = 2;
                                Log.e(TAG, "重请求缓存中 为NULL 2，当前包为起始包 current:[" + seq + "] getLoss:[" + (decodeNeedRtpSeq + i) + "]");
                            } else {
                                Log.e(TAG, "重请求缓存中 为NULL 1，当前包不是起始包 current:[" + seq + "] getLoss:[" + (decodeNeedRtpSeq + i) + "]");
                                lossFlag = 1;
                            }
                            Log.e(TAG, "tmpLostData == null return true");
                            return true;
                        }
                        if (null != callback) {
                            callback.onReceivedData(socketNum, tmpLostData, tmpLostData.length);
                        }
                    }
                    decodeNeedRtpSeq = seq + 1;
                } else if (seq < decodeNeedRtpSeq) {
                    // sequence小于需要解码的序号，继续接收新包数据
                    Log.e(TAG, "seq < decodeNeedRtpSeq  seq:" + seq + ", socketNum=" + socketNum);
                    // Behind the expected number: the packet is dropped and the reference cleared.
                    // Example: expected 65536 after 65535, seq 0 → 0 - 65536 < 500 and 0 < 65536,
                    // so 0 is dropped and the next packet becomes the reference.
                    decodeNeedRtpSeq = -1;
                    return true;
                }

            } else {// 序号跳变过大，重新同步
                // Ahead by 500 or more: resynchronise and deliver the packet.
                decodeNeedRtpSeq = seq + 1;
                lossFlag = 0;
                Log.e(TAG, "seq - decodeNeedRtpSeq > 500, socketNum=" + socketNum);
                return false;
            }
        }

        return false;
    }


    // 初始化udp客户端时发送udp给对方，通知对方以便获取到自己收callid做辨白
    @Override
    public void sendPreCallId() {
        // Greeting layout: 0xF5, 0, a big-endian length equal to the UTF-8 size of callId plus 1,
        // the UTF-8 bytes, then a trailing zero. Example: "abc" gives F5 00 00 04 'a' 'b' 'c' 00.
        if (socketNum == 0) {
            if (udpSocket != null && inetAddress != null) {
                try {
                    SCLog.d(TAG, "sendPreCallId, socketNum=" + socketNum);
                    byte[] dataArray = callId.getBytes(StandardCharsets.UTF_8);
                    byte[] fullArray = new byte[dataArray.length + 1 + 4];
                    fullArray[0] = (byte) 0xF5;
                    fullArray[1] = 0;
                    fullArray[2] = (byte) ((dataArray.length + 1) >> 8);
                    fullArray[3] = (byte) (dataArray.length + 1);
                    System.arraycopy(dataArray, 0, fullArray, 4, dataArray.length);
                    fullArray[fullArray.length - 1] = 0;
                    sendPacket(fullArray, fullArray.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SCLog.e(TAG, "sendPreCallId, socketNum="
                        + socketNum + ", udpSocket=null?" + (udpSocket == null)
                        + ", inetAddress=null?" + (inetAddress == null));
            }
        } else {
            if (udpNumSocket != null && inetAddress != null) {
                try {
                    SCLog.d(TAG, "sendPreCallId, socketNum=" + socketNum);
                    byte[] dataArray = callId.getBytes(StandardCharsets.UTF_8);
                    byte[] fullArray = new byte[dataArray.length + 1 + 4];
                    fullArray[0] = (byte) 0xF5;
                    fullArray[1] = 0;
                    fullArray[2] = (byte) ((dataArray.length + 1) >> 8);
                    fullArray[3] = (byte) (dataArray.length + 1);
                    System.arraycopy(dataArray, 0, fullArray, 4, dataArray.length);
                    fullArray[fullArray.length - 1] = 0;
                    sendPacket(fullArray, fullArray.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SCLog.e(TAG, "sendPreCallId, socketNum="
                        + socketNum + ", udpSocket=null?" + (udpSocket == null)
                        + ", inetAddress=null?" + (inetAddress == null));
            }
        }

    }

    /**
     * Byte queue between the receive and push threads, holding BUFFER_SIZE bytes; BUFFER_SIZE is
     * static, so it is set before this initializer runs.
     */
    QueueArray bufferDatas = new QueueArray(BUFFER_SIZE, "UdpSocket");
    /**
     * Payload length still to be read by the push thread; 0 means the next read is a header.
     */
    int rtpPacketLength = 0;

    @Override
    public void sendPacket(byte[] buf, int len) {
        // Creates the needed socket lazily, sends, keeps a copy in the sent ring and stamps
        // lastSendPacketTime. Any exception is logged, and then neither the ring nor the time is
        // updated.
        try {
            if (inetAddress == null) {
                return;
            }
            DatagramPacket udpPacket = new DatagramPacket(buf, len, inetAddress, remotePort);
            // Copied so that the sent ring does not share an array the caller may change later.
            byte[] sentbuf = new byte[len];
            System.arraycopy(buf, 0, sentbuf, 0, len);
            if (socketNum == 0) {
                if (udpSocket == null) {
                    Log.e(TAG, "recevSocket2  " + localPort + ", socketNum=" + socketNum);
                    udpSocket = new DatagramSocket(localPort);
                }
                udpSocket.send(udpPacket);
            } else {
                // Same port search as the constructor, for an instance whose own socket could not
                // be bound then.
                if (udpNumSocket == null) {
                    if (lastLocalPort == -1)
                        lastLocalPort = 10053;
                    else
                        lastLocalPort += 2;

                    do {
                        if (buildNumSocket(lastLocalPort)) {
                            break;
                        }
                        lastLocalPort += 2;
                    } while (lastLocalPort < 65535);
                    if (lastLocalPort >= 65535) {
                        lastLocalPort = 10053;
                    }
                    Log.e("udpNumSocket", "recevSocket2  " + localPort + ", socketNum=" + socketNum);
                }
                udpNumSocket.send(udpPacket);
            }
            // Only reached after send returned, so the ring holds only packets actually handed to
            // the socket.
            enqueueToSentBuffer(sentbuf);
            Log.d(TAG, "UDP socket send packet");
            lastSendPacketTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            SCLog.e(TAG, "UDP socket send packet error! " + localPort);
        }
    }

    /**
     * Binds only when no own socket exists yet; returns false if one exists or the bind fails. The
     * parameter hides the static localPort.
     */
    private boolean buildNumSocket(int localPort) {
        if (udpNumSocket == null) {
            try {
                udpNumSocket = new DatagramSocket(localPort);
                udpNumPacket = new DatagramPacket(recevNumData, recevNumData.length);
                Log.e(TAG, "UdpSocket create socketNum=" + socketNum +
                        ", buildNumSocket=" + localPort + ", 平台port=" + remotePort);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "UdpSocket create socketNum=" + socketNum +
                        ", buildNumSocket=" + localPort + ", 平台port=" + remotePort +
                        ", error=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Appends while filling, then overwrites; after 40 sends tailPos is back at 0, so the 41st
     * send replaces index 0.
     */
    private void enqueueToSentBuffer(byte[] buf) {
        synchronized (sentArray) {
            if (sentArray.size() < SENTSIZE)
                sentArray.add(tailPos, buf);
            else
                sentArray.set(tailPos, buf);
            tailPos++;
            tailPos = tailPos % SENTSIZE;
        }
    }

    /**
     * Returns the first match from index 0, not necessarily the newest. Greetings and loss
     * requests are in the ring too and are read at the same sequence offset as RTP packets.
     */
    private byte[] dequeueFromSentBuffer(int seq) {
        synchronized (sentArray) {
            int len = sentArray.size();
            for (int i = 0; i < len; i++) {
                byte[] tmp = sentArray.get(i);
                if (RtpPacket.getSeqFromRtpData(0, tmp) == seq) {
                    return tmp;
                }
            }
            return null;
        }
    }

    /**
     * Does nothing unless lossTooMatchAction is set; the work runs on the pool and seqLossLock
     * serialises it.
     */
    private void recordLossPacket(byte[] rtpData) {
        int currentSeq = RtpPacket.getSeqFromRtpData(0, rtpData);
        long currentTime = System.currentTimeMillis();
        if (lossTooMatchAction != null) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    seqLossLock.lock();
                    if (seqMap != null) {
                        try {
                            seqMap.put(currentSeq, currentTime);

                            // 处理过时的数据
                            long backwardsTime = currentTime - 5050;
                            // Entries older than 5050 ms are pruned; missingSeqCount counts the
                            // entries kept, and earliestTimeSeq ends at the lowest kept sequence
                            // number because the list is sorted in descending order.
                            int missingSeqCount = 0;
                            int earliestTimeSeq = currentSeq;
                            long earliestTime = currentTime;
                            List<Integer> seqArray = new ArrayList<>(seqMap.keySet());
                            Collections.sort(seqArray, seqComparator);
                            for (Integer integer : seqArray) {
                                if (seqMap == null) {
                                    break;
                                }
                                long seqTime = seqMap.get(integer);
                                if (seqTime < backwardsTime) {
                                    seqMap.remove(integer);
                                } else {
                                    if (earliestTimeSeq >= integer) {
                                        earliestTimeSeq = integer;
                                        earliestTime = seqTime;
                                    }
                                    missingSeqCount++;
                                }
                            }

                            // Only computed once the oldest kept entry is over 5000 ms old.
                            // Example: kept sequence numbers span 1000 to 1099, with 80 of them
                            // present → (100 - 80) / 100 = 0.20 > 0.15, so the action runs and the
                            // map is cleared.
                            if (currentTime - earliestTime > 5000) {
                                // 超5s开始计算，否则会偏大
                                int missingScopeCount = currentSeq - earliestTimeSeq + 1;
                                double missingRate = (double) (missingScopeCount - missingSeqCount) / missingScopeCount;
                                if (missingRate > 0.15) {
                                    try {
                                        if (lossTooMatchAction != null) {
                                            lossTooMatchAction.run();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    seqMap.clear();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    seqLossLock.unlock();
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Sets the exit flags, interrupts both threads and closes the sockets, which ends a
        // blocked receive. A socketNum 0 instance closes the shared static socket, so a later
        // instance needs bindLocalPort again or sendPacket's lazy creation.
        callback = null;
        if (recevThread != null) {
            exitRecvTh = true;
            try {
                recevThread.interrupt();
                SCLog.e(TAG, "recevThread.interrupt() socketnum=" + socketNum);
            } catch (Exception e) {
                SCLog.e(TAG, "recevThread.interrupt() socketnum=" + socketNum
                        + ", error=" + e.getMessage());
                e.printStackTrace();
            }
            bufferDatas.clearQueue();
        }
        if (handlersendTh != null) {
            exitSendToDecodeTh = true;
            try {
                handlersendTh.interrupt();
                SCLog.e(TAG, "handlersendTh.interrupt() socketnum=" + socketNum);
            } catch (Exception e) {
                SCLog.e(TAG, "handlersendTh.interrupt() socketnum=" + socketNum
                        + ", error=" + e.getMessage());
                e.printStackTrace();
            }
        }

        if (socketNum == 0 && udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
        if (udpNumSocket != null) {
            udpNumSocket.close();
            udpNumSocket = null;
        }

        bufferDatas.clearQueue();
        seqLossLock.lock();
        try {
            seqMap.clear();
        } finally {
            seqLossLock.unlock();
        }
        if (threadPool != null) {
            // shutdown accepts no new tasks but lets queued ones finish.
            threadPool.shutdown();
        }
    }

    private ExecutorService threadPool;
    /**
     * Capacity of the receive-to-push queue in bytes.
     */
    private static int BUFFER_SIZE = 28000;
    /**
     * Sorts in descending order, so the loss-rate loop sees the highest sequence number first.
     */
    private Comparator<Integer> seqComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return o2 - o1;
        }
    };

    /**
     * Debug-level log with a fixed prefix.
     */
    private void debugLog(String msg) {
        Log.d(TAG, "[UdpSocket Decoder] " + msg);
    }
}
