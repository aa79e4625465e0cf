/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a transaction of a call changed (a request sent or received inside the call). */
package org.pjsip.pjsua2;

public class OnCallTsxStateParam {
  private final SipEvent e;

  OnCallTsxStateParam(SipEvent e) {
    this.e = e;
  }

  public SipEvent getE() {
    return e;
  }
}
