/*
 * Carries one conversation id between Android components as a Parcelable, with three action
 * strings that tag whether a conversation changed, was cleaned or was deleted. The parcel holds
 * only that long, written by writeToParcel and read back by readFromParcel through CREATOR.
 */
package velvirio.cn.message.event;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationEventArgs implements Parcelable {

    private static final String TAG = ConversationEventArgs.class.getCanonicalName();

    public static final String EXTRA_ARGS = "EXTRA_ARGS";

    public static final String ACTION_CONVERSATION_CHANGE;

    public static final String ACTION_CONVERSATION_CLEAN;

    public static final String ACTION_CONVERSATION_DELETE;


    static {
        // This local shadows the field of the same name but holds the same canonical class name,
        // so each action is that name plus a suffix, e.g.
        // velvirio.cn.message.event.ConversationEventArgs.ACTION_CONVERSATION_DELETE.
        final String TAG = ConversationEventArgs.class.getCanonicalName();

        ACTION_CONVERSATION_CHANGE = TAG + ".ACTION_CONVERSATION_CHANGE";

        ACTION_CONVERSATION_CLEAN = TAG + ".ACTION_CONVERSATION_CLEAN";

        ACTION_CONVERSATION_DELETE = TAG + ".ACTION_CONVERSATION_DELETE";
    }

    public ConversationEventArgs(long conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Used by CREATOR to rebuild an instance from a parcel written by writeToParcel.
     */
    protected ConversationEventArgs(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ConversationEventArgs> CREATOR = new Creator<ConversationEventArgs>() {
        @Override
        public ConversationEventArgs createFromParcel(Parcel in) {
            return new ConversationEventArgs(in);
        }

        @Override
        public ConversationEventArgs[] newArray(int size) {
            return new ConversationEventArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(conversationId);
    }

    protected void readFromParcel(Parcel in) {
        conversationId = in.readLong();
    }

    private long conversationId;

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }
}
