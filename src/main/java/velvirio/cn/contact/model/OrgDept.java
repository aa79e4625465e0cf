/*
 * A department of the organisation tree (parent id, name, org code), as the contacts server sends
 * it; stored by OrgDeptDao and parcelled in contact events.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrgDept implements Parcelable {

    private Long id;
    private Long parentId;
    private String deptName;
    private String orgCode;
    private Integer sortIndex;
    private Integer isActive;

    public OrgDept() {
    }

    public OrgDept(Long id, Long parentId, String deptName, String orgCode, Integer sortIndex, Integer isActive) {
        this.id = id;
        this.parentId = parentId;
        this.deptName = deptName;
        this.orgCode = orgCode;
        this.sortIndex = sortIndex;
        this.isActive = isActive;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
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

    protected OrgDept(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        parentId = in.readByte() == 0 ? null : in.readLong();
        deptName = in.readString();
        orgCode = in.readString();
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
        if (parentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentId);
        }
        dest.writeString(deptName);
        dest.writeString(orgCode);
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

    public static final Creator<OrgDept> CREATOR = new Creator<OrgDept>() {
        @Override
        public OrgDept createFromParcel(Parcel in) {
            return new OrgDept(in);
        }

        @Override
        public OrgDept[] newArray(int size) {
            return new OrgDept[size];
        }
    };
}
