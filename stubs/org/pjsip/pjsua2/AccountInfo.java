/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a snapshot of an account. */
package org.pjsip.pjsua2;

public class AccountInfo {
  int id;
  String uri = "";
  boolean regIsActive;
  pjsip_status_code regStatus;
  String regStatusText = "";
  long regExpiresSec;

  public int getId() {
    return id;
  }

  public String getUri() {
    return uri;
  }

  public boolean getRegIsActive() {
    return regIsActive;
  }

  public pjsip_status_code getRegStatus() {
    return regStatus;
  }

  public String getRegStatusText() {
    return regStatusText;
  }

  public long getRegExpiresSec() {
    return regExpiresSec;
  }
}
