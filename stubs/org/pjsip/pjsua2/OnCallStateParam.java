/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a call state change. */
package org.pjsip.pjsua2;

public class OnCallStateParam {
  private final SipEvent e;

  OnCallStateParam(SipEvent e) {
    this.e = e;
  }

  public SipEvent getE() {
    return e;
  }
}
