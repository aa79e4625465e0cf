/*
 * Which member is currently pushing video to this user (actived 1) or stopped (0).
 */
package cn.velvirio.sc_uni_app.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivePush implements Parcelable {
    private long memId;
    private int actived;

    public ActivePush(long memId, int actived) {
        this.memId = memId;
        this.actived = actived;
    }

    protected ActivePush(Parcel in) {
        memId = in.readLong();
        actived = in.readInt();
    }

    public long getMemId() { return memId; }
    public int getActived() { return actived; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(memId);
        dest.writeInt(actived);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivePush> CREATOR = new Creator<ActivePush>() {
        @Override
        public ActivePush createFromParcel(Parcel in) {
            return new ActivePush(in);
        }

        @Override
        public ActivePush[] newArray(int size) {
            return new ActivePush[size];
        }
    };
}
