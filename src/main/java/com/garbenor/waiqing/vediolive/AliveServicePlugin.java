/*
 * Attaches to a VideoLiveService as a plugin and reacts to the service's lifecycle, bound
 * activities, run-state changes and phone events. Attach creates a partial wake lock, records the
 * ring volume and registers the call and intercom listeners. Run changes take or drop the wake
 * lock. The foreground notification shows only while no activity is attached and the service is
 * running. Answering or placing a call stops the run, and intercom speak broadcasts switch the
 * service's audio input off and back on. onAttachService must come first, since every other method
 * reads the fields it sets.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garbenor.camera.CameraRunChangedPlugin;
import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServicePlugin;
import com.garbenor.compat.NotificationCompat;
import com.garbenor.video.R;

public class AliveServicePlugin implements CameraServicePlugin<VideoLiveService>
						,			    CameraService.BindActivityPlugin
						,			    CameraRunChangedPlugin {


	static final String Tag="AliveServicePlugin";
	
	VideoLiveService mCameraService;
	AudioManager audioManager;  
    int old_ring = 0;//读取手机的铃声状态  
    
	PowerManager mPowerManager;
	PowerManager.WakeLock mScreenLock;
	
	BroadcastReceiver mBroadcastReceiver;
	BroadcastReceiver mAudioReceiver;
	TelephonyManager telephoneManager;
	PhoneStateListener phoneStateListener;
	boolean ringLowered = false;
	
	public Notification notification(String text){
		Intent openIntent = new Intent(mCameraService,VideoBaseApplication.getMainClass());
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(mCameraService, 0,openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification=NotificationCompat.buildNotification(new StringBuffer().append(text).toString(), contentIntent);
		notification.largeIcon = BitmapFactory.decodeResource(mCameraService.getResources(), R.drawable.ic_launcher);
		notification.icon = R.drawable.ic_launcher;
	    notification.flags|=Notification.FLAG_ONGOING_EVENT;
	    return notification;
	}
	
	@Override
	public void onAttachService(VideoLiveService service) {
		mCameraService = service;
		
		mPowerManager = (PowerManager) mCameraService.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; onRunChanged acquires and
		// releases it.
		mScreenLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SCREEN_LOCK");
		
		audioManager = (AudioManager) mCameraService.getSystemService(Context.AUDIO_SERVICE);  
        old_ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);  
  
        telephoneManager = (TelephonyManager)mCameraService.getSystemService(Context.TELEPHONY_SERVICE);  
        phoneStateListener = new PhoneStateListener() {  
        	
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {  
                // old_ring holds the volume read at attach, or at the last ring during a run.
                // Ringing lowers the ring volume and saves the old level, and idle puts the saved
                // level back only after a ring lowered it and when it differs.
                switch (state) {  
                case TelephonyManager.CALL_STATE_IDLE: //无论是挂断还是响铃时
                	// 恢复铃声大小  
                    if(ringLowered && audioManager.getStreamVolume(AudioManager.STREAM_RING)!=old_ring)  
                         audioManager.setStreamVolume(AudioManager.STREAM_RING, old_ring, 0);  
                    ringLowered = false;
					break;  
                case TelephonyManager.CALL_STATE_RINGING: 
                	if(mCameraService.isRuning()){  
                        old_ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);  
                        // The ring volume drops to 30% of the stream maximum, truncated: with a
                        // maximum of 7 it becomes (int)2.1 = 2.
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)*0.3), 0);  
                        ringLowered = true;
                   }  
                	
					break;  
				// Answering a call stops the run; the case then falls through to default, which
				// only breaks.
				case TelephonyManager.CALL_STATE_OFFHOOK:  
					mCameraService.stopRun();
				default:  
					break;  
				}  
                super.onCallStateChanged(state, incomingNumber);  
             }    
        };  
        IntentFilter phone_filter=new IntentFilter();
        phone_filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		// Any NEW_OUTGOING_CALL broadcast stops the run, whatever its extras.
		mBroadcastReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				mCameraService.stopRun();
			}
		};
		mCameraService.registerReceiver(mBroadcastReceiver, phone_filter);
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);  
        
        IntentFilter audio_filter=new IntentFilter();
        audio_filter.addAction("com.garbenor.waiqing_duijiang.BC_StartSpeak");
        audio_filter.addAction("com.garbenor.waiqing_duijiang.BC_StopSpeak");
        audio_filter.addAction("com.garbenor.waiqing_duijiang.BC_OtherStartSpeak");
        audio_filter.addAction("com.garbenor.waiqing_duijiang.BC_OtherStopSpeak");
		// Start-speak broadcasts, from this side or the other, turn the service's audio input off,
		// and the matching stop broadcasts turn it back on; other actions change nothing.
		mAudioReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				//关闭或开启了声音输出则注销音频输入
				if("com.garbenor.waiqing_duijiang.BC_StartSpeak".equals(intent.getAction())){
					setAudioEnable(false);
				}else if("com.garbenor.waiqing_duijiang.BC_StopSpeak".equals(intent.getAction())){
					setAudioEnable(true);
				}else if("com.garbenor.waiqing_duijiang.BC_OtherStartSpeak".equals(intent.getAction())){
				    setAudioEnable(false);
				}else if("com.garbenor.waiqing_duijiang.BC_OtherStopSpeak".equals(intent.getAction())){
					setAudioEnable(true);
				}
			}
		};
		mCameraService.registerReceiver(mAudioReceiver, audio_filter);
	}

	@Override
	public void onServiceDestory() {
		// Undoes attach: both receivers are unregistered, the notification is removed and the wake
		// lock is released if held.
		mCameraService.unregisterReceiver(mBroadcastReceiver);
		mCameraService.unregisterReceiver(mAudioReceiver);
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		mCameraService.stopForeground(true);
		releaseScreenLock();
	}

	public void setAudioEnable(boolean audio){
		mCameraService.setAudioEnable(audio);
	}
	
	@Override
	public void onAttachActivity(Activity activity) {
		// While an activity is bound to the service, the foreground notification is removed.
		stopForeground();
	}

	@Override
	public void onDeathActivity(Activity activity) {
		// When the activity goes away, the notification returns only if the service is still
		// running.
		if(mCameraService.isRuning()){
			startForeground();
		}
	}
	
	/**
	 * Maps a running flag straight to showing or hiding the foreground notification.
	 */
	public void checkVideoRuning(boolean running){
		if(running){
			startForeground();
		}else{
			stopForeground();
		}
	}
	
	public void startForeground(){
		// Uses notification id 100, the same id AliveService posts with.
		mCameraService.startForeground(100, notification(mCameraService.getString(R.string.runing_background)));
	}
	
	public void stopForeground(){
		mCameraService.stopForeground(true);
	}
	
	public void acquireScreenLock(){
		mScreenLock.acquire();
	}
	
	public void releaseScreenLock(){
		// The isHeld check lets release be called when nothing was acquired, as onServiceDestory
		// does.
		if(mScreenLock.isHeld()){
			mScreenLock.release();
		}
	}

	@Override
	public void onRunChanged(boolean running) {
		if(running){
			acquireScreenLock();
		}else{
			releaseScreenLock();
		}
	}
	
}
