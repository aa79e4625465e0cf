package com.garbenor.voice;

public interface VoiceRecogProvider {
	public void requestVoiceRecog(String id,final VoiceRecogListener listener,final VoiceRecogTextBuilder builder);
}
