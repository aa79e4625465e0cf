/*
 * Combines the current text and one recognition result into new text.
 */
package com.garbenor.voice;

public interface VoiceRecogTextBuilder {
	public String onBuildText(String oldText,String speechResult);
}
