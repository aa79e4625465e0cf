/*
 * Describes a dispatch operator link: an id, the server side (centerId, centerTel), the account
 * side (accId, accUsername), four phone numbers, and an operator level and permission value. An
 * instance can be filled in three ways: through the all-fields constructor, through the empty
 * constructor plus setters, or from a Parcel. Gson maps JSON keys onto the fields, with two keys
 * renamed by annotation. writeToParcel and readFromParcel share one fixed field order, which the
 * Creator relies on to rebuild objects.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器用户关系
 */
public class DispOperator implements Parcelable {
    private long id;
    private long centerId; // 对方是个服务器
    private String centerTel;
    private long accId; // 或者是个用户
    private String accUsername;
    private String mainTel;
    private String viceTel;
    private String mobileTel; // 手机号码
    private String pocTel; // 对讲号码
    /**
     * Gson reads and writes this field under the JSON key operLevel, not the field name. Renaming
     * the Java field therefore leaves the JSON unchanged, but changing the annotation breaks
     * matching with existing JSON.
     */
    @SerializedName("operLevel")
    private int operatorLevel;  // 操作员级别 1为超级调度员，2为普通
    /**
     * Mapped to the JSON key operType. The listed permission values are distinct powers of two, so
     * a stored 9 splits into the 1 and 8 entries. This class stores the int as given and tests no
     * bits.
     */
    @SerializedName("operType")
    private int operatorType; // 操作员权限: 1=禁全体|2=禁全呼|4=脱网|8=禁私呼|16=禁变化组|32=禁建会|64=禁定规会|128=浏览

    /**
     * Assigns every field directly with no checks. Nulls and any level or type integer are kept
     * exactly as passed.
     */
    public DispOperator(long id, long centerId, String centerTel, long accId, String accUsername, String mainTel, String viceTel, String mobileTel, String pocTel, int operatorLevel, int operatorType) {
        this.id = id;
        this.centerId = centerId;
        this.centerTel = centerTel;
        this.accId = accId;
        this.accUsername = accUsername;
        this.mainTel = mainTel;
        this.viceTel = viceTel;
        this.mobileTel = mobileTel;
        this.pocTel = pocTel;
        this.operatorLevel = operatorLevel;
        this.operatorType = operatorType;
    }

    /**
     * Leaves the longs and ints at 0 and the strings null, ready to be filled by setters or by
     * Gson.
     */
    public DispOperator() {

    }

    protected DispOperator(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: long, long, string, long, then five strings, then two
        // ints. readFromParcel must mirror it exactly.
        dest.writeLong(id);
        dest.writeLong(centerId);
        dest.writeString(centerTel);
        dest.writeLong(accId);
        dest.writeString(accUsername);
        dest.writeString(mainTel);
        dest.writeString(viceTel);
        dest.writeString(mobileTel);
        dest.writeString(pocTel);
        dest.writeInt(operatorLevel);
        dest.writeInt(operatorType);
    }

    /**
     * Android uses CREATOR to rebuild objects through the protected Parcel constructor. newArray
     * returns an array of nulls.
     */
    public static final Creator<DispOperator> CREATOR = new Creator<DispOperator>() {
        @Override
        public DispOperator createFromParcel(Parcel in) {
            return new DispOperator(in);
        }

        @Override
        public DispOperator[] newArray(int size) {
            return new DispOperator[size];
        }
    };

    /**
     * Reads back in the same order as writeToParcel. Any mismatch shifts every later value into
     * the wrong field.
     */
    protected void readFromParcel(Parcel source) {
        id = source.readLong();
        centerId = source.readLong();
        centerTel = source.readString();
        accId = source.readLong();
        accUsername = source.readString();
        mainTel = source.readString();
        viceTel = source.readString();
        mobileTel = source.readString();
        pocTel = source.readString();
        operatorLevel = source.readInt();
        operatorType = source.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCenterId() {
        return centerId;
    }

    public void setCenterId(long centerId) {
        this.centerId = centerId;
    }

    public String getCenterTel() {
        return centerTel;
    }

    public void setCenterTel(String centerTel) {
        this.centerTel = centerTel;
    }

    public long getAccId() {
        return accId;
    }

    public void setAccId(long accId) {
        this.accId = accId;
    }

    public String getAccUsername() {
        return accUsername;
    }

    public void setAccUsername(String accUsername) {
        this.accUsername = accUsername;
    }

    public String getMainTel() {
        return mainTel;
    }

    public void setMainTel(String mainTel) {
        this.mainTel = mainTel;
    }

    public String getViceTel() {
        return viceTel;
    }

    public void setViceTel(String viceTel) {
        this.viceTel = viceTel;
    }

    public String getMobileTel() {
        return mobileTel;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }

    public String getPocTel() {
        return pocTel;
    }

    public void setPocTel(String pocTel) {
        this.pocTel = pocTel;
    }

    public int getOperatorLevel() {
        return operatorLevel;
    }

    public void setOperatorLevel(int operatorLevel) {
        this.operatorLevel = operatorLevel;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }
}
