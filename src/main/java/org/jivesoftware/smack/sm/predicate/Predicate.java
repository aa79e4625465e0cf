/*
 * Filters that decide which sent stanzas get an XEP-0198 ack request.
 */
package org.jivesoftware.smack.sm.predicate;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class Predicate {

    /** Accepts every message, and any other stanza once five have passed since the last accept. */
    public static PacketFilter forMessagesOrAfter5Stanzas() {
        return new PacketFilter() {
            private int count = 0;

            @Override
            public synchronized boolean accept(Packet packet) {
                if (packet instanceof Message || ++count >= 5) {
                    count = 0;
                    return true;
                }
                return false;
            }
        };
    }
}
