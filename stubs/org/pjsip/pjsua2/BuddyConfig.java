/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): buddy settings: its URI and whether to subscribe to its presence. */
package org.pjsip.pjsua2;

public class BuddyConfig {
  private String uri = "";
  private boolean subscribe;

  public void setUri(String value) {
    uri = value;
  }

  public String getUri() {
    return uri;
  }

  public void setSubscribe(boolean value) {
    subscribe = value;
  }

  public boolean getSubscribe() {
    return subscribe;
  }
}
