/*
 * Wraps one meeting-control message carried as JSON. The op and type strings are pulled out of the
 * JSON object for quick dispatch, while the whole object is kept as data for field lookups. It is
 * Parcelable and writes op, type and data as three strings, so SipMeetingMessageArgs can embed it
 * in its own parcel. The string constants name the op values, message types and JSON field keys of
 * the protocol, and the opt helpers forward to data.
 */
package cn.jaldevel.sc_sip.meeting;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingMessage implements Parcelable
{
	private String op;
	private String type;
	/**
	 * Holds the full JSON message, including its op and type keys. setOp and setType change only
	 * the cached fields, so those can differ from data afterwards.
	 */
	private JSONObject data;
	
	public static final String CONTENT_TYPE							= "application/xml";
	public static final String CONTENT_CHARSET						= "UTF-8";
	
	//MSG OP
	public static final String OP_REQUEST							= "request";
	/**
	 * SipMeetingMessageOps.fromData maps this value, "notify", to NOTIFY, not RESPONSE.
	 */
	public static final String OP_RESPONSE                     		= "notify";
	
	//MSG Type
	public static final String TYPE_JOIN							= "join";
	public static final String TYPE_LEAVE							= "leave";
	public static final String TYPE_CAN_TALKING						= "speak"; //[C->S][S->C]发言权
	public static final String TYPE_NO_TALKING						= "audience"; //[C->S][S->C]取消发言权
	public static final String TYPE_ALL_CAN_TALKING					= "all_speak"; //[C->S]设置为自由模式
	public static final String TYPE_ALL_NO_TALKING					= "all_audience"; //[C->S]设置为主持人发言模式
	public static final String TYPE_LOCK							= "lock"; //[C->S]设置主持人为锁会
	public static final String TYPE_UNLOCK							= "unlock"; //[C->S]取消会议锁
	public static final String TYPE_AV_FOLLOW						= "av_follow";
	public static final String TYPE_NO_FOLLOW						= "no_follow";
	public static final String TYPE_LOCK_VIDEO						= "lock_video";
	public static final String TYPE_MEETING_STATE					= "meeting_state"; //[S->C]
	public static final String TYPE_KICK_OUT						= "remove"; //[C -> S]
	public static final String TYPE_MEMBER_STATE					= "member_state"; //[S->C]查询会议人员状态
	public static final String TYPE_INVITE							= "join_meeting";
	
	//MSG Field
	public static final String FIELD_MEMBER							= "member";
	public static final String FIELD_MEMBER_TYPE					= "member_type"; //监听类型
	public static final String FIELD_ALLAUDIENCE					= "all_audience"; //无人可说
	public static final String FIELD_ALL_MEMBER_LIST				= "all_members"; //全部的成员列表
	public static final String FIELD_MEMBER_LIST					= "members"; //当前成员列表
	public static final String FIELD_LEAVE							= "leave"; //退出消息通知标志
	public static final String FIELD_JOIN							= "join"; //加入消息通知标志
	public static final String FIELD_LOCKED							= "locked"; //是否锁会[yes/no]
	public static final String FIELD_FOLLOW							= "av_follow";
	public static final String FIELD_LOOKVIDEO						= "look_video";
	public static final String FIELD_CMD                            = "cmd";
    /**
     * FIELD_TYPE and FIELD_OP are the keys that the JSON constructor reads into type and op.
     */
    public static final String FIELD_TYPE           	            = "type";
    public static final String FIELD_OP								= "op";
    public static final String FIELD_HOST							= "chairman"; //主席
    public static final String FIELD_SCOPE							= "scope";
    public static final String FIELD_VSOURCE				        = "v_src";
    public static final String FIELD_VOLUME							= "volume";
    public static final String FIELD_CENTERID						= "centerId";
    public static final String FIELD_VOLLEVEL                       = "vol_level";
    public static final String FIELD_CALLED                         = "conTel";
    public static final String FIELD_TEL                            = "tel";
    public static final String FIELD_CALL_ID                        = "drainage_id";
    public static final String FIELD_CALLER                         = "handleTel";
    public static final String FIELD_VIDEO_IP                       = "video_ip";
    public static final String FIELD_VIDEO_PORT                     = "video_port";
    public static final String FIELD_REASON                         = "reason";
    public static final String FIELD_STATE                          = "state";
    public static final String FIELD_RESULT                         = "result";
    public static final String FIELD_PROTOCOL                       = "protocol";
	
	//MSG Scope
	public static final String VALUE_FIELD_SCOPE					= "meeting";


	/**
	 * Leaves op, type and data null. The has/opt helpers throw a NullPointerException until
	 * setData supplies an object.
	 */
	public MeetingMessage() {}

	public MeetingMessage(JSONObject json){
		// optString returns an empty string, not null, when the key is missing, so a message
		// without an op gets op "".
		op = json.optString(FIELD_OP);
		type = json.optString(FIELD_TYPE);
		data = json;
	}

    public MeetingMessage(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the three strings in the order writeToParcel writes them: op, type, data.
     */
    public void readFromParcel(Parcel in) {
        op = in.readString();
        type = in.readString();
        String dataStr = in.readString();
        // writeToParcel writes null when there is no data
        if (dataStr == null) {
            return;
        }
        // If the text does not parse, data keeps its prior value, which is null for a freshly
        // constructed message.
        try {
            data = new JSONObject(dataStr);
        } catch (JSONException e) {
            // unparsable data is left unset
        }
    }

    /**
     * CREATOR rebuilds a message through the Parcel constructor, which calls readFromParcel.
     */
    public static final Parcelable.Creator<MeetingMessage> CREATOR = new Parcelable.Creator<MeetingMessage>()
    {
        @Override
        public MeetingMessage createFromParcel(Parcel in)
        {
            return new MeetingMessage(in);
        }

        @Override
        public MeetingMessage[] newArray(int size)
        {
            return new MeetingMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(op);
        out.writeString(type);
        // A null data is written as a null string, which readFromParcel detects and skips.
        out.writeString(data == null ? null : data.toString());
    }

	public String toString(){
        // Prints only the JSON text. op and type changed through the setters do not show here.
        return data == null ? "<null>" : data.toString();
	}
	
	public String getOp()
	{
	    return this.op;
	}
	
	public void setOp(String op)
	{
	    this.op = op;
	}
	
	public String getType(){
	    return this.type;
	}
	
	public void setType(String type){
	    this.type = type;
	}
	
	public JSONObject getData(){
		return this.data;
	}
	
	public void setData(JSONObject json){
	    this.data = json;
	}
	
	//快捷访问
    public boolean has(String key)
    { return data.has(key); }
    
    /**
     * Every helper delegates to data, so data must be non-null. Missing keys give the org.json
     * defaults: opt returns null, optBoolean false, optString(key) an empty string, and
     * optJSONArray and optJSONObject null.
     */
    public Object opt(String key)
    { return data.opt(key); }
    public boolean optBoolean(String key)
    { return data.optBoolean(key); }
    public double optDouble(String key, double default1)
    { return data.optDouble(key, default1); }
    /**
     * The two-argument forms return the supplied default when the key is missing or its value
     * cannot be converted.
     */
    public int optInt(String key, int default1)
    { return data.optInt(key, default1); }
    public long optLong(String key, long default1)
    { return data.optLong(key, default1); }
    public String optString(String key)
    { return data.optString(key); }
    public String optString(String key, String default1)
    { return data.optString(key, default1); }
    public JSONArray optJSONArray(String key)
    { return data.optJSONArray(key); }
    public JSONObject optJSONObject(String key)
    { return data.optJSONObject(key); }
}
