/*
 * Per-conversation display settings linked to a conversation by its id and passed between
 * components as a Parcelable. Defaults are priority 0, do-not-disturb off and member names shown.
 * In the parcel each boolean is one byte, written as 1 or 0 and read back as true for any non-zero
 * value, and the parcel constructor must read fields in the same order writeToParcel writes them.
 */
package velvirio.cn.message.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationState implements Parcelable{
    private long conversationId;
    /**
     * Higher or lower meaning is set by callers; this class only stores the number.
     */
    private int priority = 0;
    private boolean doNotDisturb = false;
    /**
     * Member names are shown unless a caller turns this off.
     */
    private boolean showMemberName = true;

    public ConversationState() {}

    public ConversationState(long conversationId, int priority, boolean doNotDisturb, boolean showMemberName) {
        this.conversationId = conversationId;
        this.priority = priority;
        this.doNotDisturb = doNotDisturb;
        this.showMemberName = showMemberName;
    }

    protected ConversationState(Parcel in) {
        conversationId = in.readLong();
        priority = in.readInt();
        // Any non-zero byte reads as true, matching the 1 written for true.
        doNotDisturb = in.readByte() != 0;
        showMemberName = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is conversationId, priority, doNotDisturb, showMemberName and must match the
        // parcel constructor.
        dest.writeLong(conversationId);
        dest.writeInt(priority);
        dest.writeByte((byte) (doNotDisturb ? 1 : 0));
        dest.writeByte((byte) (showMemberName ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationState> CREATOR = new Creator<ConversationState>() {
        @Override
        public ConversationState createFromParcel(Parcel in) {
            return new ConversationState(in);
        }

        @Override
        public ConversationState[] newArray(int size) {
            return new ConversationState[size];
        }
    };

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Accessors use the get prefix rather than is for these booleans.
     */
    public boolean getDoNotDisturb() {
        return doNotDisturb;
    }

    public void setDoNotDisturb(boolean doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }

    public boolean getShowMemberName() {
      return showMemberName;
    }

    public void setShowMemberName(boolean showMemberName) {
      this.showMemberName = showMemberName;
    }

}
