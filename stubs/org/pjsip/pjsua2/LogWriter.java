/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): receives the library log lines; subclasses override write. */
package org.pjsip.pjsua2;

public class LogWriter {
  public void write(LogEntry entry) {
  }

  public synchronized void delete() {
  }
}
