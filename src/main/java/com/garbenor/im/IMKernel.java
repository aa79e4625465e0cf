/*
 * Entry to the IM (XMPP) layer. It keeps the local IM user and the credentials of the last login
 * (so a later session can log in again), and runs the registered IMSystem service, which holds
 * the connection: login stores the credentials and starts the service, logout stops it. The
 * service reconnects after mBackgroundReconnectTime when the connection drops.
 */
package com.garbenor.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;

public class IMKernel {

	private static final String PREFS = "im_kernel";

	private static final IMKernel sInstance = new IMKernel();

	public static IMKernel getInstance() {
		return sInstance;
	}

	private Application mApplication;
	private Class<? extends IMSystem> mIMSystemClass = IMSystem.class;
	private long mBackgroundReconnectTime = 5000;
	private boolean mFoceground;
	private String mUser;
	private boolean mUserInitial;

	private IMKernel() {
	}

	public void initial(Application app) {
		if (mApplication == null) {
			mApplication = app;
		}
	}

	public void registerIMSystem(Class<? extends IMSystem> cls) {
		mIMSystemClass = cls;
	}

	public Class<? extends IMSystem> getIMSystemClass() {
		return mIMSystemClass;
	}

	public void setBackgroundReconnectTime(long millis) {
		mBackgroundReconnectTime = millis;
	}

	public long getBackgroundReconnectTime() {
		return mBackgroundReconnectTime;
	}

	/** The IM service then runs as a foreground service. */
	public void setFoceground() {
		mFoceground = true;
	}

	public boolean isFoceground() {
		return mFoceground;
	}

	/** Makes user the local IM user and tells the UserInitialListeners. */
	public void initialUserModule(String user, boolean isLogined) {
		mUser = user;
		mUserInitial = !TextUtils.isEmpty(user);
		for (UserInitialListener l : XApplication.getManagers(UserInitialListener.class)) {
			l.onUserInitial(user, isLogined);
		}
	}

	public boolean isUserInitial() {
		return mUserInitial;
	}

	/** Stores the credentials and starts the IM system, which connects and logs in. */
	public static void login(String user, String pwd) {
		IMKernel kernel = getInstance();
		if (!TextUtils.equals(kernel.mUser, user) || !kernel.mUserInitial) {
			kernel.initialUserModule(user, true);
		}
		getPrefs().edit().putString("user", user).putString("pwd", pwd).commit();
		Context context = kernel.getContext();
		Intent intent = new Intent(context, kernel.mIMSystemClass);
		intent.setAction(IMSystem.ACTION_LOGIN);
		if (kernel.mFoceground && android.os.Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/** Stops the IM system; the connection is closed. The stored credentials stay. */
	public static void logout() {
		IMKernel kernel = getInstance();
		Context context = kernel.getContext();
		IMSystem system = IMSystem.getRunning();
		if (system != null) {
			system.releaseConnection();
		}
		context.stopService(new Intent(context, kernel.mIMSystemClass));
	}

	/** True when credentials of an earlier login are there to log in with. */
	public static boolean canLogin() {
		SharedPreferences sp = getPrefs();
		return !TextUtils.isEmpty(sp.getString("user", null)) && !TextUtils.isEmpty(sp.getString("pwd", null));
	}

	static String getLoginUser() {
		return getPrefs().getString("user", null);
	}

	static String getLoginPwd() {
		return getPrefs().getString("pwd", null);
	}

	public static String getLocalUser() {
		String user = getInstance().mUser;
		return user != null ? user : getPrefs().getString("user", null);
	}

	public static boolean isLocalUser(String userId) {
		return !TextUtils.isEmpty(userId) && userId.equals(getLocalUser());
	}

	public static boolean isInBackground(Context context) {
		return !XApplication.isAppForeground();
	}

	private Context getContext() {
		return mApplication != null ? mApplication : XApplication.getApplication();
	}

	private static SharedPreferences getPrefs() {
		return getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
