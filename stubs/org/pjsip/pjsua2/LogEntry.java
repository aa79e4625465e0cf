/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): one log line handed to a LogWriter. */
package org.pjsip.pjsua2;

public class LogEntry {
  private final int level;
  private final String msg;
  private final long threadId;
  private final String threadName;

  LogEntry(int level, String msg) {
    this.level = level;
    this.msg = msg;
    this.threadId = Thread.currentThread().getId();
    this.threadName = Thread.currentThread().getName();
  }

  public int getLevel() {
    return level;
  }

  public String getMsg() {
    return msg;
  }

  public long getThreadId() {
    return threadId;
  }

  public String getThreadName() {
    return threadName;
  }
}
