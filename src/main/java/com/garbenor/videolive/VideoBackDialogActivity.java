/*
 * Shows an incoming video-back invitation as a dialog, with a repeating ring and vibration, and
 * wakes the screen first if it is off. An intent with action "live_invite" carries JSON content
 * that is parsed into an id and an inviter name. The id goes to VideoBackHttp before the dialog
 * appears. A 60-second timeout and the sound loop both run on the shared main-thread handler, and
 * every exit (accept, refuse, timeout, destroy) calls closeSound to stop the loop. Accepting hands
 * the id to the "video_back" one-key action, refusing sends a "cancel" refusal, and either choice
 * finishes the activity.
 */
package com.garbenor.videolive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.garbenor.common.voice.SoundPlayManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.video.R;
import com.garbenor.videolive.utils.SoundUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.tencent.qcloud.suixinbo.XDialog;
import com.garbenor.videolive.video.videoback.VideoBackHttp;

import org.json.JSONObject;

public class VideoBackDialogActivity extends BaseActivity{

	private final static String tag = "VideoBackDialogActivity";
	
	Handler mMainHandler = XApplication.getMainThreadHandler();
	
	Dialog mVideoBack;
	
	Runnable mTimeOut = new Runnable() {
		
		@Override
		public void run() {
			onVideoBackTimeOut();
		}
	};
	
    Ringtone mRingtone;
    boolean isSoundPlay;
    /**
     * Reposts itself every 3500 ms, so the ring and vibration repeat until closeSound removes the
     * callback.
     */
    Runnable mVideoBackSound = new Runnable() {
		
		@Override
		public void run() {
            ringtoneAndVibrator();
            mMainHandler.postDelayed(mVideoBackSound, 3500);
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		XbLog.i(tag, "onCreate");
		// The power manager and wake lock are created before parseIntent runs, because parseIntent
		// reads mPowerManager.
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mUpWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | 
				PowerManager.ACQUIRE_CAUSES_WAKEUP, 
				"SCREEN_DIM_WAKE_LOCK");
		parseIntent(getIntent());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeSound();
	}
	
    public void ringtoneAndVibrator() {
        ringtoneAndVibrator(true, true);
    }
    
    public void ringtoneAndVibrator(boolean isRingtone, boolean isVibrator) {
    	if (isRingtone) {
    	    SoundUtils.play(R.raw.videoback_call);
    	}
    	if (isVibrator) {
            SoundPlayManager.vibrate();
    	}

    }
    
    long mRingtoneLastTime;
    public void ringtone() {

        long cur = System.currentTimeMillis();
        // Throttles the ring, but the timestamp is updated on every call, even a skipped one. For
        // example, calls at 0, 500 and 1200 ms play only at 0 (the field starts at 0), because
        // 1200 is only 700 ms after the skipped call at 500.
        if (cur - mRingtoneLastTime > 1000) {
            SoundUtils.play(R.raw.videoback_call);
        }
        mRingtoneLastTime = cur;
    }
	
	protected void parseIntent(Intent intent) {
		if(!mPowerManager.isScreenOn()){
			turnOnScreen();
		}
		String action = intent.getStringExtra("action");
		XbLog.i(tag, "parseIntent action:"+ action);
		if("live_invite".equals(action)){
			try{
    			String content = intent.getStringExtra("content");
    			JSONObject jsonObject = new JSONObject(content);
    			// getString and getJSONObject throw when a key is missing; any failure here is
    			// logged and no dialog is shown.
    			String id = jsonObject.getString("id");
    			String name = JsonParseUtils.buildObject(BaseUser.class, jsonObject.getJSONObject("inviter")).name;
    			showVideoBackDialog(id, name);
    		}catch(Exception e){
    			e.printStackTrace();
    			XbLog.i(tag, "live_invite exception:"+ e.getMessage());
    		}
		}
	}
	
	public void dismissVideoBackDialog(){
		if(mVideoBack != null){
			mVideoBack.dismiss();
		}
	}

	protected void onVideoBackTimeOut(){
		closeSound();
		VideoBackHttp.getInstance().close();
		dismissVideoBackDialog();
		finish();
	}
	
	public void playSound(){
		// The flag stops a second invitation from starting a parallel sound loop; removing before
		// posting also drops any pending run.
		if(isSoundPlay){
			return;
		}
		isSoundPlay = true;
		mMainHandler.removeCallbacks(mVideoBackSound);
		mMainHandler.post(mVideoBackSound);
	}
	
	public void closeSound(){
		SoundUtils.release();
        mMainHandler.removeCallbacks(mVideoBackSound);
        isSoundPlay = false;
	}
	
	/**
	 * Stops the ring and cancels the pending timeout before the one-key action starts, so the
	 * timeout cannot close VideoBackHttp afterwards.
	 */
	public void startVideoBack(String id){
		closeSound();
		VideoBackHttp.getInstance().setVideoId(id);
		mMainHandler.removeCallbacks(mTimeOut);
		OneKeyActivityPlugin.key(this, "video_back");
	}
	
	public void refuseVideoBack(String id){
		closeSound();
		mMainHandler.removeCallbacks(mTimeOut);
		VideoBackHttp.refuse(id, "cancel");
	}
	
	final static int VideoBackTimeOut = 60000;
	
	public void showVideoBackDialog(final String id,String name){
		playSound();
		// Any earlier invitation's dialog is dismissed and its timeout replaced, so only the
		// newest id remains active.
		dismissVideoBackDialog();
		VideoBackHttp.getInstance().setVideoId(id);
		VideoBackHttp.getInstance().reply();
		
		mMainHandler.removeCallbacks(mTimeOut);
		mMainHandler.postDelayed(mTimeOut, VideoBackTimeOut);
		// The cancel label fills the positive slot and the start label fills the negative slot,
		// which is why BUTTON_POSITIVE refuses and BUTTON_NEGATIVE starts.
		mVideoBack = createYesNoDialog(this,
				getString(R.string.cancel),getString(R.string.videoback_start), 
				getString(R.string.videoback_dialog_msg, ""+name)
				, 0, 
				null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(which == DialogInterface.BUTTON_POSITIVE){
					refuseVideoBack(id);
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					startVideoBack(id);
				}
				VideoBackDialogActivity.this.finish();
			}
		});
		mVideoBack.setCanceledOnTouchOutside(false);
		mVideoBack.show();
	}
	
    public Dialog createYesNoDialog(Context context,
    		String positive,String negative,
    		String msg,int iconId, 
    		String title,DialogInterface.OnClickListener listener){
        XDialog dialog = new XDialog(context);
        dialog.setMessage(msg);
        dialog.setNegativeButton(negative, listener);
        dialog.setPositiveButton(positive, listener);
        dialog.show();
        return dialog;
    }
    
	PowerManager mPowerManager;
	PowerManager.WakeLock mUpWakeLock;
	
    private Runnable mRequestUnLock = new Runnable() {
		
		@Override
		public void run() {
			sendBroadcast(new Intent("com.garbenor.xlockscreen.broadcast.do_unlock_screen"));
			XbLog.i(tag, "sendBroadcast action:"+ "com.garbenor.xlockscreen.broadcast.do_unlock_screen");
		}
	};
    /**
     * Cancels any pending unlock broadcast first, so only the latest request fires; a delay of 0
     * posts it immediately.
     */
    public void requestUnLock(long delay){
    	mMainHandler.removeCallbacks(mRequestUnLock);
    	if(delay == 0){
    		mMainHandler.post(mRequestUnLock);
    	}else{
        	mMainHandler.postDelayed(mRequestUnLock, delay);
    	}
    }
	public void turnOnScreen() {
		try {
			// Acquiring with ACQUIRE_CAUSES_WAKEUP switches the screen on; releasing right away
			// leaves the normal screen timeout in charge.
			mUpWakeLock.acquire();
			mUpWakeLock.release();
			XbLog.i(tag, "turnOnScreen");
		} catch (Exception e) {
			XbLog.i(tag, "turnOnScreen Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
}
