/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an event of a call; transaction events carry a TsxStateEvent. */
package org.pjsip.pjsua2;

public class SipEvent {
  private final SipEventBody body;

  SipEvent(TsxStateEvent tsxState) {
    this.body = new SipEventBody(tsxState);
  }

  public SipEventBody getBody() {
    return body;
  }
}
