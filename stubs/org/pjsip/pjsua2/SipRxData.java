/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a received SIP message: its whole text, a summary and the source address. */
package org.pjsip.pjsua2;

public class SipRxData {
  private final String wholeMsg;
  private final String info;
  private final String srcAddress;

  SipRxData(String wholeMsg, String info, String srcAddress) {
    this.wholeMsg = wholeMsg;
    this.info = info;
    this.srcAddress = srcAddress;
  }

  public String getWholeMsg() {
    return wholeMsg;
  }

  public String getInfo() {
    return info;
  }

  public String getSrcAddress() {
    return srcAddress;
  }
}
