/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the sound device's media port; only its transmit/receive levels are kept (no audio device here). */
package org.pjsip.pjsua2;

public class AudioMedia {
  private float txLevel = 1f;
  private float rxLevel = 1f;

  public void adjustTxLevel(float level) {
    txLevel = level;
  }

  public void adjustRxLevel(float level) {
    rxLevel = level;
  }

  public float getTxLevel() {
    return txLevel;
  }

  public float getRxLevel() {
    return rxLevel;
  }
}
