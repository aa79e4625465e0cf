/*
 * Attaches voice input to an activity: requestVoiceRecog builds a full-screen overlay once, hides
 * the soft keyboard and asks the VoiceRecogManager singleton to start, passing itself as the
 * listener. When the manager reports a start the overlay appears and the bottom bar slides up;
 * volume drives the VoiceSurfaceView and the status text. Results go unparsed to
 * OnVoiceRecogResultListener. Tap, finish button, back, pause, end of speech and some errors all
 * end in stopRecog, which stops the manager and slides the bar away; offline errors schedule that
 * stop five seconds later.
 */
package com.garbenor.voice;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.common.SimpleAnimatorListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.XUtils;

public class VoiceRecogProviderImpl extends ActivityPlugin<BaseActivity> 
	implements VoiceRecogProvider,BaseActivity.BackKeyPriorityProvider,VoiceRecogManager.VoiceRecogSDKListener{
	
	private View mRecogView;
	private TextView mTextViewStatus;
	private VoiceSurfaceView mVoiceSurfaceView;
	
	/**
	 * Overwritten on each request; mItemId is passed back in the started and stopped callbacks so
	 * the caller can tell which item the session belongs to.
	 */
	private VoiceRecogListener mVoiceRecogListener;
	private String mItemId;
	/**
	 * Set when a session starts and reset to 0 once the status text has switched or a network
	 * error is shown, so onVolumeChanged changes the status at most once.
	 */
	private long mStartTime;
	private OnVoiceRecogResultListener mOnVoiceRecogResultListener;
	
	/**
	 * Posted 5000 ms after an offline error; removed on a new start and in stopRecog so it cannot
	 * end a later session.
	 */
	private Runnable mNetWorkErrorStopRunnable = new Runnable() {
		@Override
		public void run() {
			stopRecog();
		}
	};
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		PermissionManager.getInstance().checkRecordAudio(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager drops its listener and destroys the recognizer, so no callback reaches this
		// plugin after the activity is gone.
		VoiceRecogManager.getInstance().cancel(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A session never outlives the visible activity; stopRecog also hides the overlay.
		stopRecog();
	}
	
	@Override
	public boolean priorHandleBackPressed() {
		// Back is consumed only while the overlay is showing, and then it ends the session instead
		// of leaving the activity.
		if(mRecogView != null && mRecogView.getVisibility() == View.VISIBLE){
			stopRecog();
			return true;
		}
		return false;
	}
	
	public VoiceRecogProviderImpl setOnVoiceRecogResultListener(
			OnVoiceRecogResultListener onVoiceRecogResultListener) {
		mOnVoiceRecogResultListener = onVoiceRecogResultListener;
		return this;
	}
	
	@Override
	public void requestVoiceRecog(String id,final VoiceRecogListener listener, VoiceRecogTextBuilder builder) {
		mVoiceRecogListener = listener;
		mItemId = id;
		if(mRecogView == null){
			View voiceRecogBarView = SystemUtils.inflate(mActivity, R.layout.fields_voice_recog);
			voiceRecogBarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopRecog();
				}
			});
			mTextViewStatus = voiceRecogBarView.findViewById(R.id.tvStatus);
			voiceRecogBarView.findViewById(R.id.tvFinish).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopRecog();
				}
			});
			mVoiceSurfaceView = voiceRecogBarView.findViewById(R.id.voiceSurfaceView);
			mRecogView = voiceRecogBarView; 
			mActivity.addContentView(mRecogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mRecogView.setVisibility(View.GONE);
		}
		XUtils.hideInputSoft(mActivity);
		// The manager may call back before this returns (offline failure, or a start when init has
		// finished) or later from its init callback.
		VoiceRecogManager.getInstance().requestRecog(this);
	}
	
	@Override
	public void onVoiceRecogStart() {
		if(mVoiceRecogListener != null){
			mVoiceRecogListener.onVoiceRecogStarted(mItemId);
		}
		mRecogView.setVisibility(View.VISIBLE);
		// Slides the bottom bar up from 180 dp below its place to 0 over 200 ms.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mRecogView.findViewById(R.id.viewBottom), "translationY", XUtils.dipToPixel(180),0)
		.setDuration(200);
		anim.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				smoothToVisible();
			}
		});
		anim.start();
		// A new session has started, so an earlier offline stop must not end it.
		mActivity.removeCallbacks(mNetWorkErrorStopRunnable);
		mStartTime = SystemClock.elapsedRealtime();
		mTextViewStatus.setText(R.string.voice_please_speek);
	}

	@Override
	public void onVoiceRecogStartFail(VoiceRecogManager.StartFailReason reason) {
		// Only a toast; the overlay was never shown for this attempt, so nothing needs hiding.
		if(reason == VoiceRecogManager.StartFailReason.InitFail){
			ToastManager.getInstance(mActivity).show(R.string.voice_init_fail);
		}else if(reason == VoiceRecogManager.StartFailReason.NetWork){
			ToastManager.getInstance(mActivity).show(R.string.voice_network_press_tip);
		} else{
			ToastManager.getInstance(mActivity).show(R.string.voice_start_fail);
		}
	}
	
	@Override
	public void onVoiceRecogStop() {
		if(mVoiceRecogListener != null){
			mVoiceRecogListener.onVoiceRecogStoped(mItemId);
		}
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {
		Log.e("--------->",volume+"-"+data.length);
		if(mVoiceSurfaceView != null && volume > 0){
			mVoiceSurfaceView.setCurrentVolume(volume);
		}
		// The status changes only for sound heard more than 2000 ms after the start, e.g. start at
		// 10000 ms and volume at 12500 ms gives 2500 > 2000; zeroing mStartTime stops it happening
		// again.
		if(volume > 0 && mStartTime > 0 && SystemClock.elapsedRealtime() - mStartTime > 2000){
			mStartTime = 0;
			mTextViewStatus.setText(R.string.voice_recoging);
		}
	}

	@Override
	public void onResult(RecognizerResult results,boolean isLast) {
		if(mOnVoiceRecogResultListener != null){
			mOnVoiceRecogResultListener.onVoiceRecogResult(results,isLast);
		}
	}

	@Override
	public void onEndOfSpeech() {
		XApplication.getLogger().info("Voice Recog Stop");
		if(!SystemUtils.isNetworkAvailable(mActivity)){
			ToastManager.getInstance(mActivity).show(R.string.voice_network_error);
		}
		stopRecog();
	}

	@Override
	public void onBeginOfSpeech() {
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		System.out.println("eventType:"+eventType+
				" arg1:"+arg1+" arg2:"+arg2+" arg2:"+obj);
	}
	
	@Override
	public void onError(SpeechError error) {
		// 20006: audio record permission forbidden
		if(error.getErrorCode() == 20006){
			// A failing dialog is only printed, so the stopRecog below still runs.
			try{
				mActivity.showYesNoDialog(R.string.experience_tip_ok, 0, R.string.toast_audio_record_permission_forbid, null);
			}catch (Exception e) {
				e.printStackTrace();
			}
			stopRecog();
		}else{
			if(SystemUtils.isNetworkAvailable(mActivity)){
				mTextViewStatus.setText(R.string.voice_please_speek);
			}else{
				mStartTime = 0;
				mTextViewStatus.setText(R.string.voice_network_error);
				ToastManager.getInstance(mActivity).show(R.string.voice_network_error);
				mActivity.postDelayed(mNetWorkErrorStopRunnable, 5000);
			}
		}
		XApplication.getLogger().info("Voice Recog Error:"+error.getErrorCode()+
				" desc:"+error.getErrorDescription());
	}
	
	private void stopRecog(){
		// Removed first so a pending offline stop cannot run again after this one.
		mActivity.removeCallbacks(mNetWorkErrorStopRunnable);
		VoiceRecogManager.getInstance().stopRecog();
		// The slide-down runs only when the overlay is visible, so repeated stops from several
		// paths animate once.
		if(mRecogView != null && mRecogView.getVisibility() == View.VISIBLE){
			ObjectAnimator anim = ObjectAnimator.ofFloat(mRecogView.findViewById(R.id.viewBottom), 
					"translationY", 0,XUtils.dipToPixel(180));
			anim.addListener(new SimpleAnimatorListener(){
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The waveform is reset to flat before the overlay is hidden, so the next
					// session does not start by showing old bar heights.
					mVoiceSurfaceView.setCurrentVolume(0);
					mRecogView.setVisibility(View.GONE);
				}
			});
			anim.setDuration(200).start();
		}
	}
	
	private void smoothToVisible(){
	}
}
