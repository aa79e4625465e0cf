/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): library logging: levels, writer, decoration flags and optional log file. */
package org.pjsip.pjsua2;

public class LogConfig {
  private long msgLogging = 1;
  private long level = 5;
  private long consoleLevel = 4;
  private long decor = pj_log_decoration.PJ_LOG_HAS_SENDER.swigValue() | pj_log_decoration.PJ_LOG_HAS_TIME.swigValue()
      | pj_log_decoration.PJ_LOG_HAS_MICRO_SEC.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()
      | pj_log_decoration.PJ_LOG_HAS_SPACE.swigValue();
  private String filename = "";
  private long fileFlags;
  private LogWriter writer;

  public void setMsgLogging(long value) {
    msgLogging = value;
  }

  public long getMsgLogging() {
    return msgLogging;
  }

  public void setLevel(long value) {
    level = value;
  }

  public long getLevel() {
    return level;
  }

  public void setConsoleLevel(long value) {
    consoleLevel = value;
  }

  public long getConsoleLevel() {
    return consoleLevel;
  }

  public void setDecor(long value) {
    decor = value;
  }

  public long getDecor() {
    return decor;
  }

  public void setFilename(String value) {
    filename = value;
  }

  public String getFilename() {
    return filename;
  }

  public void setFileFlags(long value) {
    fileFlags = value;
  }

  public long getFileFlags() {
    return fileFlags;
  }

  public void setWriter(LogWriter value) {
    writer = value;
  }

  public LogWriter getWriter() {
    return writer;
  }
}
