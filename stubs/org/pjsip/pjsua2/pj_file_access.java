/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): file open flags. */
package org.pjsip.pjsua2;

public enum pj_file_access {
  PJ_O_RDONLY(1), PJ_O_WRONLY(2), PJ_O_RDWR(3), PJ_O_APPEND(1108);

  private final int value;

  pj_file_access(int value) {
    this.value = value;
  }

  public final int swigValue() {
    return value;
  }
}
