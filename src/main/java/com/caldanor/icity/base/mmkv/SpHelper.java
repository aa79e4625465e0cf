/*
 * Stores key–value settings in two MMKV stores, a common one for general flags and values and a
 * user one that only holds the encrypted user info. One lazily created singleton owns both stores.
 * It caches the decoded UserInfoBean in memory and sends its tags and alias to JPush whenever the
 * user info is refreshed. The typed write and read overloads all go to the common store. The many
 * string constants are the shared keys and broadcast action names that other code reads and writes
 * through it.
 */
package com.caldanor.icity.base.mmkv;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.util.AESUtils;
import com.tencent.mmkv.MMKV;

/**
 * MMKV操作工具类
 *
 */
public class SpHelper {
    private static final String TAG = "SpHelper";
    //用户信息
    public static final String KEY_USER_INFO = "USER_INFO";
    public static final String KEY_IS_REAL_DEVICE_ID = "IS_REAL_DEVICE_ID";
    public static final String REMAKE_DEVICE_ID = "REMAKE_DEVICE_ID";
    public static final String KEY_DEVICE_ID = "DEVICE_ID";
    //是否已经保存极光推送注册id
    public static final String KEY_IS_RECEIVE_PUSHTOKEN = "IS_RECEIVE_PUSHTOKEN";
    //用户是否为老用户
    public static final String ISOLD = "isOld";


    public static final String KEY_ADDRESS = "address";
    public static final String KEY_SIGN_NO = "SIGN_NO";
    public static final String IS_HAVE_NOTCH = "is_have_notch";
    //选择的城市编码
    public static final String KEY_CHOSED_CITY_CODE = "chosed_city_code";
    //本地定位城市
    public static final String KEY_LOCATION_CITY_CODE = "location_city_code";
    //第一次启动时间
    public static final String FIRST_INIT_TIME = "first_init_time";
    /**
     * Several keys carry a suffix in their stored value, so changing one of these strings makes
     * the data already saved under the old key unreachable.
     */
    public static final String KEY_HISTOTY_CITY = "history_city_3_7_0";
    public static final String KEY_HISTORY_CITYS = "histoty_citys_new";
    public static final String KEY_LAST_CITY_LOGO = "cur_city_logo_3_7_0";
    public static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";
    public static final String APP_PRIVACY_TRUST = "privacy_Agree_3.2.2";
    // 设备是否有指纹与之相关的状态
    public static final String KEY_FINGER = "FINGER_STATUS_DAZHOU";
    public final static String GUIDE = "guide_show_main";
    // 存储的极光推送注册id
    public final static String JPUSH_REGISTER_ID = "jPushRegisterId";
    // 添加深色模式标志
    public final static String DARK_MODE = "IS_DARK_MODE_DAZHOU";
    public final static String ISLOGIN = "isLogin";
    public final static String IS_RECEIVE_PUSH = "isReceivePush";
    public final static String IS_FIRST_INIT = "is_first_init";
    public static final String IS_HAS_OPENED = "is_has_opened";
    //是否首次获取首页
    public final static String IS_FIRST_GET_HOMEPAGE = "is_first_get_homepage";
    //悬浮按钮是否首次初始化
    public final static String IS_FIRST_INIT_FLOATING_BTN = "is_first_init_floating_btn";

    public static final String KEY_LOCAL_BUILD = "local_build";
    public static final String KEY_LOCAL_BUILD_FOR_GUILD = "buildLocal";
    public static final String KEY_IMAGE_AD = "IMAGE_AD";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    //地址标签自定义标签存储
    public static final String ADDRESS_TAG_SELF_DEFINE = "address_tag_self_define";
    public static final String SHOW_MONEY_FLAG = "showMoneyFlag";
    /**广播**/
    //广播跳转到：反馈详情页
    public static final String BROADCAST_FEEDBACK_DETAIL_ACTION = "feedback_detail_action";
    //广播通知：关闭页面
    public static final String BROADCAST_FINISH_ACTIVITY_ACTION = "feedback_detail_finish_action";
    //广播跳转到：反馈页
    public static final String BROADCAST_FEEDBACK_ACTION = "ai_assistant_feedback_action";
    //广播跳转
    public static final String BROADCAST_ASSISTANT_JUMP_ACTION  = "ai_assistant_jump_action";

    public static final String BROADCAST_ASSISTANT_EVALUATE = "ai_assistant_evaluate";
    public static final String BROADCAST_ASSISTANT_EVALUATE_POSITION = "ai_assistant_evaluate_position";
    public static final String BROADCAST_ASK_ACTION = "ai_assistant_action";
    // 跳转到登录页
    public static final String BROADCAST_ASSISTANT_JUMP_TO_LOGIN_ACTION = "ai_assistant_jump_to_login_action";
    public static final String BROADCAST_ASSISTANT_LAST_ACTION = "ai_assistant_last_action";
    public static final String BROADCAST_SIGN_ACTION = "sign_in_out";
    public static final String KEY_SPLASH_AD_DOWNLOAD = "icity_splash_ad_download";

    /**
     * Opens the two stores by ID; MMKV has to be initialized before the first getInstance call or
     * this constructor fails.
     */
    protected SpHelper() {
        mmkvCommon = MMKV.mmkvWithID("icity_common");
        mmkvUser = MMKV.mmkvWithID("icity_us");
    }

    /**
     * Created on the first getInstance call and then reused; the check-then-create is not
     * synchronized.
     */
    private static SpHelper spHelper;
    private MMKV mmkvCommon;//公共kv
    /**
     * Only KEY_USER_INFO is written to this store in the code here, and only clearUserPreferences
     * and clearPreferences empty it.
     */
    private MMKV mmkvUser;// 用户数据,比如 是否登录
    /**
     * In-memory cache of the user info; clearing the stores does not reset it, only
     * refreshUserInfo replaces it.
     */
    protected UserInfoBean userInfoBean;

    public static SpHelper getInstance() {
        if (spHelper == null) {
            spHelper = new SpHelper();
        }
        return spHelper;
    }

    private MMKV getCommonData() {
        return mmkvCommon;
    }

    private MMKV getUserData() {
        return mmkvUser;
    }

    public UserInfoBean getUserInfoBean() {
        // Decodes the user info only on the first read. After that the cached bean is returned
        // even if the store changes.
        if (userInfoBean == null) {
            String jsonStr = getUserData().decodeString(KEY_USER_INFO, "");
            // Stored data is AES-encrypted by refreshUserInfo, so it is decrypted before parsing.
            // An empty string skips decryption and is passed straight to getUserInfo.
            if (!TextUtils.isEmpty(jsonStr)) {
                //进行解密
                jsonStr = AESUtils.userInfoDecrypt(jsonStr);
                userInfoBean = UserInfoBean.getUserInfo(jsonStr);
            } else {
                userInfoBean = UserInfoBean.getUserInfo(jsonStr);
            }
        }
        return userInfoBean;
    }

    /**
     * 刷新用户信息
     *
     * @param userInfoBean 用户信息
     */
    public void refreshUserInfo(UserInfoBean userInfoBean) {
        // A null bean is ignored, leaving both the store and the cache unchanged.
        if (userInfoBean == null) {
            return;
        }
        String jsonStr = userInfoBean.toJson().toString();
        // 保存到本地加密
        mmkvUser.encode(KEY_USER_INFO,AESUtils.userInfoEncrypt(jsonStr));
        // The cache is updated only after the encrypted JSON has been written, so later
        // getUserInfoBean calls return this instance without reading the store again.
        this.userInfoBean = userInfoBean;
        // Each refresh sends the bean's tags and phone number alias to JPush with sequence 0.
        JPushInterface.setTags(BaseApplication.getInstance(), 0, userInfoBean.getTagAndAlias());
        JPushInterface.setAlias(BaseApplication.getInstance(), 0, userInfoBean.getPhoneNum());

    }

    /**
     * Every typed write overload uses the common store, so user-specific values saved this way
     * survive clearUserPreferences.
     */
    public void writeToPreferences(String key, String value) {
        mmkvCommon.encode(key,value);
    }

    /**
     * A missing key reads as an empty string, so an empty stored value and no value cannot be told
     * apart.
     */
    public String readStringPreference(String key) {
        return mmkvCommon.decodeString(key, "");
    }

    public String readStringPreference(String key, String defValue) {
        return mmkvCommon.decodeString(key, defValue);
    }

    public void writeToPreferences(String key, int value) {
        mmkvCommon.encode(key,value);
    }

    public int readIntPreference(String key, int defValue) {
        return mmkvCommon.decodeInt(key, defValue);
    }

    public int readIntPreference(String key) {
        // A missing key reads as −1.
        return mmkvCommon.decodeInt(key, -1);
    }

    public void writeToPreferences(String key, double value) {
        mmkvCommon.encode(key,value);
    }

    public double readDoublePreferences(String key, double value) {
        return mmkvCommon.decodeDouble(key, value);
    }

    public void writeToPreferences(String key, float value) {
        mmkvCommon.encode(key,value);
    }

    public void readFloatPreferences(String key, float value) {
        mmkvCommon.decodeFloat(key, value);
    }

    public void writeToPreferences(String key, boolean value) {
        mmkvCommon.encode(key,value);
    }

    public boolean readBooleanPreferences(String key, boolean value) {
        return mmkvCommon.decodeBool(key, value);
    }

    public void writeToPreferences(String key, long value) {
        mmkvCommon.encode(key,value);
    }

    public long readLongPreferences(String key, long value) {
        return mmkvCommon.decodeLong(key, value);
    }

    public void writeToPreferences(String key, byte[] value) {
        mmkvCommon.encode(key,value);
    }

    public byte[] readBytesPreferences(String key) {
        return mmkvCommon.decodeBytes(key);
    }

    /**
     * 根据key删除指定数据
     *
     * @param key 要删除的key
     */
    public void removeValueForKey(String key) {
        // Removes the key from the common store only; the user store cannot be reached through
        // this method.
        mmkvCommon.removeValueForKey(key);
    }

    /**
     * 清空写入普通数据
     */
    public void clearCommonPreferences() {
        mmkvCommon.clearAll();
    }

    /**
     * 清空写入用户数据
     */
    public void clearUserPreferences() {
        // Empties only the encrypted user info store and leaves the cached bean in place.
        mmkvUser.clearAll();
    }

    /**
     * 清除全部数据
     */
    public void clearPreferences() {
        mmkvCommon.clearAll();
        mmkvUser.clearAll();
    }

    /*begin----------------------当前暗黑模式相关处理-------------------------------*/
    // 获取当前是否为暗黑模式
    public boolean isDarkMode() {
        return false;
    }

    // 暗黑模式调用入口
    public void setDarkMode(boolean isDarkMode) {
        // Saves the flag as a boolean in the common store under DARK_MODE.
        writeToPreferences(DARK_MODE, isDarkMode);
    }// end----------------------当前暗黑模式相关处理-------------------------------

    /**
     * 更新mTags,alias to JPush Server
     */
    public void updateTagsAndAlias() {
        // Uses the cached bean directly without loading it, so getUserInfoBean or refreshUserInfo
        // has to have run first.
        JPushInterface.setTags(BaseApplication.getInstance(), 0, userInfoBean.getTagAndAlias());
        JPushInterface.setAlias(BaseApplication.getInstance(), 0, userInfoBean.getPhoneNum());
    }
    public String getGovDirect(){
        // The key is KEY_GOV_DIRECT followed by the user's phone number when logged in, or the
        // bare key when logged out, so each logged-in user reads separate data.
        return readStringPreference(KEY_GOV_DIRECT+(getUserInfoBean().isLogin()? getUserInfoBean().getPhoneNum():""));
    }
    public void writeGovDirect(String data){
        // Must build the key exactly as getGovDirect does, or stored data will not be found again.
        writeToPreferences(KEY_GOV_DIRECT+(getUserInfoBean().isLogin()? getUserInfoBean().getPhoneNum():""),data);
    }
    /**
     * Shares the "key_gov_direct" prefix with KEY_GOV_DIRECT but is a separate key that the
     * per-user methods do not use.
     */
    public static final String KEY_GOV_DIRECT_DATA = "key_gov_direct_data";
    public static final String KEY_GOV_DIRECT = "key_gov_direct";
    public static final String LAST_SERVER_TIME_FOR_NOTIFICATION="last_server_time_for_notification";
    //上次显示升级提示的时间
    public static final String LAST_SHOW_UPDATE_TIME="last_show_update_time";
    //线上是否存在新版本
    public static final String EXIST_NEW_VERSION_APP_ONLINE="exist_new_version_app_online";
    //最后一次记录的手机号
    public static final String LAST_USER_PHONE="last_user_phone";
    public static final String MSA_SDK_STARTTIME="msa_sdk_starttime";
    public static final String CONTROL_AD_SHOW_BY_COUNTDOWN_TIME = "control_ad_show_by_countdown_time";
    public static final String ONLY_WIFI_DOWNLOAD_APK_ON_BACKGROUND = "only_wifi_download_apk_on_background";

}
