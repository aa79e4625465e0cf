/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the body of a SipEvent. */
package org.pjsip.pjsua2;

public class SipEventBody {
  private final TsxStateEvent tsxState;

  SipEventBody(TsxStateEvent tsxState) {
    this.tsxState = tsxState;
  }

  public TsxStateEvent getTsxState() {
    return tsxState;
  }
}
