/*
 * Carries the media endpoints for one call: whether it has video, and for audio and video the
 * remote address, port, UDP-or-TCP choice and parsed SdpMediaInfo.
 * MessageObj.buildSessionMediaInfo fills it through the setters from a received SDP. Fields that
 * are never set keep their defaults: ports read 0, addresses null and UDP flags false.
 * getOptionalVideoTypes passes through to the stored video section's codec list.
 */
package cn.jaldevel.sc_sip.sipsdp;

import java.util.ArrayList;

public class SessionMediaInfo {
    //是否是视频通话
    private boolean isVideoCall;
    //udp tcp
    private boolean audioSocketUdp;
    private boolean videoSocketUdp;
    //音频目标ip
    private String audioIp;
    //音频远端端口
    private int audioPort;
    //视频目标ip
    private String videoIp;
    //视频远端端口
    private int videoPort;

    private SdpMediaInfo audioSdp;
    private SdpMediaInfo videoSdp;

    /**
     * Only the video flag is set; both UDP flags stay false until their setters run.
     */
    public SessionMediaInfo(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    public SessionMediaInfo(boolean isVideoCall, boolean audioSocketUdp, boolean videoSocketUdp ) {
        this.isVideoCall = isVideoCall;
        this.audioSocketUdp = audioSocketUdp;
        this.videoSocketUdp = videoSocketUdp;
    }


    /**
     * Returns a new list on each call, empty when no video section was stored, so callers need no
     * null check.
     */
    public ArrayList<String> getOptionalVideoTypes() {
        ArrayList<String> contentTypes = new ArrayList<>();
        if (videoSdp != null) {
            contentTypes.addAll(videoSdp.getTypes());
        }
        return contentTypes;
    }

    public boolean isVideoCall() {
        return isVideoCall;
    }

    public void setVideoCall( boolean videoCall ) {
        isVideoCall = videoCall;
    }

    public String getAudioIp() {
        return audioIp;
    }

    public void setAudioIp( String audioIp ) {
        this.audioIp = audioIp;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort( int audioPort ) {
        this.audioPort = audioPort;
    }

    public boolean isAudioSocketUdp() {
        return audioSocketUdp;
    }

    public void setAudioSocketUdp( boolean audioSocketUdp ) {
        this.audioSocketUdp = audioSocketUdp;
    }
    public SdpMediaInfo getAudioSdp() {
        return audioSdp;
    }

    public void setAudioSdp( SdpMediaInfo audioSdp ) {
        this.audioSdp = audioSdp;
    }
    public String getVideoIp() {
        return videoIp;
    }

    public void setVideoIp( String videoIp ) {
        this.videoIp = videoIp;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort( int videoPort ) {
        this.videoPort = videoPort;
    }

    public boolean isVideoSocketUdp() {
        return videoSocketUdp;
    }

    public void setVideoSocketUdp( boolean videoSocketUdp ) {
        this.videoSocketUdp = videoSocketUdp;
    }

    public SdpMediaInfo getVideoSdp() {
        return videoSdp;
    }

    public void setVideoSdp( SdpMediaInfo videoSdp ) {
        this.videoSdp = videoSdp;
    }


    /**
     * The SdpMediaInfo references are left out of the text.
     */
    @Override
    public String toString( ) {
        return "{" +
                "isVideoCall=" + isVideoCall +
                ", audioIp='" + audioIp + '\'' +
                ", audioPort=" + audioPort +
                ", audioSocketUdp=" + audioSocketUdp +
                ", videoIp='" + videoIp + '\'' +
                ", videoPort=" + videoPort +
                ", videoSocketUdp=" + videoSocketUdp +
                '}';
    }
}
