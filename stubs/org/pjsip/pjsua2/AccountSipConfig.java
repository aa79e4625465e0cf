/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an account's credentials and outbound proxies. */
package org.pjsip.pjsua2;

public class AccountSipConfig {
  private AuthCredInfoVector authCreds = new AuthCredInfoVector();
  private StringVector proxies = new StringVector();

  public void setAuthCreds(AuthCredInfoVector value) {
    authCreds = value;
  }

  public AuthCredInfoVector getAuthCreds() {
    return authCreds;
  }

  public void setProxies(StringVector value) {
    proxies = value;
  }

  public StringVector getProxies() {
    return proxies;
  }
}
