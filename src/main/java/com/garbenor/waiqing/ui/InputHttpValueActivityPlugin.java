/*
 * Sends the values a chooser was launched with (the string extras SimpleChoosePlugin.buildHttpValues
 * puts in its bundle) with the screen's requests; the chooser's own settings (event code, item
 * class, title) stay out.
 */
package com.garbenor.waiqing.ui;

import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.choose.SimpleChoosePlugin;

import java.util.HashMap;

public class InputHttpValueActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin {

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		Bundle extras = mActivity.getIntent().getExtras();
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String && !SimpleChoosePlugin.Extra_Url.equals(key)
					&& !SimpleChoosePlugin.Extra_ItemClass.equals(key) && !"title".equals(key)) {
				params.put(key, (String) value);
			}
		}
	}
}
