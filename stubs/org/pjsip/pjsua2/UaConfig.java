/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): user-agent settings. */
package org.pjsip.pjsua2;

public class UaConfig {
  private String userAgent = "pjsua2";
  private long threadCnt = 1;
  private boolean mainThreadOnly;

  public void setUserAgent(String value) {
    userAgent = value;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setThreadCnt(long value) {
    threadCnt = value;
  }

  public long getThreadCnt() {
    return threadCnt;
  }

  public void setMainThreadOnly(boolean value) {
    mainThreadOnly = value;
  }

  public boolean getMainThreadOnly() {
    return mainThreadOnly;
  }

  void readObject(ContainerNode node) throws Exception {
    userAgent = node.readString("userAgent", userAgent);
    threadCnt = node.readInt("threadCnt", (int) threadCnt);
    mainThreadOnly = node.readBool("mainThreadOnly", mainThreadOnly);
  }
}
