/*
 * Packs the encoder's H.264 frames into RTP packets (RFC 6184, payload type 98, 90 kHz clock):
 * each NAL unit of an Annex-B frame goes in one packet when it fits, else in FU-A fragments; SPS
 * and PPS are sent before every IDR frame. The marker bit closes each frame. Finished packets go
 * to the listener.
 */
package org.pjsip.socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RtpPacketizer implements Packetizer {

    public interface OnRtpPacketListener {
        void onRtpPacketComplete(byte[] data);
    }

    /** Largest RTP payload, to stay below a typical path MTU. */
    static final int MAX_PAYLOAD = 1400;
    private static final int HEADER = 12;

    private OnRtpPacketListener listener;
    private final int ssrc = new Random().nextInt();
    private final long startNanos = System.nanoTime();
    private int sequence = new Random().nextInt(0x10000);
    private byte[] sps;
    private byte[] pps;

    public RtpPacketizer(OnRtpPacketListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSpsPpsCreate(byte[] sps, byte[] pps) {
        this.sps = stripStartCode(sps);
        this.pps = stripStartCode(pps);
    }

    @Override
    public synchronized void onEncodeBuffer(byte[] data) {
        if (listener == null || data == null || data.length == 0) {
            return;
        }
        long timestamp = ((System.nanoTime() - startNanos) / 1000000L * 90L) & 0xFFFFFFFFL;
        List<byte[]> nalUnits = splitNalUnits(data);
        List<byte[]> frame = new ArrayList<>();
        for (byte[] nal : nalUnits) {
            if ((nal[0] & 0x1F) == 5 && sps != null && pps != null) {
                frame.add(sps);
                frame.add(pps);
            }
            frame.add(nal);
        }
        for (int i = 0; i < frame.size(); i++) {
            sendNal(frame.get(i), timestamp, i == frame.size() - 1);
        }
    }

    private void sendNal(byte[] nal, long timestamp, boolean lastOfFrame) {
        if (nal.length <= MAX_PAYLOAD) {
            byte[] packet = header(timestamp, lastOfFrame, nal.length);
            System.arraycopy(nal, 0, packet, HEADER, nal.length);
            listener.onRtpPacketComplete(packet);
            return;
        }
        byte indicator = (byte) ((nal[0] & 0xE0) | 28);
        int type = nal[0] & 0x1F;
        int offset = 1;
        while (offset < nal.length) {
            int chunk = Math.min(MAX_PAYLOAD - 2, nal.length - offset);
            boolean first = offset == 1;
            boolean last = offset + chunk == nal.length;
            byte[] packet = header(timestamp, last && lastOfFrame, chunk + 2);
            packet[HEADER] = indicator;
            packet[HEADER + 1] = (byte) ((first ? 0x80 : 0) | (last ? 0x40 : 0) | type);
            System.arraycopy(nal, offset, packet, HEADER + 2, chunk);
            listener.onRtpPacketComplete(packet);
            offset += chunk;
        }
    }

    private byte[] header(long timestamp, boolean marker, int payloadLength) {
        byte[] p = new byte[HEADER + payloadLength];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | RtpPacket.PayloadType.H264.getType());
        p[2] = (byte) (sequence >> 8);
        p[3] = (byte) sequence;
        sequence = (sequence + 1) & 0xFFFF;
        p[4] = (byte) (timestamp >> 24);
        p[5] = (byte) (timestamp >> 16);
        p[6] = (byte) (timestamp >> 8);
        p[7] = (byte) timestamp;
        p[8] = (byte) (ssrc >> 24);
        p[9] = (byte) (ssrc >> 16);
        p[10] = (byte) (ssrc >> 8);
        p[11] = (byte) ssrc;
        return p;
    }

    /** The NAL units of an Annex-B buffer (a buffer without start codes is one NAL unit). */
    static List<byte[]> splitNalUnits(byte[] data) {
        List<byte[]> units = new ArrayList<>();
        int start = -1;
        int i = 0;
        while (i + 2 < data.length) {
            if (data[i] == 0 && data[i + 1] == 0 && (data[i + 2] == 1 || (i + 3 < data.length && data[i + 2] == 0 && data[i + 3] == 1))) {
                int codeLength = data[i + 2] == 1 ? 3 : 4;
                if (start >= 0 && i > start) {
                    units.add(copy(data, start, i));
                }
                i += codeLength;
                start = i;
            } else {
                i++;
            }
        }
        if (start < 0) {
            units.add(data.clone());
        } else if (start < data.length) {
            units.add(copy(data, start, data.length));
        }
        return units;
    }

    private static byte[] stripStartCode(byte[] nal) {
        if (nal == null) {
            return null;
        }
        List<byte[]> units = splitNalUnits(nal);
        return units.isEmpty() ? nal : units.get(0);
    }

    private static byte[] copy(byte[] data, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    @Override
    public synchronized void destroy() {
        listener = null;
    }
}
