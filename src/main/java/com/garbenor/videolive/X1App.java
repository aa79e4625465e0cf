/*
 * Reads device identity, the signed-in account and app settings from system content providers, and
 * caches them in static fields for the rest of the app. init stores the application and classifies
 * the device once, from serial-number system properties read through reflection; the isX1, isX1C
 * and getSN group then answer from that cached value. loginTask reads the account row through
 * updateUserInfoFromSystem, turns it into a LoginInfo, and when that works fills a Settings object
 * from the settings provider. It then calls the listener with whatever login info is cached. The
 * account query uses the host's Application as its Context.
 */
package com.garbenor.videolive;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 1.这里存放服务器地址相关信息
 * 2.从系统拿取应用设置信息
 */
public class X1App {
    /**
     * Set only by init.
     */
    static XApplication mApplication;


    /**
     * 是否可切换账号
     */
    static boolean mIsCanChange;

    /**
     * 登录后的应用配置
     */
    static Settings mSettings;


    /**
     * Stays X1C until init calls initDevice, so isX1C() reports true before init has run.
     */
    private static Device M_DEVICE = Device.X1C;
    /**
     * Cleared by logout. loginTask overwrites it with the parsed result whenever the account map
     * is non-null and parsing does not throw, even when that result is null.
     */
    static LoginInfo mLoginInfo;
    /**
     * isXbRom and isXbDevice query this account provider only to see whether a cursor comes back.
     */
    private static final String X1_URI = "content://com.garbenor.xdeamon.xaccount.XAccountContentProvider/xaccount";

    /**
     * Settings rows are looked up by their name column; the getters below read either the value
     * column or the switch_on column.
     */
    public static final String AppSettings = "content://com.garbenor.xdeamon.appsettings.AppSettingsContentProvider/appsettings";

    public static boolean ChinaRegion = true;

    public static final String Action_Logout = "com.garbenor.xdeamon.broadcast.logout_user";


    /**
     * UNKown is the result when neither serial property is set.
     */
    public enum Device {UNKown, X1, X1C}

    /**
     * The X1 serial takes priority over the X1C one. For example, gsm.serial "AB12" gives X1 even
     * if stable.sys.msnno is also set; both empty gives UNKown.
     */
    private static void initDevice(){
        String sn = getX1SN();
        String snC = getX1CSN();
        if(!TextUtils.isEmpty(sn)) {
            M_DEVICE = Device.X1;
        }else if (!TextUtils.isEmpty(snC)){
            M_DEVICE = Device.X1C;
        }else{
            M_DEVICE = Device.UNKown;
        }
        XbLog.i("initDevice",M_DEVICE+"");
    }

    /**
     * Reads the property again on each call and gives null when the cached device is UNKown.
     */
    public static String getSN(){
        String SN = null;
        if(X1App.isX1()){
            SN = X1App.getX1SN();
        }else if(X1App.isX1C()){
            SN = X1App.getX1CSN();
        }
        return SN;
    }
    /**
     * Only the first row whose name matches "region" is checked. A missing row, any value other
     * than exactly "Overseas", or an exception all give false.
     */
    public static boolean isRegionOverseas(){
        Uri uri = Uri.parse(AppSettings);
        String[] projection = new String[]{"id","name","value"};
        String selection = "name like ?";
        String[] selectionArgs = new String[]{"region"};
        Cursor cursor = XApplication.getApplication().getContentResolver().query(uri,projection,selection,selectionArgs,null);
        if(cursor != null && cursor.moveToFirst()){
            try{
                // Index 2 is the value column in the projection above.
                String region = cursor.getString(2);
                if("Overseas".equals(region)) {
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return false;
    }

    public static void checkLogin() {
        loginTask(VideoBaseApplication.getInstance());
    }

    public static String getSettingValue(String settingName){
        return getSettingValue(settingName,null);
    }
    /**
     * Returns the value column of the first row named settingName. An empty value or the text
     * "null" falls back to defaultValue, and so does any exception; a null cursor makes moveToNext
     * throw, which the catch turns into defaultValue.
     */
    public static String getSettingValue(String settingName,String defaultValue){
        Cursor cursor = null;

        try{
            Uri uri = Uri.parse(AppSettings);
            String[] projection = new String[]{"value"};
            String selection = "name = ?";
            cursor = XApplication.getApplication().getContentResolver().query(uri,projection,selection,new String[]{settingName},null);
            String settings = null;
            if(cursor.moveToNext()){
                settings = cursor.getString(0);
            }
            // Lowercasing first means "NULL" or "Null" also count as absent.
            return !TextUtils.isEmpty(settings) && !"null".equals(settings.toLowerCase()) ? settings : defaultValue;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return defaultValue;

    }

    /**
     * Returns the raw switch_on text rather than a boolean, or null when no row matches. getXzUrl
     * compares it with "1".
     */
    public static String getSettingBoolean(String settingName){
        Cursor cursor = null;
        String settings = null;
        cursor = XApplication.getApplication().getContentResolver().query(Uri.parse(AppSettings),new String[]{"switch_on"},"name = ?",new String[]{settingName},null);
        if(cursor.moveToNext()){
            settings = cursor.getString(0);
        }

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return settings;
    }

    /**
     * "2.5" parses to 2.5f. A null or unparsable version such as "1.2.3" throws inside
     * Float.valueOf and yields 0.
     */
    public static float getSystemVerCode(){
        try{
            return Float.valueOf(getSystemVersion());
        }catch (Exception e){
            e.printStackTrace();
        }
        return  0;
    }

    /**
     * Three outcomes: the ver of the first row, null when the cursor exists but is empty, and ""
     * when the provider returns no cursor or the query throws.
     */
    public static String getSystemVersion(){
        Cursor cursor = null;
        try{
            Uri updateUri = Uri.parse("content://com.garbenor.xdeamon.update.SystemUpdateContentProvider/softwareupdate/current");
            cursor = XApplication.getApplication().getContentResolver().query(updateUri,new String[]{"ver"},null,null,null);
            if(cursor != null){
                String version = null;
                if(cursor.moveToNext()){
                    version = cursor.getString(0);
                }
                return version;
            }

        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return "";
    }

    public static void init(XApplication XApplication) {
        mApplication = XApplication;
        initDevice();
    }

    /**
     * Answers from the cached login only, with no provider query, and is true only when that login
     * has a non-empty id.
     */
    public static boolean isLogin() {
        if(mLoginInfo  != null){
            XbLog.info("isLogin :%s", mLoginInfo.getId());
            return !TextUtils.isEmpty(mLoginInfo.getId());
        }
        return false;
    }

    /**
     * Each call reloads from the providers and replaces the cached login and settings. When the
     * account map is null, both keep their previous values.
     */
    public static void loginTask(OnLoginListener listener) {
        LoginInfo loginInfo = null;
        Map<String, String> userInfo = updateUserInfoFromSystem(XApplication.getApplication());// 获取x1登录信息
        if (userInfo != null) {
            try {
                JSONObject jsonObj = new JSONObject(userInfo);
                // 日志中不输出密码
                JSONObject logObj = new JSONObject(userInfo);
                logObj.remove("pwd");
                logObj.remove("pwdex");
                XbLog.info(logObj.toString());
                // The annotation on LoginInfo makes the "uid" key become the object's id.
                loginInfo = JsonParseUtils.buildObject(LoginInfo.class, jsonObj);
                mLoginInfo = loginInfo;
                if (loginInfo != null) {
                    // A new Settings object keyed by the same id replaces the old one on every
                    // successful parse.
                    mSettings = new Settings(loginInfo.getId());
                    mSettings.video_server_url = getSettingValue("video_server_url", null);
                    mSettings.oss_bucket_name = getSettingValue("oss_bucket_name", null);
                    mSettings.oss_end_point = getSettingValue("oss_end_point", null);
                    // This one comes from the switch_on column, while the others come from the
                    // value column.
                    mSettings.xz_manual = getSettingBoolean("xz_manual");
                    mSettings.xz_manual_url = getSettingValue("xz_manual_url", null);
                    mSettings.xz_default_url = getSettingValue("xz_default_url", null);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs whether or not loading worked, so the listener can receive null or the login from
        // an earlier call.
        if (listener != null) {
            listener.onLoginRun(mLoginInfo);
        }
    }

    public static LoginInfo getLoginInfo() {
        return mLoginInfo;
    }


    /**
     * Clears only the login. mSettings and mIsCanChange keep their values, so getSettings and
     * getXzUrl still answer after logout.
     */
    public static void logout() {
        mLoginInfo = null;
    }



    /**
     * Filled by JsonParseUtils from the map built in updateUserInfoFromSystem, whose keys match
     * these field names. user_name comes from the provider's name column.
     */
    @JsonImplementation(idJsonKey = "uid")
    public static class LoginInfo extends IDObject {
        private static final long serialVersionUID = 1L;
        public String user_name; //用户名
        public String com_id;   //公司ID
        public String com_name;  //公司名称
        public String code;
        public String account;  //账号
        public String pwd;  //密码
        public String imid;

        public String pwdex; //密码
        public String modules;

        public LoginInfo(String id) {
            super(id);
        }

        @Override
        public String toString() {
            return "LoginInfo{" +
                    "user_name='" + user_name + '\'' +
                    ", com_id='" + com_id + '\'' +
                    ", com_name='" + com_name + '\'' +
                    ", code='" + code + '\'' +
                    ", account='" + account + '\'' +
                    ", pwd='" + pwd + '\'' +
                    ", imid='" + imid + '\'' +
                    ", pwdex='" + pwdex + '\'' +
                    ", modules='" + modules + '\'' +
                    '}';
        }
    }

    /**
     * Per-login values read from the settings provider, created with the user id as its id.
     */
    public static class Settings extends IDObject{
        private static final long serialVersionUID = 1L;

        public String video_server_url;

        public String oss_bucket_name;
        public String oss_end_point;

        /**
         * Raw switch_on text; "1" makes getXzUrl use xz_manual_url, and any other value makes it
         * use xz_default_url.
         */
        public String xz_manual;
        public String xz_manual_url;
        public String xz_default_url;

        public Settings(String ID) {
            super(ID);
        }
    }


    /**
     * Three outcomes: an empty map when auto-login is on, null when the settings cursor is null,
     * uid is empty or an exception happens before the map is built, and otherwise a map with ten
     * keys. The auto-login path returns before mIsCanChange is updated.
     */
    public static Map<String, String> updateUserInfoFromSystem(Context context) {
        if (AppAccountManager.isAutoLogin()){// 自动登录
            // Empty rather than null, so loginTask still parses it and builds Settings from it.
            return Collections.emptyMap();
        }
        Map<String, String> usermap = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(AppSettings)
                , new String[]{"switch_on"}, "name ='can_switch_account'", null, null);
        try {
            if (cursor != null){// 是否可切换账号
                if (cursor.moveToNext()){
                    String isCanSwitch = cursor.getString(0);
                    // When the row exists, any value other than "1" sets false; when there is no
                    // row, the earlier value stays.
                    mIsCanChange =  "1".equals(isCanSwitch);
                }
                // Closed here so the variable can hold the account cursor; the finally block only
                // closes that second cursor.
                cursor.close();
            }else{
                // A null settings cursor stops the method before the account provider is queried.
                return usermap;
            }

            Uri uri = Uri.parse("content://com.garbenor.xdeamon.xaccount.XAccountContentProvider/xaccount");
            cursor = resolver.query(uri, new String[]{"com_name", "account", "pwd",
                            "com_id", "uid", "pwdex", "code",
                            "name", "modules","imid"},
                    null,
                    null,
                    null);

            // Empty defaults mean that a missing account row leaves uid empty, and the method
            // returns null.
            String com_name = "";
            String account = "";
            String pwd = "";
            String com_id = "";
            String uid = "";
            String pwdex = "";
            String code = "";
            String name = "";
            String modules = "";
            String imid = "";
            if(cursor.moveToNext()){
                com_name = cursor.getString(0);
                account = cursor.getString(1);
                pwd = cursor.getString(2);
                com_id = cursor.getString(3);
                uid = cursor.getString(4);
                pwdex = cursor.getString(5);
                code = cursor.getString(6);
                name = cursor.getString(7);
                modules = cursor.getString(8);
                imid = cursor.getString(9);
            }
            // An empty uid gives null even when the other columns have values.
            if (TextUtils.isEmpty(uid)) {
                return usermap;
            } else {
                usermap = new HashMap<>();
                usermap.put("uid", uid);
                // The provider's name column is stored under user_name to match the LoginInfo
                // field.
                usermap.put("user_name", name);
                usermap.put("com_id", com_id);
                usermap.put("code",code);
                usermap.put("com_name", com_name);
                usermap.put("account", account);
                usermap.put("pwd", pwd);
                usermap.put("pwdex",pwdex);

                usermap.put("modules", modules);
                usermap.put("imid", imid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return usermap;
    }


    /**
     * Holds whatever the last updateUserInfoFromSystem call read; it stays false if that call
     * never got past the auto-login check.
     */
    public static boolean isCanChange(){
        return mIsCanChange;
    }

    public static Settings getSettings(){
        return mSettings;
    }

    public static String getUid(){
        if(mLoginInfo != null ){
            return mLoginInfo.getId();
        }
        return null;
    }

    public interface OnLoginListener{
        void onLoginRun(LoginInfo loginInfo);
    }


    /**
     * 获取设备的SN号
     */
    private static String getX1SN() {

        // android.os.SystemProperties is reached through reflection. Any failure, such as a
        // missing class or method, is swallowed and gives null, and so does an empty property.
        try {
            String sn = null;
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get",String.class);
            get.setAccessible(true);
            // get is static, so passing the Class object as the receiver is ignored.
            sn = (String) get.invoke(c,"gsm.serial");
            if (!TextUtils.isEmpty(sn)) {
                sn = sn.trim();
                // Keeps only the text before the first space: " AB12 X " is trimmed to "AB12 X"
                // and becomes "AB12".
                if (sn.contains(" ")) {
                    sn = sn.split(" ")[0];
                }
                return sn;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 获取X1C设备的SN号
     */
    private static String getX1CSN(){
        try{
            String sn = null;
            Class<?> c = Class.forName("android.os.SystemProperties");
            // If this SystemProperties has no getStable(String), NoSuchMethodException is caught
            // and the method returns null, which makes initDevice fall through to UNKown.
            Method get = c.getDeclaredMethod("getStable",String.class);
            get.setAccessible(true);
            sn = (String)get.invoke(c,"stable.sys.msnno");
            if(!TextUtils.isEmpty(sn)){
                sn = sn.trim();
                if(sn.contains(" ")){
                    sn = sn.split(" ")[0];
                }
                return sn;
            }
        }catch (Exception e){

        }
        return null;

    }

    /**
     * Compares against the classification cached by initDevice and does not read the properties
     * again.
     */
    public static boolean isDevice(Device device){
        return M_DEVICE.equals(device);
    }


    /**
     * True only when the account provider returns a non-null cursor. Any Throwable from the query,
     * for example when no such provider is installed, gives false.
     */
    public static boolean isXbRom(){
        boolean isDevice = false;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(X1_URI);
            cursor = XApplication.getApplication().getContentResolver().query(uri,null,null,null,null);
            if(cursor != null){
                isDevice = true;
            }
            XbLog.info("isXbDevice :" + isDevice);
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return isDevice;
    }


    /**
     * Same check as isXbRom, but without the try, so a throwing query reaches the caller.
     */
    public static boolean isXbDevice(){
        Cursor cursor = null;
        Uri uri = Uri.parse(X1_URI);
        cursor = XApplication.getApplication().getContentResolver().query(uri,null,null,null,null);
        boolean isDevice = false;
        if(cursor != null){
            isDevice = true;
        }
        XbLog.info("isXbDevice :" + isDevice);
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return isDevice;
    }


    /**
     * 是否为X1 或X1C
     */
    public static boolean isXDevice(){
        // False for UNKown, and true before init has run because of the X1C default.
        return isX1() || isX1C();
    }


    public static boolean isX1(){
        return M_DEVICE.equals(Device.X1);
    }

    public static boolean isX1C(){
        return M_DEVICE.equals(Device.X1C);
    }


    /**
     * Example: with xz_manual "1" and xz_manual_url "host:8080", the result is "host:8080/xz". A
     * URL that already contains "xz" anywhere is returned as is. The result is null when there are
     * no settings or the chosen URL is empty.
     */
    public static String getXzUrl(){

        String xz = null;
        if(mSettings != null){
            if("1".equals(mSettings.xz_manual)){
                xz = mSettings.xz_manual_url;
            }else{
                xz = mSettings.xz_default_url;
            }
            // Empty URLs skip the suffix, so "" comes back unchanged.
            if(!TextUtils.isEmpty(xz) && !xz.contains("xz")){
                xz= xz+"/xz";
            }
        }

        return xz;
    }

    /**
     * Substring check on Build.MODEL, so any model name containing "Z3A1" counts.
     */
    public static boolean isZ3(){
        String modes = getSystemModel();
        if(!TextUtils.isEmpty(modes)){
            return modes.contains("Z3A1");
        }
        return false;
    }

    public static boolean isB350(){
        // Needs the brand to equal "JZN" exactly, while the model only has to contain "B350".
        return (Build.MODEL!=null && Build.BRAND != null && Build.MODEL.contains("B350") && Build.BRAND.equals("JZN"));
    }


    public static boolean isB310(){
        // Same rule as isB350, with "B310" as the model substring.
        return (Build.MODEL!=null && Build.BRAND != null && Build.MODEL.contains("B310") && Build.BRAND.equals("JZN"));
    }

    public static String getSystemModel(){
        return android.os.Build.MODEL;
    }

}
