/*
 * Keeps a pointer to a native object holding one message string, accessed only through pjsua2JNI;
 * the public constructor creates and owns that object.
 */
package org.pjsip.pjsua2;

public class OnWillSendMsgParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OnWillSendMsgParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnWillSendMsgParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when owned and zeroes the pointer, so repeated calls and the
   * later finalize do nothing more.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnWillSendMsgParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMsg(String value) {
    pjsua2JNI.OnWillSendMsgParam_msg_set(swigCPtr, this, value);
  }

  public String getMsg() {
    return pjsua2JNI.OnWillSendMsgParam_msg_get(swigCPtr, this);
  }

  public OnWillSendMsgParam() {
    this(pjsua2JNI.new_OnWillSendMsgParam(), true);
  }

}
