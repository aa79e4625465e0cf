/*
 * The runtime of a hosted module. It wraps the host's Application (new X(app).init(app)), is itself
 * a Context over it, and keeps the process-wide services every module uses: the manager plug-ins
 * (addManager/getManagers, loaded by class name from the "plugin_*" string arrays), background and
 * main-thread runners, login state of the local user, loggers, image loading and the databases.
 * It is not itself a Context (its static getMainThreadHandler could not sit on one); the
 * Application it wraps is XApplication.getApplication().
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.garbenor.core.db.DatabaseManager;
import com.garbenor.core.db.PrivateDatabaseManager;
import com.garbenor.core.http.impl.DownloadRunner;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.OnLowMemoryListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class XApplication {

	/** Prefix of the string arrays that list manager classes (plugin_*, daemon_plugin_*). */
	public static final String PLUGIN_ARRAY_PREFIX = "plugin_";

	protected static XApplication sInstance;
	private static Application sApplication;

	private static final CopyOnWriteArrayList<Object> sManagers = new CopyOnWriteArrayList<Object>();
	private static final HashMap<String, Integer> sCounts = new HashMap<String, Integer>();
	private static final ExecutorService sBackground = Executors.newCachedThreadPool(new XThreadFactory("background"));
	private static Handler sMainHandler;
	private static final Logger sLogger = Logger.getLogger("XApplication");

	private static String sLocalUser;
	private static long sTimeDifference;
	private static int sForegroundActivities;

	public XApplication() {
	}

	public XApplication(Application application) {
	}

	public static XApplication getInstance() {
		return sInstance;
	}

	/** The host's Application. */
	public static Application getApplication() {
		return sApplication;
	}

	/** Makes this the process runtime over app, then runs onCreate(app). */
	public void init(Application app) {
		sInstance = this;
		sApplication = app;
		onCreate(app);
	}

	public void onCreate(Application application) {
		CrashHandler.install();
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HTTP_Download, new DownloadRunner());
		application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
		application.registerComponentCallbacks(new android.content.ComponentCallbacks() {
			@Override
			public void onConfigurationChanged(android.content.res.Configuration newConfig) {
			}

			@Override
			public void onLowMemory() {
				XApplication.this.onLowMemory();
			}
		});
	}

	public Context getApplicationContext() {
		return sApplication;
	}

	public Resources getResources() {
		return sApplication.getResources();
	}

	public String getString(int resId) {
		return sApplication.getString(resId);
	}

	public String getString(int resId, Object... formatArgs) {
		return sApplication.getString(resId, formatArgs);
	}

	public String getPackageName() {
		return sApplication.getPackageName();
	}

	// ---------------- managers ----------------

	public static void addManager(Object manager) {
		if (manager != null) {
			sManagers.addIfAbsent(manager);
		}
	}

	public static void removeManager(Object manager) {
		sManagers.remove(manager);
	}

	@SuppressWarnings("unchecked")
	public static <T> Collection<T> getManagers(Class<T> c) {
		List<T> ret = new ArrayList<T>();
		for (Object o : sManagers) {
			if (c.isInstance(o)) {
				ret.add((T) o);
			}
		}
		return ret;
	}

	public static void loadStringArrayPlugin() {
		loadStringArrayPlugin("");
	}

	/**
	 * Loads the entries of every string array named prefix + "plugin_*" (each part keeps its own
	 * array). An entry "className" is a manager: brought up through its static getInstance() when
	 * it has one (its constructor registers it), else through its no-argument constructor, and
	 * added with addManager. An entry "eventCode=className" registers a new className as the event
	 * runner of that code. An entry that cannot be loaded is logged and skipped.
	 */
	public static void loadStringArrayPlugin(String prefix) {
		String start = (prefix == null ? "" : prefix) + PLUGIN_ARRAY_PREFIX;
		Resources res = getApplication().getResources();
		for (Field f : getArrayFields()) {
			if (!f.getName().startsWith(start)) {
				continue;
			}
			try {
				for (String entry : res.getStringArray(f.getInt(null))) {
					int eq = entry.indexOf('=');
					if (eq > 0) {
						loadRunner(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
					} else {
						loadPlugin(entry.trim());
					}
				}
			} catch (Exception e) {
				FileLogger.InfoLogger.log("plugin array %s: %s", f.getName(), e);
			}
		}
	}

	private static Field[] getArrayFields() {
		try {
			return Class.forName("com.garbenor.core.R$array").getFields();
		} catch (ClassNotFoundException e) {
			return new Field[0];
		}
	}

	/** Registers a new className (an event runner) for the event code (an int when it is a number). */
	public static void loadRunner(String code, String className) {
		try {
			java.lang.reflect.Constructor<?> ctor = Class.forName(className).getDeclaredConstructor();
			ctor.setAccessible(true);
			EventManager.OnEventRunner runner = (EventManager.OnEventRunner) ctor.newInstance();
			if (code.matches("-?\\d+")) {
				AndroidEventManager.getInstance().registerEventRunner(Integer.parseInt(code), runner);
			} else {
				AndroidEventManager.getInstance().registerEventRunner(code, runner);
			}
		} catch (Throwable e) {
			FileLogger.InfoLogger.log("runner %s for %s not loaded: %s", className, code, e);
		}
	}

	public static Object loadPlugin(String className) {
		try {
			Class<?> c = Class.forName(className, false, XApplication.class.getClassLoader());
			if (android.app.Service.class.isAssignableFrom(c)) {
				// a daemon_plugin_* entry: a plug-in's daemon, kept running by the runtime's daemon service
				com.garbenor.app.AppDaemonService.registerDaemonService(c.asSubclass(android.app.Service.class));
				return c;
			}
			Object o = null;
			try {
				Method m = c.getMethod("getInstance");
				if (Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 0) {
					o = m.invoke(null);
				}
			} catch (NoSuchMethodException e) {
				java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
				ctor.setAccessible(true);
				o = ctor.newInstance();
			}
			if (o != null && !Modifier.isAbstract(c.getModifiers())) {
				addManager(o);
			}
			return o;
		} catch (Throwable e) {
			FileLogger.InfoLogger.log("plugin %s not loaded: %s", className, e);
			return null;
		}
	}

	// ---------------- threads ----------------

	public static synchronized Handler getMainThreadHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	public static void runOnBackground(Runnable r) {
		sBackground.execute(r);
	}

	public static void runOnMainThread(Runnable r) {
		getMainThreadHandler().post(r);
	}

	// ---------------- login state ----------------

	public static boolean IsLogined() {
		return !TextUtils.isEmpty(sLocalUser);
	}

	public static String GetLocalUser() {
		return sLocalUser;
	}

	public String getLocalUser() {
		return sLocalUser;
	}

	/**
	 * Makes user the local user, stores it for later auto-login and tells the
	 * UserInitialListeners (with whether the user changed).
	 */
	public static void setLocalUser(String user) {
		String prev = sLocalUser;
		sLocalUser = user;
		if (!TextUtils.isEmpty(user)) {
			SharedPreferenceDefine.setStringValue("user", user);
			boolean changed = !user.equals(prev);
			for (UserInitialListener l : getManagers(UserInitialListener.class)) {
				l.onUserInitial(user, changed);
			}
		}
	}

	/** Restores the stored user when nobody is logged in. */
	public static void RequestAutoLogin() {
		if (!IsLogined()) {
			String user = SharedPreferenceDefine.getStringValue("user", null);
			if (!TextUtils.isEmpty(user)) {
				setLocalUser(user);
			}
		}
	}

	/**
	 * Makes the logged-in user (the answer's uid, else the account the login was asked with) the
	 * local user, then tells the HttpLoginListeners that an HTTP login answered with json.
	 */
	public void notifyHttpLogin(Event event, JSONObject json) {
		String user = json.optString("uid");
		if (TextUtils.isEmpty(user) && event != null && event.getParamAtIndex(0) instanceof String) {
			user = (String) event.getParamAtIndex(0);
		}
		if (!TextUtils.isEmpty(user)) {
			setLocalUser(user);
		}
		for (HttpLoginListener l : getManagers(HttpLoginListener.class)) {
			l.onHttpLogined(event, json);
		}
	}

	/**
	 * Forgets the local user and its stored login, tells the UserReleaseListeners, then the
	 * LogoutAfterListeners (a listener answering true is removed).
	 */
	public static void Logout() {
		String prev = sLocalUser;
		sLocalUser = null;
		SharedPreferenceDefine.remove("user");
		for (UserReleaseListener l : getManagers(UserReleaseListener.class)) {
			l.onUserRelease(prev);
		}
		for (LogoutAfterListener l : getManagers(LogoutAfterListener.class)) {
			if (l.logoutAfter()) {
				removeManager(l);
			}
		}
	}

	// ---------------- time, screen, device ----------------

	/** The server's time as far as it is known: local time plus the measured difference. */
	public static long getFixSystemTime() {
		return System.currentTimeMillis() + sTimeDifference;
	}

	public static long getTimeDifference() {
		return sTimeDifference;
	}

	public static void setServerTime(long serverTime) {
		sTimeDifference = serverTime - System.currentTimeMillis();
	}

	private static DisplayMetrics metrics() {
		return getApplication().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static float getScreenDpi() {
		return metrics().density;
	}

	public static String getDeviceUUID(Context context) {
		String id = SharedPreferenceDefine.getStringValue("device_uuid", null);
		if (TextUtils.isEmpty(id)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			id = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
			SharedPreferenceDefine.setStringValue("device_uuid", id);
		}
		return id;
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/** The key requests are signed with; modules that sign override onGetHttpKey. */
	public static String getHttpKey() {
		return sInstance == null ? null : sInstance.onGetHttpKey();
	}

	protected String onGetHttpKey() {
		return null;
	}

	/** A named counter (open screens of a kind, say); addCount changes it. */
	public static synchronized int getCount(String key) {
		Integer c = sCounts.get(key);
		return c == null ? 0 : c;
	}

	public static synchronized void addCount(String key, int delta) {
		sCounts.put(key, getCount(key) + delta);
	}

	public static boolean isAppForeground() {
		return sForegroundActivities > 0;
	}

	// ---------------- logging, images, databases ----------------

	public static Logger getLogger() {
		return sLogger;
	}

	public static synchronized ImageLoader getImageLoader() {
		ImageLoader il = ImageLoader.getInstance();
		if (!il.isInited()) {
			il.init(ImageLoaderConfiguration.createDefault(getApplication()));
		}
		return il;
	}

	public static void setBitmap(ImageView iv, String url, int defaultResId) {
		if (TextUtils.isEmpty(url)) {
			if (defaultResId != 0) {
				iv.setImageResource(defaultResId);
			} else {
				iv.setImageDrawable(null);
			}
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageOnFail(defaultResId)
				.showImageForEmptyUri(defaultResId).cacheInMemory(true).cacheOnDisk(true).build();
		getImageLoader().displayImage(url, iv, options);
	}

	/** Shows the image file at path; false when there is no such file. */
	public static boolean setBitmapFromFile(ImageView iv, String path) {
		if (TextUtils.isEmpty(path) || !new java.io.File(path).exists()) {
			return false;
		}
		setBitmap(iv, "file://" + path, 0);
		return true;
	}

	public static void pauseImageLoader() {
		getImageLoader().pause();
	}

	public static void resumeImageLoader() {
		getImageLoader().resume();
	}

	/** The per-user database; modules with their own override this. */
	public DatabaseManager getPrivateDatabaseManager() {
		return PrivateDatabaseManager.getInstance();
	}

	// ---------------- foreground service notification ----------------

	public int buildFocegroundId() {
		return 0x1001;
	}

	public Notification buildFocegroundNotification() {
		Context c = getApplication();
		String channel = "xapp_foreground";
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(c, channel);
		} else {
			b = new Notification.Builder(c);
		}
		return b.setSmallIcon(c.getApplicationInfo().icon != 0 ? c.getApplicationInfo().icon : android.R.drawable.stat_notify_sync)
				.setContentTitle(c.getApplicationInfo().loadLabel(c.getPackageManager()))
				.setOngoing(true).build();
	}

	public void onLowMemory() {
		for (OnLowMemoryListener l : getManagers(OnLowMemoryListener.class)) {
			l.onLowMemory();
		}
	}

	/** Turns activity lifecycle into AppForceground/AppBackground events and manager calls. */
	private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (sForegroundActivities++ == 0) {
				AndroidEventManager.getInstance().runEvent(EventCode.AppForceground);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			for (ActivityResumeListener l : getManagers(ActivityResumeListener.class)) {
				l.onActivityResume(activity);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			for (ActivityPauseListener l : getManagers(ActivityPauseListener.class)) {
				l.onActivityPause(activity);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (sForegroundActivities > 0 && --sForegroundActivities == 0) {
				AndroidEventManager.getInstance().runEvent(EventCode.AppBackground);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
