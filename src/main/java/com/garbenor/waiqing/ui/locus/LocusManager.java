/*
 * Singleton that plugs the location-tracking feature into the host app. Its constructor runs once,
 * when the class is initialized. It registers the fence-warning recent-chat id and avatar, the
 * function-id plugins and the miss-remind manager. It then serves host callbacks: routing web URLs
 * to native screens, turning IM notices into chat messages, adding report and notify settings
 * items, and reading login results. The location permission value arrives from login or from a
 * notice. It is cached in a volatile field and persisted to shared preferences. The function
 * filter and card buttons read it to hide or block features when it is 0.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.vcard.LocalAvatar;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.function.FunctionFilterPlugin;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.im.SimpleMessageNotifyProvider;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewWithMarkerFencePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.RealtimeReviewLocusTabActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONObject;

public class LocusManager implements WebUrlOverridePlugin,IMNoticePlugin,ManageReportSetPlugin,
		RecentChatLaunchPlugin,LoginResultHandlePlugin,HttpLoginListener,FunctionMessageNotifyUIPlugin{
	
	/**
	 * One id serves as the recent-chat id, the synthetic message user id and the avatar and
	 * notify-provider key, so the four must stay equal.
	 */
	final static String RecentChatId = "fenceWarning";
	/**
	 * -1 means not loaded yet, and getLocAuth then reads the persisted value. volatile so writes
	 * from the login and notice callbacks are seen by readers on other threads.
	 */
	private volatile int mLocAuth = -1;
	
	private static LocusManager instance = new LocusManager();
	public static LocusManager getInstance(){
		return instance;
	}
	
	private LocusManager(){
		RecentChatManager.getInstance().registerConstantId(RecentChatId, WUtils.getString(R.string.fence_warning));
		LocalAvatar.registerAvatarResId(RecentChatId, R.drawable.default_avatar_warning);
		LocusFunIdPluginImpl impl = new LocusFunIdPluginImpl();
		FunctionManager.registerFunIdPlugin("4", impl);
		FunctionManager.registerFunIdPlugin("5", impl);
		FunctionManager.registerFunIdPlugin("0", new PhoneBusinessInfoPlugin());
		// the track functions open on the organisation tree, to pick whose track to see
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration("4").setFunLauncherActivityClass(LocusOrgActivity.class));
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration("5").setFunLauncherActivityClass(LocusOrgActivity.class));
		
		// "push_fence_warning" is the same key that buildNotifyUIBuilder adds as a settings item,
		// so the provider and the setting line up.
		XMessageRecentChatProvider.registerMessageNotifyProvider(RecentChatId, 
				new SimpleMessageNotifyProvider("push_fence_warning"));
		
		XApplication.addManager(MissRemindManager.getInstance());
	}
	
	/**
	 * Optional delegate, asked before the built-in routes in onOverrideUrlLoading; null means only
	 * the built-in routes apply.
	 */
	private WebUrlOverridePlugin mWebUrlOverridePlugin;
	public void setWebUrlOverridePlugin(WebUrlOverridePlugin plugin){
		mWebUrlOverridePlugin = plugin;
	}
	
	/**
	 * Has no default and stays null until setFenceItemClass is called.
	 */
	private Class<? extends MapViewWithMarkerFencePlugin.FenceItem> mFenceItemClass;
	public void setFenceItemClass(Class<? extends MapViewWithMarkerFencePlugin.FenceItem> clazz){
		mFenceItemClass = clazz;
	}
	
	public Class<? extends MapViewWithMarkerFencePlugin.FenceItem> getFenceItemClass(){
		return mFenceItemClass;
	}
	
	/**
	 * JSON keys have defaults and can be replaced through the setters; this class only stores
	 * them.
	 */
	private String mFenceHttpIdKey = "uid";
	public void setFenceHttpIdKey(String keyid){
		mFenceHttpIdKey = keyid;
	}
	
	public String getFenceHttpIdKey(){
		return mFenceHttpIdKey;
	}
	
	private String mFenceHttpListKey = "fence_list";
	public void setFenceHttpListKey(String keyid){
		mFenceHttpListKey = keyid;
	}
	
	public String getFenceHttpListKey(){
		return mFenceHttpListKey;
	}
	
	private String mOrgDeptIdKey = "dept_id";
	public void setOrgDeptIdKey(String key){
		mOrgDeptIdKey = key;
	}
	
	public String getOrgDeptIdKey(){
		return mOrgDeptIdKey;
	}
	
	/**
	 * The delegate wins when it returns true. The rest are prefix matches, so extra text after a
	 * prefix still routes, but history_track needs an exact match and any suffix falls through to
	 * false. track and mileage open the same activity, and only track passes page=1.
	 */
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		if(mWebUrlOverridePlugin != null && mWebUrlOverridePlugin.onOverrideUrlLoading(activity, url)){
			return true;
		}
		if(url.startsWith("xbwq://navigate.native.history_analyzee")){
			SystemUtils.launchActivity(activity, OffDutyStatisticTabActivity.class);
			return true;
		}
		if(url.startsWith("xbwq://navigate.native.offduty")){
			SystemUtils.launchActivity(activity, RealtimeReviewLocusTabActivity.class);
			return true;
		}
		if(url.startsWith("xbwq://navigate.native.online")){
			SubordinateDistributeLocusTabActivity.launch(activity);
			return true;
		}
		if(url.startsWith("xbwq://navigate.native.track")){
			Bundle bundle = new Bundle();
			bundle.putInt("page", 1);
			SystemUtils.launchActivity(activity, UserTrackAnalysisTabActivity.class,bundle);
			return true;
		}
		if(url.startsWith("xbwq://navigate.native.mileage")){
			SystemUtils.launchActivity(activity, UserTrackAnalysisTabActivity.class);
			return true;
		}
		if(url.equals("xbwq://navigate.native.history_track")){
			LocusOrgActivity.launch(activity, null);
			return true;
		}
		return false;
	}
	
	/**
	 * null means not loaded; the first call reads the user preference, defaulting to true.
	 * onHttpLogined later overwrites the cached value in memory only.
	 */
	private Boolean mOffDutyStatisticHasToday;
	public boolean isOffDutyStatisticHasToday(){
		if(mOffDutyStatisticHasToday == null){
			mOffDutyStatisticHasToday = WQUserSharedPreferenceDefine.getBoolValue("offduty_statistic", true);
		}
		return mOffDutyStatisticHasToday;
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject jobj) {
		// true unless the login response contains that key, whatever the key's value.
		mOffDutyStatisticHasToday = !jobj.has("fuck_today");
	}
	
	@Override
	public void onHandleLoginResult(LoginResult loginResult, boolean zForm) {
		mLocAuth = loginResult.loc_auth;
		WQSharedPreferenceDefine.setIntValue("locauth", mLocAuth);
	}
	
	public void setLocAuth(int auth){
		mLocAuth = auth;
		WQSharedPreferenceDefine.setIntValue("locauth", mLocAuth);
	}
	
	/**
	 * Lazy load, with a persisted default of 0, which the function filter treats as no permission.
	 */
	public int getLocAuth(){
		if(mLocAuth == -1){
			mLocAuth = WQSharedPreferenceDefine.getIntValue("locauth", 0);
		}
		return mLocAuth;
	}
	
	@Override
	public boolean onLaunchRecentChat(BaseActivity activity,RecentChat recentChat) {
		if(RecentChatId.equals(recentChat.getId())){
			SystemUtils.launchActivity(activity, FenceWarningActivity.class);
			return true;
		}
		return false;
	}
	
	/**
	 * Persisted marker keyed by the employee uid of a fence warning; its presence marks later
	 * warnings for that uid as read.
	 */
	private static class UnreadTag extends IDObject{
		private static final long serialVersionUID = 1L;

		public UnreadTag(String id) {
			super(id);
		}
	}
	
	/**
	 * The count is cleared on the caller's thread and the markers are deleted in the background,
	 * so the next warning for each uid counts as unread again.
	 */
	public void clearUnread(){
		RecentChatManager.getInstance().clearUnreadMessageCount(RecentChatId);
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().deleteAll(UnreadTag.class, true);
			}
		});
	}

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		activity.registerSetItem("online", 
				R.drawable.main2_icon_4, activity.getString(R.string.locus_staff_distribution), true);
		activity.registerSetItem("location", R.drawable.main2_icon_4, 
				activity.getString(R.string.locus_report), true);
		activity.registerSetItem("onduty", R.drawable.main2_icon_4, 
				activity.getString(R.string.locus_onduty), true);

	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
		builder.addInfoItem("push_fence_warning", R.string.locus_receive_fence_warning_msg).setSortKey(30);
	}
	
	@Override
	public void onHandleIMNotice(IMNotice notice) {
		// The first warning per uid since the last clearUnread arrives unread and stores a tag;
		// later ones for that uid arrive read, so the unread count rises at most once per
		// employee. Bad JSON or any other exception is printed and the notice is dropped.
		if("fence_warning".equals(notice.mType)){
			try{
				FenceWarning fw = JsonParseUtils.buildObject(FenceWarning.class, new JSONObject(notice.mContent));
				XMessage message = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
				message.setUserId(RecentChatId);
				message.setUserName(WUtils.getString(R.string.fence_warning));
				message.setContent(fw.name+","+getTimeShow(fw.time)+WUtils.getString(R.string.locus_realtimereview_offwork));
				// fw.time is in seconds; message send times are in milliseconds.
				message.setSendTime(fw.time*1000);
				message.setReaded(XDB.getInstance().readById(fw.uid, UnreadTag.class, true) != null);
				if(message.isReaded() == false){
					XDB.getInstance().updateOrInsert(new UnreadTag(fw.uid), true);
				}
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, new Object[]{message});
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("locauthchange".equals(notice.mType)){
			int auth = SystemUtils.safeParseInt(notice.mSubType);
			// Persists and fires Notify_UpdateFunctionUI only when the parsed value differs from
			// the current one, so a repeated notice does nothing.
			if(getLocAuth() != auth){
				setLocAuth(auth);
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_UpdateFunctionUI, new Object[0]);
			}
		
		}
	}
	
	/**
	 * sec is scaled to milliseconds only for the DateUtils day checks; DateFormatUtils.format
	 * receives seconds. Today and yesterday get a word plus hour:minute, and any other day uses
	 * the month/day pattern.
	 */
	private String getTimeShow(long sec){
		long msec = 1000L*sec;
		if(DateUtils.isToday(msec)){
			return WUtils.getString(R.string.today)+
					DateFormatUtils.format(sec, DateFormatUtils.getHm());
		}else if(DateUtils.isYestoday(msec)){
			return WUtils.getString(R.string.yesterday)+
					DateFormatUtils.format(sec, DateFormatUtils.getHm());
		}
		return DateFormatUtils.format(sec, DateFormatUtils.getBarsMd());
	}
	
	/**
	 * Filled by JsonParseUtils.buildObject from the notice content; uid keys the UnreadTag.
	 */
	private static class FenceWarning{
		String uid;
		String name;
		long time;
	}
	
	/**
	 * Registered for function id "0"; every answer is fixed, detail launch is always allowed and
	 * the group icon is 0.
	 */
	private static class PhoneBusinessInfoPlugin implements LocusBusinessUIPlugin,LocusBusinessNamePlugin{
		@Override
		public int getMapMarkerResId(BusinessInfo info) {
			return R.drawable.selector_track_map2_grey;
		}
		
		@Override
		public int getMapMarkerTextSelectColor(BusinessInfo info) {
			return -7960954;
		}
		@Override
		public int getListModeIcon(BusinessInfo info) {
			return R.drawable.track_timeline_phone;
		}
		@Override
		public boolean canLaunchDetail(String funType, BusinessDataGroup info) {
			return true;
		}
		@Override
		public String getBusinessName(String funType) {
			return WUtils.getString(R.string.locus_change_phone);
		}
		@Override
		public int getGroupDataIcon(BusinessDataGroup group) {
			return 0;
		}
	}
	
	/**
	 * One instance serves function ids "4" and "5"; getFunName returns null.
	 */
	private static class LocusFunIdPluginImpl implements FunctionFilterPlugin,FunctionCardProvider{

		@Override
		public String getFunName() {
			return null;
		}

		@Override
		public boolean isFilterFunction(String funId) {
			return LocusManager.getInstance().getLocAuth() == 0;
		}

		@Override
		public void onCreateFunctionCardButtonInfo(String fun,final BaseActivity activity,
				List<FunctionCardButtonInfo> list) {
			list.add(new FunctionCardButtonInfo(activity.getString(R.string.locus_my_line), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkAuth()){
						LocusActivity.launch(activity, IMKernel.getLocalUser(), WUtils.getSelfName());
					}
				}
			}));
			list.add(new FunctionCardButtonInfo(activity.getString(R.string.locus_staff_distribution), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkAuth()){
						SubordinateDistributeLocusTabActivity.launch(activity);
					}
				}
			}));
		}
		
		/**
		 * Shows the no-permission toast and returns false when the permission is 0.
		 */
		private boolean checkAuth(){
			if(LocusManager.getInstance().getLocAuth() == 0){
				ToastManager.getInstance(XApplication.getApplication()).show(R.string.locus_no_auth);
				return false;
			}
			return true;
		}
		
	}

}
