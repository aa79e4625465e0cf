/*
 * One participant of a meeting as the meeting screens show it: number, name, whether it is the
 * host, where it comes from (directory member, phone-book contact or dialled number) and its
 * current meeting state with video and volume. The private-talk, audience, follow and look-video
 * flags are read from the state the meeting server last reported. Parcelable, so lists of members
 * travel in intents.
 */
package cn.velvirio.sc_uni_app.vo.meeting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageState;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.message.model.ConvrAccount;

public class MeetingMember implements Parcelable, Cloneable, Comparable<MeetingMember> {
    private long id = -1L;
    private String name;
    private String tel;
    private boolean host;
    private SipMeetingMemberType memberType = SipMeetingMemberType.Dial;
    private SipMeetingMessageState state = SipMeetingMessageState.Waiting;
    private boolean video = true;
    private Integer vLevel = 0;

    public MeetingMember() {
    }

    public MeetingMember(String tel) {
        this.tel = tel;
        this.name = tel;
        this.memberType = SipMeetingMemberType.Dial;
    }

    public MeetingMember(OrgMember orgMember) {
        this.id = orgMember.getId() == null ? -1L : orgMember.getId();
        this.name = orgMember.getMemName();
        this.tel = !TextUtils.isEmpty(orgMember.getMemTel()) ? orgMember.getMemTel() : orgMember.getMemMobile();
        this.memberType = SipMeetingMemberType.Public;
    }

    public MeetingMember(DispMember dispMember) {
        this.id = dispMember.getOrgMemId() == null ? -1L : dispMember.getOrgMemId();
        this.name = dispMember.getMemName();
        this.tel = dispMember.getMemTel();
        this.memberType = SipMeetingMemberType.Public;
    }

    public MeetingMember(ConvrAccount account) {
        this.id = account.getMemId() == null ? -1L : account.getMemId();
        this.name = account.getName();
        this.tel = account.getTel();
        this.memberType = SipMeetingMemberType.Public;
    }

    public MeetingMember(SelectMember selectMember) {
        this.id = selectMember.getId();
        this.name = selectMember.getName();
        this.tel = selectMember.getTel();
        switch (selectMember.getType()) {
            case SelectMember.TYPE_ORG_MEMBER:
                memberType = SipMeetingMemberType.Public;
                break;
            case SelectMember.TYPE_LOCAL_CONTACT:
                memberType = SipMeetingMemberType.Private;
                break;
            default:
                memberType = SipMeetingMemberType.Dial;
        }
    }

    protected MeetingMember(Parcel in) {
        id = in.readLong();
        name = in.readString();
        tel = in.readString();
        host = in.readByte() != 0;
        memberType = SipMeetingMemberType.values()[in.readInt()];
        state = SipMeetingMessageState.values()[in.readInt()];
        video = in.readByte() != 0;
        vLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeByte((byte) (host ? 1 : 0));
        dest.writeInt(memberType.ordinal());
        dest.writeInt(state.ordinal());
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeInt(vLevel == null ? 0 : vLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetingMember> CREATOR = new Creator<MeetingMember>() {
        @Override
        public MeetingMember createFromParcel(Parcel in) {
            return new MeetingMember(in);
        }

        @Override
        public MeetingMember[] newArray(int size) {
            return new MeetingMember[size];
        }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return TextUtils.isEmpty(name) ? tel : name; }
    public void setName(String name) { this.name = name; }

    /** The last two characters of the name, as the round member icons show it. */
    public String getShortName() {
        String n = getName();
        if (n == null) return "";
        return n.length() <= 2 ? n : n.substring(n.length() - 2);
    }

    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public boolean isHost() { return host; }
    public void setHost(boolean host) { this.host = host; }
    public SipMeetingMemberType getMemberType() { return memberType; }
    public void setMemberType(SipMeetingMemberType memberType) { this.memberType = memberType; }
    public SipMeetingMessageState getState() { return state; }
    public void setState(SipMeetingMessageState state) { if (state != null) this.state = state; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }
    public Integer getvLevel() { return vLevel; }
    public void setvLevel(Integer vLevel) { this.vLevel = vLevel; }

    public boolean isAlong() { return state == SipMeetingMessageState.PrivateTalk; }
    public boolean isAudience() { return state == SipMeetingMessageState.MeetTalk; }
    public boolean isFollow() { return state == SipMeetingMessageState.SENDVIDEO; }
    public boolean isLookVideo() { return state == SipMeetingMessageState.LOOKVIDEO; }
    public boolean isLeave() { return state == SipMeetingMessageState.Leave; }
    public boolean isCallstFail() { return state == SipMeetingMessageState.CallstFail; }
    public boolean isCallstRing() { return state == SipMeetingMessageState.CallstRing; }

    /** No picture to show in a multi-screen tile: video off, or not (yet / any more) in the meeting. */
    public boolean isMultiVideoAbnormal() {
        return !video || isLeave() || isCallstFail() || isCallstRing() || state == SipMeetingMessageState.Waiting;
    }

    public void cancelLookVideo() {
        if (state == SipMeetingMessageState.LOOKVIDEO) state = SipMeetingMessageState.Speaking;
    }

    public void cancelSendVideo() {
        if (state == SipMeetingMessageState.SENDVIDEO) state = SipMeetingMessageState.Speaking;
    }

    /** The host first, then by name (members without a name by number). */
    @Override
    public int compareTo(MeetingMember o) {
        if (host != o.host) return host ? -1 : 1;
        String a = getName() == null ? "" : getName();
        String b = o.getName() == null ? "" : o.getName();
        return a.compareTo(b);
    }

    @Override
    public MeetingMember clone() throws CloneNotSupportedException {
        return (MeetingMember) super.clone();
    }

    @Override
    public String toString() {
        return "MeetingMember{tel=" + tel + ", name=" + name + ", host=" + host + ", state=" + state + ", video=" + video + '}';
    }
}
