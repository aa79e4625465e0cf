/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an instant message (SIP MESSAGE) to send. */
package org.pjsip.pjsua2;

public class SendInstantMessageParam {
  private String contentType = "text/plain";
  private String content = "";
  private SipTxOption txOption = new SipTxOption();

  public void setContentType(String value) {
    contentType = value;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContent(String value) {
    content = value;
  }

  public String getContent() {
    return content;
  }

  public void setTxOption(SipTxOption value) {
    txOption = value;
  }

  public SipTxOption getTxOption() {
    return txOption;
  }
}
