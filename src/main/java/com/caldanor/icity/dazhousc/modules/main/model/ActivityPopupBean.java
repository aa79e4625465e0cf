/*
 * Holds a home-page popup sent by the server. The JSONObject constructor reads message, error,
 * time and interval from the top level. It then re-parses the nested icityBean text and, depending
 * on its type field, fills the embedded IcityBean as an advert, activity, applet or news entry.
 * The Parcel constructor and writeToParcel move six fields in one fixed order. toJson writes the
 * top-level fields back, with the bean stored as a JSON string.
 */
package com.caldanor.icity.dazhousc.modules.main.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.model.IcityBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPopupBean implements Parcelable {
    /**
     * Top-level keys of the popup reply; the JSON constructor reads them and toJson writes them,
     * so a renamed key must change in both places.
     */
    public static final String KEY_icityBean = "icityBean";
    public static final String KEY_server_time = "time";
    public static final String KEY_interval = "interval";
    public static final String KEY_message = "message";
    public static final String KEY_error = "error";

    /**
     * Keys inside the nested icityBean object, shared by all the type branches of the JSON
     * constructor.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_NAME = "name";
    public static final String KEY_GOTO_URL = "gotoUrl";
    public static final String KEY_SHARED_URL = "shareUrl";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IS_SHARE = "isShare";
    public static final String KEY_IMG_URL = "imageUrl";
    public static final String KEY_SECURITY = "security";
    /**
     * Read only by the activity branch, which assigns it straight to the bean field instead of
     * going through a setter.
     */
    private static final String KEY_IS_SUPPORT_SHORTCUT = "isSupportShortcut";
    public static final String KEY_IS_SHOW_TOP_TITLE = "isShowTopTitle";

    /**
     * Filled only by the JSON constructor from the stored user info; it is not part of the parcel.
     */
    public String cityName;             // 此时的城市名称
    public String type;
    /**
     * place is set only for advert and applet popups and advertState only for adverts; other types
     * leave both null.
     */
    public String place;
    public String advertState;

    public String message;
    public String error;
    public String time;
    public int mInterval;
    /**
     * Created eagerly so the JSON constructor can call setters on it right away; the Parcel
     * constructor replaces it with whatever readParcelable returns.
     */
    public IcityBean mIcityBean = new IcityBean();

    public ActivityPopupBean() {
    }

    public static final Creator<ActivityPopupBean> CREATOR = new Creator<ActivityPopupBean>() {
        @Override
        public ActivityPopupBean createFromParcel(Parcel in) {
            return new ActivityPopupBean(in);
        }

        @Override
        public ActivityPopupBean[] newArray(int size) {
            return new ActivityPopupBean[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; cityName, place and advertState
     * are not in the parcel and stay null after unparceling.
     */
    protected ActivityPopupBean(Parcel in) {
        message = in.readString();
        error = in.readString();
        time = in.readString();
        mInterval = in.readInt();
        mIcityBean = in.readParcelable(IcityBean.class.getClassLoader());
        type = in.readString();
    }

    /**
     * Fields are filled top to bottom, so a parse failure part-way is caught below and the fields
     * read before it are kept; for example, a missing icityBean makes the nested JSONObject
     * constructor throw on an empty string after message, error, time and interval are already
     * set.
     */
    public ActivityPopupBean(JSONObject jsonObject) {
        try {
            message = jsonObject.optString(KEY_message);
            error = jsonObject.optString(KEY_error);
            time = jsonObject.optString(KEY_server_time);
            mInterval = jsonObject.optInt(KEY_interval);
            // Keeps only the text before the first space, so "A B" becomes "A"; a missing key
            // gives an empty string, whose split still has one element, so index 0 always exists.
            time = time.split(" ")[0];
            cityName = SpHelper.getInstance().getUserInfoBean().getCityName();
            // optString returns the value as text, so icityBean is re-parsed here whether it
            // arrived as a JSON string or as a nested object.
            JSONObject iCityJson = new JSONObject(jsonObject.optString(KEY_icityBean));
            type = iCityJson.optString("type");
            if (!StringUtil.isValidate(type)) {
                if (TextUtils.equals(type, "advert")) {
                    place = iCityJson.optString("place");
                    advertState = iCityJson.optString("advertState");
                    mIcityBean.setImgUrl(iCityJson.optString(KEY_IMG_URL));
                    mIcityBean.setName(iCityJson.optString(KEY_NAME));
                    mIcityBean.setGotoUrl(iCityJson.optString(KEY_GOTO_URL));
                    // Advert popups always get level 2 whatever the payload says, while the
                    // activity branch takes the level from the payload.
                    mIcityBean.setLevel(2);
                    mIcityBean.setId(iCityJson.optInt(KEY_ID));
                    mIcityBean.setComefrom("HomePage");
                } else if (TextUtils.equals(type, "activity")) {
                    mIcityBean.setDescription(iCityJson.optString(KEY_DESCRIPTION));
                    mIcityBean.setId(iCityJson.optInt(KEY_ID));
                    mIcityBean.setGotoUrl(iCityJson.optString(KEY_GOTO_URL));
                    mIcityBean.setIsShare(iCityJson.optString(KEY_IS_SHARE));
                    mIcityBean.setName(iCityJson.optString(KEY_NAME));
                    mIcityBean.setLevel(iCityJson.optInt(KEY_LEVEL));
                    mIcityBean.setShareUrl(iCityJson.optString(KEY_SHARED_URL));
                    mIcityBean.setImgUrl(iCityJson.optString(KEY_IMG_URL));
                    mIcityBean.isSupportShortcut = iCityJson.optString(KEY_IS_SUPPORT_SHORTCUT);
                    mIcityBean.setSecurity(iCityJson.optString(KEY_SECURITY));
                    mIcityBean.setComefrom("HomePage");
                    mIcityBean.isShowTopTitle = iCityJson.optString(KEY_IS_SHOW_TOP_TITLE);
                } else if (TextUtils.equals(type, "applet")) {
                    place = iCityJson.optString("place");
                    mIcityBean.setAppletId(iCityJson.optString("appletId"));
                    mIcityBean.setPath(iCityJson.optString("path"));
                    mIcityBean.setTag(iCityJson.optString("tag"));
                    mIcityBean.setName(iCityJson.optString(KEY_NAME));
                    mIcityBean.setId(iCityJson.optInt(KEY_ID));
                    mIcityBean.setImgUrl(iCityJson.optString(KEY_IMG_URL));
                    // Only the applet and news branches set the bean type; advert and activity
                    // entries leave it as the bean's default.
                    mIcityBean.setType("applet");
                } else if (TextUtils.equals(type, "news_common")) {
                    mIcityBean.setId(iCityJson.optInt(KEY_ID));
                    // The target is a fixed news page with the numeric id appended after the hash,
                    // so id 42 gives a URL ending in "#/42"; a missing id gives "#/0".
                    mIcityBean.setGotoUrl("https://www.service.example:8443/icity/apps/areas/jinan/h5-news/index.html#/" + iCityJson.optInt(ActivityPopupBean.KEY_ID));
                    mIcityBean.setLevel(2);
                    mIcityBean.isShowTopTitle = "0";
                    mIcityBean.setComefrom("H_ad");
                    mIcityBean.setType(type);
                    mIcityBean.setImgUrl(iCityJson.optString(ActivityPopupBean.KEY_IMG_URL));
                } else if (TextUtils.equals(type, "news_special") || TextUtils.equals(type, "news_tuji")) {
                    mIcityBean.setId(iCityJson.optInt(KEY_ID));
                    mIcityBean.setComefrom("H_ad");
                    mIcityBean.setType(type);
                    mIcityBean.setImgUrl(iCityJson.optString(ActivityPopupBean.KEY_IMG_URL));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; a new field has to be added
        // at the same position in both.
        dest.writeString(message);
        dest.writeString(error);
        dest.writeString(time);
        dest.writeInt(mInterval);
        dest.writeParcelable(mIcityBean, flags);
        dest.writeString(type);
    }

    /**
     * Writes only the top-level fields, with the bean as the string from toJsonStr, which is the
     * form the JSON constructor re-parses through optString; on any failure the partly filled
     * object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_error, error);
            jsonObject.put(KEY_message, message);
            jsonObject.put(KEY_server_time, time);
            jsonObject.put(KEY_interval, mInterval);
            jsonObject.put(KEY_icityBean, mIcityBean.toJsonStr());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
