/*
 * Event arguments that carry one MeetingMessage with its op and type resolved to enums, plus an
 * invite event type and media type that callers may set. When built from a received message, it
 * resolves the wire strings through fromData. Across a parcel it writes the enum names, restores
 * them through fromName and embeds the message's own parcel data.
 */
package cn.jaldevel.sc_sip.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jaldevel.sc_sip.AbsEventArgs;
import cn.jaldevel.sc_sip.SipInviteEventTypes;

import org.pjsip.pjsua2.SipMediaType;

public class SipMeetingMessageArgs extends AbsEventArgs {
    private static final String TAG = "cn.jaldevel.sip.SipMeetingMessageArgs";
    public static final String ACTION_MEETING_EVENT = "cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT";
    public static final String EXTRA_EMBEDDED = "EXTRA_SipEventArgs" + "";

    
    private long sessionId;
    public long getSessionId() {
        return sessionId;
    }

    private SipMeetingMessageOps op;
    public SipMeetingMessageOps getOp() {
        return op;
    }

    private SipMeetingMessageTypes type;
    public SipMeetingMessageTypes getType() {
        return type;
    }

    private MeetingMessage message;
    public MeetingMessage getMessage() {
        return message;
    }

    public SipMeetingMessageArgs(MeetingMessage message) {
        // sessionId is fixed at -1 here. Apart from this, only readFromParcel sets it.
        sessionId = -1;
        // fromData returns null for op or type strings missing from the enum maps, so getOp and
        // getType can return null.
        op = SipMeetingMessageOps.fromData(message.getOp());
        type = SipMeetingMessageTypes.fromData(message.getType());
        this.message = message;
    }
    
    /**
     * writeToParcel does not write mEventType or mMediaType, and readFromParcel does not restore
     * them.
     */
    private SipInviteEventTypes mEventType;
    public SipInviteEventTypes getEventType() {
        return mEventType;
    }

    public void setEventType(SipInviteEventTypes eventType) {
        this.mEventType = eventType;
    }
    
    private SipMediaType mMediaType;
    public SipMediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(SipMediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public SipMeetingMessageArgs(Parcel in) {
        super(in);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Order must match writeToParcel: long session id, op name, type name, then the
        // MeetingMessage's op, type and data strings.
        sessionId = in.readLong();

        String opName = in.readString();
        op = SipMeetingMessageOps.fromName(opName);

        String typeName = in.readString();
        type = SipMeetingMessageTypes.fromName(typeName);

        message = new MeetingMessage(in);
    }

    public static final Parcelable.Creator<SipMeetingMessageArgs> CREATOR = new Parcelable.Creator<SipMeetingMessageArgs>() {
        @Override
        public SipMeetingMessageArgs createFromParcel(Parcel in) {
            return new SipMeetingMessageArgs(in);
        }

        @Override
        public SipMeetingMessageArgs[] newArray(int size) {
            return new SipMeetingMessageArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(sessionId);
        // The enum name(), not the wire string, is written, so the reader uses fromName. Null
        // enums are written as null strings, and fromName turns them back into null.
        out.writeString(op == null ? null : op.name());
        out.writeString(type == null ? null : type.name());
        if(message != null){
        	message.writeToParcel(out, flags);
        }
    }
}
