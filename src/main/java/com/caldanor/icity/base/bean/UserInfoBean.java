/*
 * Holds a user's login state, person type, build type and two locations, and converts them to and
 * from JSON, Parcel form and a set of push tags. getUserInfo picks one of three subclasses from a
 * JSON string. The static login, authenticate and logout helpers move a bean from one subclass to
 * the next and throw when the bean is of the wrong kind. userLocationBean is the chosen location
 * behind the city code and tags; realLocationBean holds a fetched location and may be null, so the
 * real-location getters fall back to fixed defaults.
 */
package com.caldanor.icity.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean implements Parcelable{
    private static final String TAG = "UserInfoBean";
    /**
     * JSON keys shared by the JSON constructor, getUserInfo and toJson, so renaming one changes
     * what stored JSON can be read back.
     */
    private static final String KEY_person_type = "person_type";
    private static final String KEY_user_use_location = "user_use_location"; //用户使用位置
    private static final String KEY_user_type = "user_type";
    private static final String KEY_is_authenticate = "is_authenticate"; //是否认证
    private static final String KEY_version = "version";
    private static final String KEY_user_login_real_citycode = "user_real_location_citycode";
    private static final String KEY_is_user_have_location = "is_user_have_location";

    public boolean isLoginTypeChange = false;
    /**
     * Source-only int constants used as a typedef for userType; the Parcel and JSON readers turn
     * any other value into UNLOGIN.
     */
    @Retention(RetentionPolicy.SOURCE)
     @interface UserType {
        int LOGIN = 1; //注册用户
        int UNLOGIN = 2; //非注册用户
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Sex {
        int MAN = 1; //男
        int WOMAN = 2; //女
        int UNKONW = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PersonType {
        int BOSS = 1; //企业
        int OFFICE = 2; //机构
        int PERSON = 0; //个人用户
    }

    @Retention(RetentionPolicy.SOURCE)
     @interface AppType {
        int OFFICAL = 1; //正式版本
        int TEST = 2; //测试版本
    }
    /**
     * getCustId ignores this field and returns 0.
     */
    public int custId =  0;
    public String imgUrl;
    int userType ;//用户类型 1 注册用户 2 非注册用户
    boolean isAuthenticate;
    public int personType = 0;//个人类型 0个人用户 1 企业 2机构
    protected String version; //当前的版本号
    protected int appType;// 1.正式 2.测试
    /**
     * Starts as an empty string and round-trips through JSON under the user_real_location_citycode
     * key.
     */
    protected String userLoginCityCode = "";
    protected UserLocationBean userLocationBean; //用户本地的定位
    /**
     * Set by the Parcel constructor and setRealLocationBean; the JSON constructor and the copy
     * constructor's source may leave it null.
     */
    protected UserLocationBean realLocationBean; // 获取的实际定位信息
    // 判断用户是否有定位权限，有的话，更改cityCode
    protected boolean isUserHaveLocation;

    /**
     * An empty or null string gives a default UnLoginUserInfoBean. user_type 1 with
     * is_authenticate true gives AuthUserInfoBean, and user_type 1 without it gives
     * LoginUserInfoBean. Any other value gives UnLoginUserInfoBean, including a missing key, which
     * optInt reads as 0. JSON that fails to parse is logged and the method returns null, so
     * callers must handle null.
     */
    public static UserInfoBean getUserInfo(String info) {
        LogProxy.d(TAG, "getUserInfo() called with: info = [" + info + "]");
        if (TextUtils.isEmpty(info)) { //未登录
            return new UnLoginUserInfoBean();
        }else { //登录
            try {
                JSONObject jsonObject = new JSONObject(info);

                int userType = jsonObject.optInt(KEY_user_type);
                boolean isAuthen = jsonObject.optBoolean(KEY_is_authenticate);

                if (userType == 1) {
                    if (isAuthen) {
                        return new AuthUserInfoBean(jsonObject);
                    }else {
                        return new LoginUserInfoBean(jsonObject);
                    }
                } else {
                    return new UnLoginUserInfoBean(jsonObject);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Default state: not logged in, personal user, official build, the default city name and code
     * at latitude and longitude 0, and a fixed version string.
     */
    public UserInfoBean( ) {
        this.userType = UserType.UNLOGIN;
        this.personType = PersonType.PERSON;
        this.appType = AppType.OFFICAL;
        this.userLocationBean = new UserLocationBean("达州","511700",0,0);
        this.version = "5.5.2";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read shifts every
     * later value.
     */
    protected UserInfoBean(Parcel in) {
        userLocationBean = in.readParcelable(this.getClass().getClassLoader());
        realLocationBean = in.readParcelable(this.getClass().getClassLoader());
        // Normalizes the stored int: 1 becomes LOGIN and anything else becomes UNLOGIN.
        userType = in.readInt() == 1 ? UserType.LOGIN : UserType.UNLOGIN;
        personType = in.readInt();
        isAuthenticate = in.readByte() != 0;
        version = in.readString();
        // Only the value 1 stays OFFICAL; any other int is read as TEST.
        appType = in.readInt() == AppType.OFFICAL ? AppType.OFFICAL : AppType.TEST;
        isUserHaveLocation = in.readByte() != 0;
    }

    /**
     * Copies the location references rather than the location objects, so the in-place
     * setUserLocation overloads on either bean change both. userType, isAuthenticate, custId,
     * imgUrl and userLoginCityCode are not copied and keep their field defaults unless set later.
     */
    UserInfoBean(UserInfoBean bean){
        userLocationBean = bean.userLocationBean;
        realLocationBean = bean.realLocationBean;
        version = bean.version;
        appType = bean.appType;
        isUserHaveLocation = bean.isUserHaveLocation;
        personType = bean.personType;
    }

    /**
     * appType is always OFFICAL here because toJson never writes it, and realLocationBean is not
     * read, so it stays null.
     */
    UserInfoBean(JSONObject jsonObject) {
        userType = (jsonObject.optInt(KEY_user_type) == 1?UserType.LOGIN:UserType.UNLOGIN);
        isAuthenticate = jsonObject.optBoolean(KEY_is_authenticate,false);
        personType = jsonObject.optInt(KEY_person_type,0);
        version = jsonObject.optString(KEY_version);
        appType = AppType.OFFICAL;
        userLocationBean = new UserLocationBean(jsonObject.optJSONObject(KEY_user_use_location));
        userLoginCityCode = jsonObject.optString(KEY_user_login_real_citycode);
        isUserHaveLocation = jsonObject.optBoolean(KEY_is_user_have_location);
    }


    /**
     * Write order is a contract with the Parcel constructor; both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.userLocationBean, flags);
        dest.writeParcelable(this.realLocationBean, flags);
        dest.writeInt(userType);
        dest.writeInt(personType);
        dest.writeByte((byte) (this.isAuthenticate ? 1 : 0));
        dest.writeString(version);
        dest.writeInt(appType);
        dest.writeByte((byte) (this.isUserHaveLocation ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a base UserInfoBean through the Parcel constructor.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            return new UserInfoBean(in);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };

    /**
     * 用户是否是登录用户
     */
    public boolean isLogin() {
        return userType == UserType.LOGIN;
    }

    /**
     * 获取当前用户的状态
     */
    public int getStatue() {
        // 已认证 2
        // 已登录未认证 1
        // 未登录 0
        return isAuthenticate()?2:isLogin() && !isAuthenticate?1:0;
    }

    public int getPersonType() {
        return personType;
    }

    public boolean isAuthenticate() {
        // The flag is ignored for users who are not logged in, so a stale true flag on an unlogged
        // bean does not count.
        return isLogin() && isAuthenticate;
    }

    public boolean isOffical() {
        return appType == AppType.OFFICAL;
    }

    /**
     * True only after a real location has been set through setRealLocationBean or read from a
     * Parcel.
     */
    public boolean isGetLocationSuccess() {
        LogProxy.i(TAG, "isGetLocationSuccess: "+ (realLocationBean!=null));
        return realLocationBean!=null;
    }

    /**
     * Writes neither appType nor realLocationBean. A JSON error is only logged, so a partly filled
     * object can be returned. userLocationBean must be non-null here.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_user_type, userType);
            jsonObject.put(KEY_user_use_location, userLocationBean.toJson());
            jsonObject.put(KEY_version, version);
            jsonObject.put(KEY_person_type, personType);
            jsonObject.put(KEY_is_user_have_location, isUserHaveLocation);
            jsonObject.put(KEY_is_authenticate, isAuthenticate);
            jsonObject.put(KEY_user_login_real_citycode, userLoginCityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds one login tag, one auth tag when logged in, a build tag, the city name and code, the
     * version and a push-setting tag. Because it is a HashSet, equal strings such as a city code
     * matching the version collapse into one entry.
     */
    public Set<String> getTagAndAlias() {
        Set<String> tags = new HashSet<>();
        if (isLogin()) {
            tags.add("已登录");
            if (isAuthenticate()) {
                tags.add("已认证");
            } else {
                tags.add("未认证");
            }
        } else {
            tags.add("未登录");
        }

        if (isOffical()) {
            tags.add("正式版");
        } else {
            tags.add("测试版");
        }
        tags.add(userLocationBean.cityName);
        tags.add(userLocationBean.cityCode);
        tags.add(version);

        // Reads the isReceivePush preference, which defaults to true when it was never saved.
        if (SpHelper.getInstance().readBooleanPreferences("isReceivePush",true)) {
            tags.add("打开");
        } else {
            tags.add("关闭");
        }
        return tags;
    }


    /**
     * Mutates the existing userLocationBean in place, so any holder of that object, including a
     * bean made by the copy constructor, sees the change. All three overloads mark the user as
     * having a location.
     */
    public void setUserLocation(String name, String cityCode, double latitude, double longitude) {
       userLocationBean.cityName = name;
       userLocationBean.cityCode = cityCode;
       userLocationBean.latitude = latitude;
       userLocationBean.longitude = longitude;
       isUserHaveLocation = true;
    }

    public void setUserLocation(String name, String cityCode) {
        userLocationBean.cityName = name;
        userLocationBean.cityCode = cityCode;
        isUserHaveLocation = true;
    }

    /**
     * Replaces the reference instead of mutating it, so beans that shared the old object keep the
     * old values.
     */
    public void setUserLocation(UserLocationBean  userLocationBean) {
        this.userLocationBean = userLocationBean;
        isUserHaveLocation = true;
    }

    public void setRealLocationBean(UserLocationBean realLocationBean) {
        this.realLocationBean = realLocationBean;
    }


    /**
     * Base profile getters return fixed placeholder values regardless of the fields.
     */
    public int getCustId(){
        return 0;
    }

    public String getNickName(){
        return "";
    }

    public String getPhoneNum(){
        return "";
    }

    public String getRealName(){
        return "";
    }

    public String getIdcard(){
         return "";
    }

    public String getRegisterCityCode(){
        return "";
    }

    public String getUnionId(){
        return "";
    }

    public String getSex(){
        return "未知";
    }

    public String getInviteCode(){
        return "";
    }

    public String getImgUrl(){
        return "";
    }

    public UserLocationBean getUserLocationBean() {
        return userLocationBean;
    }

    public String getCityCode() {
        return userLocationBean.cityCode;
    }



    /**
     * Accepts only an UnLoginUserInfoBean and hands the work to its login. Any other bean,
     * including null, throws a RuntimeException saying an already logged-in user cannot log in
     * again.
     */
    public static LoginUserInfoBean login(UserInfoBean userInfoBeanLogin ,String accessToken, @PersonType  int personType,
                                          int custId, String inviteCode, boolean isAuthenticed, boolean isOldUser ) {
        if (userInfoBeanLogin instanceof UnLoginUserInfoBean) {
            return ((UnLoginUserInfoBean)userInfoBeanLogin).login(accessToken,personType,custId,inviteCode,isAuthenticed,isOldUser);
        }else {
            throw new RuntimeException("已登录用户不能重复登录");
        }
    }

    public static LoginUserInfoBean login(UserInfoBean userInfoBeanLogin ,String accessToken, @PersonType  int personType,
                                             int custId, String inviteCode, boolean isAuthenticed,
                                             boolean isOldUser, String imgUrl, String bankCard, String bankInfo, String zipCode) {
        if (userInfoBeanLogin instanceof UnLoginUserInfoBean) {
            return ((UnLoginUserInfoBean)userInfoBeanLogin).login(accessToken,personType,custId,inviteCode,isAuthenticed,isOldUser,imgUrl,bankCard,bankInfo,zipCode);
        }else {
            throw new RuntimeException("已登录用户不能重复登录");
        }
    }

    /**
     * Accepts only a LoginUserInfoBean; anything else throws a RuntimeException saying a user who
     * is not logged in cannot authenticate.
     */
    public static AuthUserInfoBean authenticate(UserInfoBean loginUserInfoBean , String realName, String idcard, String unionId, boolean isAuthenticed, boolean isOldUser) {
        if (loginUserInfoBean instanceof LoginUserInfoBean) {
            return ((LoginUserInfoBean) loginUserInfoBean).authenticate(realName,idcard,unionId,isAuthenticed,isOldUser);
        }else {
            throw new RuntimeException("未登录用户不能认证");
        }
    }

    public static AuthUserInfoBean authenticate(UserInfoBean loginUserInfoBean,String realName, String idcard, String unionId, boolean isAuthenticed, boolean isOldUser, String sex, String inviteCode, String cityCode, String address, String mailBox, String postCode, String csjCity, String code, String mumber, String name, String contact) {
        if (loginUserInfoBean instanceof LoginUserInfoBean) {
            return ((LoginUserInfoBean) loginUserInfoBean).authenticate(realName,idcard,unionId,isAuthenticed,isOldUser,sex,inviteCode,cityCode,address,mailBox,postCode,csjCity,code,mumber,name,contact);
        }else {
            throw new RuntimeException("未登录用户不能认证");
        }
    }

    /**
     * The chat draft key is removed before the type check, so it is cleared even when the
     * exception is thrown. AuthUserInfoBean is tested first, so an authenticated bean always takes
     * its own logout path.
     */
    public static UnLoginUserInfoBean logout(UserInfoBean userInfoBean) {
        //退出登录，清除草稿箱
        SpHelper.getInstance().removeValueForKey("chatDraft");
        if (userInfoBean instanceof AuthUserInfoBean) {
           return ((AuthUserInfoBean) userInfoBean).logout();
        }else if (userInfoBean instanceof LoginUserInfoBean){
            return ((LoginUserInfoBean) userInfoBean).logout();
        }else {
            throw new RuntimeException("未登录用户不能退出登录");
        }
    }

    public @UserType int getUserType() {
        return userType;
    }
    /**
     * Only the exact string "login" gives LOGIN; null or any other text gives UNLOGIN.
     */
    public void setUserType(String userType) {
        this.userType = TextUtils.equals(userType,"login")?UserType.LOGIN:UserType.UNLOGIN;
    }

    /**
     * 判断用户是否有定位权限，有的话，更改cityCode
     */
    public boolean isUserHaveLocation() {
        LogProxy.i(TAG, "isUserHaveLocation: "+isUserHaveLocation);
        return isUserHaveLocation;
    }

    public void setUserHaveLocation(boolean userHaveLocation) {
        isUserHaveLocation = userHaveLocation;
    }

    public String getCityName() {
        return userLocationBean.cityName;
    }

    public double getLatitude() {
        return userLocationBean.latitude;
    }

    public double getLongitude() {
        return userLocationBean.longitude;
    }

    public String getLastRealCityCode() {
        return this.userLoginCityCode;
    }

    public void setLastRealCityCode(String lastCityCode) {
        userLoginCityCode = lastCityCode;
    }

    /**
     * Falls back to the same default city code as the constructor when no real location exists.
     */
    public String getRealCityCode(){
        return realLocationBean==null?"511700":realLocationBean.cityCode;
    }

    /**
     * Unlike getRealCityCode, falls back to the user's chosen city code instead of the fixed
     * default.
     */
    public String getRealCityCodeForUpLoad(){
        return realLocationBean == null ? userLocationBean.cityCode : realLocationBean.cityCode;
    }

    /**
     * Without a real location the city name falls back to the constructor's default, and the real
     * latitude and longitude fall back to 0.
     */
    public String getRealCityName() {
        return realLocationBean==null?"达州":realLocationBean.cityName;
    }

    public double getRealLatitude() {
        return realLocationBean==null?0:realLocationBean.latitude;
    }

    public double getRealLongitude() {
        return realLocationBean==null?0:realLocationBean.longitude;
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "userType=" + userType +
                ", isAuthenticate=" + isAuthenticate + "personType=" + personType +
                ", isLoginTypeChange=" + isLoginTypeChange +
                ", version='" + version + '\'' +
                ", appType=" + appType +
                ", userLocationBean=" + userLocationBean +
                ", realLocationBean=" + realLocationBean +
                ", isUserHaveLocation=" + isUserHaveLocation +
                '}';
    }
}
