/*
 * Singleton whose private constructor creates the SpeechUtility with the application context once,
 * when the class is first used. Any Throwable is printed and ignored, so a failed setup does not
 * stop the caller.
 */
package com.garbenor.voice;

import com.iflytek.cloud.SpeechUtility;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;

public class VoiceManager implements AppBaseListener {
	
	private static VoiceManager instance = new VoiceManager();
	
	public static VoiceManager getInstance() {
		return instance;
	}
	
	private VoiceManager() {
		try {
			SpeechUtility.createUtility(XApplication.getApplication(), "appid=YOUR_IFLYTEK_APPID,force_login=true");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
