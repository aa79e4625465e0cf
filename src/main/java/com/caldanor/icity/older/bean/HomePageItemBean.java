/*
 * Models one home page entry, built either from a server JSON object or from a Parcel, and written
 * to a Parcel so it can be passed between Android components. The JSON constructor maps the "type"
 * string to an AppType code and reads most fields from a nested "detail" object. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order with the same types,
 * because Parcel reads are positional. getImageUrl turns relative image paths into absolute ones,
 * and equals compares most of the display and detail fields.
 */
package com.caldanor.icity.older.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * ClassName:HomePageItemBean
 * Function: 列表item的详细实体
 */

@SuppressWarnings({"WeakerAccess"})
public class HomePageItemBean implements Parcelable {
    private static final String TAG = "HomePageItemBean";
    // Holds an AppType code. It stays 0 when the JSON type is empty or unknown, and no AppType
    // constant equals 0.
    public int type;// 类型，见AppType
    public String name;// item标题
    public String imageUrl;// item 图片url
    public String icon;// item 小图标
    public String comment;// item备注
    public String isHomeGuide;// 是否首页引导
    public String guideLocation;// 引导位置
    public String guideSequence;// 引导顺序
    public String guideText;// 引导文字
    public String levelJson;
    public String hintJson;

    public String title;// detail标题
    public String goToUrl;// detail浏览url

    public String nameColor;// 字体颜色
    public int level;// 等级
    public int id;// id

    public String isShare;// 是否可以分享
    public String alias;// 别名
    public String description;// 描述
    public String shareUrl;// 用于分享的链接
    public String code;// 标识码
    public String infoSource;// 若为新闻，该字段作信息来源.
    public double pageView;// 浏览量
    public long createTime;// 发布时间
    // Starts as "" rather than null; the JSON constructor overwrites it only when a detail object
    // is present.
    public String isSupportShortcut = "";// 是否支持快速入口
    public String security;// 安全校验
    public String isShowTopTitle = "";// 是否显示标题
    public String advertState;// 是否显示广告图标
    public String iconContent;// 文字type图标内容
    public String appletId;// 微信小程序id
    public String path;// 微信小程序页面路径
    public String tag;// 标签
    public String tip;// 提示信息
    public String appType;// 应用类型
    public String style;// 图标样式
    public String iconUrl;// 图标url
    // Defaults to -1. The JSON constructor never sets it, so only a direct assignment or a Parcel
    // round trip changes it.
    public int number = -1;// 上标

    /**
     * 数据类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppType {
        /**
         * With SOURCE retention the annotation is dropped after compilation, and these int
         * constants are inlined wherever they are used. The JSON constructor maps both "app" and
         * "web" to APP.
         */
        int APP = 1;
        int WEB = 2;
        /**
         * 原生
         */
        int NATIVE = 3;
        /**
         * 新闻
         */
        int NEWS = 4;
        /**
         * 广告
         */
        int AD = 5;
        /**
         * 微信小程序
         */
        int WXAPPLET = 6;
        /**
         * 图集
         */
        int NEWS_TUJI = 7;
        /**
         * 一般新闻
         */
        int NEWS_COMMON = 8;
        /**
         * 专题类型
         */
        int NEWS_SPECIAL = 9;
    }

    public HomePageItemBean() {

    }

    // Reads fields back in the exact order writeToParcel wrote them. Adding a field means
    // inserting a read and a write at the same position in both methods; otherwise every later
    // value shifts into the wrong field.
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
        // Must be readDouble and readLong to match writeDouble and writeLong; mixing widths would
        // misalign every read after this one.
        pageView = in.readDouble();
        createTime = in.readLong();
        number = in.readInt();
        isSupportShortcut = in.readString();
        security = in.readString();
        isShowTopTitle = in.readString();
        advertState = in.readString();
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

    // Uses org.json opt accessors, so missing keys never throw: optString gives "", optInt and
    // optLong give 0, and optDouble gives NaN. An empty object therefore yields type 0, "" for the
    // top-level strings, and null detail fields.
    public HomePageItemBean(JSONObject jsonObject) {
        String type = jsonObject.optString("type");
        // optString never returns null, so the switch on the string cannot throw a
        // NullPointerException.
        switch (type) {
            case "app":
            case "web":
                this.type = AppType.APP;
                break;
            case "native":
                this.type = AppType.NATIVE;
                break;
            case "news":
                this.type = AppType.NEWS;
                break;
            case "news_common":
                this.type = AppType.NEWS_COMMON;
                // The three news subtypes take their id from the top level here, but when a detail
                // object is present, the else branch below replaces it with detail "id". For
                // example, top-level id 5 with a detail object that has no "id" ends as 0.
                this.id = jsonObject.optInt("id");
                break;
            case "news_tuji":
                this.type = AppType.NEWS_TUJI;
                this.id = jsonObject.optInt("id");
                break;
            case "news_special":
                this.type = AppType.NEWS_SPECIAL;
                this.id = jsonObject.optInt("id");
                break;
            case "applet":
                this.type = AppType.WXAPPLET;
                break;
            // Empty and unrecognised type strings leave type at its default of 0.
            case "":
            default:
        }
        this.name = jsonObject.optString("name");
        this.imageUrl = jsonObject.optString("imageUrl");
        this.nameColor = jsonObject.optString("nameColor");
        this.comment = jsonObject.optString("comment");
        // The icon field is read from the "image" key.
        this.icon = jsonObject.optString("image");
        this.iconUrl = jsonObject.optString("iconUrl");
        this.iconContent = jsonObject.optString("iconContent");
        this.alias = jsonObject.optString("alias");
        this.style = jsonObject.optString("style");
        // optJSONObject returns null when "detail" is missing or is not an object. In that case
        // every field below keeps its default: null for most strings, "" for isSupportShortcut and
        // isShowTopTitle, and 0 for the numbers.
        JSONObject detailJson = jsonObject.optJSONObject("detail");
        if (detailJson != null) {
            this.title = detailJson.optString("title");
            this.goToUrl = detailJson.optString("gotoUrl");
            this.level = detailJson.optInt("level");
            // Only plain NEWS reads "newsId" and, below, "source"; every other type reads "id" and
            // "infoSource". For example, type "news" with detail {"newsId":7,"id":3} gives id 7.
            if (AppType.NEWS == this.type) {
                this.id = detailJson.optInt("newsId");
            } else {
                this.id = detailJson.optInt("id");
            }
            this.isShare = detailJson.optString("isShare");
            this.description = detailJson.optString("description");
            this.shareUrl = detailJson.optString("shareUrl");
            this.code = detailJson.optString("code");
            if (AppType.NEWS == this.type) {
                this.infoSource = detailJson.optString("source");
            } else {
                this.infoSource = detailJson.optString("infoSource");
            }
            // A missing pageView becomes NaN, not 0.
            this.pageView = detailJson.optDouble("pageView");
            this.createTime = detailJson.optLong("createTime");
            this.isSupportShortcut = detailJson.optString("isSupportShortcut");
            this.security = detailJson.optString("security");
            this.isShowTopTitle = detailJson.optString("isShowTopTitle");
            this.advertState = detailJson.optString("advertState");
            this.appletId = detailJson.optString("appletId");
            this.path = detailJson.optString("path");
            this.tag = detailJson.optString("tag");
            this.tip = detailJson.optString("tip");
            this.appType = detailJson.optString("appType");
            this.isHomeGuide = detailJson.optString("isHomeGuide");
            this.guideLocation = detailJson.optString("guideLocation");
            this.guideSequence = detailJson.optString("guideSequence");
            this.guideText = detailJson.optString("guideText");
            this.levelJson = detailJson.optString("levelJson");
            this.hintJson = detailJson.optString("hintJson");
        }
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields; the guide, applet, style and JSON string fields are
        // left out.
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


    // Android's Parcelable contract requires this public static CREATOR; the framework calls it to
    // rebuild instances and arrays from a Parcel.
    public static final Parcelable.Creator<HomePageItemBean> CREATOR = new Creator<HomePageItemBean>() {
        public HomePageItemBean createFromParcel(Parcel in) {
            return new HomePageItemBean(in);
        }

        public HomePageItemBean[] newArray(int size) {
            return new HomePageItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor depends on; the two lists must
        // stay in step field for field.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.alias);
        dest.writeString(this.title);
        dest.writeString(this.goToUrl);
        dest.writeString(this.nameColor);
        dest.writeInt(this.level);
        dest.writeInt(this.id);
        dest.writeString(this.comment);
        dest.writeString(this.isShare);
        dest.writeString(this.description);
        dest.writeString(this.shareUrl);
        dest.writeString(this.code);
        dest.writeString(this.icon);
        dest.writeString(this.infoSource);
        dest.writeDouble(this.pageView);
        dest.writeLong(this.createTime);
        dest.writeInt(this.number);
        dest.writeString(this.isSupportShortcut);
        dest.writeString(this.security);
        dest.writeString(this.isShowTopTitle);
        dest.writeString(this.advertState);
        dest.writeString(this.iconUrl);
        dest.writeString(this.iconContent);
        dest.writeString(this.appletId);
        dest.writeString(this.path);
        dest.writeString(this.tag);
        dest.writeString(this.tip);
        dest.writeString(this.appType);
        dest.writeString(this.style);
        dest.writeString(this.isHomeGuide);
        dest.writeString(this.guideLocation);
        dest.writeString(this.guideSequence);
        dest.writeString(this.guideText);
        dest.writeString(this.levelJson);
        dest.writeString(this.hintJson);
    }

    /**
     * 是否是广告
     *
     * @return
     */
    public boolean isAdItem() {
        // Neither constructor shown sets type to AD, so this is true only after type is assigned
        // directly.
        return type == AppType.AD;
    }

    /**
     * 获取图片的URL，相对路径补全为完整地址，imageUrl为空时返回空字符串""
     *
     * @return
     */
    public String getImageUrl() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers always get a non-null
        // string.
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        // Any value beginning with "http", which also covers "https", is returned unchanged. Any
        // other value gets the fixed server base put in front of it; for example, "/img/a.png"
        // becomes that base followed by "/img/a.png".
        return !imageUrl.startsWith("http") && !imageUrl.startsWith("https")
                ? "https://app.example:8443" + imageUrl : imageUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof HomePageItemBean) {
            HomePageItemBean temp = (HomePageItemBean) obj;
            // Compares code, name, icon, comment, imageUrl, title, goToUrl, nameColor, isShare,
            // description, shareUrl, infoSource and security with TextUtils.equals, so null fields
            // on either side are allowed. Fields such as alias, style and the guide fields take no
            // part in equality.
            return this.type == temp.type
                    && TextUtils.equals(this.code, temp.code)
                    && this.id == temp.id
                    && this.level == temp.level
                    && TextUtils.equals(this.name, temp.name)
                    && TextUtils.equals(this.icon, temp.icon)
                    && TextUtils.equals(this.comment, temp.comment)
                    && TextUtils.equals(this.imageUrl, temp.imageUrl)
                    && TextUtils.equals(this.title, temp.title)
                    && TextUtils.equals(this.goToUrl, temp.goToUrl)
                    && TextUtils.equals(this.nameColor, temp.nameColor)
                    && TextUtils.equals(this.isShare, temp.isShare)
                    && TextUtils.equals(this.description, temp.description)
                    && TextUtils.equals(this.shareUrl, temp.shareUrl)
                    && TextUtils.equals(this.infoSource, temp.infoSource)
                    && Double.compare(this.pageView, temp.pageView) == 0
                    && this.createTime == temp.createTime
                    && this.number == temp.number
                    && TextUtils.equals(this.security, temp.security);
        }
        return false;
    }
}
