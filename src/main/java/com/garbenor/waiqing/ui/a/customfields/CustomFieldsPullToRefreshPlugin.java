/*
 * Loads the custom fields of the screen's function (and launch "templateId") when attached; the
 * listener gets the loaded CustomFieldsGroup.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.utils.WUtils;

public class CustomFieldsPullToRefreshPlugin extends ActivityPlugin<BaseActivity>{

	private final EventManager.OnEventListener mListener;
	private Event mEvent;

	public CustomFieldsPullToRefreshPlugin(EventManager.OnEventListener listener){
		mListener = listener;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mEvent = CustomFieldsManager.getInstance().requestCustomFields(WUtils.getFunId(activity),
				activity.getIntent().getStringExtra("templateId"), activity, mListener);
	}

	public Event getEvent(){
		return mEvent;
	}
}
