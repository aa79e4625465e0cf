/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): one SIP header (name and value) added to an outgoing request. */
package org.pjsip.pjsua2;

public class SipHeader {
  private String hName = "";
  private String hValue = "";

  public void setHName(String value) {
    hName = value;
  }

  public String getHName() {
    return hName;
  }

  public void setHValue(String value) {
    hValue = value;
  }

  public String getHValue() {
    return hValue;
  }
}
