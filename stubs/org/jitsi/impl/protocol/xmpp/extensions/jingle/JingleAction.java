/*
 * Stand-in for Jitsi's Jingle action enum (org.jitsi.impl.protocol.xmpp.extensions.jingle,
 * not served): the action names of XEP-0166 as written on the wire.
 */
package org.jitsi.impl.protocol.xmpp.extensions.jingle;

public enum JingleAction {
    SESSION_INITIATE("session-initiate"),
    SESSION_ACCEPT("session-accept"),
    SESSION_TERMINATE("session-terminate"),
    TRANSPORT_INFO("transport-info");

    private final String name;

    JingleAction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
