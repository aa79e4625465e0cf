/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a transaction state change. */
package org.pjsip.pjsua2;

public class TsxStateEvent {
  private final SipTransaction tsx;
  private final TsxStateEventSrc src;

  TsxStateEvent(SipTransaction tsx, TsxStateEventSrc src) {
    this.tsx = tsx;
    this.src = src;
  }

  public SipTransaction getTsx() {
    return tsx;
  }

  public TsxStateEventSrc getSrc() {
    return src;
  }
}
