/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): transaction/dialog roles. */
package org.pjsip.pjsua2;

public enum pjsip_role_e {
  PJSIP_ROLE_UAC, PJSIP_ROLE_UAS;

  public final int swigValue() {
    return ordinal();
  }
}
