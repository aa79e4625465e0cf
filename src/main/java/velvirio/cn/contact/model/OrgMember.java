/*
 * A member of the organisation (person in a department) with phone numbers, video/GIS ids and
 * duty, as the contacts server sends it; stored by OrgMemberDao and parcelled in contact events.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrgMember implements Parcelable {

    private Long id;
    private Long deptId;
    private String memCode;
    private String memName;
    private String firstLetter;
    private String memTel;
    private int memType;
    private String memMobile;
    private String memTel2;
    private String memTel3;
    private String memTel4;
    private String memTel5;
    private String memFax;
    private String memEmail;
    private String memPicture;
    private String memVideo;
    private String memGis;
    private String orgCode;
    private Integer sortIndex;
    private String deptExt;
    private Integer isActive;
    private String deptName;
    private Integer memLevel;
    private long corpId;
    private String dutyId;
    private String dutyName;

    public OrgMember() {
    }

    public OrgMember(Long id, Long deptId, String memCode, String memName, String firstLetter, String memTel, int memType, String memMobile, String memTel2, String memTel3, String memTel4, String memTel5, String memFax, String memEmail, String memPicture, String memVideo, String memGis, String orgCode, Integer sortIndex, String deptExt, Integer isActive, String deptName, Integer memLevel, long corpId, String dutyId, String dutyName) {
        this.id = id;
        this.deptId = deptId;
        this.memCode = memCode;
        this.memName = memName;
        this.firstLetter = firstLetter;
        this.memTel = memTel;
        this.memType = memType;
        this.memMobile = memMobile;
        this.memTel2 = memTel2;
        this.memTel3 = memTel3;
        this.memTel4 = memTel4;
        this.memTel5 = memTel5;
        this.memFax = memFax;
        this.memEmail = memEmail;
        this.memPicture = memPicture;
        this.memVideo = memVideo;
        this.memGis = memGis;
        this.orgCode = orgCode;
        this.sortIndex = sortIndex;
        this.deptExt = deptExt;
        this.isActive = isActive;
        this.deptName = deptName;
        this.memLevel = memLevel;
        this.corpId = corpId;
        this.dutyId = dutyId;
        this.dutyName = dutyName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getMemCode() {
        return memCode;
    }

    public void setMemCode(String memCode) {
        this.memCode = memCode;
    }

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getMemTel() {
        return memTel;
    }

    public void setMemTel(String memTel) {
        this.memTel = memTel;
    }

    public int getMemType() {
        return memType;
    }

    public void setMemType(int memType) {
        this.memType = memType;
    }

    public String getMemMobile() {
        return memMobile;
    }

    public void setMemMobile(String memMobile) {
        this.memMobile = memMobile;
    }

    public String getMemTel2() {
        return memTel2;
    }

    public void setMemTel2(String memTel2) {
        this.memTel2 = memTel2;
    }

    public String getMemTel3() {
        return memTel3;
    }

    public void setMemTel3(String memTel3) {
        this.memTel3 = memTel3;
    }

    public String getMemTel4() {
        return memTel4;
    }

    public void setMemTel4(String memTel4) {
        this.memTel4 = memTel4;
    }

    public String getMemTel5() {
        return memTel5;
    }

    public void setMemTel5(String memTel5) {
        this.memTel5 = memTel5;
    }

    public String getMemFax() {
        return memFax;
    }

    public void setMemFax(String memFax) {
        this.memFax = memFax;
    }

    public String getMemEmail() {
        return memEmail;
    }

    public void setMemEmail(String memEmail) {
        this.memEmail = memEmail;
    }

    public String getMemPicture() {
        return memPicture;
    }

    public void setMemPicture(String memPicture) {
        this.memPicture = memPicture;
    }

    public String getMemVideo() {
        return memVideo;
    }

    public void setMemVideo(String memVideo) {
        this.memVideo = memVideo;
    }

    public String getMemGis() {
        return memGis;
    }

    public void setMemGis(String memGis) {
        this.memGis = memGis;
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

    public String getDeptExt() {
        return deptExt;
    }

    public void setDeptExt(String deptExt) {
        this.deptExt = deptExt;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Integer getMemLevel() {
        return memLevel;
    }

    public void setMemLevel(Integer memLevel) {
        this.memLevel = memLevel;
    }

    public long getCorpId() {
        return corpId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public String getDutyId() {
        return dutyId;
    }

    public void setDutyId(String dutyId) {
        this.dutyId = dutyId;
    }

    public String getDutyName() {
        return dutyName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }

    protected OrgMember(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        deptId = in.readByte() == 0 ? null : in.readLong();
        memCode = in.readString();
        memName = in.readString();
        firstLetter = in.readString();
        memTel = in.readString();
        memType = in.readInt();
        memMobile = in.readString();
        memTel2 = in.readString();
        memTel3 = in.readString();
        memTel4 = in.readString();
        memTel5 = in.readString();
        memFax = in.readString();
        memEmail = in.readString();
        memPicture = in.readString();
        memVideo = in.readString();
        memGis = in.readString();
        orgCode = in.readString();
        sortIndex = in.readByte() == 0 ? null : in.readInt();
        deptExt = in.readString();
        isActive = in.readByte() == 0 ? null : in.readInt();
        deptName = in.readString();
        memLevel = in.readByte() == 0 ? null : in.readInt();
        corpId = in.readLong();
        dutyId = in.readString();
        dutyName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (deptId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(deptId);
        }
        dest.writeString(memCode);
        dest.writeString(memName);
        dest.writeString(firstLetter);
        dest.writeString(memTel);
        dest.writeInt(memType);
        dest.writeString(memMobile);
        dest.writeString(memTel2);
        dest.writeString(memTel3);
        dest.writeString(memTel4);
        dest.writeString(memTel5);
        dest.writeString(memFax);
        dest.writeString(memEmail);
        dest.writeString(memPicture);
        dest.writeString(memVideo);
        dest.writeString(memGis);
        dest.writeString(orgCode);
        if (sortIndex == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sortIndex);
        }
        dest.writeString(deptExt);
        if (isActive == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isActive);
        }
        dest.writeString(deptName);
        if (memLevel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(memLevel);
        }
        dest.writeLong(corpId);
        dest.writeString(dutyId);
        dest.writeString(dutyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrgMember> CREATOR = new Creator<OrgMember>() {
        @Override
        public OrgMember createFromParcel(Parcel in) {
            return new OrgMember(in);
        }

        @Override
        public OrgMember[] newArray(int size) {
            return new OrgMember[size];
        }
    };
}
