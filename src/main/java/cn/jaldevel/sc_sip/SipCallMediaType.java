/*
 * Media type of a call or history row. */
package cn.jaldevel.sc_sip;

public enum SipCallMediaType {
    None,
    Audio,
    Video,
    AudioVideo;

    public static boolean isVideoType(SipCallMediaType type) {
        return type == Video || type == AudioVideo;
    }
}
