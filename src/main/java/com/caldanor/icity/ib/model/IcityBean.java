package com.caldanor.icity.ib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * 应用、服务、广告等可打开条目的统一描述，由 ClickHelperUtil 按 type 打开
 */
public class IcityBean implements Parcelable {
    public int id;
    public int level;
    public int isScreenShot;
    public String type;
    public String code;
    public String name;
    public String imgUrl;
    public String gotoUrl;
    public String shareUrl;
    public String isShowTopTitle;
    public String levelJson;
    public String hintJson;
    public String security;
    public String appType;
    public String isSupportShortcut;
    public String isShare;
    public String closePre;
    public String appletId;
    public String path;
    public String tag;
    public String comefrom;
    public String fromPage;
    public String content;
    public String description;
    public String location;
    public String isH5Oauth;
    public String comment;
    public String disableTip;
    public String mobile;
    public String moduleName;
    public String realName;
    public String idCard;
    public String value;

    public IcityBean() {
    }

    protected IcityBean(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        isScreenShot = in.readInt();
        type = in.readString();
        code = in.readString();
        name = in.readString();
        imgUrl = in.readString();
        gotoUrl = in.readString();
        shareUrl = in.readString();
        isShowTopTitle = in.readString();
        levelJson = in.readString();
        hintJson = in.readString();
        security = in.readString();
        appType = in.readString();
        isSupportShortcut = in.readString();
        isShare = in.readString();
        closePre = in.readString();
        appletId = in.readString();
        path = in.readString();
        tag = in.readString();
        comefrom = in.readString();
        fromPage = in.readString();
        content = in.readString();
        description = in.readString();
        location = in.readString();
        isH5Oauth = in.readString();
        comment = in.readString();
        disableTip = in.readString();
        mobile = in.readString();
        moduleName = in.readString();
        realName = in.readString();
        idCard = in.readString();
        value = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId(Integer id) {
        this.id = id == null ? 0 : id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevel(Integer level) {
        this.level = level == null ? 0 : level;
    }

    public int getIsScreenShot() {
        return isScreenShot;
    }

    public void setIsScreenShot(int isScreenShot) {
        this.isScreenShot = isScreenShot;
    }

    public void setIsScreenShot(Integer isScreenShot) {
        this.isScreenShot = isScreenShot == null ? 0 : isScreenShot;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getIsShowTopTitle() {
        return isShowTopTitle;
    }

    public void setIsShowTopTitle(String isShowTopTitle) {
        this.isShowTopTitle = isShowTopTitle;
    }

    public String getLevelJson() {
        return levelJson;
    }

    public void setLevelJson(String levelJson) {
        this.levelJson = levelJson;
    }

    public String getHintJson() {
        return hintJson;
    }

    public void setHintJson(String hintJson) {
        this.hintJson = hintJson;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getIsSupportShortcut() {
        return isSupportShortcut;
    }

    public void setIsSupportShortcut(String isSupportShortcut) {
        this.isSupportShortcut = isSupportShortcut;
    }

    public String getIsShare() {
        return isShare;
    }

    public void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    public String getClosePre() {
        return closePre;
    }

    public void setClosePre(String closePre) {
        this.closePre = closePre;
    }

    public String getAppletId() {
        return appletId;
    }

    public void setAppletId(String appletId) {
        this.appletId = appletId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getComefrom() {
        return comefrom;
    }

    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
    }

    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIsH5Oauth() {
        return isH5Oauth;
    }

    public void setIsH5Oauth(String isH5Oauth) {
        this.isH5Oauth = isH5Oauth;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toJsonStr() {
        return JSON.toJSONString(this);
    }

    public static IcityBean toBean(String json) {
        try {
            return JSON.parseObject(json, IcityBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(isScreenShot);
        dest.writeString(type);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeString(gotoUrl);
        dest.writeString(shareUrl);
        dest.writeString(isShowTopTitle);
        dest.writeString(levelJson);
        dest.writeString(hintJson);
        dest.writeString(security);
        dest.writeString(appType);
        dest.writeString(isSupportShortcut);
        dest.writeString(isShare);
        dest.writeString(closePre);
        dest.writeString(appletId);
        dest.writeString(path);
        dest.writeString(tag);
        dest.writeString(comefrom);
        dest.writeString(fromPage);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeString(isH5Oauth);
        dest.writeString(comment);
        dest.writeString(disableTip);
        dest.writeString(mobile);
        dest.writeString(moduleName);
        dest.writeString(realName);
        dest.writeString(idCard);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IcityBean> CREATOR = new Creator<IcityBean>() {
        @Override
        public IcityBean createFromParcel(Parcel in) {
            return new IcityBean(in);
        }

        @Override
        public IcityBean[] newArray(int size) {
            return new IcityBean[size];
        }
    };

    @Override
    public String toString() {
        return "IcityBean" + toJsonStr();
    }
}
