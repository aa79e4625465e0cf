/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the native entry points the three present parameter classes call; here a Java table of their fields keyed by handle. */
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class pjsua2JNI {
  private static final AtomicLong nextHandle = new AtomicLong(1);
  private static final Map<Long, Map<String, Object>> objects = new ConcurrentHashMap<>();

  private static long create() {
    long handle = nextHandle.getAndIncrement();
    objects.put(handle, new ConcurrentHashMap<String, Object>());
    return handle;
  }

  private static void set(long handle, String field, Object value) {
    Map<String, Object> fields = objects.get(handle);
    if (fields == null) {
      throw new NullPointerException("object already deleted");
    }
    if (value == null) {
      fields.remove(field);
    } else {
      fields.put(field, value);
    }
  }

  private static Object get(long handle, String field) {
    Map<String, Object> fields = objects.get(handle);
    if (fields == null) {
      throw new NullPointerException("object already deleted");
    }
    return fields.get(field);
  }

  public static long new_OnWillSendMsgParam() {
    return create();
  }

  public static void delete_OnWillSendMsgParam(long cPtr) {
    objects.remove(cPtr);
  }

  public static void OnWillSendMsgParam_msg_set(long cPtr, OnWillSendMsgParam self, String value) {
    set(cPtr, "msg", value);
  }

  public static String OnWillSendMsgParam_msg_get(long cPtr, OnWillSendMsgParam self) {
    Object v = get(cPtr, "msg");
    return v == null ? "" : (String) v;
  }

  public static long new_OnReceivedMsgParam() {
    return create();
  }

  public static void delete_OnReceivedMsgParam(long cPtr) {
    objects.remove(cPtr);
  }

  public static void OnReceivedMsgParam_msg_set(long cPtr, OnReceivedMsgParam self, String value) {
    set(cPtr, "msg", value);
  }

  public static String OnReceivedMsgParam_msg_get(long cPtr, OnReceivedMsgParam self) {
    Object v = get(cPtr, "msg");
    return v == null ? "" : (String) v;
  }

  public static long new_OnTcpRtpPacketParam() {
    return create();
  }

  public static void delete_OnTcpRtpPacketParam(long cPtr) {
    objects.remove(cPtr);
  }

  public static void OnTcpRtpPacketParam_BYTE_set(long cPtr, OnTcpRtpPacketParam self, byte[] value) {
    set(cPtr, "BYTE", value == null ? null : value.clone());
  }

  public static byte[] OnTcpRtpPacketParam_BYTE_get(long cPtr, OnTcpRtpPacketParam self) {
    return (byte[]) get(cPtr, "BYTE");
  }

  public static void OnTcpRtpPacketParam_length_set(long cPtr, OnTcpRtpPacketParam self, long value) {
    set(cPtr, "length", value);
  }

  public static long OnTcpRtpPacketParam_length_get(long cPtr, OnTcpRtpPacketParam self) {
    Object v = get(cPtr, "length");
    return v == null ? 0 : (Long) v;
  }
}
