/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the message that changed a transaction. */
package org.pjsip.pjsua2;

public class TsxStateEventSrc {
  private final SipRxData rdata;

  TsxStateEventSrc(SipRxData rdata) {
    this.rdata = rdata;
  }

  public SipRxData getRdata() {
    return rdata;
  }
}
