/*
 * Abstract base for the screen plugin; the more-menu plugin hands itself over through setRecord
 * when it is attached to the phone.
 */
package com.garbenor.duijiang.uis.plugin;

import android.view.View;

import com.garbenor.duijiang.service.LiveService;

public abstract class BaseInterPhoneScreenPlugin extends InterPhoneBasePlugin {

	public BaseInterPhoneScreenPlugin(LiveService liveservice,View pluginView) {
		super(liveservice,pluginView);
	}

	public abstract void setRecord(InterPhoneMoreMenuPlugin menuPlugin);
}
