/*
 * Holds a pointer to a native object with one message string, read and written through pjsua2JNI;
 * the public constructor allocates that object and owns it.
 */
package org.pjsip.pjsua2;

public class OnReceivedMsgParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OnReceivedMsgParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnReceivedMsgParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only if owned, then zeroes the pointer, so a second call, as from
   * finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnReceivedMsgParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMsg(String value) {
    pjsua2JNI.OnReceivedMsgParam_msg_set(swigCPtr, this, value);
  }

  public String getMsg() {
    return pjsua2JNI.OnReceivedMsgParam_msg_get(swigCPtr, this);
  }

  public OnReceivedMsgParam() {
    this(pjsua2JNI.new_OnReceivedMsgParam(), true);
  }

}
