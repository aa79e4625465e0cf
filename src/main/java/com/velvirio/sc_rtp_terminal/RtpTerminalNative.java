/*
 * The video RTP terminal under RtpTerminalManager and RtpTerminalMultiManager, in Java: per
 * terminal a UDP socket, the peer address from setVideoInfo, the drainage packet (sendPreInfo)
 * that tells the media server where to send, H.264 frames sent as RTP (RtpPacketizer), and
 * received RTP reassembled into Annex-B frames (single NAL, STAP-A, FU-A) for receivedCodecPacket,
 * with the loss rate reported through packetLostRate every 100 packets. Only UDP is carried; a
 * terminal set to TCP logs that and sends nothing.
 */
package com.velvirio.sc_rtp_terminal;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.pjsip.socket.RtpPacket;
import org.pjsip.socket.RtpPacketizer;

public class RtpTerminalNative {
    private static final String TAG = "RtpTerminalNative";
    private static final AtomicLong nextId = new AtomicLong(1);
    private static final Map<Long, Terminal> terminals = new ConcurrentHashMap<>();
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private static final class Terminal {
        RtpTerminalNative owner;
        DatagramSocket socket;
        volatile InetSocketAddress remote;
        String draPack = "";
        volatile int transmissionType;
        volatile boolean receiving;
        Thread receiver;
        RtpPacketizer packetizer;
        // receive state
        final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        long frameTimestamp = -1;
        int lastSeq = -1;
        long received;
        long lost;
        long windowReceived;
        long windowLost;
    }

    protected long createTerminal(RtpTerminalNative callback) {
        Terminal t = new Terminal();
        t.owner = callback;
        long id = nextId.getAndIncrement();
        terminals.put(id, t);
        return id;
    }

    protected void createSocket(long terminalId) {
        Terminal t = terminals.get(terminalId);
        if (t == null || t.socket != null) {
            return;
        }
        try {
            t.socket = new DatagramSocket();
        } catch (SocketException e) {
            Log.e(TAG, "createSocket: " + e);
        }
    }

    protected int getLocalSocketPort(long terminalId) {
        Terminal t = terminals.get(terminalId);
        return t == null || t.socket == null ? 0 : t.socket.getLocalPort();
    }

    protected void setVideoInfo(long terminalId, String distanceIp, int distancePort, int direction, int transMode,
                                int unused1, int fecRow, int fecCol, int unused2, int udpFlag, int fecGroup, int fecMode,
                                int nackWindow, int orderLost, int orderWindow, int resendFlag, int fecFlag) {
        Terminal t = terminals.get(terminalId);
        if (t == null) {
            return;
        }
        createSocket(terminalId);
        t.remote = new InetSocketAddress(distanceIp, distancePort);
        t.transmissionType = transMode;
        if (t.packetizer == null) {
            t.packetizer = new RtpPacketizer(data -> send(t, data));
        }
    }

    protected void setDraPack(long terminalId, String draPack) {
        Terminal t = terminals.get(terminalId);
        if (t != null) {
            t.draPack = draPack == null ? "" : draPack;
        }
    }

    /** 0 is UDP, 1 is TCP. */
    protected void setTransmissionType(long terminalId, int type) {
        Terminal t = terminals.get(terminalId);
        if (t != null) {
            t.transmissionType = type;
        }
    }

    protected void sendPreInfo(long terminalId) {
        Terminal t = terminals.get(terminalId);
        if (t != null) {
            byte[] pack = t.draPack.getBytes(StandardCharsets.UTF_8);
            send(t, pack);
        }
    }

    /** data is one encoded H.264 frame (Annex-B). */
    protected void sendVideoStream(long terminalId, byte[] data, int length) {
        Terminal t = terminals.get(terminalId);
        if (t == null || t.packetizer == null) {
            return;
        }
        byte[] frame = new byte[length];
        System.arraycopy(data, 0, frame, 0, length);
        t.packetizer.onEncodeBuffer(frame);
    }

    protected void setSendRtt(long terminalId, int needRtt) {
    }

    private static void send(Terminal t, byte[] data) {
        if (t.socket == null || t.remote == null) {
            return;
        }
        if (t.transmissionType != 0) {
            Log.w(TAG, "TCP transmission is not carried by this terminal");
            return;
        }
        try {
            t.socket.send(new DatagramPacket(data, data.length, t.remote));
        } catch (IOException e) {
            Log.w(TAG, "send: " + e);
        }
    }

    protected void startReceivingVideo(long terminalId) {
        Terminal t = terminals.get(terminalId);
        if (t == null || t.socket == null || t.receiving) {
            return;
        }
        t.receiving = true;
        t.receiver = new Thread(() -> receiveLoop(t), "RtpTerminal-" + terminalId);
        t.receiver.setDaemon(true);
        t.receiver.start();
    }

    protected void stopReceivingVideo(long terminalId) {
        Terminal t = terminals.get(terminalId);
        if (t != null) {
            t.receiving = false;
        }
    }

    protected void freeTerminal(long terminalId) {
        Terminal t = terminals.remove(terminalId);
        if (t != null) {
            t.receiving = false;
            if (t.packetizer != null) {
                t.packetizer.destroy();
            }
            if (t.socket != null) {
                t.socket.close();
            }
        }
    }

    private static void receiveLoop(Terminal t) {
        byte[] buf = new byte[2048];
        while (t.receiving && !t.socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                t.socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            RtpPacket rtp = new RtpPacket(packet.getData(), packet.getLength());
            if (rtp.isAvailable()) {
                onRtp(t, rtp);
            }
        }
    }

    private static void onRtp(Terminal t, RtpPacket rtp) {
        if (t.lastSeq >= 0) {
            int gap = (rtp.getSequenceNumber() - t.lastSeq - 1) & 0xFFFF;
            if (gap > 0 && gap < 1000) {
                t.lost += gap;
                t.windowLost += gap;
            }
        }
        t.lastSeq = rtp.getSequenceNumber();
        t.received++;
        t.windowReceived++;
        if (t.frameTimestamp != -1 && rtp.getTimestamp() != t.frameTimestamp) {
            deliver(t, rtp.getPayloadType());
        }
        t.frameTimestamp = rtp.getTimestamp();
        byte[] payload = rtp.getContent();
        if (payload.length > 0) {
            int type = payload[0] & 0x1F;
            if (type == 24) {
                int i = 1;
                while (i + 2 <= payload.length) {
                    int size = ((payload[i] & 0xFF) << 8) | (payload[i + 1] & 0xFF);
                    i += 2;
                    if (i + size > payload.length) {
                        break;
                    }
                    t.frame.write(START_CODE, 0, 4);
                    t.frame.write(payload, i, size);
                    i += size;
                }
            } else if (type == 28 && payload.length > 2) {
                if ((payload[1] & 0x80) != 0) {
                    t.frame.write(START_CODE, 0, 4);
                    t.frame.write((payload[0] & 0xE0) | (payload[1] & 0x1F));
                }
                t.frame.write(payload, 2, payload.length - 2);
            } else {
                t.frame.write(START_CODE, 0, 4);
                t.frame.write(payload, 0, payload.length);
            }
        }
        if (rtp.getMark()) {
            deliver(t, rtp.getPayloadType());
            t.frameTimestamp = -1;
        }
        if (t.windowReceived >= 100) {
            float total = (float) t.lost / (t.lost + t.received);
            float instant = (float) t.windowLost / (t.windowLost + t.windowReceived);
            t.owner.packetLostRate(total, instant, (int) t.lost, 0f, 0f, (int) (t.received / 100));
            t.windowReceived = 0;
            t.windowLost = 0;
        }
    }

    private static void deliver(Terminal t, int payloadType) {
        if (t.frame.size() == 0) {
            return;
        }
        byte[] frame = t.frame.toByteArray();
        t.frame.reset();
        int codecType = payloadType == RtpPacket.PayloadType.H265.getType() ? 1 : 0;
        t.owner.receivedCodecPacket(frame, frame.length, codecType, t.frameTimestamp);
    }

    public void receivedH264Packet(byte[] data, int length) {
    }

    public void receivedCodecPacket(byte[] data, int length, int codecType, long timeStamp) {
    }

    public void packetLostRate(float totalRate, float instantLossRate, int lostCount, float avgJitter, float rtt,
                               int lossRateUpdateCount) {
    }
}
