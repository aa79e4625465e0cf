/*
 * A dispatch group (talk group) of a dispatch center: its number, name, type, level and size, as
 * the dispatch server sends it; stored by DispGroupDao and parcelled in contact events.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DispGroup implements Parcelable {

    private Long id;
    private Long accId;
    private Integer centerId;
    private String groupNo;
    private String groupName;
    private Integer groupType;
    private Integer groupLevel;
    private Integer maxMemNum;
    private Integer sortIndex;
    private Integer isActive;

    public DispGroup() {
    }

    public DispGroup(Long id, Long accId, Integer centerId, String groupNo, String groupName, Integer groupType, Integer groupLevel, Integer maxMemNum, Integer sortIndex, Integer isActive) {
        this.id = id;
        this.accId = accId;
        this.centerId = centerId;
        this.groupNo = groupNo;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupLevel = groupLevel;
        this.maxMemNum = maxMemNum;
        this.sortIndex = sortIndex;
        this.isActive = isActive;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccId() {
        return accId;
    }

    public void setAccId(Long accId) {
        this.accId = accId;
    }

    public Integer getCenterId() {
        return centerId;
    }

    public void setCenterId(Integer centerId) {
        this.centerId = centerId;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Integer getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(Integer groupLevel) {
        this.groupLevel = groupLevel;
    }

    public Integer getMaxMemNum() {
        return maxMemNum;
    }

    public void setMaxMemNum(Integer maxMemNum) {
        this.maxMemNum = maxMemNum;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    protected DispGroup(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        accId = in.readByte() == 0 ? null : in.readLong();
        centerId = in.readByte() == 0 ? null : in.readInt();
        groupNo = in.readString();
        groupName = in.readString();
        groupType = in.readByte() == 0 ? null : in.readInt();
        groupLevel = in.readByte() == 0 ? null : in.readInt();
        maxMemNum = in.readByte() == 0 ? null : in.readInt();
        sortIndex = in.readByte() == 0 ? null : in.readInt();
        isActive = in.readByte() == 0 ? null : in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (accId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(accId);
        }
        if (centerId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(centerId);
        }
        dest.writeString(groupNo);
        dest.writeString(groupName);
        if (groupType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(groupType);
        }
        if (groupLevel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(groupLevel);
        }
        if (maxMemNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxMemNum);
        }
        if (sortIndex == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sortIndex);
        }
        if (isActive == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isActive);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DispGroup> CREATOR = new Creator<DispGroup>() {
        @Override
        public DispGroup createFromParcel(Parcel in) {
            return new DispGroup(in);
        }

        @Override
        public DispGroup[] newArray(int size) {
            return new DispGroup[size];
        }
    };
}
