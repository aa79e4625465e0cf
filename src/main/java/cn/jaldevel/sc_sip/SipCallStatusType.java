/*
 * Direction/outcome of a call as stored in the history table's status column. */
package cn.jaldevel.sc_sip;

public enum SipCallStatusType {
    Incoming,
    Outgoing,
    Missed,
    Failed
}
