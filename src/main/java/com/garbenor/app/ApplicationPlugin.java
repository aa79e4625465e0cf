/*
 * Process-wide hooks for login state and server lookup. Each new instance becomes the static
 * singleton, and init stores the Application and calls onCreate on that singleton.
 * requestGetServerInfo resolves the server for the saved company, caches it in a static field,
 * persists it for auto-login accounts, and can then replay the stored HTTP login.
 */
package com.garbenor.app;

import android.app.Application;
import android.text.TextUtils;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.model.ServerInfo;

public class ApplicationPlugin {

	protected static Application applicationContext;
	protected static ApplicationPlugin sInstance;
	
	public static ApplicationPlugin getInstance() {
		return sInstance;
	}

    public ApplicationPlugin() {
        // The most recently constructed instance wins, so a subclass instance built after Init
        // replaces the one that Init made.
        sInstance = this;
    }

	public static void Init(Application application) {
        ApplicationPlugin plugin = new ApplicationPlugin();
        plugin.init(application);
	}

	public final void init(Application application) {

        ApplicationPlugin.applicationContext = application;
		
        // Calls through sInstance rather than this; the two differ only if another instance was
        // constructed in between.
        sInstance.onCreate(application);
	}

	public void onCreate(Application application) {
	}

	public static boolean GetServerByCompany() {
		return getInstance().isGetServerByCompany();
	}

	public boolean isGetServerByCompany() {
		// Auto-login accounts never look up the server by company; otherwise the answer is true
		// only when no company is saved, and then requestGetServerInfo logs out and returns null.
		if (AppAccountManager.isAutoLogin()) {
			return false;
		} else {
			return TextUtils.isEmpty(WQSharedPreferenceDefine
					.getCompany());
		}
	}
	
	public static void Logout() {
		getInstance().logout();
	}
	
	public static void clearLoginInfo(){
		SharedPreferenceDefine.remove("user");
		
		AppAccountManager.getInstance().clearLoginInfo();
	}
	
	public void logout() {
		 clearLoginInfo();
	}

	private static ServerInfo mServerInfo;

	public synchronized static ServerInfo requestGetServerInfo() throws Exception {
		return requestGetServerInfo(true);
	}

	public synchronized static ServerInfo requestGetServerInfo(boolean login) throws Exception {
		// A cached value short-circuits everything below, including the optional login, so stored
		// credentials are replayed only on the call that first resolves the server.
		if (mServerInfo != null) {
			return mServerInfo;
		}
		ServerInfo si = ServerInfo.read();
		if (si == null) {
			if (ApplicationPlugin.GetServerByCompany()) {
				Logout();
				return null;
			}
			FileLogger.InfoLogger.log(new FileLogger.Record("requestGetServerInfo").setPrintCallStack());
			String company = WQSharedPreferenceDefine
					.getCompany();
			Event event = AndroidEventManager.getInstance().runEvent(
					URLUtils.GetServer,company);
			// If the event fails without an attached exception, si stays null and the method
			// returns null without storing anything.
			if (event.isSuccess()) {
				si = event.findReturnParam(ServerInfo.class);
			} else {
				if(event.getFailException() != null){
					throw event.getFailException();
				}
			}
		}
		if (si != null) {
			WQSharedPreferenceDefine
					.setCompanyId(si.com_id);
			setServerInfo(si);
			
			
			// Example: with httpuser and pwd both saved, a failed HTTP_Login throws its own
			// exception or "login fail". The server info is already cached at that point, so a
			// retry returns it without logging in again. If either value is empty, login is
			// skipped.
			if(login){
				String username = SharedPreferenceDefine.getStringValue("httpuser","");
				String password = SharedPreferenceDefine.getStringValue("pwd","");
				if(!TextUtils.isEmpty(username) && ! TextUtils.isEmpty(password)){
					Event event = AndroidEventManager.getInstance().runEvent(
							WQEventCode.HTTP_Login, username,password);
					if(!event.isSuccess()){
						if(event.getFailException() != null){
							throw event.getFailException();
						}
						throw new Exception("login fail");
					}
				}
			}
		}
		return si;
	}
	
	public static void setServerInfo(ServerInfo info){
		mServerInfo = info;
		// The in-memory cache is always updated, but the disk save or delete happens only for
		// auto-login accounts.
		if(AppAccountManager.isAutoLogin()){
			if(info != null){
				ServerInfo.save(info);
			}else{
				ServerInfo.delete();
			}
		}
	}

}
