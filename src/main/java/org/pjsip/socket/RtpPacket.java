/*
 * One RTP packet (RFC 3550 fixed header, CSRCs, optional extension and padding): header fields
 * and the payload, plus static readers for the fields of a packet inside a byte array.
 */
package org.pjsip.socket;

public class RtpPacket {

    /** Video payload types as this SDK's SDP offers them. */
    public enum PayloadType {
        H265(96),
        H264(98);

        private final int type;

        PayloadType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private static final int HEADER_LENGTH = 12;

    private final boolean available;
    private boolean mark;
    private int payloadType;
    private int sequenceNumber;
    private long timestamp;
    private int ssrc;
    private byte[] content = new byte[0];

    public RtpPacket(byte[] data, int size) {
        available = parse(data, size);
    }

    private boolean parse(byte[] data, int size) {
        if (data == null || size < HEADER_LENGTH || size > data.length || ((data[0] >> 6) & 0x03) != 2) {
            return false;
        }
        int csrcCount = data[0] & 0x0F;
        boolean extension = (data[0] & 0x10) != 0;
        boolean padding = (data[0] & 0x20) != 0;
        mark = (data[1] & 0x80) != 0;
        payloadType = getPayloadTypeFromRtpData(0, data);
        sequenceNumber = getSeqFromRtpData(0, data);
        timestamp = getTimestampFromRtpData(0, data);
        ssrc = getSSRCFromRtpData(0, data);
        int offset = HEADER_LENGTH + csrcCount * 4;
        if (extension) {
            if (offset + 4 > size) {
                return false;
            }
            int words = ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
            offset += 4 + words * 4;
        }
        int end = size;
        if (padding && size > offset) {
            end -= data[size - 1] & 0xFF;
        }
        if (offset > end) {
            return false;
        }
        content = new byte[end - offset];
        System.arraycopy(data, offset, content, 0, content.length);
        return true;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean getMark() {
        return mark;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSSRC() {
        return ssrc;
    }

    public byte[] getContent() {
        return content;
    }

    public static int getPayloadTypeFromRtpData(int pos, byte[] data) {
        return data[pos + 1] & 0x7F;
    }

    public static int getSeqFromRtpData(int pos, byte[] data) {
        return ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    public static long getTimestampFromRtpData(int pos, byte[] data) {
        return ((long) (data[pos + 4] & 0xFF) << 24) | ((data[pos + 5] & 0xFF) << 16)
                | ((data[pos + 6] & 0xFF) << 8) | (data[pos + 7] & 0xFF);
    }

    public static int getSSRCFromRtpData(int pos, byte[] data) {
        return ((data[pos + 8] & 0xFF) << 24) | ((data[pos + 9] & 0xFF) << 16)
                | ((data[pos + 10] & 0xFF) << 8) | (data[pos + 11] & 0xFF);
    }
}
