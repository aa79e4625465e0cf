/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an account: its id URI and registration, SIP, NAT and video settings. */
package org.pjsip.pjsua2;

public class AccountConfig {
  private String idUri = "";
  private AccountRegConfig regConfig = new AccountRegConfig();
  private AccountSipConfig sipConfig = new AccountSipConfig();
  private AccountNatConfig natConfig = new AccountNatConfig();
  private AccountVideoConfig videoConfig = new AccountVideoConfig();

  public void setIdUri(String value) {
    idUri = value;
  }

  public String getIdUri() {
    return idUri;
  }

  public AccountRegConfig getRegConfig() {
    return regConfig;
  }

  public AccountSipConfig getSipConfig() {
    return sipConfig;
  }

  public AccountNatConfig getNatConfig() {
    return natConfig;
  }

  public AccountVideoConfig getVideoConfig() {
    return videoConfig;
  }
}
