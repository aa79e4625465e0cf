/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): media settings (kept as values; no audio device runs here). */
package org.pjsip.pjsua2;

public class MediaConfig {
  private long clockRate = 16000;
  private long sndClockRate;
  private boolean noVad;
  private long ecOptions;
  private long ecTailLen = 200;

  public void setClockRate(long value) {
    clockRate = value;
  }

  public long getClockRate() {
    return clockRate;
  }

  public void setSndClockRate(long value) {
    sndClockRate = value;
  }

  public long getSndClockRate() {
    return sndClockRate;
  }

  public void setNoVad(boolean value) {
    noVad = value;
  }

  public boolean getNoVad() {
    return noVad;
  }

  public void setEcOptions(long value) {
    ecOptions = value;
  }

  public long getEcOptions() {
    return ecOptions;
  }

  public void setEcTailLen(long value) {
    ecTailLen = value;
  }

  public long getEcTailLen() {
    return ecTailLen;
  }

  void readObject(ContainerNode node) throws Exception {
    clockRate = node.readInt("clockRate", (int) clockRate);
    noVad = node.readBool("noVad", noVad);
    ecTailLen = node.readInt("ecTailLen", (int) ecTailLen);
  }
}
