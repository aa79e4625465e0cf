/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an account's registration settings. */
package org.pjsip.pjsua2;

public class AccountRegConfig {
  private String registrarUri = "";
  private long timeoutSec = 300;
  private long delayBeforeRefreshSec = 5;
  private boolean registerOnAdd = true;

  public void setRegistrarUri(String value) {
    registrarUri = value;
  }

  public String getRegistrarUri() {
    return registrarUri;
  }

  public void setTimeoutSec(long value) {
    timeoutSec = value;
  }

  public long getTimeoutSec() {
    return timeoutSec;
  }

  public void setDelayBeforeRefreshSec(long value) {
    delayBeforeRefreshSec = value;
  }

  public long getDelayBeforeRefreshSec() {
    return delayBeforeRefreshSec;
  }

  public void setRegisterOnAdd(boolean value) {
    registerOnAdd = value;
  }

  public boolean getRegisterOnAdd() {
    return registerOnAdd;
  }
}
