/*
 * Manages a 40dp full-width overlay banner pinned to the top of the screen. It is added straight
 * to the WindowManager with the application context, so it can show over other apps. The show
 * methods inflate or reuse the view and add it only when overlay permission is granted, then start
 * the recording animation and set a status text. hidePopupWindow stops the animation and removes
 * the view. Tapping the banner reopens the live camera activity and broadcasts an unlock-screen
 * request. An optional listener hears of each show and hide.
 */
package com.garbenor.waiqing.vediolive;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;

public class FloatViewManager implements OnClickListener{

	public static interface OnViewShownListener{
		public void onViewShownChanged(ViewGroup view);
	}
	
	private Context activity;
	private ViewGroup mView = null;
	private WindowManager mWindowManager;
	/**
	 * A boxed Boolean that callers read directly; it is true only between a successful addView and
	 * the matching removeView.
	 */
	public Boolean isShown = false;
	private ImageView recordball;
	private TextView statu;
	private LinearLayout recordbg;
	private OnViewShownListener mOnViewShownListener;
	private int taskId=-1;
	private boolean backliving;
	private boolean recording;

	public void setTaskId(int taskId){
		this.taskId=taskId;
	}
	
	
	public FloatViewManager(Context ac) {
		activity = ac;
	}
	
	private void startRecordAnimation(){
	    AnimationDrawable animation = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.anima_top_recording);
	    recordball.setImageDrawable(animation);
	    animation.start();
	    recordbg.setVisibility(View.VISIBLE);
	    recordball.setVisibility(View.VISIBLE);
	}
	
	private void stopRecordAnimation(){
	    recordbg.setVisibility(View.GONE);
	    recordball.setImageDrawable(null);
	    recordball.setVisibility(View.GONE);
	}
	
	private void showPopupWindow() {
		Context context = XApplication.getApplication();
		mWindowManager = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		// keep the attached view while shown so it can still be updated and removed
		if(!isShown || mView == null){
			mView = setUpView(context);
		}
		// Without overlay permission the view is inflated but never added. A permission request
		// and a toast follow, and the caller still sets its texts on the detached view.
		if(PermissionUtil.hasPermissionOverlays(context)){
			doShowPopupWindow();
		}else{
			PermissionUtil.requestAlertWindowPermission();
			ToastManager.getInstance().show(R.string.permission_tip_overlay);
		}
		
	}
	
	private void doShowPopupWindow(){
		// The guard keeps the same view from being added to the window manager twice.
		if (isShown) {
			return;
		}
		isShown = true;
		Context context = XApplication.getApplication();
		LayoutParams params = new LayoutParams();
		// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
		// TYPE_SYSTEM_ALERT.
		if(Build.VERSION.SDK_INT >= 26){
		    params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else{
		    params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// The banner takes no focus and lets touches outside it pass to the windows beneath.
		params.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM|LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT; 
		params.width = LayoutParams.MATCH_PARENT;
		params.height = SystemUtils.dipToPixel(context, 40);
		params.gravity=Gravity.TOP;
		mWindowManager.addView(mView, params);
		mView.setOnClickListener(this);
		notifyLayoutVisiableChanged(View.VISIBLE);
	}
	
	public void showPopupWindowWithOpenBackLive(String statu){
		showPopupWindow();
		startRecordAnimation();
		this.statu.setVisibility(View.VISIBLE);
		this.statu.setText(statu);
	}
	public void showPopupWindowWithCloseBackLive(){
		showPopupWindow();
		startRecordAnimation();
		this.statu.setText(R.string.video_closebackuping);
		this.statu.setVisibility(View.VISIBLE);
	}
	public void showPopupWindowWithBackLive(){
		showPopupWindow();
		startRecordAnimation();
		this.statu.setVisibility(View.VISIBLE);
		this.statu.setText(R.string.video_backuping);
		backliving=true;
	}
	public void showPopupWindowWithRecord(){
		showPopupWindow();
		startRecordAnimation();
		this.statu.setVisibility(View.VISIBLE);
		this.statu.setText(R.string.video_recording);
		recording=true;
	}
	
	
	private void notifyLayoutVisiableChanged(int visibility){
		// Without a listener the view's visibility is left alone, and hiding then relies on
		// removeView alone.
		if(mOnViewShownListener != null){
			mView.setVisibility(visibility);
			mOnViewShownListener.onViewShownChanged(mView);
		}
	}

	public void hidePopupWindow() {
		// Calling hide when nothing is shown does nothing, so it can run on every resume and
		// destroy.
		if (isShown && null != mView) {
			stopRecordAnimation();
			mWindowManager.removeView(mView);
			isShown = false;
			notifyLayoutVisiableChanged(View.GONE);
		}
	}

	/**
	 * Inflating also refreshes recordball, statu and recordbg, so they always point into the view
	 * currently held in mView.
	 */
	private ViewGroup setUpView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup floatview=(ViewGroup)inflater.inflate(R.layout.floaview_popupwindow, null);
		recordball=floatview.findViewById(R.id.recordball);
		statu=floatview.findViewById(R.id.statu);
		recordbg=floatview.findViewById(R.id.recordbg);
		return floatview;
	}

	@Override
	public void onClick(View v) {
		OnLiveCameraActivity.resumeActivity(activity);
		Intent intent = new Intent("com.garbenor.xlockscreen.broadcast.do_unlock_screen");
		activity.sendBroadcast(intent);
	}
	
	public void setOnViewShownListener(OnViewShownListener l){
		mOnViewShownListener = l;
	}

}
