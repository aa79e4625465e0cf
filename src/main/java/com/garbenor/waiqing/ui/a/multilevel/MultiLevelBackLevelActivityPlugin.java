/*
 * Back on a multilevel screen: an open search closes first, then each press slides the last
 * level away; with one level left the press goes on and the screen closes.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import com.garbenor.core.ActivityPlugin;

public class MultiLevelBackLevelActivityPlugin extends ActivityPlugin<BaseUserMultiLevelActivity> {

	@Override
	public boolean onBackPressed() {
		if (mActivity.handleBackPressed()) {
			return true;
		}
		return mActivity.requestAnimateRemoveLastLevel();
	}
}
