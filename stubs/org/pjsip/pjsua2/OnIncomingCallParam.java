/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an incoming INVITE: the new call id and the received request. */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
  private final int callId;
  private final SipRxData rdata;

  OnIncomingCallParam(int callId, SipRxData rdata) {
    this.callId = callId;
    this.rdata = rdata;
  }

  public int getCallId() {
    return callId;
  }

  public SipRxData getRdata() {
    return rdata;
  }
}
