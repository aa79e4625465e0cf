/*
 * Represents one entry of a home page module, built from a server JSON object, filled field by
 * field from the collect table, or rebuilt from a Parcel. The JSON constructor maps the string
 * type to the int AppType constants and reads most details from the nested "detail" object. The
 * Parcel path writes and reads every field in one fixed order. Helpers resolve relative image
 * paths to full URLs, recognise ad items and compare entries by content.
 */
package com.caldanor.busi_home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 首页模块中的条目 bean
 */
public class HomePageItemBean implements Parcelable {

    private static final String TAG = "HomePageItemBean";
    /**
     * type:应用类型,1为app,2为web,3为native,4为资讯,5为广告,6为微信小程序,7为新闻-图集
     * 8为新闻-普通新闻;9为新闻-专题新闻
     */
    public int  type;
    public String  name;
    public String  imageUrl;
    public String  icon;
    public String  alias;
    public String  title;
    public String  goToUrl;
    public String  nameColor;
    public int  level;
    public int  id;
    public String  comment;
    public String  isShare;
    public String  description;
    public String  shareUrl;
    public String  code;
    public String  infoSource;
    public double pageView;
    public long createTime = 0;
    /**
     * Defaults to -1; only the Parcel constructor assigns it.
     */
    public int number = -1;
    /**
     * Defaults to empty rather than null; the JSON constructor overwrites it only when detail
     * exists.
     */
    public String isSupportShortcut = "";
    public String security;
    public String isShowTopTitle = "";
    public String advertState;
    public String iconUrl;
    public String iconContent;
    public String style;

    public String appType;
    public String appletId;
    public String path;
    public String tag;
    public String tip;

    public String isHomeGuide;
    public String guideLocation;
    public String guideSequence;
    public String guideText;
    public String levelJson; //级别
    public String hintJson; //提示信息

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value. The type is restored exactly as written,
     * so 3 stays NATIVE and 5 stays AD.
     */
    protected HomePageItemBean(Parcel in) {
        type = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        alias = in.readString();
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
        icon = in.readString();
        infoSource = in.readString();
        pageView = in.readDouble();
        createTime = in.readLong();
        number = in.readInt();
        isSupportShortcut = in.readString();
        security = in.readString();
        isShowTopTitle = in.readString();
        advertState =in.readString();
        iconUrl = in.readString();
        iconContent = in.readString();
        appletId = in.readString();
        path = in.readString();
        tag = in.readString();
        tip = in.readString();
        appType = in.readString();
        style = in.readString();
        isHomeGuide = in.readString();
        guideLocation = in.readString();
        guideSequence = in.readString();
        guideText = in.readString();
        levelJson = in.readString();
        hintJson = in.readString();
    }

    /**
     * Leaves every string field except isSupportShortcut and isShowTopTitle null.
     */
    public HomePageItemBean() {
    }

    /**
     * Maps the type string first because later branches test type == AppType.NEWS; unlisted strings
     * leave type at 0. For news_tuji, news_common and news_special the top-level id is read, but a
     * detail object overwrites it with detail.id. Missing string keys become "" and missing ints
     * become 0 through optString and optInt.
     */
    public HomePageItemBean(JSONObject json) {
        String dtype = json.optString("type");
        switch (dtype) {
            case "native":
                type = AppType.NATIVE;//原生
                break;
            case "app":
            case "web":
                type = AppType.APP;
                break;
            case "applet":
                type = AppType.WXAPPLET;//微信小程序
                break;
            case "news":
                type = AppType.NEWS;//资讯
                break;
            case "news_tuji":
                type = AppType.NEWS_TUJI;
                id = json.optInt("id");
                break;
            case "news_common":
                type = AppType.NEWS_COMMON;
                id = json.optInt("id");
                break;
            case "news_special":
                type = AppType.NEWS_SPECIAL;
                id = json.optInt("id");
                break;
        }

        name = json.optString("name");
        imageUrl = json.optString("imageUrl");
        nameColor = json.optString("nameColor");
        comment = json.optString("comment");
        icon = json.optString("image");
        iconUrl = json.optString("iconUrl");
        iconContent = json.optString("iconContent");
        alias = json.optString("alias");
        style = json.optString("style");
        // All fields below are read only when detail is an object; without it they keep their
        // defaults, so goToUrl, code and the other detail strings stay null.
        JSONObject jsonObject = json.optJSONObject("detail");
        if(jsonObject!=null) {
            title = jsonObject.optString("title");
            goToUrl = jsonObject.optString("gotoUrl");
            level = jsonObject.optInt("level");
            // News items take their id from newsId and their source from source, while every other
            // type uses id and infoSource. For example {type: news, detail: {newsId: 7}} gives id
            // 7.
            if (type==AppType.NEWS){
                id = jsonObject.optInt("newsId");
            }else {
                id = jsonObject.optInt("id");
            }
            isShare = jsonObject.optString("isShare");
            description = jsonObject.optString("description");
            shareUrl = jsonObject.optString("shareUrl");
            code = jsonObject.optString("code");
            if (type==AppType.NEWS){
                infoSource = jsonObject.optString("source");
            }else {
                infoSource = jsonObject.optString("infoSource");
            }
            pageView = jsonObject.optDouble("pageView");
            createTime = jsonObject.optLong("createTime");
            isSupportShortcut = jsonObject.optString("isSupportShortcut");
            security = jsonObject.optString("security");
            isShowTopTitle = jsonObject.optString("isShowTopTitle");
            advertState = jsonObject.optString("advertState");
            appletId = jsonObject.optString("appletId");
            path = jsonObject.optString("path");
            tag = jsonObject.optString("tag");
            tip = jsonObject.optString("tip");
            appType = jsonObject.optString("appType");
            isHomeGuide = jsonObject.optString("isHomeGuide");
            guideLocation = jsonObject.optString("guideLocation");
            guideSequence = jsonObject.optString("guideSequence");
            guideText = jsonObject.optString("guideText");
            levelJson = jsonObject.optString("levelJson");
            hintJson = jsonObject.optString("hintJson");
        }
    }

    /**
     * Required Parcelable factory; createFromParcel delegates to the Parcel constructor.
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

    /**
     * Lists the main fields; icon is printed under the label image, matching its JSON key.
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

    /**
     * Int constants grouped in a source-only annotation, so they cost nothing at runtime and type
     * stays a plain int. The numbers are what writeToParcel stores and what the JSON constructor
     * assigns.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppType {
        int APP = 1; // 应用
        int WEB = 2; // 网页
        int NATIVE = 3; // 原生
        int NEWS = 4; // 新闻
        int AD = 5; // 广告
        int WXAPPLET = 6; // 微信小程序
        int NEWS_TUJI = 7;// 新闻-图集
        int NEWS_COMMON = 8;// 新闻-普通新闻
        int NEWS_SPECIAL = 9;// 新闻-专题新闻
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order the Parcel constructor reads; the flags argument is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeString(alias);
        parcel.writeString(title);
        parcel.writeString(goToUrl);
        parcel.writeString(nameColor);
        parcel.writeInt(level);
        parcel.writeInt(id);
        parcel.writeString(comment);
        parcel.writeString(isShare);
        parcel.writeString(description);
        parcel.writeString(shareUrl);
        parcel.writeString(code);
        parcel.writeString(icon);
        parcel.writeString(infoSource);
        parcel.writeDouble(pageView);
        parcel.writeLong(createTime);
        parcel.writeInt(number);
        parcel.writeString(isSupportShortcut);
        parcel.writeString(security);
        parcel.writeString(isShowTopTitle);
        parcel.writeString(advertState);
        parcel.writeString(iconUrl);
        parcel.writeString(iconContent);
        parcel.writeString(appletId);
        parcel.writeString(path);
        parcel.writeString(tag);
        parcel.writeString(tip);
        parcel.writeString(appType);
        parcel.writeString(style);
        parcel.writeString(isHomeGuide);
        parcel.writeString(guideLocation);
        parcel.writeString(guideSequence);
        parcel.writeString(guideText);
        parcel.writeString(levelJson);
        parcel.writeString(hintJson);
    }

    /**
     * True only when type equals AD (5).
     */
    public boolean isAdItem() {
        if (this.type == AppType.AD) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a null or empty path and the path unchanged when it already starts with http.
     * Any other path gets the fixed server origin prefixed, so "/img/a.png" becomes that origin
     * followed by /img/a.png.
     */
    public String getImageUrl() {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        if(!imageUrl.startsWith("http")&&!imageUrl.startsWith("https")){
            return "https://www.city-service.example:8443"+imageUrl;
        }
        return imageUrl;
    }

    /**
     * Compares type, id, level, number, pageView, createTime and most string fields; alias, style,
     * tag, tip, and the applet, guide and JSON fields play no part. Each string is compared with
     * TextUtils.equals, so null fields on either side are allowed.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj==null || !(obj instanceof HomePageItemBean)){
            return false;
        }
        HomePageItemBean item = (HomePageItemBean)obj;
        return type == item.type
                && TextUtils.equals(code, item.code)
                && id==item.id
                && level==item.level
                && TextUtils.equals(name, item.name)
                && TextUtils.equals(icon, item.icon)
                && TextUtils.equals(comment, item.comment)
                && TextUtils.equals(imageUrl, item.imageUrl)
                && TextUtils.equals(title, item.title)
                && TextUtils.equals(goToUrl, item.goToUrl)
                && TextUtils.equals(nameColor, item.nameColor)
                && TextUtils.equals(isShare, item.isShare)
                && TextUtils.equals(description, item.description)
                && TextUtils.equals(shareUrl, item.shareUrl)
                && TextUtils.equals(infoSource, item.infoSource)
                && Double.compare(pageView, item.pageView)==0
                && createTime==item.createTime
                && number==item.number
                && TextUtils.equals(security, item.security);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, code, id, level, name);
    }
}
