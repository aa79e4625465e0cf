/*
 * Errors of XEP-0198 stream management: not enabled, or the server acknowledged more stanzas than
 * were sent.
 */
package org.jivesoftware.smack.sm;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class StreamManagementException extends Exception {
    private static final long serialVersionUID = 1L;

    public StreamManagementException(String message) {
        super(message);
    }

    public static class StreamManagementNotEnabledException extends StreamManagementException {
        private static final long serialVersionUID = 1L;

        public StreamManagementNotEnabledException() {
            super("Stream Management is not enabled");
        }
    }

    public static class StreamManagementCounterError extends StreamManagementException {
        private static final long serialVersionUID = 1L;
        private final transient List<Packet> ackedStanzas;

        public StreamManagementCounterError(long handledCount, long previousServerHandledCount,
                                            long ackedStanzasCount, List<Packet> ackedStanzas) {
            super("There was an error regarding the Stream Management counters. Server reported " + handledCount
                    + " handled stanzas, which means that the " + ackedStanzasCount
                    + " recently send stanzas by client are now acked by the server. But Smack had only "
                    + ackedStanzas.size() + " to acknowledge. The stanza id of the last acked outstanding stanza is "
                    + (ackedStanzas.isEmpty() ? "<no acked stanzas>" : ackedStanzas.get(ackedStanzas.size() - 1).getPacketID())
                    + ". Previous server handled count was " + previousServerHandledCount);
            this.ackedStanzas = ackedStanzas;
        }

        public List<Packet> getAckedStanzas() {
            return ackedStanzas;
        }
    }
}
