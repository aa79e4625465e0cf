/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): media types. */
package org.pjsip.pjsua2;

public enum SipMediaType {
  PJMEDIA_TYPE_NONE, PJMEDIA_TYPE_AUDIO, PJMEDIA_TYPE_VIDEO, PJMEDIA_TYPE_APPLICATION, PJMEDIA_TYPE_UNKNOWN;

  public final int swigValue() {
    return ordinal();
  }
}
