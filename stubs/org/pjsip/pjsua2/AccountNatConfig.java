/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an account's NAT settings (ICE is kept as a flag only). */
package org.pjsip.pjsua2;

public class AccountNatConfig {
  private boolean iceEnabled;

  public void setIceEnabled(boolean value) {
    iceEnabled = value;
  }

  public boolean getIceEnabled() {
    return iceEnabled;
  }
}
