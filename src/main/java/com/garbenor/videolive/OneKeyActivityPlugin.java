/*
 * Turns a one-key trigger into a camera action on the hosting live-camera activity. The static key
 * methods relaunch the main activity with "action", "type", "time" and an optional "time_limit"
 * extra, and onAttachActivity or onNewIntent copy these into mName, mAction and mLimitTime. The
 * camera may not be ready when the intent arrives, so handleKeyEventResume is retried from
 * onNewIntent, onCameraPerpared and onCameraOpend, and it posts each action 350 ms later. The type
 * picks a photo, a foreground recording toggle or a background recording, and a successful attempt
 * calls disableKey so each press acts once.
 */
package com.garbenor.videolive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.camera.CameraActivityPlugin;
import com.garbenor.camera.CameraServiceActivity;
import com.garbenor.camera.PictureCamera;
import com.garbenor.camera.XCamera;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.util.XbLog;
import com.garbenor.video.R;
import com.garbenor.videolive.utils.SoundUtils;
import com.garbenor.videolive.video.StorageManager;
import com.garbenor.videolive.video.StoragePlugin;
import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.gallery.BroadcastActivityPlugin;

public class OneKeyActivityPlugin extends ActivityPlugin<OnLiveCameraActivity>
			implements BroadcastActivityPlugin.OnBroadcastReceiverPlugin,
						CameraActivityPlugin,PictureCamera.OnPictureCompletePlugin,
						CameraServiceActivity.CameraPerparedActivityPlugin{
	
	/**
	 * onBroadcastReceive answers this action by starting background recording, unless background
	 * recording is already running.
	 */
	public static final String Action_VideoBack = "com.garbenor.xdeamon.broadcast.open_video";
	
	public static final String Type_Photo = "photo";
	public static final String Type_Video = "video";
	public static final String Type_VideoBack = "video_back";
	
	public enum VideoMode{
		Unknow,
		Record,
		VideoBack
	}
	
	static final String tag = "OneKeyActivityPlugin";
	
	/**
	 * Null means no pending key press, and disableKey resets it to null.
	 */
	String mName;
	String mAction;
	String mLimitTime;
	
	VideoMode mVideoMode = VideoMode.Record;
	boolean mIsKeyDown = false;
	/**
	 * Set by onCameraPerpared and cleared by onCameraClosed; handleKeyEventResume posts no action
	 * while it is false.
	 */
	boolean mIsCameraPerpared;
	
	public static void key(Context context, String type){
		key(context, type, null);
	}
	
	/**
	 * The "time" extra is a long, which lets isKeyIntent tell a new press from an intent that is
	 * delivered again. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
	 * Activity.
	 */
	public static void key(Context context, String type, String timeLimit){
		Intent intent = new Intent(context, VideoBaseApplication.getMainClass());
		intent.putExtra("action", "down");
		intent.putExtra("type", type);
		intent.putExtra("time", System.currentTimeMillis());
		if(timeLimit!=null){
			intent.putExtra("time_limit", timeLimit);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Same extras as key, but with no time limit and no FLAG_ACTIVITY_NEW_TASK, so the context
	 * must be able to start an activity without that flag, such as an Activity.
	 */
	public static void key2(Context context, String type){
		Intent intent = new Intent(context, VideoBaseApplication.getMainClass());
		intent.putExtra("action", "down");
		intent.putExtra("type", type);
		intent.putExtra("time", System.currentTimeMillis());
		context.startActivity(intent);
	}
	
	@Override
	protected void onAttachActivity(OnLiveCameraActivity activity) {
		super.onAttachActivity(activity);
		XbLog.i(tag, "onAttachActivity");
		 
		// The key extras are taken only when isKeyIntent sees a time it has not stored before, so
		// an activity recreated from an intent already handled does not repeat the action.
		if (isKeyIntent(activity.getIntent())) {
			mName = activity.getIntent().getStringExtra("type");
			mAction = activity.getIntent().getStringExtra("action");
			mLimitTime = activity.getIntent().getStringExtra("time_limit");
			XbLog.i(tag, "onNewIntent :name:" + mName + ",action:" + mAction);
			
		}
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		requestUnLock(0);
	}
	
	/**
	 * Any pending unlock is cancelled first, so repeated calls leave at most one request queued; a
	 * delay of 0 runs it on the next pass of the main thread.
	 */
	public void requestUnLock(long delay){
		mActivity.removeCallbacks(mRequestUnLock);
		if(delay == 0){
			mActivity.post(mRequestUnLock);
		}else{
			mActivity.postDelayed(mRequestUnLock, delay);
		}
	}
	
	/**
	 * Compares the intent's "time" extra with the value last stored under "time" in the "common"
	 * preferences. Example: time 12345 is seen first, so "12345" is stored and true is returned;
	 * the same intent delivered again finds "12345" and returns false. A missing long extra
	 * defaults to the current time and counts as new, and any failure also returns true.
	 */
	public boolean isKeyIntent(Intent intent) {
		String time = null;
		String SP_FILE = "common";
		try {
			time = String.valueOf(intent.getLongExtra("time",System.currentTimeMillis()));
			if (TextUtils.isEmpty(time)) {
				time = intent.getStringExtra("time");
			}
		}catch (Throwable e){
			try {
				time = intent.getStringExtra("time");
			}catch (Exception e2){
				e2.printStackTrace();
				return true;
			}
		}
		try {
			if (!TextUtils.isEmpty(time)) {
				SharedPreferences preferences = mActivity.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
				String oldTime = preferences.getString("time", "");
				if (!time.equals(oldTime)) {
					preferences.edit().putString("time", time).commit();
					return true;
				}
				return false;
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * Any action other than "up", null included, counts as a key down and is recorded in mAction.
	 */
	public boolean isActionDown(Intent intent){
		String action = intent.getStringExtra("action");
		if("up".equals(action)){
			return false;
		}else{
			mAction = action;
		}
		return true;
	}
	
	/**
	 * Type and time limit are replaced even for an "up" action, which then only clears mIsKeyDown
	 * and returns.
	 */
	public void onNewIntent(Intent intent) {
		mName = intent.getStringExtra("type");
		mLimitTime = intent.getStringExtra("time_limit");
		mIsKeyDown = isActionDown(intent);
		
		XbLog.i(tag, "onNewIntent :name:"+mName+",action:"+mAction);

		if(!mIsKeyDown){
			return;
		}
		if(isFormKey()){
			requestUnLock(100);
			// If the activity refuses the key now, it stays pending so the camera callbacks can
			// retry it.
			if(mActivity.isKeyCanTake()){
				handleKeyEventResume();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		XbLog.i(tag, "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		XbLog.i(tag, "onPause");
		// A later read of this intent then carries no key. An empty type is still non-null, so
		// isFormKey stays true while no mode matches.
		mIsKeyDown = false;
		mActivity.getIntent().putExtra("type", "");
		mActivity.getIntent().putExtra("action", "");
	}
	
	/**
	 * onCameraOpend only dispatches after this has set mIsCameraPerpared.
	 */
	@Override
	public void onCameraPerpared(Camera camera) {
		XbLog.i(tag, "onCameraPerpared");
		mIsCameraPerpared = true;
		if(isFormKey() ){
			requestUnLock(100);
			if(mActivity.isKeyCanTake()){
				XbLog.i(tag, "isKeyCanTake true");
				handleKeyEventResume();
			}
		}
	}
	
	public boolean isPhoto(){
		return Type_Photo.equals(mName);
	}
	
	public boolean isVideo(){
		// Accepts "vedio" as well as Type_Video.
		return Type_Video.equals(mName)  || "vedio" .equals(mName);
	}
	
	public boolean isVideoBack(){
		return Type_VideoBack.equals(mName);
	}
	
	public boolean isFormKey(){
		return mName!=null;
	}
	
	protected Runnable mTakePicture = new Runnable() {
		
		@Override
		public void run() {
			takePhoto();
		}
	};
	
	/**
	 * Each action cancels any earlier post of its runnable before posting it again 350 ms later,
	 * so quick repeated triggers produce one action. Video toggles: a running recording closes at
	 * once, otherwise recording starts. Nothing is posted while the camera is unprepared, and the
	 * key stays set for a later callback.
	 */
	public void handleKeyEventResume(){
		XbLog.i(tag, "onTakePhotoResume:");
		if(isFormKey()){
			XbLog.i(tag, "onTakePhotoResume: isFormKey:" +mName);
			if(isPhoto() ){
				XbLog.i(tag, "onTakePhotoResume: isFormKey photo");
				if(mIsCameraPerpared){
					mActivity.removeCallbacks(mTakePicture);
					mActivity.postDelayed(mTakePicture, 350);
				}
			}
			if(isVideo() ){
				XbLog.i(tag, "onTakePhotoResume: isFormKey video");
				if(isVideoRuning()){
					closeVideo();
				}else{
					if(mIsCameraPerpared){
						mActivity.removeCallbacks(mStartVideo);
						mActivity.postDelayed(mStartVideo, 350);
					}
				}
			}
			if(isVideoBack()){
				XbLog.i(tag, "onTakePhotoResume: isFormKey videoback");
					//如果正在后台录像 则返回;
					if(mActivity.isVideoBackRun()){
						return;
					}
					if(mIsCameraPerpared){
						mActivity.removeCallbacks(mStartVideoBack);
						mActivity.postDelayed(mStartVideoBack, 350);
					}
			}
		}
	}
	
	public void disableKey(){
		XbLog.i(tag, "disableKey");
		mName = null;
		mIsKeyDown = false;
	}
	
	public boolean isKeyDown(){
		return true;
	}
	
	public void runVideoTime(){
		setVideoMode(VideoMode.Record);
	}
	
	/**
	 * When photos are not enabled the key is kept, so a later camera callback can try again.
	 */
	public void takePhoto(){
		XbLog.i(tag, "takePhoto");
		if(isTakePhotoEnable()){
			if(VideoBaseApplication.isLogin()){
				mActivity.takePicture();
			}
			
			disableKey();
		}
	}
	
	/**
	 * Requires a login and usable storage, plus either background recording running or a live
	 * camera.
	 */
	public boolean isTakePhotoEnable(){
		XbLog.i(tag, "isLogin:"+VideoBaseApplication.isLogin());
		boolean ret = VideoBaseApplication.isLogin()
						&& StoragePlugin.get(mActivity).isStorageEnable()
						&& (mActivity.isVideoBackRuning() || XCamera.isCameraAlive());
		return ret;
	}
	
	public void setVideoMode(VideoMode videoMode){
		mVideoMode = videoMode;
	}
	
	private Runnable mStartVideo = new Runnable() {
		
		@Override
		public void run() {
			startVideoRecord();
		}
	};
	private Runnable mStartVideoBack = new Runnable() {

		@Override
		public void run() {
			startVideoBack();
		}
	};
	
	/**
	 * The key is consumed even if the activity refuses to start recording; the sound plays only
	 * when recording starts.
	 */
	public void startVideoRecord(){
		XbLog.i(tag, "startVideoRecord");
		if(isTakePhotoEnable()){
			if(mActivity.startVideoRecord()){
				setVideoMode(VideoMode.Record);
				SoundUtils.play(R.raw.didi);
			}
			disableKey();
		}
	}
	
	/**
	 * Checks only the login and StorageManager storage, not the camera, and consumes the key
	 * before starting.
	 */
	public void startVideoBack(){
		if(isVideoBackEnable()){
			XbLog.i(tag, "startVideoBack");
			setVideoMode(VideoMode.VideoBack);
			SoundUtils.play(R.raw.di);
			disableKey();
			try {
				// A limit on the current activity intent wins over the one saved from the key.
				// Example: " 30 " is trimmed to 30, while a missing or non-numeric limit throws
				// and the catch starts recording with 0.
				String limitTime = mActivity.getIntent().getStringExtra("time_limit");
				if(TextUtils.isEmpty(limitTime)){
					limitTime = mLimitTime;
				}
				XbLog.i(tag, String.format("mLimitTime:%s",limitTime));
				mActivity.startVideoBack(Integer.valueOf(limitTime.trim()));
			}catch(Exception e){
				e.printStackTrace();
				XbLog.i(tag, String.format("limitTime e:"));
				mActivity.startVideoBack(0);
			}
		}
	}
	
	public boolean isVideoBackEnable(){
		if(VideoBaseApplication.isLogin()){
			return StorageManager.get().isStorageEnable();
		}
		return false;
	}
	
	public boolean isVideoRuning(){
		return mActivity.isVideoRuning();
	}
	
	public void closeVideo(){
		XbLog.d(tag, "closeVideo");
		if(mActivity.closeVideo()){
			SoundUtils.play(R.raw.close);
		}
		disableKey();
	}
	
	/**
	 * A single shared instance, so requestUnLock can cancel a pending send.
	 */
	private Runnable mRequestUnLock = new Runnable() {
		
		@Override
		public void run() {
			mActivity.sendBroadcast(new Intent("com.garbenor.xlockscreen.broadcast.do_unlock_screen"));
			XbLog.i(tag, "sendBroadcast action:"+"com.garbenor.xlockscreen.broadcast.do_unlock_screen");
		}
	};

	@Override
	public void onBroadcastReceive(BaseActivity activity, Intent intent) {
		if(Action_VideoBack.equals(intent.getAction())){
			if(mActivity.isVideoBackRuning()){
				return;
			}else{
				startVideoBack();
			}
		}
	}
	
	@Override
	public void onCameraOpend(XCamera camera) {
		XbLog.i(tag, "onCameraOpend");
		if(mIsCameraPerpared && isFormKey()){
			requestUnLock(100);
			if(mActivity.isKeyCanTake()){
				handleKeyEventResume();
			}
		}
	}
	
	/**
	 * The pending key is dropped with the camera, so a press from before the close is not replayed
	 * when the camera opens again.
	 */
	@Override
	public void onCameraClosed() {
		mIsCameraPerpared = false;
		disableKey();
	}
	
	/**
	 * The power check waits until no picture is still being saved.
	 */
	@Override
	public void onPictureComplete(PictureCamera camera, String filePath) {
		if(!camera.hasPictureSaving()){
			mActivity.checkPower();
		}
	}
	
}
