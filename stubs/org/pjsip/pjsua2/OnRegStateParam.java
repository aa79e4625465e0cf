/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a registration result. */
package org.pjsip.pjsua2;

public class OnRegStateParam {
  private final pjsip_status_code code;
  private final String reason;
  private final long expiration;
  private final SipRxData rdata;

  OnRegStateParam(int code, String reason, long expiration, SipRxData rdata) {
    this.code = pjsip_status_code.swigToEnum(code);
    this.reason = reason;
    this.expiration = expiration;
    this.rdata = rdata;
  }

  public pjsip_status_code getCode() {
    return code;
  }

  public String getReason() {
    return reason;
  }

  public long getExpiration() {
    return expiration;
  }

  public SipRxData getRdata() {
    return rdata;
  }
}
