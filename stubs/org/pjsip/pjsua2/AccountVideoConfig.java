/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): an account's video flags. */
package org.pjsip.pjsua2;

public class AccountVideoConfig {
  private boolean autoTransmitOutgoing;
  private boolean autoShowIncoming;

  public void setAutoTransmitOutgoing(boolean value) {
    autoTransmitOutgoing = value;
  }

  public boolean getAutoTransmitOutgoing() {
    return autoTransmitOutgoing;
  }

  public void setAutoShowIncoming(boolean value) {
    autoShowIncoming = value;
  }

  public boolean getAutoShowIncoming() {
    return autoShowIncoming;
  }
}
