/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): parameters of make/answer/hangup: status code, reason, call settings and extra headers/body. */
package org.pjsip.pjsua2;

public class CallOpParam {
  private CallSetting opt;
  private pjsip_status_code statusCode;
  private String reason = "";
  private long options;
  private SipTxOption txOption = new SipTxOption();

  public CallOpParam() {
    this(false);
  }

  public CallOpParam(boolean useDefaultCallSetting) {
    opt = new CallSetting(useDefaultCallSetting);
  }

  public void setOpt(CallSetting value) {
    opt = value;
  }

  public CallSetting getOpt() {
    return opt;
  }

  public void setStatusCode(pjsip_status_code value) {
    statusCode = value;
  }

  public pjsip_status_code getStatusCode() {
    return statusCode;
  }

  public void setReason(String value) {
    reason = value;
  }

  public String getReason() {
    return reason;
  }

  public void setOptions(long value) {
    options = value;
  }

  public long getOptions() {
    return options;
  }

  public void setTxOption(SipTxOption value) {
    txOption = value;
  }

  public SipTxOption getTxOption() {
    return txOption;
  }
}
