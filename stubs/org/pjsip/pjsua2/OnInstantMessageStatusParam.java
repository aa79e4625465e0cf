/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the final status of a sent MESSAGE. */
package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {
  private final String toUri;
  private final pjsip_status_code code;
  private final String reason;
  private final String msgBody;

  OnInstantMessageStatusParam(String toUri, int code, String reason, String msgBody) {
    this.toUri = toUri;
    this.code = pjsip_status_code.swigToEnum(code);
    this.reason = reason;
    this.msgBody = msgBody;
  }

  public String getToUri() {
    return toUri;
  }

  public pjsip_status_code getCode() {
    return code;
  }

  public String getReason() {
    return reason;
  }

  public String getMsgBody() {
    return msgBody;
  }
}
