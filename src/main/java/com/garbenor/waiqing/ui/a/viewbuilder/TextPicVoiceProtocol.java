/*
 * Gives the text, voice clip and picture paths of one item.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import com.garbenor.voice.Voice;

import java.util.List;

public interface TextPicVoiceProtocol {

	String getContent();
	
	Voice getVoice();
	
	List<String> getPics();
}
