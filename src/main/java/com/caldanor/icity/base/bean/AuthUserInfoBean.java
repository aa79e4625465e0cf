/*
 * Holds the signed-in user's profile after real-name verification, adding identity fields and, for
 * personType 2, government-account fields on top of LoginUserInfoBean. An instance comes from one
 * of three places: an existing login bean when LoginUserInfoBean.authenticate upgrades it, a saved
 * JSON object, or a Parcel. toJson and writeToParcel are the matching outputs. Every constructor
 * and writer handles the superclass part first, so this layer's fields always come after the
 * layers above it. logout turns the user back into an UnLoginUserInfoBean.
 */
package com.caldanor.icity.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserInfoBean extends LoginUserInfoBean {
    /**
     * JSON keys shared by the JSON constructor and toJson; persisted data is read back under these
     * exact names, so renaming one leaves older saved values unreadable.
     */
    private static final String KEY_id_num = "id_num";
    private static final String KEY_real_name = "real_name";
    private static final String KEY_real_phone = "real_phone";
    private static final String KEY_FACE = "face_verify";
    private static final String KEY_PHONE = "phone_verify";


    /**
     * Government-account keys; the JSON constructor reads them only when personType is 2, while
     * toJson always writes them.
     */
    private static final String KEY_GOV_ID = "gov_id";
    private static final String KEY_IDTYPE = "gov_idType";
    private static final String KEY_POSITION_GOV = "gov_position";
    private static final String KEY_POSITION_STR_GOV = "gov_position_Str";
    private static final String KEY_STATION = "gov_station";
    private static final String KEY_STATION_STR = "gov_station_str";
    private static final String KEY_STRUID = "govStruId";
    private static final String KEY_STRUIDSTR = "govStruIdStr";
    private static final String KEY_GOVUSERID = "govUserId";
    private static final String KEY_GOVUSERROLEIDS = "govUserRoleIds";
    private static final String KEY_GOVUSERROLEIDSSTR = "govUserRoleIdsStr";


    public String idNum;//身份证号
    public String realName;//用户真实名称
    public String realPhoneNum;//用户实名手机号
    /**
     * Real-name check flags; in a Parcel each travels as a single byte, 1 for true and 0 for
     * false.
     */
    public boolean faceRealNameCheck;
    public boolean phoneRealNameCheck;
    /**
     * The fields from govStruId to govId are set by the longer authenticate overload, by the
     * Parcel constructor, or by the JSON constructor for personType 2 only; the copy constructor
     * leaves them null.
     */
    public String govStruId;     //区划
    public String govStruIdStr;  //区划名称
    public String govUserId;        //用户ID
    public String govUserRoleIds;   //用户职责类型
    public String govUserRoleIdsStr;//用户职责类型名称
    public String idType;           //用户证件类型
    public String position;         //职位
    public String positionStr;      //职位名称
    public String station;          //岗位
    public String stationStr;       //岗位名称
    public String govId;            //政务id

    /**
     * 实名用户info
     * @param bean loginBean
     */
    AuthUserInfoBean(LoginUserInfoBean bean) {
        // super(bean) runs first and marks the bean as userType 1 and not verified; the
        // assignments below then copy the login fields and set isAuthenticate back to true, so
        // this order must stay. The identity fields are not set here; authenticate fills them on
        // the returned object.
        super(bean);
        this.phoneNum = bean.phoneNum;
        this.nickName = bean.nickName;
        this.isPassword = bean.isPassword;
        this.sex = bean.sex;
        this.registerCityCode = bean.registerCityCode;
        this.custId = bean.custId;
        this.imgUrl = bean.imgUrl;
        this.userType = 1;
        this.isAuthenticate = true;
        this.isBindingWx = bean.isBindingWx;
        this.isBindingZfb = bean.isBindingZfb;
        this.unionId= bean.unionId;
        // personType is whatever super(bean) left on this object; corporate fields are copied only
        // for personType 1, the same condition the parcel and JSON writers use for them.
        if(personType == 1) {
            this.setCorporateCode(bean.getCorporateCode());
            this.setCorporateName(bean.getCorporateName());
            this.setRepresentativeCardNo(bean.getRepresentativeCardNo());
            this.setRepresentativeName(bean.getRepresentativeName());
        }

    }

    AuthUserInfoBean(JSONObject info) {
        super(info);
        // optString gives an empty string and optBoolean false when a key is absent, so a record
        // saved without verification data loads with blank identity fields and both checks false.
        this.idNum = info.optString(KEY_id_num);
        this.realName = info.optString(KEY_real_name);
        this.realPhoneNum = info.optString(KEY_real_phone);
        this.faceRealNameCheck = info.optBoolean(KEY_FACE);
        this.phoneRealNameCheck = info.optBoolean(KEY_PHONE);
        // personType here was set by super(info); gov fields are read only for value 2, so for
        // other types they stay null even when the keys are present.
        if(personType == 2) {
            this.govStruId = info.optString(KEY_STRUID);
            this.govStruIdStr = info.optString(KEY_STRUIDSTR);
            this.govUserId = info.optString(KEY_GOVUSERID);
            this.govUserRoleIds = info.optString(KEY_GOVUSERROLEIDS);
            this.govUserRoleIdsStr = info.optString(KEY_GOVUSERROLEIDSSTR);
            this.idType = info.optString(KEY_IDTYPE);
            this.position = info.optString(KEY_POSITION_GOV);
            this.positionStr = info.optString(KEY_POSITION_STR_GOV);
            this.station = info.optString(KEY_STATION);
            this.stationStr = info.optString(KEY_STATION_STR);
            this.govId = info.optString(KEY_GOV_ID);
        }
    }

    protected AuthUserInfoBean(Parcel in) {
        // Reads must follow writeToParcel exactly: superclass part first, then the three identity
        // strings, the two flag bytes and the eleven gov strings; one field out of order shifts
        // every later read.
        super(in);
        idNum = in.readString();
        realName = in.readString();
        realPhoneNum = in.readString();
        // A byte of 1 means true; any other value, including 0, reads as false.
        faceRealNameCheck = in.readByte() == 1;
        phoneRealNameCheck = in.readByte() == 1;
        govStruId = in.readString();
        govStruIdStr = in.readString();
        govUserId = in.readString();
        govUserRoleIds = in.readString();
        govUserRoleIdsStr = in.readString();
        idType = in.readString();
        position = in.readString();
        positionStr = in.readString();
        station = in.readString();
        stationStr = in.readString();
        govId = in.readString();
    }

    public static final Parcelable.Creator<AuthUserInfoBean> CREATOR = new Parcelable.Creator<AuthUserInfoBean>() {
        @Override
        public AuthUserInfoBean createFromParcel(Parcel source) {
            return new AuthUserInfoBean(source);
        }

        @Override
        public AuthUserInfoBean[] newArray(int size) {
            return new AuthUserInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike the JSON path, all gov fields are written for every personType, which is why the
        // Parcel constructor reads them without a condition.
        super.writeToParcel(dest, flags);
        dest.writeString(idNum);
        dest.writeString(realName);
        dest.writeString(realPhoneNum);
        dest.writeByte((byte) (faceRealNameCheck ? 1 : 0));
        dest.writeByte((byte) (phoneRealNameCheck ? 1 : 0));
        dest.writeString(govStruId);
        dest.writeString(govStruIdStr);
        dest.writeString(govUserId);
        dest.writeString(govUserRoleIds);
        dest.writeString(govUserRoleIdsStr);
        dest.writeString(idType);
        dest.writeString(position);
        dest.writeString(positionStr);
        dest.writeString(station);
        dest.writeString(stationStr);
        dest.writeString(govId);
    }

    @Override
    public JSONObject toJson() {
        // Starts from the superclass object and adds this layer's keys; org.json's put with a null
        // value removes the key, so gov fields left null are simply absent and read back as empty
        // strings.
        JSONObject json = super.toJson();
        try {
            json.put(KEY_id_num, idNum);
            json.put(KEY_real_name, realName);
            json.put(KEY_real_phone, realPhoneNum);
            json.put(KEY_FACE, faceRealNameCheck);
            json.put(KEY_PHONE, phoneRealNameCheck);
            json.put(KEY_STRUID, govStruId);
            json.put(KEY_STRUIDSTR, govStruIdStr);
            json.put(KEY_GOVUSERID, govUserId);
            json.put(KEY_GOVUSERROLEIDS, govUserRoleIds);
            json.put(KEY_GOVUSERROLEIDSSTR, govUserRoleIdsStr);
            json.put(KEY_IDTYPE, idType);
            json.put(KEY_POSITION_GOV, position);
            json.put(KEY_POSITION_STR_GOV, positionStr);
            json.put(KEY_STATION, station);
            json.put(KEY_STATION_STR, stationStr);
            json.put(KEY_GOV_ID, govId);

        } catch (JSONException e) {
            // A failed put is only printed; the object is still returned with whatever keys were
            // added before the failure.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Overrides the superclass getter to return the verified name; it stays unset until
     * authenticate, a JSON load or a Parcel read fills it.
     */
    @Override
    public String getRealName() {
        return realName;
    }

    @Override
    public String getIdcard() {
        return idNum;
    }

    /**
     * 退出时，清楚用户信息，由登录转为未登录状态
     */
    @Override
    public UnLoginUserInfoBean logout() {
        // The new bean resets userType to 2, personType to 0 and isAuthenticate to false while
        // keeping custId; the identity and gov fields declared here do not exist on it.
        return new UnLoginUserInfoBean(this);
    }

    @Override
    public String toString() {
        // Appends this layer's fields after the superclass text, so the result lists each layer in
        // turn.
        return super.toString() + "AuthUserInfoBean{" +
                "idNum='" + idNum + '\'' +
                ", realName='" + realName + '\'' +
                ", realPhoneNum='" + realPhoneNum + '\'' +
                ", faceRealNameCheck='" + faceRealNameCheck + '\'' +
                ", phoneRealNameCheck='" + phoneRealNameCheck + '\'' +
                ", govStruId='" + govStruId + '\'' +
                ", govStruIdStr='" + govStruIdStr + '\'' +
                ", govUserId='" + govUserId + '\'' +
                ", govUserRoleIds='" + govUserRoleIds + '\'' +
                ", govUserRoleIdsStr='" + govUserRoleIdsStr + '\'' +
                ", idType='" + idType + '\'' +
                ", position='" + position + '\'' +
                ", positionStr='" + positionStr + '\'' +
                ", station='" + station + '\'' +
                ", stationStr='" + stationStr + '\'' +
                ", govId='" + govId + '\'' +
                '}';

    }

}
