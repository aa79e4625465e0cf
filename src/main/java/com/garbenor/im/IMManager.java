/*
 * Abstract IM base: construction sets the notification sound and registers the blacklist plugin,
 * and the default service plugin is roster-based; subclasses supply login info.
 */
package com.garbenor.im;

import android.app.Activity;
import android.app.Notification;

import com.garbenor.common.voice.SoundPlayManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.LoginActivityInstance;
import com.garbenor.im.extention.blacklist.BlackListAppPlugin;
import com.garbenor.im.extention.roster.RosterServicePlugin;

public abstract class IMManager implements IMLoginInfoProvider,ActivityResumeListener,IMNoticePlugin,IMServicePlugin{
	
	public IMManager() {
		SoundPlayManager.setSoundResId(R.raw.sound);
		XApplication.addManager(BlackListAppPlugin.getInstance());
	}

	@Override
	public void onActivityResume(Activity activity) {
		if(activity instanceof LoginActivityInstance){
		}
	}

	/**
	 * Always throws unless a subclass overrides it to return its own notification.
	 */
	public Notification buildFocegroundNotification() {
		throw new IllegalArgumentException("set Foceground cls");
	}
	
	@Override
	public IMBasePlugin createIMPlugin() {
		// Returns a new roster plugin on every call.
		return new RosterServicePlugin();
	}
	
}
