/*
 * Carries a map from notice id to conversation id as a Parcelable, tagged with
 * ACTION_NOTICE_CHANGE; it can start from one pair or copy a whole map. On the parcel the map is
 * an int count followed by a key long and a value long for each entry, which readFromParcel reads
 * back in the same format.
 */
package velvirio.cn.message.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NoticeEventArgs implements Parcelable {

    private static final String TAG = NoticeEventArgs.class.getCanonicalName();

    public static final String EXTRA_ARGS = "EXTRA_ARGS";

    public static final String ACTION_NOTICE_CHANGE;

    static {
        final String TAG = NoticeEventArgs.class.getCanonicalName();

        // The prefix is this class's canonical name, so the value differs from
        // ConversationEventArgs.ACTION_CONVERSATION_CHANGE despite the same suffix.
        ACTION_NOTICE_CHANGE = TAG + ".ACTION_CONVERSATION_CHANGE";

    }

    public NoticeEventArgs(long noticeId, long conversationId) {
        noticeConversationMap.put(noticeId, conversationId);
    }

    protected NoticeEventArgs(Parcel in) {
        // Field initializers run before this constructor body, so the map already exists when
        // readFromParcel fills it.
        readFromParcel(in);
    }

    public static final Creator<NoticeEventArgs> CREATOR = new Creator<NoticeEventArgs>() {
        @Override
        public NoticeEventArgs createFromParcel(Parcel in) {
            return new NoticeEventArgs(in);
        }

        @Override
        public NoticeEventArgs[] newArray(int size) {
            return new NoticeEventArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noticeConversationMap.size());
        for (Map.Entry<Long, Long> e: noticeConversationMap.entrySet()) {
            dest.writeLong(e.getKey());
            dest.writeLong(e.getValue());
        }
    }

    protected void readFromParcel(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            long key = in.readLong();
            long value = in.readLong();
            noticeConversationMap.put(key, value);
        }
    }

    private HashMap<Long, Long> noticeConversationMap = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this event.
     */
    public HashMap<Long, Long> getNoticeConversationMap() {
        return noticeConversationMap;
    }

    public NoticeEventArgs(Map<Long, Long> noticeConversationMap) {
        this.noticeConversationMap.putAll(noticeConversationMap);
    }
}
