/*
 * Asks the organisation requests of a tree screen for everyone ("need_all") when the screen was
 * opened with the extra need_all.
 */
package com.garbenor.waiqing.addressbooks;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;

import java.util.HashMap;

public class OrgHttpParamActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin {

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		if (mActivity != null && mActivity.getIntent().getBooleanExtra(OrgActivity.Extra_NeedAll, false)) {
			params.put("need_all", "1");
		}
	}
}
