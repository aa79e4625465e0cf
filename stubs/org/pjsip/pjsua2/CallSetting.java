/* Stand-in for pjsip's pjsua2 Java binding (SWIG over the native library, not served): call media settings. */
package org.pjsip.pjsua2;

public class CallSetting {
  private long audioCount = 1;
  private long videoCount = 0;
  private long flag;

  public CallSetting() {
  }

  public CallSetting(boolean useDefaultValues) {
  }

  public void setAudioCount(long value) {
    audioCount = value;
  }

  public long getAudioCount() {
    return audioCount;
  }

  public void setVideoCount(long value) {
    videoCount = value;
  }

  public long getVideoCount() {
    return videoCount;
  }

  public void setFlag(long value) {
    flag = value;
  }

  public long getFlag() {
    return flag;
  }
}
