/*
 * Holds a signed-in user's profile: contact details, nickname, sex, account bindings and, for
 * personType 1, corporate representative details. It is the middle state between
 * UnLoginUserInfoBean, whose login methods create it, and AuthUserInfoBean, which authenticate
 * returns; logout goes back to the logged-out bean. The JSON and Parcel constructors mirror toJson
 * and writeToParcel, each handling the superclass part first and its own fields after. The fields
 * are package-private so the sibling beans in this package can fill them directly when switching
 * state.
 */
package com.caldanor.icity.base.bean;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据，用户信息，登录用户信息
 */
public class LoginUserInfoBean extends UserInfoBean {

    /**
     * Key names shared by the JSON constructor and toJson; saved data depends on them, so changing
     * one makes older stored values unreadable.
     */
    private static final String KEY_phone_num = "phone_num";
    private static final String KEY_nick_name = "nick_name";
    private static final String KEY_cust_id = "custId";
    private static final String KEY_is_password ="isPassWord";
    private static final String KEY_sex = "sex";
    private static final String KEY_city_account ="cityAccount";
    private static final String KEY_img_url = "imgUrl";
    private static final String KEY_user_unionId = "user_unionId";
    private static final String KEY_invite_code ="inviteCode";
    private static final String KEY_register_city_code ="registerCityCode";
    private static final String KEY_user_isBindingWx = "user_isBindingWx";
    private static final String KEY_user_isBindingZfb = "user_isBindingZfb";

    /**
     * Corporate keys, used in both directions only when personType is 1.
     */
    private static final String KEY_CORPORATE_CODE = "corporate_code";
    private static final String KEY_CORPORATE_NAME = "corporate_name";
    private static final String KEY_REPRESENTATIVE_CARD_NO = "representative_card_no";
    private static final String KEY_REPRESENTATIVE_NAME = "representative_name";


    String phoneNum;
    protected String nickName;
    /**
     * The JSON constructor and setSex store 1, 2 or 3; a bean from the other constructors starts
     * at 0, which getSex and getTagAndAlias treat the same as 3.
     */
    protected int sex;
    /**
     * Stored as text; isPassword() treats only "1" as true.
     */
    String isPassword;
    String cityAccount;
    String imgUrl;
    String registerCityCode;
    String unionId;
    String inviteCode;
    public boolean isBindingWx;
    public boolean isBindingZfb;
    public void  setBindingWx(boolean eIsBindingWx) {
        this.isBindingWx = eIsBindingWx;
    }
    public void  setBindingZfb(boolean isBindingZfb) {
        this.isBindingZfb = isBindingZfb;
    }

    /**
     * The JSON and Parcel paths read and write these only for personType 1; the longer login
     * overload and the setters assign them directly.
     */
    String corporateCode;        //法人Code
    String corporateName;        //法人名称
    String representativeCardNo; //法人身份证号
    String  representativeName;   //姓名


    /**
     * Entered from UnLoginUserInfoBean.login and AuthUserInfoBean's copy constructor; it marks the
     * bean as logged in (userType 1) but not verified, and the caller sets the login fields
     * afterwards.
     */
    LoginUserInfoBean(UserInfoBean userInfoBean) {
        super(userInfoBean);
        userType = 1;
        isAuthenticate = false;
    }

    LoginUserInfoBean(JSONObject info) {
        super(info);
        this.phoneNum = info.optString(KEY_phone_num);
        this.isBindingWx = info.optBoolean(KEY_user_isBindingWx);
        this.isBindingZfb = info.optBoolean(KEY_user_isBindingZfb);
        this.nickName = info.optString(KEY_nick_name);
        // custId is not declared in this class; here it comes from the custId key, and optInt
        // gives 0 when the key is absent.
        this.custId = info.optInt(KEY_cust_id);
        this.isPassword = info.optString(KEY_is_password);
        int sex = info.optInt(KEY_sex);
        // Normalises sex: 1 and 2 are kept and anything else becomes 3. For example a missing key
        // gives optInt 0, which maps to 3, and getSex then returns the unknown label.
        this.sex = sex == 1 ? 1 : sex == 2 ? 2 : 3;
        this.cityAccount = info.optString(KEY_city_account);
        this.imgUrl = info.optString(KEY_img_url);
        this.registerCityCode = info.optString(KEY_register_city_code);//注册城市ID
        this.inviteCode = info.optString(KEY_invite_code);//邀请码
        this.unionId = info.optString(KEY_user_unionId);//全市统一ID

        // personType was set by super(info); the corporate keys are read only when it is 1.
        if(personType == 1) {
            this.corporateCode = info.optString(KEY_CORPORATE_CODE);
            this.corporateName = info.optString(KEY_CORPORATE_NAME);
            this.representativeCardNo = info.optString(KEY_REPRESENTATIVE_CARD_NO);
            this.representativeName = info.optString(KEY_REPRESENTATIVE_NAME);
        }
    }

    LoginUserInfoBean(Parcel in) {
        // Field order here must match writeToParcel one for one, after the superclass part; the
        // two booleans travel as ints, with 1 meaning true.
        super(in);
        phoneNum = in.readString();
        nickName = in.readString();
        custId = in.readInt();
        isPassword = in.readString();
        cityAccount = in.readString();
        imgUrl = in.readString();
        registerCityCode = in.readString();
        inviteCode = in.readString();
        unionId = in.readString();
        isBindingWx = in.readInt() == 1;
        isBindingZfb = in.readInt() == 1;
        // This read is conditional, so personType must already hold the value the writer saw;
        // otherwise the four corporate strings would be skipped or over-read and every later
        // field, including the AuthUserInfoBean part, would shift.
        if(personType == 1) {
            corporateCode = in.readString();
            corporateName = in.readString();
            representativeCardNo = in.readString();
            representativeName = in.readString();
        }
    }

    public static final Creator<LoginUserInfoBean> CREATOR = new Creator<LoginUserInfoBean>() {
        @Override
        public LoginUserInfoBean createFromParcel(Parcel in) {
            return new LoginUserInfoBean(in);
        }

        @Override
        public LoginUserInfoBean[] newArray(int size) {
            return new LoginUserInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(phoneNum);
        dest.writeString(nickName);
        dest.writeInt(custId);
        dest.writeString(isPassword);
        dest.writeString(cityAccount);
        dest.writeString(imgUrl);
        dest.writeString(registerCityCode);
        dest.writeString(inviteCode);
        dest.writeString(unionId);
        dest.writeInt(isBindingWx?1:0);
        dest.writeInt(isBindingZfb?1:0);
        // Written under the same personType test the Parcel constructor uses, which keeps both
        // sides in step.
        if(personType == 1) {
            dest.writeString(corporateCode);
            dest.writeString(corporateName);
            dest.writeString(representativeCardNo);
            dest.writeString(representativeName);
        }
    }

    @Override
    public JSONObject toJson() {
        // Adds this layer's keys to the superclass object; a null string value removes its key
        // instead of storing null, so the JSON constructor later reads it back as an empty string.
        JSONObject json = super.toJson();
        try {
            json.put(KEY_phone_num, phoneNum);
            json.put(KEY_nick_name, nickName);
            json.put(KEY_cust_id, custId);
            json.put(KEY_is_password, isPassword);
            json.put(KEY_sex, sex);
            json.put(KEY_city_account, cityAccount);
            json.put(KEY_img_url, imgUrl);
            json.put(KEY_register_city_code, registerCityCode);
            json.put(KEY_invite_code, inviteCode);
            json.put(KEY_user_unionId, unionId);
            json.put(KEY_user_isBindingWx, isBindingWx);
            json.put(KEY_user_isBindingZfb, isBindingZfb);
            // Corporate keys are emitted only for personType 1, matching the JSON constructor.
            if(personType == 1) {
                json.put(KEY_CORPORATE_CODE, corporateCode);
                json.put(KEY_CORPORATE_NAME, corporateName);
                json.put(KEY_REPRESENTATIVE_CARD_NO, representativeCardNo);
                json.put(KEY_REPRESENTATIVE_NAME, representativeName);
            }
        } catch (JSONException e) {
            // A failed put is printed and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Set<String> getTagAndAlias() {
        // Adds a sex label to the set from the superclass: 2 gives the female label, 1 the male
        // label, and any other value, including the default 0, the unknown-sex label.
        Set<String> set = super.getTagAndAlias();
        set.add(sex == 2 ? "女" : sex == 1 ? "男" : "性别未知");
        return set;
    }

    @Override
    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String number){
        this.phoneNum = number;
    }
    /**
     * 退出时，清楚用户信息，由登录转为未登录状态
     */
    public UnLoginUserInfoBean logout() {
        // The new bean keeps custId but resets userType, personType and isAuthenticate; the login
        // fields declared here do not carry over.
        return new UnLoginUserInfoBean(this);
    }

    /**
     * 进行实名认证之后，更新用户信息
     */
    AuthUserInfoBean authenticate(String idCardNum, String realName, String realPhoneNumber, boolean faceRealNameCheck, boolean phoneRealNameCheck) {
        // A null phone number is stored as an empty string, so realPhoneNum is never null after
        // this call; the other arguments are stored as given.
        if (realPhoneNumber == null) {
            realPhoneNumber = "";
        }
        // Copy-constructs an AuthUserInfoBean from this bean and then sets the verification fields
        // on it; the result is a new object, and the caller must use it in place of this one.
        AuthUserInfoBean bean = new AuthUserInfoBean(this);
        bean.idNum = idCardNum;
        bean.realName = realName;
        bean.realPhoneNum = realPhoneNumber;
        bean.faceRealNameCheck = faceRealNameCheck;
        bean.phoneRealNameCheck = phoneRealNameCheck;
        return bean;
    }
    /**
     * 进行政务登录之后，更新用户信息
     */
    AuthUserInfoBean authenticate(String idCardNum, String realName, String realPhoneNumber, boolean faceRealNameCheck, boolean phoneRealNameCheck,
                                  String govStruId, String govStruIdStr, String govUserId,
                                  String govUserRoleIds, String govUserRoleIdsStr, String  idType, String  position,
                                  String  positionStr, String station, String stationStr, String  govId) {
        // Same as the shorter overload plus the government-account fields; these are set directly,
        // so unlike the JSON constructor they are kept whatever personType is.
        if (realPhoneNumber == null) {
            realPhoneNumber = "";
        }
        AuthUserInfoBean bean = new AuthUserInfoBean(this);
        bean.idNum = idCardNum;
        bean.realName = realName;
        bean.realPhoneNum = realPhoneNumber;
        bean.faceRealNameCheck = faceRealNameCheck;
        bean.phoneRealNameCheck = phoneRealNameCheck;
        bean.govStruId = govStruId;
        bean.govStruIdStr = govStruIdStr;
        bean.govUserId = govUserId;
        bean.govUserRoleIds = govUserRoleIds;
        bean.govUserRoleIdsStr = govUserRoleIdsStr;
        bean.idType = idType;
        bean.position = position;
        bean.positionStr = positionStr;
        bean.station = station;
        bean.stationStr = stationStr;
        bean.govId = govId;
        return bean;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    /**
     * 获取性别 1 男 2 女，其他为未知
     */
    @Override
    public String getSex() {
        return sex == 2 ? "女" : sex == 1 ? "男" : "未知";
    }
    public void setSex(String sex) {
        // Maps the male label to 1, the female label to 2 and anything else, including null, to 3;
        // TextUtils.equals accepts null on either side.
        this.sex = TextUtils.equals(sex,"男")? 1:TextUtils.equals(sex,"女")?2:3;
    }



    public boolean isPassword() {
        // True only when the stored text is exactly "1"; null or any other value gives false.
        return TextUtils.equals("1", isPassword);
    }

    @Override
    public String getUnionId() {
        return unionId;
    }

    @Override
    public int getCustId() {
        // custId is filled by login, by the JSON and Parcel constructors, and by
        // AuthUserInfoBean's copy constructor; UnLoginUserInfoBean reads it through this getter on
        // logout.
        return custId;
    }

    public boolean isBindingWx() {
        return isBindingWx;
    }

    public boolean isBindingZfb() {
        return isBindingZfb;
    }

    public void setCityAccount(String eCityAccount) {
        this.cityAccount = eCityAccount;
    }

    public String getCityAccount() {
        return cityAccount;
    }



    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    public void setIsPassword(String isPassword) {
        this.isPassword = isPassword;
    }

    @Override
    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public String getRegisterCityCode() {
        return registerCityCode;
    }

    public void setRegisterCityCode(String registerCityCode) {
        this.registerCityCode = registerCityCode;
    }

    public String getCorporateCode() {
        return corporateCode;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public String getRepresentativeCardNo() {
        return representativeCardNo;
    }

    public String getRepresentativeName() {
        return representativeName;
    }

    public void setCorporateCode(String corporateCode) {
        this.corporateCode = corporateCode;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public void setRepresentativeName(String representativeName) {
        this.representativeName = representativeName;
    }

    public void setRepresentativeCardNo(String representativeCardNo) {
        this.representativeCardNo = representativeCardNo;
    }

    @Override
    public String toString() {
        // Appends this layer's fields after the superclass text; sex is shown as its stored
        // number, not as a label.
        return super.toString() + "LoginUserInfoBean{" +
                "phoneNum='" + phoneNum + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex=" + sex + '\'' +
                ", isPassword='" + isPassword + '\'' +
                ", custId=" + custId +
                ", cityAccount=" + cityAccount +
                ", imgUrl=" + imgUrl + '\'' +
                ", registerCityCode=" + registerCityCode +
                ", unionId=" + unionId +
                '}';
    }
}
