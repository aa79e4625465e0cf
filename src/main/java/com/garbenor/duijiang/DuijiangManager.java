/*
 * Tracks the phone's call state, blocks push-to-talk during calls, and manages audio focus while
 * someone speaks. The constructor registers a receiver for outgoing-call and phone-state
 * broadcasts on the LiveService. That receiver updates isCall and isWaitCall, and on ringing asks
 * the service whether the mic must be closed once the call ends. startSpeack and otherStartSpeack
 * request transient audio focus unless a call blocks them, and stopSpeack releases it. The owner
 * must call unregisterPhoneReceiver, because the constructor always registers.
 */
package com.garbenor.duijiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.tencent.qcloud.suixinbo.SoundPoolManager;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.duijiang.service.LiveService;

public class DuijiangManager  {
	private LiveService service;
	private AudioManager audioManager;	
	/**
	 * Ignores every focus change; it serves only as the key for requesting and abandoning focus.
	 */
	AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	private SoundPoolManager sound;
	BroadcastReceiver mBroadcastReceiver;
	private boolean isCall, isWaitCall;
	
	private boolean needclosemic;
	
	public DuijiangManager(LiveService service) {
		this.service = service;
		this.sound = service.sound;
		audioManager = (AudioManager) service
				.getSystemService(Context.AUDIO_SERVICE);
		IntentFilter locationIntentFilter = new IntentFilter();
		locationIntentFilter.setPriority(1000);
		locationIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		locationIntentFilter.addAction("android.intent.action.PHONE_STATE");

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Outgoing-call broadcasts are skipped. For phone-state broadcasts, the state is
				// read from TelephonyManager rather than from the intent extras.
				if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
					TelephonyManager mTelephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					switch (mTelephonyManager.getCallState()) {
					case TelephonyManager.CALL_STATE_OFFHOOK:
						isCall = true;
						isWaitCall = false;
						VedioLiveDebugLog.write("接起电话时");

						break;
					case TelephonyManager.CALL_STATE_RINGING:
						isWaitCall = true;
						// KeyUpHandle's result records whether the mic has to be closed; it is
						// acted on when the state returns to idle.
						needclosemic=DuijiangManager.this.service.KeyUpHandle();
						VedioLiveDebugLog.write("电话进来时:"+ needclosemic);
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						if(needclosemic){
							DuijiangManager.this.service.closemic();
						}
						isCall = false;
						isWaitCall = false;
						VedioLiveDebugLog.write("无任何状态时:"+ needclosemic);
						needclosemic = false;
						break;
					default:
						break;
					}
				}
			}
		};

		service.registerReceiver(mBroadcastReceiver, locationIntentFilter);
	}

	public boolean startSpeack() {
		// For example, while ringing isWaitCall is true, so the alarm sound plays and false is
		// returned without requesting focus.
		if (isCall || this.isWaitCall) {
			sound.playPPTSound(SoundPoolManager.alarm);
			return false;
		}
		audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		return true;
	}

	/**
	 * 他人上麦 需要判断电话
	 */
	public boolean otherStartSpeack() {
		// Only an answered call blocks focus here; a ringing phone does not, and true is returned
		// in every case.
		if (!isCall) {
			audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		return true;
	}

	public boolean otherStopSpeack() {
		return stopSpeack();
	}

	public boolean stopSpeack() {
		audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		return true;
	}

	public boolean isCall() {
		return isCall;
	}

	
	public void unregisterPhoneReceiver(){
		if(service != null && mBroadcastReceiver != null){
			try{
				// unregisterReceiver throws IllegalArgumentException if the receiver is not
				// registered, for example on a second call; the exception is printed and ignored.
				service.unregisterReceiver(mBroadcastReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
