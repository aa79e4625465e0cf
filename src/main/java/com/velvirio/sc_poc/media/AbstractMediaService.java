/*
 * Runs one UDP media channel over a CommonUdpSocket, with one background thread for sending and
 * one for receiving. The call order is buildLocalSdpInfo, which creates and binds the socket and
 * records the local port in onBindComplete, then configRemoteSdpInfo, then prepare. prepare
 * connects the socket, starts both threads and sends the identifying pre-info frames. Outgoing
 * data is copied into DataInfo and queued by sendData, and the sending thread drains that queue to
 * the socket. The receive thread drains the queue the socket fills and hands each packet to the
 * subclass through handleReceivedRtpData. destroySocket stops both loops and drops the socket.
 */
package com.velvirio.sc_poc.media;

import android.text.TextUtils;
import android.util.Log;

import com.velvirio.sc_poc.PocUtils;
import com.velvirio.sc_poc.socket.CommonUdpSocket;
import com.velvirio.sc_poc.socket.IBaseSocket;

import java.util.concurrent.ConcurrentLinkedQueue;

import velvirio.cn.sc_base.log.SCLog;

public abstract class AbstractMediaService implements IBaseSocket.IBindComplete {
    private static final String TAG = "AbstractMediaService";
    /**
     * Passed to CommonUdpSocket when the socket is created, so each subclass can give its socket
     * its own tag.
     */
    private String serviceTag = "serviceTag";
    public CommonUdpSocket socket;
    /**
     * Stays -1 until onBindComplete stores the bound port.
     */
    private int localPort = -1;
    public String localHost = PocUtils.getHostIP();
    private int remotePort = -1;
    private String remoteHost = "";
    /**
     * receivedQueue is handed to the socket in prepare. sendingQueue is filled only through
     * sendData. Each queue's own monitor is also the lock its worker thread waits on.
     */
    private final ConcurrentLinkedQueue<DataInfo> receivedQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<DataInfo> sendingQueue = new ConcurrentLinkedQueue<>();
    private boolean exitSending = false, exitReceiving = false;
    private String pocTel = "";

    public AbstractMediaService(){

    }


    public AbstractMediaService(String serviceTag){
        this.serviceTag = serviceTag;
    }

    public int getLocalPort(){
        return localPort;
    }

    public String getLocalHost(){
        return PocUtils.getHostIP();
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void configPocTel(String pocTel){
        this.pocTel = pocTel;
    }

    public void sendData(byte[] data) {
        sendData(data, data.length);
    }

    /**
     * The first len bytes are copied at call time, so the caller may reuse its buffer at once. len
     * must not exceed data.length, or the copy throws.
     */
    public void sendData(byte[] data, int len) {
        dataEnqueueQueue(new DataInfo(data, len));
    }

    protected abstract void handleReceivedRtpData(DataInfo dataInfo);

    /**
     * Offering and notifying under the same lock that the sending thread waits on means a wait
     * that started on an empty queue wakes for this item.
     */
    private void dataEnqueueQueue(DataInfo info) {
        if (info != null) {
            synchronized (sendingQueue) {
                sendingQueue.offer(info);
                sendingQueue.notify();
            }
        }
    }

    private DataInfo dataDequeueQueue() {
        return receivedQueue.poll();
    }

    public void buildLocalSdpInfo() {
        if (socket == null) socket = new CommonUdpSocket(serviceTag);
        socket.bindLocal(this);
    }

    public void configRemoteSdpInfo(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        if (!TextUtils.isEmpty(remoteHost) && remotePort > 0)
            socket.configRemoteNetInfo(remoteHost, remotePort);
    }

    /**
     * Does nothing without a socket. The threads are started only when absent, so a repeated call
     * reconnects and resends the pre-info without starting duplicate threads.
     */
    public void prepare() {
        if (socket == null) {
            Log.e(TAG, "prepare: error socket is null");
            return;
        }
        socket.setReceiveQueue(receivedQueue);
        socket.connect();
        if (sendingThread == null) {
            exitSending = false;
            sendingThread = new Thread(sendingTask, "sendingTask");
            sendingThread.start();
        }
        if (receiveThread == null) {
            exitReceiving = false;
            receiveThread = new Thread(receiveMsgTask, "receiveMsgTask");
            receiveThread.start();
        }
        sendPreInfo();
    }

    public void sendPreInfo() {
        if (TextUtils.isEmpty(pocTel)) {
            Log.e(TAG, "sendPreInfo: pocTel is null, check login");
            return;
        }
        // The frame is two fixed leading bytes, then the tel byte length in two big-endian bytes,
        // then the tel bytes in the platform default charset. For example, "1001" gives 8 bytes:
        // f5 00 00 04 then the four characters. Only the low 16 bits of the length fit. The frame
        // is queued three times.
        byte[] pocTel = this.pocTel.getBytes();
        byte[] telBuffer = new byte[pocTel.length + 4];
        telBuffer[0] = (byte) 0xf5;
        telBuffer[1] = (byte) 0x00;
        telBuffer[2] = (byte) (pocTel.length >> 8);
        telBuffer[3] = (byte) (pocTel.length);
        System.arraycopy(pocTel, 0, telBuffer, 4, pocTel.length);
        for (int i = 0; i < 3; i++) {
            sendData(telBuffer);
        }
    }

    public void sendPreInfo2(int times) {
        if (TextUtils.isEmpty(pocTel)) {
            Log.e(TAG, "sendPreInfo: pocTel is null, check login");
            return;
        }
        byte[] pocTel = this.pocTel.getBytes();
        byte[] telBuffer = new byte[pocTel.length + 4];
        telBuffer[0] = (byte) 0xf5;
        telBuffer[1] = (byte) 0x00;
        telBuffer[2] = (byte) (pocTel.length >> 8);
        telBuffer[3] = (byte) (pocTel.length);
        System.arraycopy(pocTel, 0, telBuffer, 4, pocTel.length);
        // Builds the same frame as sendPreInfo but queues it times times, so a times of zero or
        // less sends nothing.
        for (int i = 0; i < times; i++) {
            sendData(telBuffer);
        }
        SCLog.e("InfoService", "sendPreInfo:");
    }

    /**
     * The exit flags end each loop at its next check. Each join waits at most 50 ms before the
     * references are cleared anyway.
     */
    public void destroySocket() {
        socket.disconnect();
        exitReceiving = true;
        exitSending = true;
        synchronized (sendingQueue) {
            sendingQueue.notify();
        }
        synchronized (receivedQueue) {
            receivedQueue.notify();
        }
        if (sendingThread != null) {
            try {
                sendingThread.join(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (receiveThread != null) {
            try {
                receiveThread.join(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sendingThread = null;
        receiveThread = null;
        socket = null;
    }

    private Runnable sendingTask = new Runnable() {
        @Override
        public void run() {
            while (!exitSending) {
                DataInfo info;
                // The lock is held during sendBytesMsg, so sendData calls from other threads block
                // until the current packet has gone out.
                synchronized (sendingQueue) {
                    info = sendingQueue.poll();
                    if (info != null) {
                        socket.sendBytesMsg(info.data, info.length);
                    } else {
                        try {
                            if (!exitSending) {
                                sendingQueue.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private Runnable receiveMsgTask = new Runnable() {
        @Override
        public void run() {
            while (!exitReceiving) {
                // handleReceivedRtpData runs while this lock is held, so a subclass handler delays
                // anything that synchronizes on receivedQueue.
                synchronized (receivedQueue) {
                    DataInfo info = dataDequeueQueue();
                    if (info == null) {
                        try {
                            if (!exitReceiving) {
                                receivedQueue.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handleReceivedRtpData(info);
                    }
                }
            }
        }
    };

    @Override
    public void onBindComplete(int port) {
        // The callback's port argument is ignored, and the value is read back from the socket
        // instead.
        localPort = socket.getLocalPort();
    }




    public static class DataInfo implements Cloneable {
        public byte[] data;
        public int length;

        public DataInfo(byte[] data, int length) {
            copy(data, length);
        }

        public void copy(byte[] data, int len) {
            this.data = new byte[len];
            System.arraycopy(data, 0, this.data, 0, len);
            length = len;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            Object obj = super.clone();
            ((DataInfo) obj).copy(this.data, this.length);
            return obj;
        }
    }
    private Thread sendingThread = null;
    private Thread receiveThread = null;

    public interface HandleByteDataDelegate {
        void onNeedHandleByteData(byte[] data);
    }
}
