/*
 * Runtime of the recorder plug-in: the logged-in recorder user, company, servers (app API, IM,
 * OSS, streaming) and bought modules, kept in static state backed by the "video_base" shared
 * preferences so a restart keeps the login. The application subclass of the plug-in build
 * (ZhifaVideoApplication) is the instance getInstance returns; it decides the main screen and
 * builds the video-back plugin of the camera screen.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.app.AppAplication;
import com.garbenor.app.AppContext;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.videolive.VideoBaseAppContext;
import com.garbenor.videolive.X1App;
import com.garbenor.videolive.video.EasyConfig;
import com.garbenor.videolive.video.VideoBackPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoBaseApplication extends AppAplication implements X1App.OnLoginListener {

	/** Product variants; XJ builds record without the description prompt. */
	public enum Version {
		Standard, XJ
	}

	public static Version mVersion = Version.Standard;

	private static class Codes extends EventCode {
		static final int Logined = ++CODE_INC;
	}

	/** Notified when a recorder user has logged in (form, device account or host account). */
	public static final int Logined = Codes.Logined;

	/** Module id of the live video-back function in the bought module list. */
	public static final String MODULE_VIDEO_BACK = "videoback";

	private static final String PREFS = "video_base";

	private static VideoBaseApplication sVideoInstance;
	private static UserInfo sUserInfo;
	private static boolean sXbDevice;

	/** Whether the login form asks for the company name (server lookup by company). */
	protected static boolean sLoginCompany = true;

	public VideoBaseApplication() {
		super();
		sVideoInstance = this;
	}

	public VideoBaseApplication(Application application) {
		super(application);
		sVideoInstance = this;
	}

	public static VideoBaseApplication getInstance() {
		return sVideoInstance;
	}

	@Override
	public AppContext onCreateAppContext(Application application) {
		return VideoBaseAppContext.sVideoBaseAppContext;
	}

	public static VideoBaseAppContext getAppContext() {
		return VideoBaseAppContext.sVideoBaseAppContext;
	}

	/** The recorder's main screen; the plug-in build sets its own. */
	public Class<?> onGetMainClass() {
		return OnLiveCameraActivity.class;
	}

	public static Class<?> getMainClass() {
		return sVideoInstance == null ? OnLiveCameraActivity.class : sVideoInstance.onGetMainClass();
	}

	public static void launchStartActivity() {
		SystemUtils.launchActivityNewTask(XApplication.getApplication(), getMainClass(), null);
	}

	/** The video-back (live push) plugin of a camera screen. */
	public VideoBackPlugin createVideoBack(Activity activity) {
		return new VideoBackPlugin();
	}

	/** Whether the live push runs on the Tencent SDK; this build pushes RTSP (EasyPusher). */
	public boolean isTencentSdk() {
		return false;
	}

	public void onAttachCameraActivity(OnLiveCameraActivity activity) {
	}

	/** The login answer (with "uid", "pwd"): the IM login of the recorder user follows it. */
	public void onHttpLogined(JSONObject jo) {
		XApplication.setLocalUser(jo.optString("uid"));
		IMKernel.login(jo.optString("uid"), jo.optString("pwd"));
	}

	@Override
	public void onLoginRun(X1App.LoginInfo loginInfo) {
		if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getId())) {
			setUser(loginInfo.getId());
			setUserName(loginInfo.user_name);
			setUserNumber(loginInfo.code);
			setCompanyID(loginInfo.com_id);
			setCompanyName(loginInfo.com_name);
		}
	}

	public void setVideoUrl(String url) {
		EasyConfig.setVideoUrl(url);
	}

	/** Base of the relative API paths: the company's app server found by the server lookup. */
	public String getApiUrl() {
		return getAPPURL() == null ? "" : getAPPURL();
	}

	// ---------------- stored state ----------------

	private static SharedPreferences prefs() {
		return XApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, null);
	}

	private static void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static String getUser_2() {
		return get("user");
	}

	public static void setUser(String user) {
		put("user", user);
	}

	/** The user the HTTP requests name. */
	public static String getHttpUser() {
		return getUser_2();
	}

	public static String getUserName() {
		return get("user_name");
	}

	public static void setUserName(String name) {
		put("user_name", name);
	}

	public static String getUserNumber() {
		return get("user_number");
	}

	public static void setUserNumber(String number) {
		put("user_number", number);
	}

	public static String getCompanyName() {
		return get("company_name");
	}

	public static void setCompanyName(String name) {
		put("company_name", name);
	}

	public static String getCompanyID() {
		return get("company_id");
	}

	public static void setCompanyID(String id) {
		put("company_id", id);
	}

	public static String getAPPURL() {
		return get("app_url");
	}

	public static void setAPPURL(String url) {
		put("app_url", url);
	}

	public static String GetOSS_HOST() {
		return get("oss_host");
	}

	public static void setOSS_HOST(String host) {
		put("oss_host", host);
	}

	public static String GetOSS_BUCKET_NAME() {
		return get("oss_bucket");
	}

	public static void setOSS_BUCKET_NAME(String bucket) {
		put("oss_bucket", bucket);
	}

	public static String getImIp() {
		return get("im_ip");
	}

	public static void setIMIP(String ip) {
		put("im_ip", ip);
	}

	public static int getImPort() {
		return prefs().getInt("im_port", 0);
	}

	public static void setIMPort(int port) {
		prefs().edit().putInt("im_port", port).commit();
	}

	public static UserInfo getUserInfo() {
		return sUserInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		sUserInfo = userInfo;
	}

	/** The bought modules (a JSON array of ids, or of objects with "id"), from the login or GetMdules. */
	public static void setModules(String list, boolean xbDevice) {
		sXbDevice = xbDevice;
		put("modules", list);
	}

	public static boolean hasModule(String id) {
		String list = get("modules");
		if (TextUtils.isEmpty(list)) {
			return false;
		}
		try {
			JSONArray ja = new JSONArray(list);
			for (int i = 0; i < ja.length(); i++) {
				Object o = ja.get(i);
				String mid = o instanceof JSONObject ? ((JSONObject) o).optString("id") : String.valueOf(o);
				if (id.equals(mid)) {
					return true;
				}
			}
		} catch (Exception e) {
			for (String s : list.split(",")) {
				if (id.equals(s.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isVideoBackAuthed() {
		return hasModule(MODULE_VIDEO_BACK);
	}

	public static boolean isXbDevice() {
		return sXbDevice || X1App.isXbDevice();
	}

	public static boolean isLoginCompany() {
		return sLoginCompany;
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(getUser_2());
	}

	/** Forgets the recorder user and the servers found for it; the company typed stays. */
	public static void clearLoginInfo() {
		String company = getCompanyName();
		prefs().edit().clear().putString("company_name", company).commit();
		sUserInfo = null;
	}

	/** Only the device ROM can burn the time/location watermark into recorded video. */
	public static boolean isRomSupportRecordWater() {
		return X1App.isXbRom();
	}

	public static boolean isInBackground(Context context) {
		return !XApplication.isAppForeground();
	}
}
