/*
 * A media socket of a call (video RTP over UDP or TCP, audio over TCP): announce the call to the
 * media server, send packets, and close. Sockets that only receive keep the defaults for sending.
 */
package org.pjsip.socket;

public interface ISCSocket {

    /** Tells the media server which call this socket belongs to, before media flows. */
    void sendPreCallId();

    default void sendPacket(byte[] packet, int length) {
    }

    /** When the last packet was sent (ms), 0 when nothing was sent. */
    default long getLastSendPacketTime() {
        return 0;
    }

    void destroy();
}
