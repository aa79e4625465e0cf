/*
 * Wraps one PoC message as a JSON object plus its op and type strings, and carries it between
 * Android components as a Parcelable. The JSON constructor copies op and type out of the object,
 * but the setters can later make them differ from what the data holds. Parcelling writes op, type
 * and the JSON text in that order, and readFromParcel reads them back in the same order, so these
 * two methods must change together. The has and opt helpers read straight from the held JSON
 * object, so data must be set before they are called.
 */
package cn.jaldevel.sc_sip.poc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoCMessage implements Parcelable {

    public static final String CONTENT_TYPE = "application/xml";
    public static final String CONTENT_CHARSET = "UTF-8";

    /**
     * Of these keys, only FIELD_OP and FIELD_TYPE are read inside this class, by the JSON
     * constructor.
     */
    public static final String FIELD_OP = "op";
    public static final String FIELD_TYPE = "type";

    public static final String FIELD_SCOPE = "scope";
    public static final String SCOPE_MEETING = "meeting";
    public static final String SCOPE_VIDEO_MONITOR = "video_monitor";

    public static final String FIELD_STATE = "state";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_CURRENT = "current";
    public static final String FIELD_MEMBERS = "members";
    public static final String FIELD_TEL = "tel";
    public static final String FIELD_JOIN = "join";
    public static final String FIELD_LEAVE = "leave";
    public static final String FIELD_MEMBER = "member";
    public static final String FIELD_AUDIO_TEL = "audio_tel";
    public static final String FIELD_SPEAKER = "speaker";
    public static final String FIELD_RESULT = "result";
    public static final String FIELD_WAIT_LIST = "wait_list";

    /**
     * Op values that SipPoCMessageOps.fromData resolves; OP_FORWARD has no entry there, so it
     * resolves to null.
     */
    public static final String OP_REQUEST = "request";
    public static final String OP_RESPONSE = "response";
    public static final String OP_FORWARD = "foward";
    public static final String OP_NOTIFY = "notify";

    /**
     * 组通话
     */
    public static final String TYPE_GROUP = "group";
    /**
     * 请求/释放语音组通话状态
     */
    public static final String TYPE_PTT = "ptt";
    public static final String TYPE_RELEASE_PTT = "release_ptt";
    /**
     * 组通话状态
     */
    public static final String TYPE_GROUP_STATE = "group_state";
    /**
     * 成员在线状态
     */
    public static final String TYPE_MEMBER_STATE = "member_state";
    /**
     * 打开实况功能
     */
    public static final String TYPE_OPEN_AUDIO = "open_audio";
    /**
     * 关闭实况功能
     */
    public static final String TYPE_CLOSE_AUDIO = "close_audio";

    /**
     * Parcel uses this to rebuild instances; createFromParcel hands off to the Parcel constructor,
     * which reads the fields in writeToParcel order.
     */
    public static final Creator<PoCMessage> CREATOR = new Creator<PoCMessage>() {

        @Override
        public PoCMessage createFromParcel(Parcel in) {
            return new PoCMessage(in);
        }

        @Override
        public PoCMessage[] newArray(int size) {
            return new PoCMessage[size];
        }
    };

    /**
     * The no-arg constructor leaves op and type null, but the JSON constructor sets them to an
     * empty string when the keys are absent, because optString returns "" for missing keys.
     */
    private String op;
    private String type;

    /**
     * Stays null until the JSON constructor, setData or a successful readFromParcel sets it, and
     * every has and opt helper dereferences it.
     */
    private JSONObject data;

    public PoCMessage() {
    }

    /**
     * For example, {"op":"notify","type":"group_state"} gives op "notify" and type "group_state".
     * The object is kept by reference, so later edits to it show through getData. A null argument
     * throws NullPointerException.
     */
    public PoCMessage(JSONObject data) {
        this.op = data.optString(FIELD_OP);
        this.type = data.optString(FIELD_TYPE);
        this.data = data;
    }

    public PoCMessage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads three strings in the order writeToParcel wrote them. A missing or unparsable payload
     * leaves data unchanged, which is null for an instance built from a Parcel.
     */
    public void readFromParcel(Parcel in) {
        op = in.readString();
        type = in.readString();

        String json = in.readString();
        // A null payload is written when there is no data
        if (json == null) {
            return;
        }
        try {
            data = new JSONObject(json);
        } catch (JSONException ex) {
            // A malformed payload is only logged and not rethrown, so the message keeps its op and
            // type but has no data.
            Log.e(PoCMessage.class.getCanonicalName(), "readFromParcel:" + json);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(op);
        dest.writeString(type);
        // Null data is written as a null string, which readFromParcel detects so that it skips
        // parsing.
        dest.writeString(data == null ? null : data.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shows only the JSON data; op and type appear only when the object itself holds those keys.
     */
    public String toString() {
        return (data == null) ? "<null>" : data.toString();
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * This helper and every opt helper below throw NullPointerException when data is null, as it
     * is after the no-arg constructor. Missing keys give JSONObject's defaults, such as "" from
     * optString(key).
     */
    public boolean has(String key) {
        return data.has(key);
    }

    public Object opt(String key) {
        return data.opt(key);
    }

    public boolean optBoolean(String key) {
        return data.optBoolean(key);
    }

    public double optDouble(String key, double defaultValue) {
        return data.optDouble(key, defaultValue);
    }

    public int optInt(String key, int defaultValue) {
        return data.optInt(key, defaultValue);
    }

    public long optLong(String key, long defaultValue) {
        return data.optLong(key, defaultValue);
    }

    public String optString(String key) {
        return data.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return data.optString(key, defaultValue);
    }

    public JSONArray optJSONArray(String key) {
        return data.optJSONArray(key);
    }

    public JSONObject optJSONObject(String key) {
        return data.optJSONObject(key);
    }
}
