/*
 * Wraps one JSON message and caches its op, seq and type fields so they can be read without
 * parsing again. The JSON constructors fill the cache from the object, and the opt accessors read
 * the wrapped object itself. Parcelable support writes the cached fields plus the JSON text and
 * rebuilds them in the same order. addMsg adds keys to the wrapped object, and getWholeMsg
 * serializes it back to a string.
 */
package com.velvirio.sc_poc.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PocMsg implements Parcelable {
    private static final String TAG = "PocMsg";
    /**
     * These caches are filled once, in buildData or from a Parcel; the setters change only these
     * fields and never the wrapped JSON, so getWholeMsg does not show a value changed through
     * setOp, setSeq or setType.
     */
    private String op,type;
    private JSONObject data;
    private int seq;

    public PocMsg(JSONObject data){
        buildData(data);
    }

    public PocMsg(String data) throws JSONException {
        buildData(new JSONObject(data));
    }

    /**
     * A missing op or type becomes an empty string and a missing seq becomes 0, because these are
     * the org.json opt defaults. The object is kept by reference, so later addMsg calls change the
     * caller's JSONObject too.
     */
    private void buildData(JSONObject data) {
        op = data.optString(PocMsgField.KEY_OP);
        seq = data.optInt(PocMsgField.KEY_SEQ);
        type = data.optString(PocMsgField.KEY_TYPE);
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order op, seq, type, data must match the read order in the Parcel constructor,
        // because a Parcel is read back positionally.
        dest.writeString(op);
        dest.writeInt(seq);
        dest.writeString(type);
        dest.writeString(data == null ? "" : data.toString());
    }

    protected PocMsg(Parcel in) {
        op = in.readString();
        seq = in.readInt();
        type = in.readString();
        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "PocMsg: data json opt error");
        }
    }

    public static final Creator<PocMsg> CREATOR = new Creator<PocMsg>() {
        @Override
        public PocMsg createFromParcel(Parcel in) {
            return new PocMsg(in);
        }

        @Override
        public PocMsg[] newArray(int size) {
            return new PocMsg[size];
        }
    };

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * These accessors pass straight through to the wrapped object, so it must already exist: the
     * no-argument constructor leaves it unset until the first addMsg call.
     */
    public boolean has(String key){
        return data.has(key);
    }
    public Object opt(String key){
        return data.opt(key);
    }
    public boolean optBoolean(String key){
        return data.optBoolean(key);
    }
    public double optDouble(String key, double defaultValue){
        return data.optDouble(key,defaultValue);
    }
    public int optInt(String key, int defaultValue){
        return data.optInt(key,defaultValue);
    }
    public long optLong(String key, long defaultValue){
        return data.optLong(key,defaultValue);
    }
    public String optString(String key){
        return data.optString(key);
    }
    public String optString(String key,String defaultValue){
        return data.optString(key,defaultValue);
    }
    public JSONArray optJSONArray(String key){
        return data.optJSONArray(key);
    }
    public JSONObject optJSONObject(String key){
        return data.optJSONObject(key);
    }

    public PocMsg() {
    }

    /**
     * The JSON object is created on first use, which lets a message built with the no-argument
     * constructor be filled key by key; putOpt skips the entry when the key or the value is null.
     */
    public void addMsg(String key,Object value){
        if (data == null){
            data = new JSONObject();
        }
        try {
            data.putOpt(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "addMsg: error JSONException");
        }
    }

    public String getWholeMsg(){
        return data == null ? "" : data.toString();
    }
}
