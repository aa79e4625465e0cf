/*
 * Activity plugin for the live camera screen. It shows a top banner through FloatViewManager and
 * repeats AliveServicePlugin's phone handling on the activity side. Attach creates the banner
 * manager, records the ring volume and registers the call listeners. Resume and destroy hide the
 * banner. The public methods switch the banner between its status texts and log a numbered step
 * each.
 */
package com.garbenor.waiqing.vediolive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

public class BackroundRuningFloatViewPlugin extends ActivityPlugin<OnLiveCameraActivity>implements BaseActivity.OnActivityEventEndPlugin{
	private FloatViewManager floatview;
	private AudioManager audioManager;  
    private int old_ring = 0; 
	private BroadcastReceiver receiver;
	private PhoneStateListener phoneStateListener;
	private boolean ringLowered = false;
	@Override
	protected void onAttachActivity(OnLiveCameraActivity activity) {
		super.onAttachActivity(activity);
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin onAttachActivity");
		floatview=new FloatViewManager(mActivity);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);  
        old_ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);  
  
        TelephonyManager telephoneManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);  
        // Ringing while video runs lowers the ring volume to 30% of its maximum and saves the old
        // level. Idle restores it after such a ring, and answering a call closes the video.
        phoneStateListener = new PhoneStateListener() {  
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {  
                switch (state) {  
                case TelephonyManager.CALL_STATE_IDLE: //无论是挂断还是响铃时
                	// 恢复铃声大小  
                    if(ringLowered && audioManager.getStreamVolume(AudioManager.STREAM_RING)!=old_ring)  
                         audioManager.setStreamVolume(AudioManager.STREAM_RING, old_ring, 0);  
                    ringLowered = false;
					break;  
                case TelephonyManager.CALL_STATE_RINGING: 
                	if(mActivity.isVideoRuning()){  
                        old_ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);  
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)*0.3), 0);  
                        ringLowered = true;
                   }  
                	
					break;  
				case TelephonyManager.CALL_STATE_OFFHOOK:  
					mActivity.closeVideo();
				default:  
					break;  
				}  
                super.onCallStateChanged(state, incomingNumber);  
             }    
        };  
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Any outgoing-call broadcast closes the video as well.
        receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				mActivity.closeVideo();
			}
		};
		mActivity.registerReceiver(receiver, filter);
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);  
	}

	
	@Override
	protected void onDestroy() {
		// Unregisters the outgoing-call receiver and removes the banner window so that neither
		// outlives the activity.
		mActivity.unregisterReceiver(receiver);
		((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		StopBackroundRuning();
		super.onDestroy();
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the activity always removes the banner window.
		StopBackroundRuning();
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin onPause");
	}


	@Override
	public void onActivityEventEnd(Event event) {
	}
	
	/**
	 * Shows the banner with the recording animation and the given status text.
	 */
	public void OpeningBackroundRuning(String statu) {
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin 1");
		floatview.showPopupWindowWithOpenBackLive(statu);
	}
	
	/**
	 * Shows the banner with the closing-backup text.
	 */
	public void CloseingBackroundRuning() {
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin 2");
		floatview.showPopupWindowWithCloseBackLive();
	}
	
	public void StartBackroundRuning() {
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin 3");
		floatview.showPopupWindowWithBackLive();
	}
	
	public void StopBackroundRuning() {
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin 4");
		floatview.hidePopupWindow();
	}
	
	/**
	 * Shows the banner with the recording text and marks the manager as recording.
	 */
	public void StartBackroundRecordRuning() {
		VedioLiveDebugLog.write("BackroundRuningFloatViewPlugin 5");
		floatview.showPopupWindowWithRecord();
	}

	/**
	 * isShown is a Boolean object on the manager, so null counts as not shown.
	 */
	public boolean isShown() {
		if(floatview.isShown!=null&&floatview.isShown){
			return true;
		}else{
			return false;
		}
	}
}
