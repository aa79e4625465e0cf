/*
 * Accepts the stream-management "failed" element the reader hands on as a packet.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.packet.StreamManagement;

public class SMFailedFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        return packet instanceof StreamManagement.Failed;
    }
}
