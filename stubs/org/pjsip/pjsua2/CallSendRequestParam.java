/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an in-dialog request to send: method and headers/body. */
package org.pjsip.pjsua2;

public class CallSendRequestParam {
  private String method = "";
  private SipTxOption txOption = new SipTxOption();

  public void setMethod(String value) {
    method = value;
  }

  public String getMethod() {
    return method;
  }

  public void setTxOption(SipTxOption value) {
    txOption = value;
  }

  public SipTxOption getTxOption() {
    return txOption;
  }
}
