/*
 * Stand-in for Jitsi's Jingle IQ (org.jitsi.impl.protocol.xmpp.extensions.jingle, not served):
 * a Smack 3 IQ carrying a jingle element with its action.
 */
package org.jitsi.impl.protocol.xmpp.extensions.jingle;

import org.jivesoftware.smack.packet.IQ;

public class JingleIQ extends IQ {
    public static final String NAMESPACE = "urn:xmpp:jingle:1";

    private JingleAction action;

    public JingleAction getAction() {
        return action;
    }

    public void setAction(JingleAction action) {
        this.action = action;
    }

    @Override
    public String getChildElementXML() {
        return "<jingle xmlns=\"" + NAMESPACE + "\"" + (action != null ? " action=\"" + action + "\"" : "") + "/>";
    }
}
