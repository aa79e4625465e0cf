package com.garbenor.common.voice;

/** A voice clip with a local file to play. */
public interface VoicePath {
	String getVoiceFilePath();
}
