/*
 * Builds the settings screen as one list made of stacked section adapters: a spacer, the local
 * user's header row, fixed entries for message notification and about, optional feedback,
 * tutorial, update and network rows, and a logout bar. The public static Show flags and the stored
 * account settings decide which optional sections appear when the adapter is built. Clicks on the
 * header and logout rows come back through onItemClick, which tells them apart by the strings
 * their getItem returns. Clicks on info rows come back through onInfoItemClicked, matched by
 * string resource id. The occupation text starts from the cached vCard and is refreshed when a
 * successful user-detail request for the local user finishes.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.Settings;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.ProxyManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.activity.main.FeedBackActivityPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.UserDetail;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends PullToRefreshTabButtonActivity{

	public interface LoginOutBtnPlugin extends ActivityBasePlugin {

		String getDialogMsg();

		String getBtnText();
	}

	/**
	 * These flags are read only inside onCreateAdapter, so a change affects a screen only if it is
	 * made before that screen's list adapter is built.
	 */
	public static boolean ShowSafeTutorial = true;
	public static boolean ShowFeedback = false;
	public static boolean ShowCheckUpdate = true;
	public static boolean ShowLogOut = true;
	
	/**
	 * Item id for the header row; the logout row uses this plus one, so the two single-row
	 * sections report distinct ids 21334 and 21335.
	 */
	private static final int USER_INFO_ITEM_ID = 21334;

	/**
	 * String resource ids assigned in onInitAttribute; they also identify each info row, since
	 * onInfoItemClicked compares a clicked item's text id against them.
	 */
	private int mInfoItemMessageNotifyId;
	private int mInfoItemAboutId;
	private int mInfoItemCheckUpdateId;
	private int mInfoItemTutorialId;
	private int mInfoItemNetId;

	SectionAdapter mSectionAdapter;

	@ViewInject(idString = "userAdavar")
	ImageView mImageViewUserAvatar;
	@ViewInject(idString = "tvName")
	TextView mTextViewName;
	@ViewInject(idString = "tvOccupation")
	TextView mTextViewOccupation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		
		// The injected views, mTextViewOccupation among them, are bound only when UserInfoAdapter
		// injects its inflated row into this activity, so these calls depend on that adapter
		// already existing. A null cached card is ignored by updateUI.
		updateUI((UserDetail)VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false));
		VCardProvider.getInstance().setAvatar(mImageViewUserAvatar, IMKernel.getLocalUser());
		VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser());
		
		// Lets onEventRunEnd receive user-detail results, so the occupation line can be refreshed
		// after the cached value shown above.
		addAndManageEventListener(WQEventCode.HTTP_GetUserDetail);
		
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_setting_color));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting;
		
		mInfoItemMessageNotifyId = R.string.setting_new_message_notify;
		mInfoItemAboutId = R.string.setting_about;
		mInfoItemCheckUpdateId = R.string.setting_check_update;
		mInfoItemTutorialId = R.string.setting_tutorial;
		mInfoItemNetId = R.string.setting_net_env;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		mSectionAdapter.addSection(new UserInfoAdapter(this));

		InfoItemAdapter adapterMessageNotify = new InfoItemAdapter();
		adapterMessageNotify.addItem(mInfoItemMessageNotifyId);
		mSectionAdapter.addSection(adapterMessageNotify);
		
		InfoItemAdapter adapterAbout = new InfoItemAdapter();
		adapterAbout.addItem(mInfoItemAboutId);
		mSectionAdapter.addSection(adapterAbout);
		
		// The feedback section is created empty and handed to FeedBackActivityPlugin before it is
		// added; no item is added to it here.
		if(ShowFeedback){
			InfoItemAdapter adapter = new InfoItemAdapter();
			mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
			this.registerPlugin(new FeedBackActivityPlugin(adapter,false));
			mSectionAdapter.addSection(adapter);
		}
		
		if(ShowSafeTutorial){
			InfoItemAdapter adapter = new InfoItemAdapter();
			adapter.addItem(mInfoItemTutorialId);
			mSectionAdapter.addSection(adapter);
		}

		if(ShowCheckUpdate){
			InfoItemAdapter adapterUpdate = new InfoItemAdapter();
			String text = XApplication.getApplication().getString(R.string.update_cur_version) +
					SystemUtils.getVersionName(this);
			adapterUpdate.addItem(mInfoItemCheckUpdateId, text, true);
			
			mSectionAdapter.addSection(adapterUpdate);
		}
		
		// A non-empty netId from the stored settings takes priority. Only when there is none does
		// an active proxy produce a network row, labelled as netId "1". With neither, no network
		// row is shown.
		Settings settings = AppAccountManager.requerySettings();
		if(settings != null && !TextUtils.isEmpty(settings.netId)){
			InfoItemAdapter adapterUpdate = new InfoItemAdapter();
			String text = formatNet(settings.netId);
			adapterUpdate.addItem(mInfoItemNetId, text, false);
			mSectionAdapter.addSection(adapterUpdate);
		}else if(ProxyManager.getInstance().isProxyed()){
			InfoItemAdapter adapterUpdate = new InfoItemAdapter();
			String text = formatNet("1");
			adapterUpdate.addItem(mInfoItemNetId, text, false);
			mSectionAdapter.addSection(adapterUpdate);
		}
		
		// A larger 30dp spacer separates the logout bar from the rows above; it is added even when
		// ShowLogOut is false.
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 30)));
		if(ShowLogOut){
			mSectionAdapter.addSection(new LoginOutAdapter(this));
		}
		
		return mSectionAdapter;
	}
	
	/**
	 * Maps "0" and "1" to their own labels and anything else, including null, to the third label;
	 * this is null-tolerant because equals is called on the constants.
	 */
	public String formatNet(String netId){
		if("0".equals(netId)){
			return "公网";
		}else if("1".equals(netId)){
			return "专网";
		}else{
			return "其它";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, Object item, View view) {
		super.onItemClick(adapterView, item, view);
		// Rows are told apart by the strings that UserInfoAdapter and LoginOutAdapter return from
		// getItem.
		if ("head".equals(item)) {
			launchSettingUserInfoActivity();
		} else if ("LoginOut".equals(item)) {
			String dialogMsg = null;
			// The first registered plugin that returns a non-empty message wins. If none does, or
			// no plugin is registered, the default resource string is used.
			for(LoginOutBtnPlugin p : getPlugins(LoginOutBtnPlugin.class)){
				dialogMsg = p.getDialogMsg();
				if(!TextUtils.isEmpty(dialogMsg)){
					break;
				}
			}
			if(TextUtils.isEmpty(dialogMsg)){
				dialogMsg = getString(R.string.setting_login_out_dialog_msg);
			}
			showYesNoDialog(R.string.ok, R.string.cancel, dialogMsg,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Logout runs on a background thread while the progress dialog
								// shows. Dismissing the dialog and opening the login screen are
								// posted back to the UI thread only after WQApplication.Logout
								// returns.
								setIsXProgressFocusable(true);
								showXProgressDialog();
								WQApplication.runOnBackground(new Runnable() {
									@Override
									public void run() {
										WQApplication.Logout();
										WQApplication
												.runOnUIThread(new Runnable() {
													@Override
													public void run() {
														dismissXProgressDialog();
														launchLoginActivity();
													}
												});
									}
								});
							}
						}
					});
		} 
	}
	
	public void launchSettingUserInfoActivity(){
		WQApplication.getAppContext().launchSettingUserInfoActivity(this, null);
	}
	
	public void launchLoginActivity() {
		SystemUtils.launchActivity(this, WQApplication.getLoginClass());
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem infoItem, View view) {
		super.onInfoItemClicked(infoItem, view);
		// Rows are matched against the resource ids stored in onInitAttribute; an item with any
		// other id gets only the superclass handling.
		if (infoItem.equalTextId(mInfoItemCheckUpdateId)) {
			DownloadHelper.setRunningBackground(false);
			new CheckUpdate(this).check(true);
		} else if (infoItem.equalTextId(mInfoItemAboutId)) {
			WQApplication.getAppContext().launchSettingAboutActivity(this, null);
		} else if (infoItem.equalTextId(mInfoItemMessageNotifyId)) {
			WQApplication.getAppContext().launchSettingNewMessageNotifyActivity(this, null);
		} else if(infoItem.equalTextId(mInfoItemTutorialId)) {
			WQApplication.getAppContext().launchTutorialTabActivity(this, null);
		}
	}

	static class UserInfoAdapter extends BaseAdapter {
		View mConvertView;

		public UserInfoAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context,
					R.layout.setting_adapter_user_info);
			FinalActivity.initInjectedView(context, SettingActivity.class,
					mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return "head";
		}

		@Override
		public long getItemId(int position) {
			return USER_INFO_ITEM_ID;
		}
	}

	/**
	 * Non-static so that it can query the activity's LoginOutBtnPlugin instances. The first plugin
	 * giving non-empty text relabels the button; otherwise the layout's own text stays.
	 */
	class LoginOutAdapter extends BaseAdapter {
		View mConvertView;

		public LoginOutAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context,
					R.layout.setting_adapter_login_out_bar);
			
			String text = null;
			for(LoginOutBtnPlugin p : getPlugins(LoginOutBtnPlugin.class)){
				text = p.getBtnText();
				if(!TextUtils.isEmpty(text)){
					break;
				}
			}
			if(!TextUtils.isEmpty(text)){
				((TextView)mConvertView.findViewById(R.id.btn)).setText(text);
			}
			FinalActivity.initInjectedView(context, SettingActivity.class,
					mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return "LoginOut";
		}

		@Override
		public long getItemId(int position) {
			return USER_INFO_ITEM_ID + 1;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful user-detail request whose first parameter is the local user updates
		// the screen, so lookups for other users are ignored.
		if(event.getEventCode() == WQEventCode.HTTP_GetUserDetail && event.isSuccess()){
			if(IMKernel.getLocalUser().equals(event.getParamAtIndex(0))){
				updateUI(event.findReturnParam(UserDetail.class));
			}
		}
	}
	
	/**
	 * A null detail leaves the current occupation text unchanged.
	 */
	protected void updateUI(UserDetail ud){
		if(ud != null){
			mTextViewOccupation.setText(ud.getInfo());
		}
	}
}
