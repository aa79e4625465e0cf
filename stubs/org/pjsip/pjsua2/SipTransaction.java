/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): one transaction of a call: method, role and last status. */
package org.pjsip.pjsua2;

public class SipTransaction {
  private final pjsip_role_e role;
  private final String method;
  private final int statusCode;
  private final String statusText;

  SipTransaction(pjsip_role_e role, String method, int statusCode, String statusText) {
    this.role = role;
    this.method = method;
    this.statusCode = statusCode;
    this.statusText = statusText;
  }

  public pjsip_role_e getRole() {
    return role;
  }

  public String getMethod() {
    return method;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusText() {
    return statusText;
  }
}
