/*
 * Accepts the stream-management "enabled" element the reader hands on as a packet.
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.packet.StreamManagement;

public class SMEnabledFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        return packet instanceof StreamManagement.Enabled;
    }
}
