/*
 * Turns the JSON payload of a push notification into a routing object: the constructor reads the
 * open type and the nested value object, then fills id, msgId and an IcityBean according to that
 * type. The object can also travel between components as a Parcelable, where only open, id, the
 * IcityBean and msgId are carried, and it can be written back to a small JSON string.
 * JPushMessageReceiver builds it when a notification is opened and hands it either to the jump
 * helper or to the splash screen.
 */
package com.caldanor.icity.dazhousc.receiver;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.model.IcityBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushBean implements Parcelable {
    private static final String TAG = "JPushBean";
    /**
     * Values of the open field; the constructor also accepts operation, applet and the three news_
     * variants, which have no constant here.
     */
    public static final String TYPE_APP = "app";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_LAUNCH = "launch";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_FEEDBACK="feedBack";

    /**
     * Required by the Parcelable contract; it rebuilds a bean through the Parcel constructor, so
     * that constructor's read order decides what comes back.
     */
    public static final Parcelable.Creator<JPushBean> CREATOR = new Parcelable.Creator<JPushBean>() {
        @Override
        public JPushBean createFromParcel(Parcel source) {
            return new JPushBean(source);
        }

        @Override
        public JPushBean[] newArray(int size) {
            return new JPushBean[size];
        }
    };
    private String liveUserPhone;


    private final String KEY_OPEN = "open";
    private final String KEY_ID = "id";
    private final String KEY_IS_SHARE = "isShare";
    private final String KEY_SHARED_URL = "shareUrl";
    private final String KEY_TITLE = "title";
    private final String KEY_URL = "url";
    private final String KEY_DESCRIPTION = "description";
    private final String KEY_VALUE = "value";
    private final String KEY_LEVEL = "level";
    private final String KEY_SECURITY = "security";

    private String open;
    private String id;
    private String msgId;
    private IcityBean mIcityBean = new IcityBean();
    private final String KEY_MSG_ID = "msgId";
    private final String KEY_MOBILE = "mobile";

    /**
     * Reads fields in exactly the order writeToParcel writes them: open, id, IcityBean, msgId.
     * Changing one side without the other shifts every later value.
     */
    protected JPushBean(Parcel in) {
        open = in.readString();
        id = in.readString();
        mIcityBean = in.readParcelable(IcityBean.class.getClassLoader());
        msgId = in.readString();
    }

    public JPushBean() {
    }

    /**
     * Expects the whole payload, with a string under open and an object under value; value must be
     * present, since mjObject is used straight away. optString yields an empty string for a
     * missing key, so absent fields become "" rather than null.
     */
    public JPushBean(JSONObject jsonObject) {
        open = jsonObject.optString(KEY_OPEN);
        JSONObject mjObject = jsonObject.optJSONObject(KEY_VALUE);
        msgId = mjObject.optString(KEY_MSG_ID); //消息上报的时候需要用到这个字段
        // "launch" matches none of the branches below and only keeps open/msgId
        if (TextUtils.equals(open, TYPE_APP) || TextUtils.equals(open, TYPE_WEB) || TextUtils.equals(open, TYPE_NOTICE)
                || TextUtils.equals(open, "operation")) {
            LogProxy.i(TAG, "JPushBean: " + mjObject);
            // For these four types the bean is filled as a full card: type, texts, target URL,
            // share data and security, with content always blank.
            mIcityBean.setType(open);
            mIcityBean.setDescription(mjObject.optString(KEY_DESCRIPTION));
            id = mjObject.optString(KEY_ID);
            // The id is kept as a string and also parsed into the bean's int id; a non-numeric id
            // makes Integer.valueOf throw out of the constructor.
            if (!TextUtils.isEmpty(id)) {
                mIcityBean.setId(Integer.valueOf(id));
            }
            mIcityBean.setGotoUrl(mjObject.optString(KEY_URL));
            mIcityBean.setIsShare(mjObject.optString(KEY_IS_SHARE));
            mIcityBean.setName(mjObject.optString(KEY_TITLE));
            mIcityBean.setContent("");
            mIcityBean.setShareUrl(mjObject.optString(KEY_SHARED_URL));
            mIcityBean.setSecurity(mjObject.optString(KEY_SECURITY));
            // Level falls back to 2 only when the key is absent; a key that is present but not
            // numeric gives optInt's default of 0.
            if (mjObject.has(KEY_LEVEL)){
                mIcityBean.setLevel(mjObject.optInt(KEY_LEVEL));
            }else {
                mIcityBean.setLevel(2);
            }
            mIcityBean.setHintJson(mjObject.optString("hintJson"));
            mIcityBean.setLevelJson(mjObject.optString("levelJson"));
        } else if (TextUtils.equals(open, TYPE_NEWS)) {

            // News only needs the id, so the IcityBean stays at its defaults.
            id = mjObject.optString(KEY_ID);
        } else if (TextUtils.equals(open, "applet")) {

            mIcityBean.setAppletId(mjObject.optString("appletId"));
            mIcityBean.setPath(mjObject.optString("path"));
            mIcityBean.setTag(mjObject.optString("tag"));
            // Reads the same nested object again, so this id equals mjObject.optString(KEY_ID).
            id = jsonObject.optJSONObject(KEY_VALUE).optString(KEY_ID);
        } else if (TextUtils.equals(open, "news_common")
                || TextUtils.equals(open, "news_tuji")
                || TextUtils.equals(open, "news_special")) {

            id = mjObject.optString(KEY_ID);
        } else if (TextUtils.equals(open, JPushBean.TYPE_LIVE)) {
            // Live pushes carry only a mobile number, which is kept both in this field and on the
            // bean.
            liveUserPhone = mjObject.optString(KEY_MOBILE);
            mIcityBean.mobile=liveUserPhone;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(open);
        dest.writeString(id);
        dest.writeParcelable(mIcityBean, flags);
        dest.writeString(msgId);
    }


    /**
     * Writes open, then id only for news, or the bean's own JSON string under value only for web
     * and app; every other type yields just the open key. putOpt leaves value out when it is null,
     * and a JSONException returns whatever had already been put.
     */
    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_OPEN, open);
            if (TextUtils.equals(open, TYPE_NEWS)) {
                jsonObject.put(KEY_ID, id);
            } else if (TextUtils.equals(open, TYPE_WEB) || TextUtils.equals(open, TYPE_APP)) {
                jsonObject.putOpt(KEY_VALUE, mIcityBean.toJsonStr());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IcityBean getIcityBean() {
        return mIcityBean;
    }

    public void setIcityBean(IcityBean icityBean) {
        mIcityBean = icityBean;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getLiveUserPhone() {
        return liveUserPhone;
    }
}
