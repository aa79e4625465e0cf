/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): the audio device manager; a plain capture media (devices do not run here). */
package org.pjsip.pjsua2;

public class AudDevManager {
  private final AudioMedia captureMedia = new AudioMedia();

  public AudioMedia getCaptureDevMedia() {
    return captureMedia;
  }
}
