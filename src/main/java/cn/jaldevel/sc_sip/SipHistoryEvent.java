/*
 * One call-history record before it is stored by SipHistoryService. */
package cn.jaldevel.sc_sip;

public class SipHistoryEvent {

    public enum StatusType {
        Incoming,
        Outgoing,
        Missed,
        Failed
    }

    private SipCallMediaType mediaType;
    private StatusType status;
    private String remoteParty;
    private String displayName;
    private long startTime;
    private long endTime;

    public SipCallMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(SipCallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public String getRemoteParty() {
        return remoteParty;
    }

    public void setRemoteParty(String remoteParty) {
        this.remoteParty = remoteParty;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
