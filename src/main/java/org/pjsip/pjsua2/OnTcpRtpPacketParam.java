/*
 * Holds a pointer to a native object with a byte array and a length, both set and read through
 * pjsua2JNI; the public constructor allocates and owns it, and delete frees it at most once.
 */
package org.pjsip.pjsua2;

public class OnTcpRtpPacketParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OnTcpRtpPacketParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnTcpRtpPacketParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnTcpRtpPacketParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBYTE(byte[] value) {
    pjsua2JNI.OnTcpRtpPacketParam_BYTE_set(swigCPtr, this, value); 
  }

  public byte[] getBYTE() {
    return pjsua2JNI.OnTcpRtpPacketParam_BYTE_get(swigCPtr, this);
  }

  /**
   * The length is set apart from the array, and nothing here ties them together; AudioTcpSocket
   * sets it to the payload byte count before passing the array.
   */
  public void setLength(long value) {
    pjsua2JNI.OnTcpRtpPacketParam_length_set(swigCPtr, this, value);
  }

  public long getLength() {
    return pjsua2JNI.OnTcpRtpPacketParam_length_get(swigCPtr, this);
  }

  public OnTcpRtpPacketParam() {
    this(pjsua2JNI.new_OnTcpRtpPacketParam(), true);
  }

}
