/*
 * Bundles a PoCMessage with a session id and with its op and type resolved to enum values, so the
 * whole event can be parcelled. The constructors map the wire strings through fromData. Parcelling
 * stores the enum names instead, reads them back through fromName, and then reads the nested
 * PoCMessage fields.
 */
package cn.jaldevel.sc_sip.poc;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jaldevel.sc_sip.AbsEventArgs;

public class SipPoCMessageArgs  extends AbsEventArgs {
    private static final String TAG = "cn.jaldevel.sip.SipPoCMessageArgs";
    /**
     * POC事件广播码
     */
    public static final String ACTION_POC_EVENT = TAG + ".ACTION_POC_EVENT";
    public static final String EXTRA_EMBEDDED = "EXTRA_SipEventArgs";

    public static final Parcelable.Creator<SipPoCMessageArgs> CREATOR = new Parcelable.Creator<SipPoCMessageArgs>() {

        @Override
        public SipPoCMessageArgs createFromParcel(Parcel in) {
            return new SipPoCMessageArgs(in);
        }

        @Override
        public SipPoCMessageArgs[] newArray(int size) {
            return new SipPoCMessageArgs[size];
        }
    };

    private SipPoCMessageOps op;
    private SipPoCMessageTypes type;
    private PoCMessage message;
    /**
     * Set to -1 when the event is built without a session.
     */
    private long sessionId;

    /**
     * op and type become null when the message's strings are empty or not listed, because fromData
     * finds no entry for them; message must not be null.
     */
    public SipPoCMessageArgs(long sessionId, final PoCMessage message) {
        this.sessionId = sessionId;
        this.op = SipPoCMessageOps.fromData(message.getOp());
        this.type = SipPoCMessageTypes.fromData(message.getType());
        this.message = message;
    }

    public SipPoCMessageArgs(final PoCMessage message) {
        this.sessionId = -1;
        this.op = SipPoCMessageOps.fromData(message.getOp());
        this.type = SipPoCMessageTypes.fromData(message.getType());
        this.message = message;
    }

    public SipPoCMessageArgs(Parcel in) {
        super(in);
    }

    public long getSessionId() {
        return sessionId;
    }

    public SipPoCMessageOps getOp() {
        return op;
    }

    public SipPoCMessageTypes getType() {
        return type;
    }

    public PoCMessage getMessage() {
        return message;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The order must match writeToParcel: session id, op name, type name, then the message's
        // own op, type and JSON text.
        sessionId = in.readLong();
        op = SipPoCMessageOps.fromName(in.readString());
        type = SipPoCMessageTypes.fromName(in.readString());
        message = new PoCMessage(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        // Enum names are written rather than wire strings, so fromName restores the same constants
        // on read; null enums are written as null strings.
        dest.writeString(op == null ? null : op.name());
        dest.writeString(type == null ? null : type.name());
        if (message != null) {
            message.writeToParcel(dest, flags);
        }
    }
}
