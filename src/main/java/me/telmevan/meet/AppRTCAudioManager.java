/*
 * Audio routing for a talk session: init switches the device to voice-communication mode with
 * audio focus and the speakerphone on (no wired headset), close gives focus back and restores the
 * mode and speakerphone state found at init. onStateChangeListener runs after each change.
 */
package me.telmevan.meet;

import android.content.Context;
import android.media.AudioManager;

public class AppRTCAudioManager {

	private final Runnable mOnStateChangeListener;
	private final AudioManager mAudioManager;
	private boolean mInitialized;
	private int mSavedAudioMode = AudioManager.MODE_INVALID;
	private boolean mSavedIsSpeakerPhoneOn;

	public static AppRTCAudioManager create(Context context, Runnable onStateChangeListener) {
		return new AppRTCAudioManager(context, onStateChangeListener);
	}

	private AppRTCAudioManager(Context context, Runnable onStateChangeListener) {
		mOnStateChangeListener = onStateChangeListener;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void init() {
		if (mInitialized) {
			return;
		}
		mSavedAudioMode = mAudioManager.getMode();
		mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn());
		mInitialized = true;
		onStateChanged();
	}

	public void close() {
		if (!mInitialized) {
			return;
		}
		setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
		mAudioManager.setMode(mSavedAudioMode);
		mAudioManager.abandonAudioFocus(null);
		mInitialized = false;
		onStateChanged();
	}

	public void setSpeakerphoneOn(boolean on) {
		if (mAudioManager.isSpeakerphoneOn() != on) {
			mAudioManager.setSpeakerphoneOn(on);
		}
	}

	private void onStateChanged() {
		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.run();
		}
	}
}
