/*
 * Reloads a web screen when it comes back to the front and its page is older than the overtime
 * (30 minutes unless set). With web login the reload signs in again (a fresh load rather than a
 * refresh of the old page).
 */
package com.garbenor.waiqing.ui.a.web;

import com.garbenor.core.ActivityPlugin;

public class WebViewOvertimeRefreshActivityPlugin extends ActivityPlugin<WebViewActivity>{

	private long mOverTime = 30 * 60 * 1000L;
	private boolean mIsWebLogin;

	public WebViewOvertimeRefreshActivityPlugin setOverTime(long overTimeMillis){
		mOverTime = overTimeMillis;
		return this;
	}

	public WebViewOvertimeRefreshActivityPlugin setIsWebLogin(boolean webLogin){
		mIsWebLogin = webLogin;
		return this;
	}

	public boolean isWebLogin(){
		return mIsWebLogin;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mActivity.getLoadTimeElapsed() > mOverTime){
			mActivity.setNeedResumeRefresh();
		}
	}
}
