/*
 * Callback pair for the start and stop of speech recognition on a voice file path.
 */
package com.garbenor.voice;

public interface VoiceRecogListener {
	
	public void onVoiceRecogStarted(String voicePath);
	public void onVoiceRecogStoped(String voicePath);
	
}
