/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): endpoint settings: UA, log and media configs; readObject takes them from a JSON config. */
package org.pjsip.pjsua2;

public class EpConfig {
  private UaConfig uaConfig = new UaConfig();
  private LogConfig logConfig = new LogConfig();
  private MediaConfig medConfig = new MediaConfig();

  public UaConfig getUaConfig() {
    return uaConfig;
  }

  public LogConfig getLogConfig() {
    return logConfig;
  }

  public MediaConfig getMedConfig() {
    return medConfig;
  }

  public void readObject(ContainerNode node) throws Exception {
    ContainerNode ep = node.readContainer("EpConfig");
    uaConfig.readObject(ep.readContainer("UaConfig"));
    medConfig.readObject(ep.readContainer("MediaConfig"));
    ContainerNode log = ep.readContainer("LogConfig");
    logConfig.setLevel(log.readInt("level", (int) logConfig.getLevel()));
    logConfig.setConsoleLevel(log.readInt("consoleLevel", (int) logConfig.getConsoleLevel()));
  }
}
