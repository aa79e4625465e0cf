/*
 * Holds one startup ad entry: built from server JSON, passed between components as a Parcelable,
 * and turned back into JSON. The type field decides which extra data is kept: "news" keeps a
 * numeric id, "app" and "web" keep an IcityBean in value, and any other type keeps neither. The
 * JSON constructor, the Parcel constructor with writeToParcel, and toJsonStr all branch on type,
 * and the parcel must be read in exactly the order it is written. getAdImagePath derives a local
 * file name from the city code and an MD5 of the image URL suited to the screen shape.
 */
package com.caldanor.icity.dazhousc.modules.splash.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.model.IcityBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AdImageBean implements Parcelable {

    private static final String TAG = "AdImageBean";
    /**
     * 启动页类型
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_img_url = "imgUrl";
    private static final String KEY_long_img_url = "longImgUrl";
    private static final String KEY_title = "relTitle";
    private static final String KEY_ID = "id";
    private static final String KEY_city_code = "cityCode";
    private static final String KEY_APP_TYPE = "appType";
    private static final String KEY_IS_ONLINE = "online";
    /**
     * toJsonStr stores an app entry's IcityBean as a JSON string under this key, and the JSON
     * constructor reads it back with optString and parses it with FastJsonUtils.
     */
    private static final String KEY_ICITY_BEAN = "value";

    private static final String KEY_GOTO_URL = "gotoUrl";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_IS_SHARE = "isShare";
    private static final String KEY_SHARED_URL = "shareUrl";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_IS_SUPPORT_SHORTCUT = "isSupportShortcut";
    private static final String KEY_IS_SHOW_TOP_TITLE = "isShowTopTitle";


    public static final String TYPE_WEB = "web";
    public static final String TYPE_APP = "app";
    public static final String TYPE_ADVERT = "advert";
    public static final String TYPE_NEW = "news";
    public static final String TYPE_NONE = "none";

    public String type;
    public String imgUrl;
    public String longImgUrl;
    public String relTitle;
    public String cityCode;
    public int online;
    public String appType;

    /**
     * Filled only for "news" entries; every other type leaves it 0.
     */
    public int id;
    public IcityBean value;
    /**
     * Carried only through the Parcel; neither JSON path reads or writes it.
     */
    public float jumpDisable;

    public String gotoUrl;
    public String description;
    public String isShare;
    public int level;
    public String shareUrl;
    public String isSupportShortcut;
    public String isShowTopTitle;

    public String advert_name;
    public String advertState;
    public String comment;

    /**
     * 默认构造函数
     */
    public AdImageBean() {

    }

    /**
     * 构造函数
     *
     * @param jsonObject JSON对象
     */
    public AdImageBean(JSONObject jsonObject) {
        LogProxy.i(TAG, "AdImageBean: " + jsonObject);
        type = jsonObject.optString(KEY_TYPE);
        // For news, the id inside a nested "value" object wins over a top-level id. Example:
        // {"type":"news","value":{"id":7},"id":9} gives id 7, while {"type":"news","id":9} gives
        // 9.
        if (TextUtils.equals(TYPE_NEW, type)) {
            if (jsonObject.has("value") && jsonObject.optJSONObject("value") != null) {
                id = jsonObject.optJSONObject("value").optInt(KEY_ID);
            } else {
                id = jsonObject.optInt(KEY_ID);
            }
        } else if (TextUtils.equals(TYPE_APP, type)) {
            value = FastJsonUtils.getObject(jsonObject.optString("value"), IcityBean.class);
        } else if (TextUtils.equals(TYPE_WEB, type)) {
            // A web entry has no nested object, so its IcityBean is assembled from top-level
            // fields, with relTitle used as the name.
            value = new IcityBean();
            value.setGotoUrl(jsonObject.optString(KEY_GOTO_URL));
            value.setDescription(jsonObject.optString(KEY_DESCRIPTION));
            value.setIsShare(jsonObject.optString(KEY_IS_SHARE));
            value.setShareUrl(jsonObject.optString(KEY_SHARED_URL));
            value.setLevel(jsonObject.optInt(KEY_LEVEL));
            value.setType(type);
            value.setName(jsonObject.optString(KEY_title));
            value.isSupportShortcut = jsonObject.optString(KEY_IS_SUPPORT_SHORTCUT);
            value.isShowTopTitle = jsonObject.optString(KEY_IS_SHOW_TOP_TITLE);

        }
        // These common fields are read for every type; missing keys become empty strings, or 0 for
        // online.
        imgUrl = jsonObject.optString(KEY_img_url);
        longImgUrl = jsonObject.optString(KEY_long_img_url);
        relTitle = jsonObject.optString(KEY_title);
        cityCode = jsonObject.optString(KEY_city_code);
        online = jsonObject.optInt(KEY_IS_ONLINE);
        appType = jsonObject.optString(KEY_APP_TYPE);
    }

    /**
     * 从Parcel构造
     *
     * @param in Parcel数据
     */
    protected AdImageBean(Parcel in) {
        // The order must match writeToParcel exactly. type comes first because it decides whether
        // an int id, a parcelable value or nothing follows before jumpDisable.
        type = in.readString();
        imgUrl = in.readString();
        longImgUrl = in.readString();
        relTitle = in.readString();
        cityCode = in.readString();
        online = in.readInt();
        appType = in.readString();
        if (TextUtils.equals(TYPE_NEW, type)) {
            id = in.readInt();
        } else if (TextUtils.equals(TYPE_APP, type) || TextUtils.equals(TYPE_WEB, type)) {
            // The IcityBean class loader is passed so the nested parcelable can be rebuilt.
            value = in.readParcelable(IcityBean.class.getClassLoader());
        }
        jumpDisable = in.readFloat();
    }

    /**
     * 写入Parcel
     *
     * @param dest  目标Parcel
     * @param flags 标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written first so the reading constructor can choose the same branch before
        // reading the type-specific part.
        dest.writeString(type);
        dest.writeString(imgUrl);
        dest.writeString(longImgUrl);
        dest.writeString(relTitle);
        dest.writeString(cityCode);
        dest.writeInt(online);
        dest.writeString(appType);
        if (TextUtils.equals(TYPE_NEW, type)) {
            dest.writeInt(id);
        } else if (TextUtils.equals(TYPE_APP, type) || TextUtils.equals(TYPE_WEB, type)) {
            dest.writeParcelable(value, flags);
        }
        dest.writeFloat(jumpDisable);
    }

    /**
     * 描述内容
     *
     * @return 内容描述
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable machinery uses this to rebuild instances, for example when a bean is read
     * back from an Intent extra.
     */
    public static final Creator<AdImageBean> CREATOR = new Creator<AdImageBean>() {
        @Override
        public AdImageBean createFromParcel(Parcel in) {
            return new AdImageBean(in);
        }

        @Override
        public AdImageBean[] newArray(int size) {
            return new AdImageBean[size];
        }
    };

    /**
     * 获取广告图片本地路径，长屏使用长图
     *
     * @return 地址
     */
    public String getAdImagePath() {
        // Width over height below 9/16 means a screen taller than 16:9, which uses the long image.
        // Example: 1080x2340 gives 0.46, so longImgUrl is chosen; 1080x1920 gives exactly 0.5625,
        // so imgUrl is chosen. The file name is the ad directory, then cityCode, "-", and the
        // URL's MD5.
        float screenRatio = 1.0f * DeviceUtil.getDeviceScreenWidth(BaseApplication.getInstance())
                / (DeviceUtil.getDeviceScreenHeight(BaseApplication.getInstance()));
        if (screenRatio < 9f / 16f) {
            return FileUtils.getAdImagePath() + cityCode + "-" + EncryptUtil.md5(longImgUrl);
        } else {
            return FileUtils.getAdImagePath() + cityCode + "-" + EncryptUtil.md5(imgUrl);
        }
    }

    /**
     * 转为json字符串
     *
     * @return json字符串
     */
    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed; the method still returns whatever keys were added
        // before it.
        try {
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_img_url, imgUrl);
            jsonObject.put(KEY_long_img_url, longImgUrl);
            jsonObject.put(KEY_title, relTitle);
            jsonObject.put(KEY_city_code, cityCode);
            jsonObject.put(KEY_IS_ONLINE, online);
            jsonObject.put(KEY_APP_TYPE, appType);
            if (TextUtils.equals(TYPE_NEW, type)) {
                jsonObject.put(KEY_ID, id);
            } else if (TextUtils.equals(TYPE_APP, type)) {
                // putOpt skips the entry when the value string is null.
                jsonObject.putOpt(KEY_ICITY_BEAN, this.value.toJsonStr());
            } else if (TextUtils.equals(TYPE_WEB, type)) {
                jsonObject.put(KEY_GOTO_URL, value.gotoUrl);
                jsonObject.put(KEY_DESCRIPTION, value.getDescription());
                jsonObject.put(KEY_IS_SHARE, value.isShare);
                jsonObject.put(KEY_SHARED_URL, value.shareUrl);
                jsonObject.put(KEY_LEVEL, value.getLevel());
                jsonObject.put("type", value.type);
                jsonObject.put(KEY_title, value.getName());
                jsonObject.put(KEY_IS_SUPPORT_SHORTCUT, value.isSupportShortcut);
                jsonObject.put(KEY_IS_SHOW_TOP_TITLE, value.isShowTopTitle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 等于
     *
     * @param obj obj
     * @return 是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AdImageBean)) {
            return false;
        }
        AdImageBean adImageBean = (AdImageBean) obj;
        try {
            // Equality uses only cityCode, both image URLs, type and id; value, online and the
            // other fields are ignored.
            return TextUtils.equals(this.cityCode, adImageBean.cityCode)
                    && TextUtils.equals(this.imgUrl, adImageBean.imgUrl)
                    && TextUtils.equals(this.longImgUrl, adImageBean.longImgUrl)
                    && TextUtils.equals(this.type, adImageBean.type)
                    && this.id == adImageBean.id;
        } catch (Exception e) {
            return false;
        }

    }
}
