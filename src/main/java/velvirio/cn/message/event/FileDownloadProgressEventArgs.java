/*
 * Reports download progress for one item, identified by a uuid string, as a progress count out of
 * a total. It travels as a Parcelable under ACTION_DOWNLOAD_PROGRESS and EXTRA_ARGS, both built
 * from the canonical class name. writeToParcel and readFromParcel must keep the same order: uuid,
 * progress, total.
 */
package velvirio.cn.message.event;

import android.os.Parcel;
import android.os.Parcelable;

public class FileDownloadProgressEventArgs implements Parcelable {

    private static final String TAG = FileDownloadProgressEventArgs.class.getCanonicalName();

    public static final String ACTION_DOWNLOAD_PROGRESS;

    public static final String EXTRA_ARGS;

    static {
        // Relies on TAG being declared above: static initializers run in textual order, so TAG
        // already holds the canonical class name here.
        ACTION_DOWNLOAD_PROGRESS = TAG + ".ACTION_DOWNLOAD_PROGRESS";

        EXTRA_ARGS = TAG + ".EXTRA_ARGS";
    }

    public FileDownloadProgressEventArgs(String uuid, long progress, long total) {
        this.uuid = uuid;
        this.progress = progress;
        this.total = total;
    }

    protected FileDownloadProgressEventArgs(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeLong(progress);
        dest.writeLong(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(Parcel src) {
        uuid = src.readString();
        progress = src.readLong();
        total = src.readLong();
    }

    public static final Parcelable.Creator<FileDownloadProgressEventArgs> CREATOR = new Creator<FileDownloadProgressEventArgs>() {
        @Override
        public FileDownloadProgressEventArgs createFromParcel(Parcel source) {
            return new FileDownloadProgressEventArgs(source);
        }

        @Override
        public FileDownloadProgressEventArgs[] newArray(int size) {
            return new FileDownloadProgressEventArgs[size];
        }
    };

    private String uuid;
    /**
     * volatile makes a value set by one thread visible to another thread reading through the
     * getters.
     */
    private volatile long progress;
    private volatile long total;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
