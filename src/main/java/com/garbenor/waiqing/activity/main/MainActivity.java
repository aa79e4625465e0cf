/*
 * Hosts the app's main tab bar. It builds tabs from registered tab plugins, sorts them, and routes
 * event results to listeners registered through it. reloadTab rebuilds everything: it clears tabs,
 * plugins and listeners, then adds the More tab and the plugin tabs, and finally notifies
 * load-finish plugins. It runs in onCreate and again whenever a ReloadTabHandler asks for it. The
 * activity registers itself once per event code with the global event manager and passes
 * onEventRunEnd on to the extra listeners stored for that code. A request to hide the tab bar is
 * remembered per tab id and applied again in onTabChanged.
 */
package com.garbenor.waiqing.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.garbenor.compat.WindowCompat;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.core.FileLogger;
import com.garbenor.core.PluginHelper;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.baseui.TranslucentStatusBarManager;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Guidance;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.BaseTabActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.settings.MoreTabLoadPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONObject;

public class MainActivity extends BaseTabActivity implements OnEventListener,View.OnClickListener{

	/**
	 * Intent extra holding a function id. onNewIntent lets that function's plugins handle the
	 * intent first and otherwise launches the function's activity.
	 */
	public static final String Extra_JumpFunId = "jump_fun_id";
	
	private PluginHelper<ActivityBasePlugin> mPluginHelper = new PluginHelper<ActivityBasePlugin>();
	
	/**
	 * Maps an event code string to the listeners that onEventRunEnd forwards to. For each key,
	 * this activity itself is the only listener added to the global manager.
	 */
	private MultiValueMap<String, OnEventListener> mMapEventCodes = new MultiValueMap<String, OnEventListener>();
	
	/**
	 * Keyed by the tab activity's class name, which is also the tab id that onTabChanged and
	 * onClick look up.
	 */
	private HashMap<String, MainTabInfo> mMapMainTabInfo = new HashMap<String, MainTabInfo>();
	
	/**
	 * Tab ids (class names) whose tab bar must stay hidden while that tab is current. hideTabView
	 * adds entries and showTabView removes them.
	 */
	private HashMap<String, Class<?>> mNeedHideTabIds = new HashMap<String, Class<?>>();
	
	/**
	 * These static switches are read in onCreate and reloadTab, so they must be set before the
	 * activity is created. UseCustomMoreActivity leaves out the built-in More tab and its plugin,
	 * and UseGuidance controls the guidance request.
	 */
	public static boolean UseSlidingMenu;
	public static boolean UseCustomMoreActivity;
	public static boolean UseGuidance = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(UseSlidingMenu){
			createSlidingActivityHelper(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
		FileLogger.getInstance("locate").log(String.format("versionCode:%s", SystemUtils.getVersionCode(this)));
		WindowCompat.setSystemUiVisibility(this);
        new TranslucentStatusBarManager(this);
        WQApplication.getInstance().attachMainActivity(this);
        
		reloadTab();
		
		if(UseGuidance){
			// The runner is registered before the event is pushed, so the push finds a handler for
			// "/index/guidance".
			AndroidEventManager.getInstance().registerEventRunner("/index/guidance", new GetGuidanceRunner());
			AndroidEventManager.getInstance().pushEvent("/index/guidance");
		}
		
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12115);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Handlers handed out by createReloadTabHandler can outlive the activity. Nulling their
		// reference turns their later calls into no-ops instead of calls on a destroyed activity.
		clearEventListeners();
		mPluginHelper.clear();
		
		if(mReloadTabHandlers != null){
			for(ReloadTabHandler h : mReloadTabHandlers){
				h.mActivity = null;
			}
			mReloadTabHandlers = null;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When login is no longer possible, the login screen is started in a new task and the main
		// screen closes.
		if(!IMKernel.canLogin()){
			WQApplication.launchLoginNewTask();
			finish();
		}
	}
	
	/**
	 * Unregisters this activity from every code it was added for and drops the stored listeners,
	 * so the next registration starts from an empty map.
	 */
	public void clearEventListeners(){
		for(String code : mMapEventCodes.keySet()){
			AndroidEventManager.getInstance().removeEventListener(code, this);
		}
		mMapEventCodes.clear();
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP removes activities above an existing instance in the task. NEW_TASK lets a
		// non-activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@SuppressWarnings("unchecked")
	protected void reloadTab(){
		clearTab();
		mPluginHelper.clear();
		clearEventListeners();
		
		// Always registered, so onEventRunEnd can finish this screen once the login activity
		// opens.
		addAddManageEventCode(EventCode.LoginActivityLaunched, this);
		
		List<MainTabInfo> listTabInfo = new ArrayList<MainTabInfo>();
		if(!UseCustomMoreActivity){
			registerPlugin(new MoreTabLoadPlugin());
			addMoreActivity(listTabInfo);
		}
		for(MainActivityTabPlugin plugin : XApplication.getManagers(MainActivityTabPlugin.class)){
			MainTabInfo info = plugin.onLoadTab(this);
			if(info != null && info.mActivityClass != null){
				listTabInfo.add(info);
			}
		}
		Collection<MainActivitySortPlugin> sortPlugins = XApplication.getManagers(MainActivitySortPlugin.class);
		if(sortPlugins.size() > 0){
			// only the first sort plugin is applied
			for(MainActivitySortPlugin plugin : sortPlugins){
				plugin.onSortMainTab(listTabInfo);
				break;
			}
		}else{
			Collections.sort(listTabInfo);
		}
		for(MainTabInfo info : listTabInfo){
			mMapMainTabInfo.put(info.mActivityClass.getName(), info);
			// A single-activity tab gets a placeholder Activity tab. The view just added, the last
			// child of the widget, is tagged with the real class so that onClick starts it as a
			// separate activity instead of hosting it inside the tab.
			if(info.mUseSingleActivity){
				addTab(Activity.class, info.mTabName, info.mTabIcon);
				View v = getTabWidget().getChildAt(getTabWidget().getChildCount() - 1);
				v.setTag(info.mActivityClass);
				v.setOnClickListener(this);
			}else{
				addTab(info.mActivityClass, info.mTabName, info.mTabIcon);
			}
		}
		// Only plugins registered on this activity's own helper, such as MoreTabLoadPlugin above,
		// are notified, and only after every tab exists.
		for(MainTabLoadFinishPlugin plugin : mPluginHelper.getManagers(MainTabLoadFinishPlugin.class)){
			plugin.onMainTabLoadFinish(this);
		}
	}

	protected void addMoreActivity(List<MainTabInfo> listTabInfo){
		listTabInfo.add(new MainTabInfo(MoreActivity.class, getString(R.string.more), R.drawable.selector_tab_more, 40));
	}
	
	@Override
	public void finishFromChild(Activity child) {
		// A child tab can veto the finish by implementing the interceptor and returning true,
		// which keeps the main screen open.
		if(child instanceof MainActivityFinishFromChildIntercepter){
			if(((MainActivityFinishFromChildIntercepter)child).onInterceptFinishFromChild(this)){
				return;
			}
		}
		super.finishFromChild(child);
	}

	public void addAddManageEventCode(int eventCode,OnEventListener listener){
		addAddManageEventCode(String.valueOf(eventCode), listener);
	}
	
	/**
	 * This activity is added to the global manager only for the first listener of a code, so each
	 * event reaches onEventRunEnd once. A listener already stored for a code is not stored again.
	 * For example, adding A and then B for "x" gives one global registration and the list [A, B].
	 */
	public void addAddManageEventCode(String eventCode,OnEventListener listener){
		if(!mMapEventCodes.containsKey(eventCode)){
			AndroidEventManager.getInstance().addEventListener(eventCode, this);
		}
		Collection<?> collection = mMapEventCodes.getCollection(eventCode);
		if(collection == null || !collection.contains(listener)){
			mMapEventCodes.put(eventCode, listener);
		}
	}
	
	/**
	 * ActivityPlugin instances are rejected. Only other ActivityBasePlugin kinds are kept here,
	 * and they are cleared on every reload and on destroy.
	 */
	public void registerPlugin(ActivityBasePlugin plugin){
		if(plugin instanceof ActivityPlugin){
			throw new IllegalArgumentException("unsupport ActivityPlugin");
		}
		mPluginHelper.addManager(plugin);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if(isTabViewVisible()){
			Class<?> activityClass = mNeedHideTabIds.get(tabId);
			if(activityClass != null){
				super.hideTabView(activityClass);
			}
		}else{
			if(!mNeedHideTabIds.containsKey(tabId)){
				MainTabInfo info = mMapMainTabInfo.get(tabId);
				if(info != null){
					super.showTabView(info.mActivityClass);
				}
			}
		}
	}
	
	@Override
	public void showTabView(Class<?> activityClass) {
		super.showTabView(activityClass);
		mNeedHideTabIds.remove(activityClass.getName());
	}
	
	@Override
	public void hideTabView(Class<?> activityClass) {
		String tag = getCurrentTabTag();
		if(activityClass.getName().equals(tag)){
			super.hideTabView(activityClass);
		}
		mNeedHideTabIds.put(activityClass.getName(), activityClass);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			String funId = intent.getStringExtra(Extra_JumpFunId);
			if(!TextUtils.isEmpty(funId)){
				boolean handle = false;
				// The first plugin that returns true stops the loop. If none does, the function's
				// activity is launched directly.
				for(MainActivityNewIntentPlugin plugin : FunctionManager.getFunIdPlugins(funId, MainActivityNewIntentPlugin.class)){
					if(plugin.onHandleMainActivityNewIntent(this, intent)){
						handle = true;
						break;
					}
				}
				if(!handle){
					FunUtils.launchFunctionActivity(this, funId);
				}
			}
			String action = intent.getAction();
			// Any action starting with "collapse_status_bar" collapses the status bar.
			if(!TextUtils.isEmpty(action) && action.startsWith("collapse_status_bar")){
				WUtils.collapseStatusBar();
			}
		}
	}

	/**
	 * Runs the "/index/guidance" event. It posts to the same path, builds a Guidance from the JSON
	 * reply, updates or inserts it in the local database and returns it as the event's result.
	 * Exceptions from doPost leave onEventRun before success is set.
	 */
	private static class GetGuidanceRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jsonObject = doPost(event, "/index/guidance", null);
			Guidance guidance = new Guidance(jsonObject);
			XDB.getInstance().updateOrInsert(guidance, false);
			event.addReturnParam(guidance);
			
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Implemented by plugins added through registerPlugin and called at the end of every
	 * reloadTab.
	 */
	public interface MainTabLoadFinishPlugin extends ActivityBasePlugin{
		public void onMainTabLoadFinish(MainActivity activity);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("mainActivityLowMemory");
		Class<?> currentClass = getCurrentActivityClass();
		for(Class<?> activityClass : mTabClasses){
			if(currentClass != activityClass){
				destroyTab(activityClass);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag != null && tag instanceof Class<?>){
			Class<?> activityClass = (Class<?>)tag;
			MainTabInfo info = mMapMainTabInfo.get(activityClass.getName());
			if(info != null && info.mUseSingleActivity){
				startActivity(createIntent(activityClass));
			}
		}
	}
	
	/**
	 * Lets other code reload the tabs or change a tab's icon and text without holding the
	 * activity. After onDestroy clears mActivity, every call does nothing. The private constructor
	 * means only createReloadTabHandler makes handlers, so each one is tracked for that cleanup.
	 */
	public static class ReloadTabHandler{
		private ReloadTabHandler(MainActivity activity){
			mActivity = activity;
		}
		MainActivity mActivity;
		public void requestReloadTab(){
			if(mActivity != null){
				mActivity.reloadTab();
			}
		}
		
		public void changeIcon(Class<?> activityClass,int resId){
			if(mActivity != null){
				mActivity.changeIcon(activityClass, resId);
			}
		}
		
		public void changeTextAndIcon(Class<?> activityClass,String text,int resId){
			if(mActivity != null){
				mActivity.changeTextAndIcon(activityClass, text, resId);
			}
		}
	}
	
	private List<ReloadTabHandler> mReloadTabHandlers;
	public ReloadTabHandler createReloadTabHandler(){
		ReloadTabHandler handler = new ReloadTabHandler(this);
		if(mReloadTabHandlers == null){
			mReloadTabHandlers = new ArrayList<ReloadTabHandler>();
		}
		mReloadTabHandlers.add(handler);
		return handler;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.LoginActivityLaunched){
			finish();
		}else{
			Collection<OnEventListener> collection = mMapEventCodes.getCollection(event.getStringCode());
			if(collection != null){
				for(OnEventListener l : collection){
					if(l != this){
						l.onEventRunEnd(event);
					}
				}
			}
		}
	}
}
