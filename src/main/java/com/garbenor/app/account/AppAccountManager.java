/*
 * Tracks the session token, the locally cached account record and per-package settings, and hooks
 * into XApplication for HTTP parameters, login and activity events. The single instance is built
 * when the class loads. It registers itself, restores the token and cached AppInfo from shared
 * preferences, registers the logout receiver and queries settings. Login checks compare the
 * provider's current record code with the cached one. Settings decide whether ProxyManager routes
 * traffic through a proxy.
 */
package com.garbenor.app.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import com.garbenor.app.AppAplication;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.module.ActivityDestoryListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.ProxyManager;

import java.util.List;

import org.json.JSONObject;

public class AppAccountManager implements HttpLoginListener,
		HttpCommonParamsIntercepter,ActivityResumeListener,ActivityDestoryListener{

	public final static String Action_Logout="com.garbenor.xdeamon.broadcast.logout_user";
	
	public final static String KEY_APP_AUTH_WEAK_CODE="auth_weak_code";
	public final static String KEY_APP_AUTH_WEAK_CODE_XZ_URL = "auth_weak_code_xz_url";
	private final static String KEY_APP_INFO="app_info";
	
	/**
	 * Declared before the instance so that it is already non-null when the constructor registers
	 * it. The constructor runs once, so the receiver is registered once.
	 */
	private static LogoutReceiver sLogoutReceiver = new LogoutReceiver();
	
	/**
	 * Created eagerly, so the first use of any static member also runs the constructor and its
	 * provider and preference reads.
	 */
	private static AppAccountManager instance = new AppAccountManager();
    public static AppAccountManager getInstance(){
    	return instance;
    }
    
	private String sso_token;//登录令牌
	/**
	 * Last record saved locally; it is the reference that isLoginedInfo and isCodeChanged compare
	 * against.
	 */
	private static AppInfo sAppInfo;
	/**
	 * Stays empty until set; getPackageName then falls back to this app's own package name and
	 * caches it.
	 */
	private static String sPackageName;
	private static Settings sSettings;
	
	
    private AppAccountManager(){
    	XApplication.addManager(this);
    	
    	sso_token = SharedPreferenceDefine.getStringValue("session_token",null);
    	
    	sAppInfo = loadAppInfo();
    	
    	IntentFilter filter  = new IntentFilter();
    	filter.addAction(Action_Logout);
    	XApplication.getApplication().registerReceiver(sLogoutReceiver, filter);
    	
    	requerySettings();
    }
    
    /**
     * loadAppInfo reads one preference key whatever the package, so only the settings actually
     * change with the new name.
     */
    public static void setPackageName(String packageName) { 
    	sPackageName = packageName;
    	sAppInfo = loadAppInfo();
    	requerySettings();
    }  
    
    public static String getPackageName(){
    	if(TextUtils.isEmpty(sPackageName)){
    		sPackageName = AppAplication.getAppContext().getPackageName();
    	}
    	return sPackageName;
    }
    
    /**
     * Passing null clears the token both in memory and in preferences, which is all that logout
     * does.
     */
    public void setSessionToken(String sso_token){
    	this.sso_token = sso_token;
    	SharedPreferenceDefine.setStringValue("session_token", sso_token);
    }
    
    /**
     * sso_token is added only when a token exists. is_intranet is always added as "1" or "0", and
     * the URL is returned unchanged.
     */
    @Override
	public String onInterceptAddCommonParams(Event event, String url,
			RequestParams params) throws Exception {
    	if(!TextUtils.isEmpty(sso_token)){
    		params.add("sso_token", sso_token);
    	}
    	params.add("is_intranet",isSpecialNet()?"1":"0");
		return url;
	}

	@Override
	public void onHttpLogined(Event event,JSONObject data) {
		updateSettings();
	}

	/**
	 * Always queries the provider. getSettings queries only while the cache is null, so a missing
	 * row is retried on every getSettings call.
	 */
	public static Settings requerySettings(){
		sSettings = AccountOperator.querySettingsByPackagename(getPackageName());
		return sSettings;
	}
	
	public static Settings getSettings(){
		if(sSettings == null){
			sSettings = AccountOperator.querySettingsByPackagename(getPackageName());
		}
		return sSettings;
	}
	
	/**
	 * When the provider has no settings row, sSettings becomes null and the current proxy state is
	 * left untouched.
	 */
	private void updateSettings(){
		requerySettings();
		if(sSettings != null){
			if(sSettings.isSpecialNet()){
				ProxyManager.getInstance().useProxy(sSettings.proxy_host, sSettings.proxy_port);
			}else{
				ProxyManager.getInstance().cancelProxy();
			}
		}
	}
	
	/**
	 * Cached settings decide the answer; without them, the answer is whether ProxyManager
	 * currently has a proxy set.
	 */
	public static boolean isSpecialNet(){
		if(sSettings != null){
			return sSettings.isSpecialNet();
		}
		return ProxyManager.getInstance().isProxyed();
	}
	
	/**
	 * 是否使用注册码登录
	 * @return
	 */
	public static boolean isUseCode(){
		if(hasAccountHost()){
			return true;
		}
		return false;
	}
	
	public static boolean hasWeakCode(){
		return !TextUtils.isEmpty(SharedPreferenceDefine.getStringValue(KEY_APP_AUTH_WEAK_CODE,""));
	}
	
	public static String getWeakCode(){
		return SharedPreferenceDefine.getStringValue(KEY_APP_AUTH_WEAK_CODE,"");
	}

	public static void useWeakCode(String weakcode){//使用弱授权
		SharedPreferenceDefine.setStringValue(KEY_APP_AUTH_WEAK_CODE, weakcode);
	}
	
	public static String getWeakCodeXzUrl(){
		return SharedPreferenceDefine.getStringValue(KEY_APP_AUTH_WEAK_CODE_XZ_URL, "");
	}
	
	public static void setWeakCodeXzUrl(String xzhost){
		SharedPreferenceDefine.setStringValue(KEY_APP_AUTH_WEAK_CODE_XZ_URL, xzhost);
	}
	
	/**
	 * Returns true whenever the provider hands back a cursor, even an empty one. Returns false for
	 * a null cursor or any thrown error.
	 */
	private static boolean hasAccountHost(){
		try{
			ContentResolver contentResolver = XApplication.getApplication().getContentResolver();
			Cursor cursor = contentResolver.query(DBTables.Account.CONTENT_URI, DBTables.Account.ALL_COLUMN, 
					null, null, null);
			if(cursor != null){
				cursor.close();
				return true;
			}
		}catch (Throwable e) {
		}
		return false;
	}
	
	/**
	 * Returns null when nothing is stored or the stored JSON cannot be parsed.
	 */
	private static AppInfo loadAppInfo() {
		AppInfo info = null;
		String str = SharedPreferenceDefine.getStringValue(KEY_APP_INFO, null);
		if (!TextUtils.isEmpty(str)) {
			try {
				info = JsonParseUtils.buildObject(AppInfo.class,new JSONObject(str));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Keeps the in-memory copy and the stored JSON in step; a null record clears the stored value.
	 */
	private static void saveAppInfo(AppInfo info){
		sAppInfo = info;
		if(info != null){
			SharedPreferenceDefine.setStringValue(KEY_APP_INFO, JsonParseUtils.itemToJSONObject(info).toString());
		}else{
			SharedPreferenceDefine.setStringValue(KEY_APP_INFO, null);
		}
	}
	
	public static AppInfo getAppInfo(){
		return sAppInfo;
	}
	
	public static AppInfo readAppInfo(){
		return readAppInfo(getPackageName());
	}
	
	public static AppInfo readAppInfo(String packageName) {
		return AccountOperator.queryByPackageName(packageName);
	}
	
	public static AppInfo readAndUpdateAppInfo(){
		return readAndUpdateAppInfo(getPackageName());
	}
	
	/**
	 * The provider's record is saved locally only when isLoginedInfo is false. For example, cached
	 * code "A" and provider code "B" saves it, and provider "A" skips the write. With no cached
	 * record, it is always saved.
	 */
	public static AppInfo readAndUpdateAppInfo(String packageName){
		AppInfo info = AccountOperator.queryByPackageName(packageName);
		if(info != null && !isLoginedInfo(info)){
			saveAppInfo(info);
		}
		return info;
	}
	
	/**
	 * A stored weak code plus a local user counts as logged in without consulting the provider.
	 * Otherwise a provider record must exist and its code must not differ from the cached one.
	 */
	public static boolean IsLogined(){
		AppInfo info = readAppInfo(getPackageName());
		if(hasWeakCode() && !TextUtils.isEmpty(XApplication.GetLocalUser())){//一串码登录时，只判断本地是否有登录信息
			return true;
		}
		if(info == null ){
			return false;
		}
		return !isCodeChanged();
	}
	
	/**
	 * Returns false when there is no cached record, when the other record is null, or when the
	 * cached code is empty. Otherwise it compares the codes with equals.
	 */
	public static boolean isLoginedInfo(AppInfo anotherInfo){
		if(sAppInfo == null){
			return false;
		}
		if(anotherInfo != null && !TextUtils.isEmpty(sAppInfo.code)){
			return sAppInfo.code.equals(anotherInfo.code);
		}
		return false;
	}
	
	/**
	 * Traces: a provider record with no cached record gives true; cached "A" against provider "B"
	 * gives true. No provider record, or an empty cached code, gives false.
	 */
	public static boolean isCodeChanged(){
		AppInfo newInfo = AccountOperator.queryByPackageName(getPackageName());
		if(newInfo != null){
			if(sAppInfo == null){
				return true;
			}
			if(!TextUtils.isEmpty(sAppInfo.code)){
				return !sAppInfo.code.equals(newInfo.code);
			}
		}
		return false;
	}
	
	/**
	 * Scans every installed package for an exact name match; any error counts as not installed.
	 */
	public static boolean isInstalledApp(String packageName){
		try{
			List<android.content.pm.PackageInfo> list = 
					XApplication.getApplication().getPackageManager().getInstalledPackages(0);
			if(list != null){
				for(android.content.pm.PackageInfo info:list){
					if(info.packageName.equals(packageName)){
						return true;
					}
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The checks short-circuit in order: stored weak code, then a reachable account provider, then
	 * the container package being installed.
	 */
	public static boolean isAutoLogin(){
		return hasWeakCode() || isUseCode() || isInstalledApp("com.garbenor.applicationcontainer");
	}
	
	@Override
	public void onActivityResume(Activity activity) {
	}
	
	@Override
	public void onActivityDestory(BaseActivity activity) {
	}
	
    /**
     * Only the session token is dropped. The cached AppInfo, weak code and settings stay as they
     * are.
     */
    public final void logout() {
    	clearLoginInfo();
    }

    public final void clearLoginInfo() {
        setSessionToken(null);
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context rather
     * than an activity. The "time" extra carries the current milliseconds as a string.
     */
    public static boolean launchHostMain(){
    	try{
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.garbenor.applicationcontainer", "com.garbenor.applicationcontainer.presentation.splash.SplashActivity");
			intent.setComponent(comp);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("time", String.valueOf(System.currentTimeMillis()));
			XApplication.getApplication().startActivity(intent);
			return true;
    	}catch (Throwable e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * If starting this activity throws, for example because it cannot be found, the method falls
     * back to launchHostMain.
     */
    public static boolean launchHostMainActivity(){
    	try{
    		Intent intent = new Intent();
    		ComponentName comp = new ComponentName("com.garbenor.applicationcontainer", "com.garbenor.host.MainActivity");
    		intent.setComponent(comp);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra("time", String.valueOf(System.currentTimeMillis()));
    		intent.putExtra("is_refresh", true);
    		XApplication.getApplication().startActivity(intent);
    		return true;
    	}catch (Throwable e) {
    	}
    	return launchHostMain();
    }
}
