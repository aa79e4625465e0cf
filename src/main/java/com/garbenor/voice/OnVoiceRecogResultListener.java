/*
 * Callback for speech recognition results, with a flag telling whether recognition has finished.
 */
package com.garbenor.voice;

/**
 * 语音识别回调
 */
public interface OnVoiceRecogResultListener {
	
	public void onVoiceRecogResult(Object obj, boolean isFinish);

}
