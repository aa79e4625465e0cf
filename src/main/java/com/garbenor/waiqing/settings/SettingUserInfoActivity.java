/*
 * Shows the local user's profile as a sectioned list (an avatar and name header, personal fields,
 * the account with a change-password entry, a tip, and an optional logout button) and lets the
 * user replace the avatar. The fields are first filled from the vCard loaded in onCreate, then
 * refreshed whenever an HTTP_GetUserDetail result for the local user arrives in onEventRunEnd.
 * Replacing the avatar runs through choosePhoto, the camera or album, onPictureChoosed, the upload
 * plugin, onUploadFinish and a SettingModifyAvatar event, whose success reloads the avatar.
 * mToUploadFilePath carries the picked file across these steps. Logout runs on a background thread
 * and returns to the UI thread to open the login screen.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.settings.SettingActivity.LoginOutBtnPlugin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.model.Sex;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingUserInfoActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener,
		UploadFileHandler.OnUploadListener,WQUIProvider.LaunchCameraPreviewInterface{
	
	@ViewInject(idString = "ivAvatar")
	ImageView mImageViewAvatar;
	@ViewInject(idString = "tvInfo")
	TextView mTextViewName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableRefresh();

		// Together with the 200x200 extras set in onSetCropExtra, this makes cropped avatars
		// square.
		mIsCropPhotoSquare = true;
		
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_color_version2));
		
		UserDetail userDetail = (UserDetail) VCardProvider.getInstance()
				.loadVCard(IMKernel.getLocalUser(), true);
		updateUI(userDetail);

		// Without this registration onEventRunEnd would never see the user-detail results that
		// refresh the fields.
		addAndManageEventListener(WQEventCode.HTTP_GetUserDetail);
		
		VCardProvider.getInstance().setAvatar(mImageViewAvatar, IMKernel.getLocalUser(), true);
		VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser(), true);
		
		mViewBgAvatar.setOnClickListener(this);
		mViewBgName.setOnClickListener(this);
		mImageViewAvatar.setOnClickListener(this);

		// The plugin is kept in mUploadHelper because onPictureChoosed feeds it files and
		// onUploadFinish reads the uploaded URL back from it.
		registerPlugin(mUploadHelper = new XUploadFileActivityPlugin(this)
				.setShowProgress(false));

		// pushEvent(URLUtils.SettingModifyAvatar, ...) in onUploadFinish is run by this
		// SimpleRunner for that URL; the result then comes back through onEventRunEnd.
		mEventManager.registerEventRunner(URLUtils.SettingModifyAvatar,
				new SimpleRunner(URLUtils.SettingModifyAvatar));
		
	}

	/**
	 * The string ids set here serve both as row labels and as the keys that onCreateAdapter,
	 * updateUI and onInfoItemClicked use to find rows, so they must be set before the adapter is
	 * built.
	 */
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_user_info;

		mInfoItemUserAdavarId = R.string.user_info_avatar;
		mInfoItemNameId = R.string.user_info_name;
		mInfoItemSexId = R.string.user_info_sex;
		mInfoItemDeptId = R.string.user_info_dept;
		mInfoItemDutiesId = R.string.user_info_duties;
		mInfoItemMobileId = R.string.mobile;
		mInfoItemTelId = R.string.user_info_tel;
		mInfoItemAccountId = R.string.user_info_account;
		mInfoItemChangePassId = R.string.user_info_change_pass;
	}

	SectionAdapter	mSectionAdapter;
	/**
	 * Holds the last picked file that exists; it stays set after the upload so the success handler
	 * can drop its URL mapping, and stays null if no file was ever picked.
	 */
	String mToUploadFilePath;

	int mInfoItemUserAdavarId;
	int mInfoItemNameId;
	int mInfoItemSexId;
	int mInfoItemDeptId;
	int mInfoItemDutiesId;
	int mInfoItemMobileId;
	int mInfoItemTelId;
	int mInfoItemAccountId;
	int mInfoItemChangePassId;
	
	@ViewInject(idString = "viewBgAvatar")
	View mViewBgAvatar;
	@ViewInject(idString = "viewBgName")
	View mViewBgName;
	protected XUploadFileActivityPlugin mUploadHelper;

	/**
	 * Sections in order: a 10dp gap, the avatar header, a gap, five profile rows whose values
	 * updateUI fills later, a gap, the account row (pre-filled from the stored "httpuser" value)
	 * plus change-password, the tip text, and the logout button only when
	 * SettingActivity.ShowLogOut is set.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));

		AvatarInfoItemAdapter contactAvatarItemAdapter = new AvatarInfoItemAdapter(this);
		mSectionAdapter.addSection(contactAvatarItemAdapter);

		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));

		InfoItemAdapter adapter = new InfoItemAdapter();
		adapter.setDefaultViewProvider(new SettingViewProvider());
		adapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemSexId));
		adapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemDeptId));
		adapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemDutiesId));
		adapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemMobileId));
		adapter.addItem(InfoItemAdapter.InfoItem.build(mInfoItemTelId));
		mSectionAdapter.addSection(adapter);
		
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		InfoItemAdapter adapterAccount = new InfoItemAdapter();
		adapterAccount.setDefaultViewProvider(new SettingViewProvider());
		InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build(mInfoItemAccountId);
		String account = SharedPreferenceDefine.getStringValue("httpuser", "");
		infoItem.info(account);
		adapterAccount.addItem(infoItem);
		adapterAccount.addItem(mInfoItemChangePassId);
		mSectionAdapter.addSection(adapterAccount);

		mSectionAdapter.addSection(new TipTextAdapter());
		
		if (SettingActivity.ShowLogOut) {
			LogoutBtnAdapter logoutBtnAdapter = new LogoutBtnAdapter();
			mSectionAdapter.addSection(logoutBtnAdapter);
		}
		
		return mSectionAdapter;
	}
	
    /**
     * Single-row adapter that always returns the same pre-inflated view, so the header is never
     * rebuilt or recycled.
     */
    class AvatarInfoItemAdapter extends BaseAdapter{
    	
    	View mConvertView;
    	
    	public AvatarInfoItemAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.setting_adapter_avatar_info_item);
			// Binds the activity's @ViewInject fields (avatar image, name text, the two background
			// views) against this inflated header; the click listeners and avatar loading in
			// onCreate rely on that binding.
			FinalActivity.initInjectedView(context, SettingUserInfoActivity.class, mConvertView);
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
    

	/**
	 * A null detail changes nothing. For gender, only Sex.MALE shows sexes[0]; every other value
	 * shows sexes[1].
	 */
	void updateUI(UserDetail userDetail) {
		if (userDetail != null) {
			String[] sexes = getResources().getStringArray(R.array.sexes);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemSexId, Sex.valueOf(
					userDetail.gender).equals(Sex.MALE) ? sexes[0] : sexes[1]);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemDeptId, userDetail.dept_name);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemDutiesId, userDetail.duty_name);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemMobileId, userDetail.phone);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemTelId, userDetail.telephone);
		}
	}

	@Override
	public void choosePhoto(boolean bChoose,String filePath) {
		mIsChoosePhotoCrop = bChoose;
		Context context = getDialogContext();
		List<Menu> listMenu = new ArrayList<Menu>();
		listMenu.add(new Menu(1, R.string.photograph));
		listMenu.add(new Menu(2, R.string.choose_from_albums));

		MenuFactory.getInstance().showMenu(context, listMenu,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's position, not the Menu id: tapping
						// "photograph", the first entry with id 1, gives which 0 and opens the
						// camera.
						if (which == 0) {
							launchCameraPhoto(mIsChoosePhotoCrop);
						} else if (which == 1) {
							launchPictureChoose(mIsChoosePhotoCrop);
						}
					}
				});
	}

	@Override
	public boolean onHandleCompress(String path, boolean bIsOriginal) {
		return false;
	}

	@Override
	public boolean userPreview() {
		return false;
	}

	/**
	 * If the chosen path does not exist, an empty file list is still handed to the plugin and
	 * uploaded, and mToUploadFilePath keeps its previous value.
	 */
	@Override
	protected void onPictureChoosed(String path, String tag) {
		super.onPictureChoosed(path, tag);

		List<UploadFileHandler.FileInfo> list = new ArrayList<UploadFileHandler.FileInfo>();
		if (FileHelper.isFileExists(path)) {
			list.add(new UploadFileHandler.FileInfo(path, "avatar"));
			mToUploadFilePath = path;
		}
		mUploadHelper.setFileInfo(list);
		mUploadHelper.requestUpload();
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem infoItem, View v) {
		super.onInfoItemClicked(infoItem, v);
		// Only the change-password row has its own action here; other rows get just the base class
		// behaviour.
		if (infoItem.equalTextId(mInfoItemChangePassId)) {
			
			launchSettingChangePassActivity();
		}
	}
	
	public void launchSettingChangePassActivity(){
		SystemUtils.launchActivity(this, SettingChangePassActivity.class);
	}

	@Override
	public void onClick(View v) {
		// Tapping the header background opens the photo menu, while tapping the avatar image
		// itself opens the full avatar view.
		if (v.getId() == R.id.viewBgAvatar) {
			choosePhoto();
		}else if(v.getId() == R.id.ivAvatar){
			if(isSettedAvatar())
				startActivity(new Intent(this,LookAvatarActivity.class));
		}
	}
	
	/**
	 * Always returns true, so tapping the avatar always opens LookAvatarActivity.
	 */
	private boolean isSettedAvatar(){
		return true;
		
	}

	@Override
	protected void onSetCropExtra(Intent intent){
		super.onSetCropExtra(intent);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
	}
	
	/**
	 * Sends the URL that the plugin recorded for the picked file as the "avatar" parameter; with
	 * no picked path, nothing is sent and only a log line is written.
	 */
	@Override
	public void onUploadFinish() {
		if (mToUploadFilePath != null) {
			pushEvent(URLUtils.SettingModifyAvatar, new HttpMapValueBuilder()
					.put("avatar",
							mUploadHelper.getUrl(mToUploadFilePath)).build());
		} else {
			Log.e("DEBUG", "filePath is empty");
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// On success, the stored URL mapping is removed and the avatar and name are reloaded with
		// the true flag; any exception there is only printed.
		if (event.isEventCode(URLUtils.SettingModifyAvatar)) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.toast_modify_success);
				try {
					if (mToUploadFilePath != null)
						mUploadHelper.removeUrl(mToUploadFilePath);
					
					VCardProvider.getInstance().setAvatar(mImageViewAvatar, IMKernel.getLocalUser(), true);
					VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (event.getEventCode() == WQEventCode.HTTP_GetUserDetail) {
			if (event.isSuccess()) {
				// Detail results for other users are ignored; only the local user's result reloads
				// the header with the false flag and refreshes the rows.
				if (IMKernel.getLocalUser().equals(
						event.getParamAtIndex(0))) {
					
					VCardProvider.getInstance().setAvatar(mImageViewAvatar, IMKernel.getLocalUser(), false);
					VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser(), false);
					
					UserDetail userDetail = event
							.findReturnParam(UserDetail.class);
					updateUI(userDetail);
				}
			}
		}
	}

	public void launchLoginActivity() {
		SystemUtils.launchActivity(this, WQApplication.getLoginClass());
	}

	/**
	 * The button is built once, when no convertView is given. Its text comes from the first
	 * registered LoginOutBtnPlugin only, falling back to the default string when that text is
	 * empty.
	 */
	private class LogoutBtnAdapter extends HideableAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				Context context = parent.getContext();
				TextView tv = new TextView(context);
				tv.setBackgroundResource(R.drawable.selector_list_item_bg);
				tv.setMinHeight(WUtils.dipToPixel(60));
				String btnText = null;

				// only the first registered plugin provides the button text
				for (LoginOutBtnPlugin m : XApplication
						.getManagers(LoginOutBtnPlugin.class)) {
					btnText = m.getBtnText();
					break;
				}
				if (TextUtils.isEmpty(btnText)) {
					tv.setText(R.string.setting_login_out);
				} else {
					tv.setText(btnText);
				}

				SystemUtils.setTextColorResId(tv, R.color.red);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the button text, the message scans every plugin and takes the
						// first non-empty one, then falls back to the default message.
						String dialogMsg = null;
						for (LoginOutBtnPlugin m : XApplication
								.getManagers(LoginOutBtnPlugin.class)) {
							dialogMsg = m.getDialogMsg();
							if (!TextUtils.isEmpty(dialogMsg)) {
								break;
							}
						}
						if (TextUtils.isEmpty(dialogMsg)) {
							dialogMsg = getString(R.string.setting_login_out_dialog_msg);
						}
						showYesNoDialog(R.string.ok, R.string.cancel,
								dialogMsg, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {

											// The progress dialog stays up while
											// WQApplication.Logout runs off the UI thread;
											// dismissing it and launching the login screen must go
											// back through runOnUIThread.
											setIsXProgressFocusable(true);
											showXProgressDialog();
											WQApplication.runOnBackground(new Runnable() {

												@Override
												public void run() {
													WQApplication.Logout();
													WQApplication.runOnUIThread(new Runnable() {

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
				});
				convertView = tv;
			}
			return convertView;
		}

	}
	
	/**
	 * Reuses convertView and shows the arrow only for items whose mShowArrow is set; being static,
	 * it keeps no reference to the activity.
	 */
	private static class SettingViewProvider implements InfoItemAdapter.FillItemViewProvider {

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem infoItem, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.setting_item);
			}
			TextView tvName = convertView.findViewById(R.id.tvName);
			TextView tvInfo = convertView.findViewById(R.id.tvInfo);
			View ivArrow = convertView.findViewById(R.id.ivArrow);
			tvName.setText(infoItem.mName);
			tvInfo.setText(infoItem.mInfo);
			if (infoItem.mShowArrow) {
				ivArrow.setVisibility(View.VISIBLE);
			} else {
				ivArrow.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Fixed tip line with an info icon, built once and then returned for every call.
	 */
	private static class TipTextAdapter extends HideableAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				Context context = parent.getContext();
				TextView tv = new TextView(context);
				tv.setText(R.string.user_info_extra_info);
				tv.setTextColor(0xff849ca6);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_info,
						0, 0, 0);
				tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 2));
				tv.setPadding(SystemUtils.dipToPixel(context, 12), 
						SystemUtils.dipToPixel(context, 10), 0,
						WUtils.dipToPixel(18));
				convertView = tv;
			}
			return convertView;
		}
	}
}
