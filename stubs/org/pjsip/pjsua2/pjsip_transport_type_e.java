/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): transport types; the stand-in serves UDP only. */
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
  PJSIP_TRANSPORT_UNSPECIFIED(0), PJSIP_TRANSPORT_UDP(1), PJSIP_TRANSPORT_TCP(2), PJSIP_TRANSPORT_TLS(3);

  private final int value;

  pjsip_transport_type_e(int value) {
    this.value = value;
  }

  public final int swigValue() {
    return value;
  }
}
