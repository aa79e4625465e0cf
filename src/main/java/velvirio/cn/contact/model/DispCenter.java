/*
 * Holds one dispatch server's settings as a plain Android Parcelable record: its id and parent
 * link, telephone numbers, level, access mode, recording values and an active value. Data moves
 * only through getters and setters. writeToParcel and readFromParcel copy all twelve fields in one
 * fixed order, and the Creator uses that order to rebuild instances. The only constructor shown
 * reads from a Parcel.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 调度服务器
 */
public class DispCenter implements Parcelable {
    private long id;
    private long parentId;
    private String centerTel;
    private int centerLevel; // 调度服务器级别
    /**
     * The values listed beside this field are 1, 2 and 4, which are distinct powers of two. The
     * class stores whatever int it is given and checks none of them.
     */
    private int callinMode; // 可访问模式: 1=公共访问（其他机构或应用都可访问）|2=受限访问（仅本服务器管理员可添加人员）|4=仅调度员访问（添加本域内的调度员可以添加人员）
    private int meetRecord;
    private int callRecord;
    private String urgentTel; // 短信应急电话
    /**
     * Kept as one raw string. This class never splits it on commas, and the parcel carries it
     * unchanged, null included.
     */
    private String dutyTels; // 值班号码组，多个号码用英文逗号隔开
    private String offlineTels; // 打不通时短信通知的手机号码列表，多个则用英文逗号隔开
    private int isActive;
    private String parentCenterTel;

    /**
     * Delegates to readFromParcel, so the read order lives in one place next to writeToParcel.
     */
    protected DispCenter(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android calls CREATOR to rebuild DispCenter objects from a Parcel. newArray only allocates,
     * so every slot starts null.
     */
    public static final Creator<DispCenter> CREATOR = new Creator<DispCenter>() {
        @Override
        public DispCenter createFromParcel(Parcel in) {
            return new DispCenter(in);
        }

        @Override
        public DispCenter[] newArray(int size) {
            return new DispCenter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format: two longs, a string, four ints, three
        // strings, an int, then a string. readFromParcel must read the same types in the same
        // sequence. A field added in one method but not at the matching spot in the other makes
        // every later value come from the wrong position.
        dest.writeLong(id);
        dest.writeLong(parentId);
        dest.writeString(centerTel);
        dest.writeInt(centerLevel);
        dest.writeInt(callinMode);
        dest.writeInt(meetRecord);
        dest.writeInt(callRecord);
        dest.writeString(urgentTel);
        dest.writeString(dutyTels);
        dest.writeString(offlineTels);
        dest.writeInt(isActive);
        dest.writeString(parentCenterTel);
    }

    protected void readFromParcel(Parcel source) {
        // Mirrors writeToParcel step for step. A string written as null comes back as null.
        id = source.readLong();
        parentId = source.readLong();
        centerTel = source.readString();
        centerLevel = source.readInt();
        callinMode = source.readInt();
        meetRecord = source.readInt();
        callRecord = source.readInt();
        urgentTel = source.readString();
        dutyTels = source.readString();
        offlineTels = source.readString();
        isActive = source.readInt();
        parentCenterTel = source.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getCenterTel() {
        return centerTel;
    }

    public void setCenterTel(String centerTel) {
        this.centerTel = centerTel;
    }

    public int getCenterLevel() {
        return centerLevel;
    }

    public void setCenterLevel(int centerLevel) {
        this.centerLevel = centerLevel;
    }

    public int getCallinMode() {
        return callinMode;
    }

    public void setCallinMode(int callinMode) {
        this.callinMode = callinMode;
    }

    public int getMeetRecord() {
        return meetRecord;
    }

    public void setMeetRecord(int meetRecord) {
        this.meetRecord = meetRecord;
    }

    public int getCallRecord() {
        return callRecord;
    }

    public void setCallRecord(int callRecord) {
        this.callRecord = callRecord;
    }

    public String getUrgentTel() {
        return urgentTel;
    }

    public void setUrgentTel(String urgentTel) {
        this.urgentTel = urgentTel;
    }

    public String getDutyTels() {
        return dutyTels;
    }

    public void setDutyTels(String dutyTels) {
        this.dutyTels = dutyTels;
    }

    public String getOfflineTels() {
        return offlineTels;
    }

    public void setOfflineTels(String offlineTels) {
        this.offlineTels = offlineTels;
    }

    /**
     * isActive is an int rather than a boolean, so any integer round-trips unchanged through the
     * parcel.
     */
    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getParentCenterTel() {
        return parentCenterTel;
    }

    public void setParentCenterTel(String parentCenterTel) {
        this.parentCenterTel = parentCenterTel;
    }
}
