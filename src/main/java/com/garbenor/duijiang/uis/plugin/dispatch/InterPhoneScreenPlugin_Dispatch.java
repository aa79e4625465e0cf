/*
 * Talk screen of the dispatch page: the group screen of InterPhoneScreenPlugin on the dispatch
 * page's views.
 */
package com.garbenor.duijiang.uis.plugin.dispatch;

import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.plugin.InterPhoneScreenPlugin;

public class InterPhoneScreenPlugin_Dispatch extends InterPhoneScreenPlugin {

	public InterPhoneScreenPlugin_Dispatch(BaseActivity activity, LiveService service, View view) {
		super(activity, service, view);
	}
}
