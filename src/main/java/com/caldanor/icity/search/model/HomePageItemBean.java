/*
 * Models one item that can be built from a server JSON object, passed between Android components
 * as a Parcelable, compared field by field and logged. The JSON constructor first sets type from
 * the "type" string. It then reads display fields from the top level and the rest from a nested
 * "detail" object, using type to choose between alternative keys. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back by position.
 * getImageUrl turns a relative image path into an absolute one.
 */
package com.caldanor.icity.search.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.json.JSONObject;

public class HomePageItemBean implements Parcelable {

    /**
     * Used by the Android framework to rebuild items from a Parcel through the protected
     * constructor and to allocate typed arrays.
     */
    public static final Creator<HomePageItemBean> CREATOR = new Creator<HomePageItemBean>() {

        @Override
        public HomePageItemBean createFromParcel(Parcel in) {
            return new HomePageItemBean(in);
        }

        @Override
        public HomePageItemBean[] newArray(int size) {
            return new HomePageItemBean[size];
        }
    };
    private static final String TAG = "HomePageItemBean";
    /**
     * Stays 0 when the JSON has no detail object.
     */
    public long createTime = 0;
    public String advertState;
    public String levelJson;
    public String hintJson;
    /**
     * Holds an AppType value, or 0 when the JSON type string is missing or not recognised.
     */
    public int type;
    /**
     * The JSON constructor never sets this, so it stays -1 unless assigned directly or restored
     * from a parcel.
     */
    public int number = -1;
    public String name;
    public String imageUrl;
    public String icon;
    public String title;
    public String goToUrl;
    public String nameColor;
    public int level;
    public int id;
    public String isShare;
    public String description;
    public String shareUrl;
    public String code;
    public String infoSource;
    public double pageView;
    public String security;
    /**
     * These start as empty strings, but the JSON constructor replaces them with what detail holds,
     * which is also "" when the key is absent.
     */
    public String isSupportShortcut = "";
    public String isShowTopTitle = "";
    public String comment;

    public HomePageItemBean() {

    }

    /**
     * Reads fields in exactly the order and types that writeToParcel writes them; adding or moving
     * a field in one without the other shifts every later value.
     */
    protected HomePageItemBean(Parcel in) {
        type = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        icon = in.readString();
        title = in.readString();
        goToUrl = in.readString();
        nameColor = in.readString();
        level = in.readInt();
        id = in.readInt();
        comment = in.readString();
        isShare = in.readString();
        description = in.readString();
        shareUrl = in.readString();
        code = in.readString();
        infoSource = in.readString();
        pageView = in.readDouble();
        createTime = in.readLong();
        number = in.readInt();
        isSupportShortcut = in.readString();
        security = in.readString();
        isShowTopTitle = in.readString();
        advertState = in.readString();
        levelJson = in.readString();
        hintJson = in.readString();
    }

    public HomePageItemBean(JSONObject object) {
        String str = object.optString("type");
        // optString returns "" for a missing key, so the switch never sees null. "app" and "web"
        // both become APP, and unmatched strings fall to default, leaving type at 0.
        switch (str) {
            case "app":
            case "web":
                type = AppType.APP;
                break;
            case "news":
                type = AppType.NEWS;
                break;
            case "native":
                type = AppType.NATIVE;
                break;
            default:
                break;
        }
        name = object.optString("name");
        imageUrl = object.optString("imageUrl");
        nameColor = object.optString("nameColor");
        comment = object.optString("comment");
        icon = object.optString("image");
        // Without detail, every field below keeps its default: null strings, zero numbers, and ""
        // for isSupportShortcut and isShowTopTitle.
        JSONObject detail = object.optJSONObject("detail");
        if (detail != null) {
            title = detail.optString("title");
            goToUrl = detail.optString("gotoUrl");
            level = detail.optInt("level");
            // Relies on type being set above: a "news" item takes its id from newsId, and any
            // other item from id.
            if (type == AppType.NEWS) {
                id = detail.optInt("newsId");
            } else {
                id = detail.optInt("id");
            }
            isShare = detail.optString("isShare");
            description = detail.optString("description");
            shareUrl = detail.optString("shareUrl");
            code = detail.optString("code");
            // The same split applies to the source: news items read "source", and others read
            // "infoSource".
            if (type == AppType.NEWS) {
                infoSource = detail.optString("source");
            } else {
                infoSource = detail.optString("infoSource");
            }
            // optDouble gives NaN when pageView is missing or not numeric.
            pageView = detail.optDouble("pageView");
            createTime = detail.optLong("createTime");
            isSupportShortcut = detail.optString("isSupportShortcut");
            security = detail.optString("security");
            isShowTopTitle = detail.optString("isShowTopTitle");
            advertState = detail.optString("advertState");
            levelJson = detail.optString("levelJson");
            hintJson = detail.optString("hintJson");
        }
    }

    /**
     * For logging; number, levelJson and hintJson are not included.
     */
    @Override
    public String toString() {
        return "HomePageItemBean{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", image='" + icon + '\'' +
                ", comment='" + comment + '\'' +
                ", title='" + title + '\'' +
                ", goToUrl='" + goToUrl + '\'' +
                ", nameColor='" + nameColor + '\'' +
                ", level=" + level +
                ", id=" + id +
                ", isShare='" + isShare + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", description='" + description + '\'' +
                ", code='" + code + '\'' +
                ", infoSource='" + infoSource + '\'' +
                ", pageView='" + pageView + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isSupportShortcut='" + isSupportShortcut + '\'' +
                ", security='" + security + '\'' +
                ", isShowTopTitle='" + isShowTopTitle + '\'' +
                ", advertState='" + advertState + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type as its raw int; the order here is the contract the Parcel constructor reads
     * against.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(goToUrl);
        dest.writeString(nameColor);
        dest.writeInt(level);
        dest.writeInt(id);
        dest.writeString(comment);
        dest.writeString(isShare);
        dest.writeString(description);
        dest.writeString(shareUrl);
        dest.writeString(code);
        dest.writeString(infoSource);
        dest.writeDouble(pageView);
        dest.writeLong(createTime);
        dest.writeInt(number);
        dest.writeString(isSupportShortcut);
        dest.writeString(security);
        dest.writeString(isShowTopTitle);
        dest.writeString(advertState);
        dest.writeString(levelJson);
        dest.writeString(hintJson);
    }

    /**
     * 是不是广告Item
     */
    public boolean isAdItem() {
        // The JSON constructor never assigns AD, so this is true only when type is set to AD
        // directly.
        return type == AppType.AD;
    }

    /**
     * Returns "" for a null or empty value and returns absolute http or https values unchanged.
     * Otherwise it prefixes the portal's fixed origin, e.g. "/img/a.png" becomes that origin
     * followed by "/img/a.png".
     */
    public String getImageUrl() {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
            return imageUrl;
        }
        return "https://www.city-portal.example:8443" + imageUrl;
    }

    /**
     * Compares type, id, level, the numeric fields and most strings. isSupportShortcut,
     * isShowTopTitle, advertState, levelJson and hintJson are ignored, and pageView is compared
     * with Double.compare, so a missing (NaN) pageView equals another missing one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof HomePageItemBean)) {
            return false;
        }
        HomePageItemBean bean = (HomePageItemBean) obj;
        return type == bean.type &&
                TextUtils.equals(code, bean.code) &&
                id == bean.id &&
                level == bean.level &&
                TextUtils.equals(name, bean.name) &&
                TextUtils.equals(icon, bean.icon) &&
                TextUtils.equals(comment, bean.comment) &&
                TextUtils.equals(imageUrl, bean.imageUrl) &&
                TextUtils.equals(title, bean.title) &&
                TextUtils.equals(goToUrl, bean.goToUrl) &&
                TextUtils.equals(nameColor, bean.nameColor) &&
                TextUtils.equals(isShare, bean.isShare) &&
                TextUtils.equals(description, bean.description) &&
                TextUtils.equals(shareUrl, bean.shareUrl) &&
                TextUtils.equals(infoSource, bean.infoSource) &&
                Double.compare(pageView, bean.pageView) == 0 &&
                createTime == bean.createTime &&
                number == bean.number &&
                TextUtils.equals(security, bean.security);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, code, id, level, name);
    }

    /**
     * A source-retention IntDef, so only lint checks assignments; at runtime type can still hold
     * other ints such as 0.
     */
    @IntDef({AppType.NATIVE, AppType.NEWS, AppType.APP, AppType.WEB, AppType.AD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppType {

        int NATIVE = 3;
        int NEWS = 4;
        int APP = 1;
        int WEB = 2;
        int AD = 5;
    }
}
