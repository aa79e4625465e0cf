/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): a transport state change. */
package org.pjsip.pjsua2;

public class OnTransportStateParam {
  private final pjsip_transport_state state;
  private final int lastError;

  OnTransportStateParam(pjsip_transport_state state, int lastError) {
    this.state = state;
    this.lastError = lastError;
  }

  public pjsip_transport_state getState() {
    return state;
  }

  public int getLastError() {
    return lastError;
  }
}
