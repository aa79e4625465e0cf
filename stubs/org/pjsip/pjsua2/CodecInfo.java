/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): one codec with its id (name/clock rate/channels) and priority; 0 disables it. */
package org.pjsip.pjsua2;

public class CodecInfo {
  private final String codecId;
  private short priority;
  final int payloadType;

  CodecInfo(String codecId, int payloadType, short priority) {
    this.codecId = codecId;
    this.payloadType = payloadType;
    this.priority = priority;
  }

  public String getCodecId() {
    return codecId;
  }

  public short getPriority() {
    return priority;
  }

  void setPriority(short priority) {
    this.priority = priority;
  }

  /** Name and clock rate as written in an SDP rtpmap line, e.g. PCMA/8000. */
  String rtpmap() {
    String[] parts = codecId.split("/");
    return parts.length >= 3 && !"1".equals(parts[2]) ? codecId : parts[0] + "/" + parts[1];
  }
}
