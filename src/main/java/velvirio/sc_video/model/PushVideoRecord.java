/*
 * A camera pushed to this user by another member (who, when, which camera), and whether it was seen.
 */
package velvirio.sc_video.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Date;

public class PushVideoRecord implements Parcelable {

    private Long id;
    private String name;
    private String dev_id;
    private String dev_short_num;
    private String address;
    private String senderName;
    private Date sendTime;
    private boolean readed;

    public PushVideoRecord() {
    }

    public PushVideoRecord(Long id, String name, String dev_id, String dev_short_num, String address, String senderName, Date sendTime, boolean readed) {
        this.id = id;
        this.name = name;
        this.dev_id = dev_id;
        this.dev_short_num = dev_short_num;
        this.address = address;
        this.senderName = senderName;
        this.sendTime = sendTime;
        this.readed = readed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_short_num() {
        return dev_short_num;
    }

    public void setDev_short_num(String dev_short_num) {
        this.dev_short_num = dev_short_num;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public boolean getReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isReaded() {
        return readed;
    }

    protected PushVideoRecord(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        dev_id = in.readString();
        dev_short_num = in.readString();
        address = in.readString();
        senderName = in.readString();
        long sendTimeTime = in.readLong();
        sendTime = sendTimeTime == -1 ? null : new java.util.Date(sendTimeTime);
        readed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(dev_id);
        dest.writeString(dev_short_num);
        dest.writeString(address);
        dest.writeString(senderName);
        dest.writeLong(sendTime == null ? -1 : sendTime.getTime());
        dest.writeByte((byte) (readed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushVideoRecord> CREATOR = new Creator<PushVideoRecord>() {
        @Override
        public PushVideoRecord createFromParcel(Parcel in) {
            return new PushVideoRecord(in);
        }

        @Override
        public PushVideoRecord[] newArray(int size) {
            return new PushVideoRecord[size];
        }
    };
}
