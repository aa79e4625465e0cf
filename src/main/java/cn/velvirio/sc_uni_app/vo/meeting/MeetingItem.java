/*
 * One meeting record as the meeting lists show it: its id, name, media type, host, invited
 * members, start time, duration and direction. Made from a saved meeting (CollectionMeet) or
 * from the meeting history. Parcelable, so the info screen receives it in an intent.
 */
package cn.velvirio.sc_uni_app.vo.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;

public class MeetingItem implements Parcelable {
    public String uuid;
    public String name;
    public SipCallMediaType type = SipCallMediaType.Audio;
    public MeetingMember host;
    public ArrayList<MeetingMember> members = new ArrayList<>();
    public Date start;
    public long duration;
    public SipCallStatusType status = SipCallStatusType.Outgoing;
    private boolean checked;

    public MeetingItem() {
    }

    /** The saved meeting's members, its host (by number) set apart. */
    public MeetingItem(CollectionMeet collection) {
        uuid = collection.getRecordId();
        name = collection.getMeetName();
        type = collection.getMediaType();
        if (collection.getMeetMembers() != null) {
            for (CollectionMeetMember m : collection.getMeetMembers()) {
                MeetingMember member = new MeetingMember(m.getTel());
                member.setName(m.getName());
                member.setId(m.getMemberId() == null ? -1L : m.getMemberId());
                if (m.getMemberType() != null) member.setMemberType(m.getMemberType());
                if (m.getTel() != null && m.getTel().equals(collection.getHostTel()) && host == null) {
                    member.setHost(true);
                    host = member;
                } else {
                    members.add(member);
                }
            }
        }
        if (host == null) {
            host = new MeetingMember(collection.getHostTel());
            host.setHost(true);
        }
    }

    protected MeetingItem(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        type = SipCallMediaType.values()[in.readInt()];
        host = in.readParcelable(MeetingMember.class.getClassLoader());
        members = in.createTypedArrayList(MeetingMember.CREATOR);
        long s = in.readLong();
        start = s < 0 ? null : new Date(s);
        duration = in.readLong();
        status = SipCallStatusType.values()[in.readInt()];
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(type.ordinal());
        dest.writeParcelable(host, flags);
        dest.writeTypedList(members);
        dest.writeLong(start == null ? -1 : start.getTime());
        dest.writeLong(duration);
        dest.writeInt(status.ordinal());
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetingItem> CREATOR = new Creator<MeetingItem>() {
        @Override
        public MeetingItem createFromParcel(Parcel in) {
            return new MeetingItem(in);
        }

        @Override
        public MeetingItem[] newArray(int size) {
            return new MeetingItem[size];
        }
    };

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
