/*
 * Serializable voice message: a remote URL and a duration in seconds, read by updateHttpVoiceUI.
 */
package com.garbenor.voice;

import java.io.Serializable;

public class Voice implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String url;
	public int time; // 秒
	
}
