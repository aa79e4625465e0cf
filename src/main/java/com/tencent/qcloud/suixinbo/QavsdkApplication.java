/*
 * Runtime state of the walkie-talkie plug-in, all static: the classes the plug-in build chooses
 * (the talk service, the screens after start and login, the members screen, the float globe),
 * feature switches, and the logged-in talk user (uid, names, password, avatar, company, talk key,
 * IM server address, modules, authorities), kept in the SharedPreferences "qavsdk" so a restart
 * finds them. Application, handler, managers and images go through XApplication; device
 * settings and the device account come from the device daemon (X1App).
 */
package com.tencent.qcloud.suixinbo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.duijiang.DuijiangBaseAppContext;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.Activity_DuijiangMember;
import com.garbenor.duijiang.uis.floatview.Duijiang_FloatGlobe;
import com.garbenor.utils.SystemUtils;
import com.garbenor.videolive.X1App;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.tencent.qcloud.suixinbo.views.LoginActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class QavsdkApplication {

	private static final String PREFS = "qavsdk";

	/** The talk service; commands go to it as intents. */
	public static Class<? extends LiveService> service = LiveService.class;
	/** The talk screen opened after start and login. */
	public static Class<? extends Activity> live = LoginActivity.class;
	public static Class<? extends Activity> member = Activity_DuijiangMember.class;
	public static Class<? extends Activity> startActivity = LoginActivity.class;
	public static Class<? extends Activity> loginActivity = LoginActivity.class;
	public static Class<? extends Duijiang_FloatGlobe> floatFlobeClass = Duijiang_FloatGlobe.class;

	public static boolean mIsX1Phone = false;
	public static boolean mIsChinaRelease = true;
	public static boolean mIsCanChange = true;
	public static boolean mNeedCheckUp = true;
	public static boolean sIsInBackground = false;
	public static boolean LiveActivityshow = false;
	public static boolean LoginActivityshow = false;

	/** Feature switches of this build. */
	public static boolean sAuth = true;
	public static boolean sRecord = true;
	public static boolean sModules = true;
	public static boolean sGetPriority = true;

	private static final QavsdkApplication sInstance = new QavsdkApplication();
	private boolean mTempDuijiang;

	public static QavsdkApplication getInstance() {
		return sInstance;
	}

	/** True in the temporary-talk build, where groups are made on the spot. */
	public boolean isTempDuijiang() {
		return mTempDuijiang;
	}

	public void setTempDuijiang(boolean temp) {
		mTempDuijiang = temp;
	}

	public static Application getApplication() {
		return XApplication.getApplication();
	}

	public static DuijiangBaseAppContext getAppContext() {
		return DuijiangBaseAppContext.sDuijiangBaseAppContext;
	}

	public static Handler getMainThreadHandler() {
		return XApplication.getMainThreadHandler();
	}

	public static void addManager(Object manager) {
		XApplication.addManager(manager);
	}

	public static void setBitmap(ImageView iv, String url, int defaultResId) {
		XApplication.setBitmap(iv, url, defaultResId);
	}

	// ---------------- stored values ----------------

	private static SharedPreferences prefs() {
		return getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	private static void put(String key, String value) {
		prefs().edit().putString(key, value == null ? "" : value).commit();
	}

	public static String GetKeyStringValue(String key) {
		return get(key);
	}

	public static int GetKeyIntValue(String key) {
		return prefs().getInt(key, 0);
	}

	public static String getUid() {
		return get("uid");
	}

	public static void setUid(String uid) {
		put("uid", uid);
	}

	public static String getUname() {
		return get("uname");
	}

	public static void setUname(String uname) {
		put("uname", uname);
	}

	public static String getUpassword() {
		return get("upassword");
	}

	public static void setUpassword(String pwd) {
		put("upassword", pwd);
	}

	public static String getUnikename() {
		return get("unikename");
	}

	public static void setUnikename(String name) {
		put("unikename", name);
	}

	public static String getAvatar() {
		return get("avatar");
	}

	public static void setAvatar(String avatar) {
		put("avatar", avatar);
	}

	/** The company the server lookup (ApplicationPlugin) resolves. */
	public static String getCompanyName() {
		return WQSharedPreferenceDefine.getCompany();
	}

	public static void setCompanyName(String name) {
		WQSharedPreferenceDefine.setCompany(name == null ? "" : name);
	}

	/** Company of the server found for the login (setXZJsonObject). */
	public static String getCompanyID() {
		return get("com_id");
	}

	public static void setXZJsonObject(JSONObject jo) {
		put("xz_json", jo == null ? "" : jo.toString());
		if (jo != null) {
			put("com_id", jo.optString("com_id"));
		}
	}

	public static String GetTalkkey() {
		return get("talkkey");
	}

	public static void SetTalkkey(String key) {
		put("talkkey", key);
	}

	/** Address of the talk IM server, read back as "imip". */
	public static void setTalkImUrl(String ip) {
		put("imip", ip);
	}

	/** Port of the talk IM server, read back as "import". */
	public static void setTalkImPort(int port) {
		prefs().edit().putInt("import", port).commit();
	}

	public static void setAPPURL(String url) {
		put("appurl", url);
	}

	public static void setIdentifier(String identifier) {
		put("identifier", identifier);
	}

	public static void setUsersig(String usersig) {
		put("usersig", usersig);
	}

	/** Modules (comma-separated ids) the user may use; fromDevice: the list is the device's own. */
	public static void setModules(String modules, boolean fromDevice) {
		prefs().edit().putString("modules", modules == null ? "" : modules)
				.putBoolean("modules_device", fromDevice).commit();
	}

	public static boolean isHasModule(String id) {
		String modules = get("modules");
		if (TextUtils.isEmpty(modules)) {
			return false;
		}
		// the list comes as "1,2" or as a JSON array ["1","2"]
		Set<String> set = new HashSet<String>(Arrays.asList(modules.replaceAll("[\\[\\]\" ]", "").split(",")));
		return set.contains(id);
	}

	/** Whether the modules are asked from the server (GetMdules). */
	public static boolean isModules() {
		return sModules;
	}

	public static boolean isRecord() {
		return sRecord;
	}

	public static boolean isAuth() {
		return sAuth;
	}

	public static boolean isGetPriority() {
		return sGetPriority;
	}

	public static void setGroup_create(boolean can) {
		prefs().edit().putBoolean("group_create", can).commit();
	}

	public static boolean isCanCreateGroup() {
		return prefs().getBoolean("group_create", false);
	}

	public static void setBroadcast_launch(boolean can) {
		prefs().edit().putBoolean("broadcast_launch", can).commit();
	}

	public static boolean isCanBroadcast() {
		return prefs().getBoolean("broadcast_launch", false);
	}

	/** Forgets the logged-in talk user. */
	public static void clearLoginInfo() {
		prefs().edit().remove("uid").remove("unikename").remove("avatar").remove("talkkey")
				.remove("modules").remove("group_create").remove("broadcast_launch")
				.remove("identifier").remove("usersig").commit();
	}

	public static void updateUserAvatar() {
		Map<String, String> info = X1App.updateUserInfoFromSystem(getApplication());
		if (info != null && !TextUtils.isEmpty(info.get("avatar"))) {
			setAvatar(info.get("avatar"));
		}
	}

	// ---------------- device daemon ----------------

	public static boolean isXbRom() {
		return X1App.isXbRom();
	}

	public static String getSettingValue(String name) {
		return X1App.getSettingValue(name);
	}

	public static String getSettingBoolean(String name) {
		return X1App.getSettingBoolean(name);
	}

	public static String getUseridFromSystem() {
		Map<String, String> info = X1App.updateUserInfoFromSystem(getApplication());
		return info == null ? null : info.get("uid");
	}

	/** Takes the device account as the talk user. */
	public static void getUserInfoFromSystem() {
		Map<String, String> info = X1App.updateUserInfoFromSystem(getApplication());
		if (info == null || TextUtils.isEmpty(info.get("uid"))) {
			return;
		}
		setUid(info.get("uid"));
		setUnikename(info.get("user_name"));
		setUname(info.get("account"));
		setUpassword(info.get("pwd"));
		setCompanyName(info.get("com_name"));
		if (!TextUtils.isEmpty(info.get("modules"))) {
			setModules(info.get("modules"), true);
		}
	}

	// ---------------- screens ----------------

	public static void launchStartActivity() {
		SystemUtils.launchActivityNewTask(getApplication(), startActivity, null);
	}

	public static void launchLoginNewTask() {
		SystemUtils.launchActivityNewTask(getApplication(), loginActivity, null);
	}
}
