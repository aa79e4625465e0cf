/*
 * The field-staff app's runtime. On top of AppAplication (navigation context, application config)
 * it keeps what the login answer gives: leader flag, purchased function ids and their expiry
 * groups, the order of the functions, the Aliyun OSS keys; the unread counts of the functions
 * with their observers; the login screen class and whether a login is running. Server lookup and
 * the stored-login replay are ApplicationPlugin's.
 */
package com.garbenor.waiqing;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.garbenor.app.AppAplication;
import com.garbenor.app.AppConflictActivity;
import com.garbenor.app.ApplicationPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunctionFilterPlugin;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.GetAllAuthRunner;
import com.garbenor.waiqing.http.GetAuthRunner;
import com.garbenor.waiqing.http.GetOppAuthRunner;
import com.garbenor.waiqing.http.GetUserDetailRunner;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.http.PostFileRunner;
import com.garbenor.waiqing.im.ui.activity.IMLookPhotosActivity2;
import com.garbenor.waiqing.im.ui.activity.OrgGroupChatActivity;
import com.garbenor.waiqing.im.ui.activity.WQChatActivity;
import com.garbenor.waiqing.im.ui.activity.WQGroupChatActivity;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.settings.SettingUserInfoActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class WQApplication extends AppAplication {

	public static String OSS_ACCESSID;
	public static String OSS_ACCESSKEY;
	public static String OSS_BUCKET_NAME;
	public static String OSS_HOST;

	private static Class<?> sLoginClass = LoginActivity.class;
	private static boolean sLoginRunning;

	private static LoginResult sLoginResult;
	private static final HashMap<String, Integer> sFunSort = new HashMap<String, Integer>();
	private static final HashMap<String, HashSet<String>> sFunSubUnread = new HashMap<String, HashSet<String>>();
	private static final HashMap<String, List<FunctionSubUnreadObserver>> sSubUnreadObservers = new HashMap<String, List<FunctionSubUnreadObserver>>();

	private WeakReference<MainActivity> mMainActivity;

	/** Told when a function gets a new unread item. */
	public interface FunctionSubUnreadObserver {
		void onSubUnreadAdded(String function_id);

		void onSubUnreadCleared(String function_id);
	}

	public WQApplication(Application application) {
		super(application);
	}

	public WQApplication() {
		super();
	}

	public static void Init(Application application) {
		new WQApplication(application).init(application);
	}

	private static WQApplication sDetached;

	/**
	 * The running field-staff runtime; in a process whose runtime is another module's (the city
	 * app's host), an uninitialised one that only keeps the main screen link.
	 */
	public static synchronized WQApplication getInstance() {
		if (sInstance instanceof WQApplication) {
			return (WQApplication) sInstance;
		}
		if (sDetached == null) {
			sDetached = new WQApplication();
		}
		return sDetached;
	}

	/**
	 * Brings up the field-staff app's managers (the "wq_plugin_*" arrays and the framework's
	 * own), its login, user-detail, function-auth (view, all, add rights) and file-upload runners,
	 * the login's company parameter, the loader of user cards, the screens ActivityType opens and
	 * the server setup.
	 */
	@Override
	public void onCreate(Application application) {
		super.onCreate(application);
		ApplicationPlugin.Init(application);
		loadStringArrayPlugin();
		loadStringArrayPlugin("wq_");
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_Login, new LoginRunner());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetUserDetail, new GetUserDetailRunner());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetAuth, new GetAuthRunner());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetAllAuth, new GetAllAuthRunner());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetOpauth, new GetOppAuthRunner());
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_PostFile, new PostFileRunner());
		addManager(new LoginParamPlugin() {
			@Override
			public void onAddLoginParam(RequestParams params, boolean isAuto) {
				params.add("com_id", WQSharedPreferenceDefine.getCompanyId());
			}
		});
		// A user's card is his detail: asked of the server in the background and kept when it
		// comes, and the chat screens told (they rename him); the screens listening for
		// HTTP_GetUserDetail take the answer themselves.
		addManager(new VCardProvider.VCardLoader() {
			@Override
			public PicUrlObject onLoadVCard(String id) {
				AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_GetUserDetail, new EventManager.OnEventListener() {
					@Override
					public void onEventRunEnd(Event event) {
						VCardProvider.getInstance().saveVCard(event.findReturnParam(UserDetail.class));
						AndroidEventManager.getInstance().pushEvent(RosterServicePlugin.IM_GroupChatListChanged,
								RosterServicePlugin.getInterface().getGroups());
					}
				}, id);
				return null;
			}
		});
		// the user's own card (his name on the settings header) is asked at each login
		addManager(new com.garbenor.core.module.HttpLoginListener() {
			@Override
			public void onHttpLogined(Event event, org.json.JSONObject jsonObject) {
				VCardProvider.getInstance().loadVCard(jsonObject.optString("uid"), true);
			}
		});
		ActivityType.registerActivityClass(ActivityType.SingleChat, WQChatActivity.class);
		ActivityType.registerActivityClass(ActivityType.GroupChat, WQGroupChatActivity.class);
		ActivityType.registerActivityClass(ActivityType.DiscussionChat, OrgGroupChatActivity.class);
		ActivityType.registerActivityClass(ActivityType.UserDetail, UserDetailActivity.class);
		ActivityType.registerActivityClass(ActivityType.SelfDetail, SettingUserInfoActivity.class);
		ActivityType.registerActivityClass(ActivityType.LookPhotos, IMLookPhotosActivity2.class);
		ActivityType.registerActivityClass(ActivityType.ConflictActivity, AppConflictActivity.class);
		ActivityType.registerActivityClass(ActivityType.LoginActivity, sLoginClass);
		URLUtils.initServer();
	}

	public void attachMainActivity(MainActivity activity) {
		mMainActivity = new WeakReference<MainActivity>(activity);
	}

	public MainActivity getMainActivity() {
		return mMainActivity == null ? null : mMainActivity.get();
	}

	// ---------------- login ----------------

	public static Class<?> getLoginClass() {
		return sLoginClass;
	}

	public static void setLoginClass(Class<?> c) {
		sLoginClass = c;
		ActivityType.registerActivityClass(ActivityType.LoginActivity, c);
	}

	public static void launchLoginNewTask() {
		SystemUtils.launchActivityNewTask(getApplication(), getLoginClass(), null);
	}

	public static boolean isLoginRunning() {
		return sLoginRunning;
	}

	public static void setLoginRunning(boolean running) {
		sLoginRunning = running;
	}

	public static ServerInfo requestGetServerInfo() throws Exception {
		return ApplicationPlugin.requestGetServerInfo();
	}

	public static ServerInfo requestGetServerInfo(boolean login) throws Exception {
		return ApplicationPlugin.requestGetServerInfo(login);
	}

	/**
	 * Forgets the user: the session, the stored IM login (so the next start asks for a login),
	 * the server found for the company and what the login answer gave.
	 */
	public static void Logout() {
		XApplication.Logout();
		IMKernel.logout();
		getApplication().getSharedPreferences("im_kernel", Context.MODE_PRIVATE).edit().remove("pwd").commit();
		WQSharedPreferenceDefine.remove(WQSharedPreferenceDefine.KEY_SES_TOKEN);
		if (ApplicationPlugin.getInstance() != null) {
			ApplicationPlugin.Logout();
		}
		ApplicationPlugin.setServerInfo(null);
		sLoginResult = null;
		synchronized (sFunSubUnread) {
			sFunSubUnread.clear();
		}
	}

	/** Keeps the role flags, purchased functions and function order of a login answer. */
	public static void parseLoginResult(LoginResult result, boolean isAuto) {
		sLoginResult = result;
		WQSharedPreferenceDefine.setBoolValue(WQSharedPreferenceDefine.KEY_IsLeader, result.isleader);
		WQSharedPreferenceDefine.setBoolValue(WQSharedPreferenceDefine.KEY_ShowManage, result.is_manage);
		WQSharedPreferenceDefine.setIntValue(WQSharedPreferenceDefine.KEY_LocAuth, result.loc_auth);
		WQSharedPreferenceDefine.setBoolValue(WQSharedPreferenceDefine.KEY_OpenWd, result.is_open_daemon);
		WQSharedPreferenceDefine.setStringValue(WQSharedPreferenceDefine.KEY_BuyFunIds, android.text.TextUtils.join(",", result.buy_funids));
		synchronized (sFunSort) {
			sFunSort.clear();
			int index = 0;
			for (LoginResult.FunFolder folder : result.fun_folder) {
				sFunSort.put(folder.fun_id, index++);
				for (LoginResult.FunItem child : folder.getChilds()) {
					if (!sFunSort.containsKey(child.fun_id)) {
						sFunSort.put(child.fun_id, index++);
					}
					if (FunctionManager.getFunctionInfo(child.fun_id) == null) {
						FunctionManager.registerFunctionInfo(new FunctionInfo(child.fun_id, child.name));
					}
				}
				if (!folder.isFolder() && FunctionManager.getFunctionInfo(folder.fun_id) == null) {
					FunctionManager.registerFunctionInfo(new FunctionInfo(folder.fun_id, folder.name));
				}
			}
		}
		notifyLoginResult(result, isAuto);
	}

	public static void notifyLoginResult(LoginResult result, boolean isAuto) {
		for (LoginResultHandlePlugin p : getManagers(LoginResultHandlePlugin.class)) {
			p.onHandleLoginResult(result, isAuto);
		}
	}

	public static LoginResult getLoginResult() {
		return sLoginResult;
	}

	public static boolean isLeader() {
		return WQSharedPreferenceDefine.getBoolValue(WQSharedPreferenceDefine.KEY_IsLeader, false);
	}

	// ---------------- functions ----------------

	public static FunctionInfo getFunctionInfo(String funId) {
		return FunctionManager.getFunctionInfo(funId);
	}

	/** Position of the function in the login answer's list; unknown ones go last. */
	public static int getFuntionSort(String funId) {
		synchronized (sFunSort) {
			Integer sort = sFunSort.get(funId);
			return sort == null ? Integer.MAX_VALUE / 2 : sort;
		}
	}

	/** The id of the function whose screens live in the package of c, or null. */
	public static String getFunIdByPackage(Class<?> c) {
		String pkg = c.getPackage() == null ? "" : c.getPackage().getName();
		synchronized (sFunSort) {
			for (String funId : sFunSort.keySet()) {
				Class<?> list = FunctionManager.getFunctionConfiguration(funId).getListActivityClass();
				if (list != null && list.getPackage() != null && list.getPackage().getName().equals(pkg)) {
					return funId;
				}
			}
		}
		return null;
	}

	/**
	 * True when the function is not to be shown: a function plugin hides it, or it is a bought
	 * function (it stands in an expiry group of the login answer) that was not bought or whose
	 * time has passed.
	 */
	public static boolean filterFunction(String funId) {
		for (FunctionFilterPlugin plugin : FunctionManager.getFunIdPlugins(funId, FunctionFilterPlugin.class)) {
			if (plugin.isFilterFunction(funId)) {
				return true;
			}
		}
		LoginResult result = sLoginResult;
		if (result != null) {
			for (LoginResult.Expire expire : result.expires) {
				if (expire.funIds.contains(funId)) {
					if (!result.buy_funids.contains(funId) || isExpired(expire.time)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean isExpired(String time) {
		if (android.text.TextUtils.isEmpty(time)) {
			return false;
		}
		try {
			long t;
			if (time.matches("\\d+")) {
				t = Long.parseLong(time);
				if (t < 100000000000L) {
					t *= 1000;
				}
			} else {
				t = new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).parse(time).getTime();
			}
			return getFixSystemTime() > t;
		} catch (Exception e) {
			return true;
		}
	}

	// ---------------- unread ----------------

	public static void registerFunctionSubUnreadObserver(String funId, FunctionSubUnreadObserver observer) {
		synchronized (sSubUnreadObservers) {
			List<FunctionSubUnreadObserver> list = sSubUnreadObservers.get(funId);
			if (list == null) {
				list = new ArrayList<FunctionSubUnreadObserver>();
				sSubUnreadObservers.put(funId, list);
			}
			list.add(observer);
		}
	}

	/** Counts subId (an item of the function) as unread and tells the function's observers. */
	public static void addFunctionSubUnread(String funId, String subId) {
		synchronized (sFunSubUnread) {
			HashSet<String> set = sFunSubUnread.get(funId);
			if (set == null) {
				set = new HashSet<String>();
				sFunSubUnread.put(funId, set);
			}
			if (!set.add(subId)) {
				return;
			}
		}
		List<FunctionSubUnreadObserver> observers = copySubUnreadObservers(funId);
		if (observers != null) {
			for (FunctionSubUnreadObserver o : observers) {
				o.onSubUnreadAdded(funId);
			}
		}
		AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_Function_Unread_Changed, funId);
	}

	/** A copy of funId's sub-unread observers, to call outside the lock; null when none. */
	private static List<FunctionSubUnreadObserver> copySubUnreadObservers(String funId) {
		synchronized (sSubUnreadObservers) {
			List<FunctionSubUnreadObserver> observers = sSubUnreadObservers.get(funId);
			return observers == null ? null : new ArrayList<FunctionSubUnreadObserver>(observers);
		}
	}

	public static void clearFunctionSubUnread(String funId) {
		boolean changed;
		synchronized (sFunSubUnread) {
			changed = sFunSubUnread.remove(funId) != null;
		}
		if (changed) {
			List<FunctionSubUnreadObserver> observers = copySubUnreadObservers(funId);
			if (observers != null) {
				for (FunctionSubUnreadObserver o : observers) {
					o.onSubUnreadCleared(funId);
				}
			}
			AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_Function_Unread_Changed, funId);
		}
	}

	public static int getFunctionUnread(String funId) {
		synchronized (sFunSubUnread) {
			HashSet<String> set = sFunSubUnread.get(funId);
			return set == null ? 0 : set.size();
		}
	}

	public static int getAllUnread(Collection<LoginResult.FunItem> items) {
		int count = 0;
		if (items != null) {
			for (LoginResult.FunItem item : items) {
				count += getFunctionUnread(item.fun_id);
			}
		}
		return count;
	}

	// ---------------- threads, images ----------------

	public static void runOnUIThread(Runnable r) {
		runOnMainThread(r);
	}

	public static void setThumbBitmap(ImageView iv, String url, int defaultResId) {
		if (url != null && !url.startsWith("http") && !url.startsWith("file:") && !url.startsWith("content:")
				&& !url.startsWith("drawable:")) {
			url = "file://" + url;
		}
		setBitmap(iv, url, defaultResId);
	}
}
