/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): extra headers, content type and body of an outgoing request or response. */
package org.pjsip.pjsua2;

public class SipTxOption {
  private String targetUri = "";
  private SipHeaderVector headers = new SipHeaderVector();
  private String contentType = "";
  private String msgBody = "";

  public void setTargetUri(String value) {
    targetUri = value;
  }

  public String getTargetUri() {
    return targetUri;
  }

  public void setHeaders(SipHeaderVector value) {
    headers = value;
  }

  public SipHeaderVector getHeaders() {
    return headers;
  }

  public void setContentType(String value) {
    contentType = value;
  }

  public String getContentType() {
    return contentType;
  }

  public void setMsgBody(String value) {
    msgBody = value;
  }

  public String getMsgBody() {
    return msgBody;
  }
}
