/*
 * States of a call as the SDK broadcasts them; p2s maps the library's INVITE session state. */
package cn.jaldevel.sc_sip;

import org.pjsip.pjsua2.pjsip_inv_state;

public enum SipInviteEventTypes {
    INCOMING,
    INPROGRESS,
    EARLY_MEDIA,
    CONNECTED,
    TERMINATED;

    /**
     * CALLING is INPROGRESS, EARLY is EARLY_MEDIA, CONNECTING and CONFIRMED are CONNECTED,
     * DISCONNECTED (and NULL) are TERMINATED.
     */
    public static SipInviteEventTypes p2s(pjsip_inv_state state) {
        switch (state) {
            case PJSIP_INV_STATE_INCOMING:
                return INCOMING;
            case PJSIP_INV_STATE_CALLING:
                return INPROGRESS;
            case PJSIP_INV_STATE_EARLY:
                return EARLY_MEDIA;
            case PJSIP_INV_STATE_CONNECTING:
            case PJSIP_INV_STATE_CONFIRMED:
                return CONNECTED;
            default:
                return TERMINATED;
        }
    }
}
