/*
 * Activity plugin that drives tip banners on the main screen: a location-tracking consent banner,
 * a GPS-off banner and an auto-start banner. On attach it wires the banners and buttons,
 * subscribes to locate-info, upload-location, consent and app-background events, and requests the
 * locate info. The reply decides whether to ask for consent, start the location service or hide
 * the banner. When the app comes back from the background, onResume requests the info again. Every
 * resume also refreshes the GPS and auto-start banners.
 */
package com.garbenor.waiqing.activity.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.R;
import com.garbenor.locate.LocateInfo;
import com.garbenor.locate.LocateManager;
import com.garbenor.locate.LocateService;
import com.garbenor.locate.LocateUrl;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.AppCloneCheckManager;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.settings.TutorialTabActivity;
import com.garbenor.waiqing.utils.WUtils;

public class MainTipActivityPlugin extends ActivityPlugin<BaseActivity> 
		implements View.OnClickListener,BaseActivity.ActivityEventHandler{
	
	/**
	 * Set by the AppBackground event and cleared by the next onResume, which then requests the
	 * locate info again.
	 */
	private boolean isToForceground;
	
	private View mViewLocus,mViewGPS,mViewMIUI;
	/**
	 * Last locate info received. showAgreeDialog reads its upload time, so it must be set before
	 * the dialog opens.
	 */
	private LocateInfo mLocateInfo;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		AppCloneCheckManager.getInstance().checkAndShowNotice(activity);
		mViewLocus = activity.findViewById(R.id.viewLocus);
		mViewGPS = activity.findViewById(R.id.viewGPS);
		mViewMIUI = activity.findViewById(R.id.viewMIUI);
		// Both banners start hidden. Event replies and onResume decide when they appear.
		mViewLocus.setVisibility(View.GONE);
		
		activity.findViewById(R.id.btnAgree).setOnClickListener(this);
		activity.findViewById(R.id.btnClose).setOnClickListener(this);
		
		mViewGPS.setVisibility(View.GONE);
		
		mViewMIUI.setOnClickListener(this);
		mViewGPS.setOnClickListener(this);
		
		activity.registerActivityEventHandler(LocateUrl.GetLocateInfo, this);
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_UploadLocation, this);
		activity.registerActivityEventHandlerEx(LocateUrl.AgreeLocus, this);
		activity.registerActivityEventHandlerEx(EventCode.AppBackground, this);
		activity.pushEventNoProgress(LocateUrl.GetLocateInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isToForceground){
			isToForceground = false;
			mActivity.pushEventNoProgress(LocateUrl.GetLocateInfo);
		}
		// The GPS banner is only managed when location is in use. If auto-start is not allowed,
		// that banner takes priority and the GPS banner is hidden, so at most one shows.
		if(LocateService.UseLocate){
			if(SystemUtils.isGPSEnable(mActivity)){
				mViewGPS.setVisibility(View.GONE);
			}else{
				mViewGPS.setVisibility(View.VISIBLE);
			}
		}
		if(!WUtils.canAutoStart()){
			mViewMIUI.setVisibility(View.VISIBLE);
			mViewGPS.setVisibility(View.GONE);
		}else{
			mViewMIUI.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnAgree){
			showAgreeDialog();
		}else if(id == R.id.btnClose){
			mViewGPS.setVisibility(View.GONE);
			// Dismissing the GPS tip also saves "gpstip" as false in user preferences.
			WQUserSharedPreferenceDefine.setBoolValue("gpstip", false);
		}else if(id == R.id.viewMIUI){
			boolean openStartInManager = false;
			// Opens the vendor auto-start screen when WUtils reports it is available. Otherwise it
			// falls back to tab 1 of the tutorial.
			if(WUtils.isXiaoMi() && WUtils.canAutoStartCheckComponent()){
				WUtils.launchXiaoMiAutoStart(mActivity);
				openStartInManager = true;
			}
			if (!openStartInManager) {
				mActivity.startActivity(TutorialTabActivity.createIntent(mActivity, 1));
			}
		}else if(id == R.id.viewGPS){
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			mActivity.startActivity(intent);
		}
	}

	@Override
	public void onHandleEventEnd(Event event,BaseActivity activity) {
		if(event.isEventCode(LocateUrl.AgreeLocus)){
			if(event.isSuccess()){
				mViewLocus.setVisibility(View.GONE);
			}
		}else{
			int code = event.getEventCode();
			if(event.isEventCode(LocateUrl.GetLocateInfo)){
				if(event.isSuccess()){
					LocateInfo locateInfo = event.findReturnParam(LocateInfo.class);
					if(locateInfo != null){
						mLocateInfo = locateInfo;
						// When islocation is 2, the consent dialog opens, and the banner is shown
						// instead if opening it throws. When it is 1, the location service starts
						// with this info. Any other value only hides the banner. A failed request
						// still starts the service, with null info.
						if(locateInfo.islocation == 2){
							try{
								showAgreeDialog();
							}catch(Exception e){
								e.printStackTrace();
								mViewLocus.setVisibility(View.VISIBLE);
							}
						}else{
							if(locateInfo.islocation == 1){
								LocateManager.startLocateService(locateInfo);
							}
							mViewLocus.setVisibility(View.GONE);
						}
					}
				}else{
					LocateManager.startLocateService(null);
				}
			}else if(code == WQEventCode.Notify_UploadLocation){
				LocateInfo info = event.findParam(LocateInfo.class);
				// Upload notifications are applied only after a first locate info has arrived. A
				// value of 2 shows the consent banner and anything else hides it.
				if(mLocateInfo != null){
					mLocateInfo = info;
					if(info.islocation == 2){
						mViewLocus.setVisibility(View.VISIBLE);
					}else{
						mViewLocus.setVisibility(View.GONE);
					}
				}
			}else if(code == EventCode.AppBackground){
				isToForceground = true;
			}
		}
	}
	
	/**
	 * Opens a non-cancelable yes/no dialog showing the last upload time. Agreeing pushes
	 * AgreeLocus, whose success hides the banner in onHandleEventEnd. Declining shows the banner,
	 * so the user can agree later through btnAgree.
	 */
	protected void showAgreeDialog(){
		Dialog dialog = mActivity.showYesNoDialog(WUtils.getString(R.string.approval_agree), 
				WUtils.getString(R.string.approval_disagree),
				mLocateInfo.getUploadTimeShow()+"\n"+WUtils.getString(R.string.home_common_dialog_agree_msg), 0, 
				WUtils.getString(R.string.home_common_dialog_agree_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					mActivity.pushEvent(LocateUrl.AgreeLocus);
				}else{
					mViewLocus.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	
}
