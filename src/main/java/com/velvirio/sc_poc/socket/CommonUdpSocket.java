/*
 * Sends datagrams to one configured remote address and receives datagrams on a background thread
 * into a shared queue of AbstractMediaService.DataInfo. configRemoteNetInfo stores host and port,
 * and connect resolves the host into inetAddress. bindLocal obtains a socket from PocUtils on a
 * new thread, reports its port and starts receiveTask. The send methods, the receive loop and
 * disconnect all share udpSocket, and disconnect stops the loop and closes the socket.
 */
package com.velvirio.sc_poc.socket;

import android.text.TextUtils;
import android.util.Log;

import com.velvirio.sc_poc.PocUtils;
import com.velvirio.sc_poc.media.AbstractMediaService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentLinkedQueue;

import velvirio.cn.sc_base.log.SCLog;

public class CommonUdpSocket implements IBaseSocket {
    private static final String TAG = "CommonUdpSocket";

    /**
     * Set only by configRemoteNetInfo; while it is null or empty, connect logs and returns without
     * resolving anything.
     */
    private String dstHost = null;
    private int dstPort = 0;
    private DatagramSocket udpSocket;
    /**
     * Resolved by connect and used as the destination of every packet built in sendBytesMsg.
     */
    private InetAddress inetAddress;
    /**
     * The receive loop checks this once per pass; bindLocal clears it before starting the loop and
     * disconnect sets it.
     */
    private volatile boolean exitReceive = false;
    /**
     * One packet and one 10000-byte buffer are reused for every receive, so each datagram is
     * copied out before the next receive overwrites it.
     */
    private DatagramPacket udpReceivePacket;
    /**
     * A removal request raised by setReceiveQueue(null); the receive thread applies it on its next
     * datagram by dropping its own queue reference.
     */
    private boolean removeReceiveQueue = false;

    private ConcurrentLinkedQueue<AbstractMediaService.DataInfo> bytesReceiveQueue;

    public CommonUdpSocket(String dstHost) {
    }

    /**
     * A null queue does not clear bytesReceiveQueue here but raises the flag for the receive
     * thread, and a later non-null queue cancels a pending removal.
     */
    public void setReceiveQueue(ConcurrentLinkedQueue<AbstractMediaService.DataInfo> queue) {
        synchronized (this) {
            if (queue == null) {
                this.removeReceiveQueue = true;
            } else {
                this.removeReceiveQueue = false;
                this.bytesReceiveQueue = queue;
            }
        }
    }

    @Override
    public void connect() {
        //检查参数，dstHost不能为空
        if (TextUtils.isEmpty(dstHost)) {
            Log.e(TAG, "connect: distHost is null");
            return;
        }
        try {
            // On an unknown host the exception is printed and inetAddress is cleared, so later
            // sends fail instead of reaching a previous address.
            inetAddress = InetAddress.getByName(dstHost);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            inetAddress = null;
            Log.e(TAG, "connect: cannot resolve " + dstHost);
        }
    }

    @Override
    public void configRemoteNetInfo(String remoteHost, int remotePort) {
        this.dstHost = remoteHost;
        this.dstPort = remotePort;
        Log.i(TAG, "info " + "remotePort :" + dstPort + " remoteHost:" + dstHost);
    }

    @Override
    public void bindLocal(final IBindComplete delegate) {
        // Binding runs on its own thread, so the local port reaches the caller only through
        // delegate, never as a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化
                udpSocket = PocUtils.generalLocalUdpSocket();
                //初始化成功
                if (udpSocket != null) {
                    //如果设置过回调 返回
                    if (delegate != null) {
                        // The port is reported before receiveTask starts.
                        delegate.onBindComplete(udpSocket.getLocalPort());
                    }
                    byte buf[] = new byte[10000];
                    udpReceivePacket = new DatagramPacket(buf,  buf.length);
                    exitReceive = false;
                    Log.i(TAG, "info " + "localPort :" + udpSocket.getLocalPort() + " localHost:" + getLocalHost());
                    receiveThread = new Thread(receiveTask);
                    receiveThread.start();
                } else {
                    //初始化失败 打印log
                    if (delegate != null) {
                        // 0 signals failure, the same value getLocalPort returns while no socket
                        // exists.
                        delegate.onBindComplete(0);
                    }
                    Log.e(TAG, "connect: init error");
                }
            }
        }).start();
    }


    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            // Runs until disconnect sets exitReceive; each pass handles at most one datagram.
            while (!exitReceive) {
                //现在没有socket或socket断开链接
                if (udpSocket == null || udpSocket.isClosed()) {
                    try {
                        Thread.sleep(50);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Blocks until a datagram arrives; one larger than the 10000-byte buffer is
                    // cut to that size.
                    udpSocket.receive(udpReceivePacket);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                int offset = udpReceivePacket.getOffset();
                int length = udpReceivePacket.getLength();
                // Each datagram gets a fresh array: for example, offset 0 and length 320 give a
                // 320-byte copy, so queued data survives the next receive into the shared buffer.
                byte data[] = new byte[length];
                System.arraycopy(udpReceivePacket.getData(), offset, data, 0, length);
                // 处理移除接收队列的请求
                synchronized (CommonUdpSocket.this) {
                    if (removeReceiveQueue) {
                        removeReceiveQueue = false;
                        bytesReceiveQueue = null;
                    }
                }
                if (bytesReceiveQueue != null) {
                    // Offering and notifying under the queue's monitor lets a consumer waiting on
                    // the same queue object wake up, and notify requires holding that monitor.
                    synchronized (bytesReceiveQueue) {
                        AbstractMediaService.DataInfo dataInfo = new AbstractMediaService.DataInfo(data, length);
                        bytesReceiveQueue.offer(dataInfo);
                        bytesReceiveQueue.notify();
                    }
                }
            }
        }
    };

    private Thread receiveThread = null;

    @Override
    public void disconnect() {
        exitReceive = true;
        try {
            // The join waits at most 50 ms; a thread blocked in receive only returns once close
            // below makes receive fail.
            Thread thread = receiveThread;
            if (thread != null) {
                thread.join(50);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //断开链接
        DatagramSocket socket = udpSocket;
        if (socket != null) {
            socket.close();
            socket.disconnect();
        }
        // With the field cleared, getLocalPort reports 0, getLocalHost reports an empty string and
        // sendBytesMsg skips sending.
        udpSocket = null;

    }

    @Override
    public void sendStrMsg(String msgStr) {
        SCLog.i(TAG, "PocMsg send: " + msgStr);
        byte[] msg = PocUtils.str2Bytes(msgStr);
        sendBytesMsg(msg, msg.length);
    }

    @Override
    public void sendBytesMsg(byte[] data, int dataLen) {
        sendBytesMsg(data, 0, dataLen);
    }

    @Override
    public void sendBytesMsg(byte[] data, int offset, int length) {
        DatagramPacket dp = new DatagramPacket(data, offset, length, inetAddress, dstPort);
        // The field is read once, so a disconnect that clears it between the null check and send
        // cannot cause a NullPointerException.
        DatagramSocket socket = udpSocket;
        if (socket != null) {
            try {
                // Send failures are logged and swallowed, and the caller gets no result.
                socket.send(dp);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "sendBytesMsg: " + e.getMessage());
            }
        }
    }

    public int getLocalPort() {
        int port = 0;
        DatagramSocket socket = udpSocket;
        if (socket != null) {
            port = socket.getLocalPort();
        }
        return port;
    }

    public String getLocalHost() {
        String localHost = "";
        // The address comes from PocUtils.getHostIP, not from the socket; the socket only decides
        // between that and an empty string.
        if (udpSocket != null) {
            localHost = PocUtils.getHostIP();
        }
        return localHost;
    }

}
