/*
 * Event payload for message broadcasts, tagged by the ACTION_ strings: it holds either an array of
 * MessageInfo with its count, or a uuid, optionally with current and total progress. Each
 * constructor fills only its own fields and leaves the rest at their defaults, so a reader must
 * know which action produced the instance. writeToParcel and readFromParcel move all five fields
 * in one fixed order: uuid, count, total, current, datas.
 */
package velvirio.cn.message.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import velvirio.cn.message.model.MessageInfo;

public class MessageEventArgs implements Parcelable {
    private static final String TAG = "cn.jaldevel.message.MessageEventArgs";

    public static final String ACTION_CHANGE = TAG + ".ACTION_CHANGE";

    public static final String ACTION_RECEIVED = TAG + ".ACTION_RECEIVED";

    public static final String ACTION_SENT = TAG + ".ACTION_SENT";

    public static final String ACTION_DOWNLOADED = TAG + ".ACTION_DOWNLOADED";

    public static final String ACTION_PROGRESS = TAG + ".ACTION_PROGRESS";

    public static final String EXTRA_EMBEDDED = "EXTRA_SipEventArgs";

    public static final String ACTION_MANAGER_CONNECTED_CHANGE = TAG + ".ACTION_MANAGER_CONNECTED_CHANGE";

    public MessageEventArgs(MessageInfo[] datas) {
        // count mirrors the array length and falls back to 0 for a null array, e.g. three messages
        // give count 3.
        this.count = datas != null ? datas.length : 0;
        this.datas = datas;
    }

    public MessageEventArgs(String uuid) {
        // TextUtils.isEmpty rejects both null and the empty string, so a uuid-based event always
        // has a non-empty id.
        if (TextUtils.isEmpty(uuid))
            throw new IllegalArgumentException("uuid can't be empty");
        this.uuid = uuid;
    }

    public MessageEventArgs(String uuid, long progress, long total) {
        if (TextUtils.isEmpty(uuid))
            throw new IllegalArgumentException("uuid can't be empty");
        this.uuid = uuid;
        // The progress argument is stored as current.
        this.current = progress;
        this.total = total;
    }


    public MessageEventArgs(Parcel in) {
        readFromParcel(in);
    }

    private int count = 0;
    private MessageInfo[] datas = null;
    private String uuid = null;
    private long total = 0;
    private long current = 0;

    public MessageInfo[] getDatas() {
        return datas;
    }

    public int getCount() {
        return count;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTotal() {
        return total;
    }

    public long getCurrent() {
        return current;
    }

    protected void readFromParcel(Parcel src) {
        uuid = src.readString();
        count = src.readInt();
        total = src.readLong();
        current = src.readLong();
        // readParcelableArray returns a Parcelable[], which cannot be cast to MessageInfo[], so
        // the elements are copied into a new typed array; this class's class loader is used to
        // find the element classes.
        Parcelable[] ps = src.readParcelableArray(getClass().getClassLoader());
        if (ps == null) {
            datas = null;
        } else {
            datas = new MessageInfo[ps.length];
            System.arraycopy(ps, 0, datas, 0, ps.length);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(count);
        dest.writeLong(total);
        dest.writeLong(current);
        // always written so that readFromParcel stays aligned; null is encoded as -1
        dest.writeParcelableArray(datas, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageEventArgs> CREATOR = new Creator<MessageEventArgs>() {
        @Override
        public MessageEventArgs createFromParcel(Parcel source) {
            return new MessageEventArgs(source);
        }

        @Override
        public MessageEventArgs[] newArray(int size) {
            return new MessageEventArgs[size];
        }
    };
}
