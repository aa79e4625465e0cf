/*
 * Home tab page for business analysis. It hides the standard title, tints the status bar, and
 * requests the analysis page URL through Http_GetWebViewUrl with the path "/fun/analyze". It also
 * adds a refresh button on the right. The button shows after a page finishes loading without
 * error, and hides on error or while the page reports a touch on a graph. Links containing the
 * analysis path load in place; other links open in BusinessAnalysisSubActivity.
 */
package com.garbenor.waiqing.ui.analyze;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.baseui.TranslucentStatusBarManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.web.HomeWebViewActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.utils.WUtils;

public class BusinessAnalysisActivity extends HomeWebViewActivity {
	
	private View mViewRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(
				0xff2d82d5);
		mHandleTelUrl = false;
		pushEvent(WQEventCode.Http_GetWebViewUrl, "/fun/analyze");
		mViewRefresh = addImageButtonInRight(R.drawable.selector_stats_btn_refresh);
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
	}
	
	@Override
	protected void onHandlePageFinish(String url) {
		super.onHandlePageFinish(url);
		if(!isReceivedError()){
			mViewRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onHandlePageError() {
		super.onHandlePageError();
		mViewRefresh.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == mViewRefresh){
			refresh();
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// The page reports graph touches through these custom URLs. The refresh button hides on
		// touch-down and reappears on touch-up, and both URLs are consumed so the view does not
		// navigate.
		if(url.startsWith("xbwq://ui-event.touch-down.graph")){
			mViewRefresh.setVisibility(View.GONE);
			return true;
		}else if(url.startsWith("xbwq://ui-event.touch-up.graph")){
			mViewRefresh.setVisibility(View.VISIBLE);
			return true;
		}
		// Global WebUrlOverridePlugin managers get the URL before the path check.
		for(WebUrlOverridePlugin plugin : XApplication.getManagers(WebUrlOverridePlugin.class)){
			if(plugin.onOverrideUrlLoading(this,url)){
				return true;
			}
		}
		if(url.contains("/fun/analyze")){
			return false;
		}else{
			Bundle bundle = WebViewActivity.buildLaunchBundle(url,WUtils.getUrlParam(url, "title"),false,false);
			SystemUtils.launchActivity(this, BusinessAnalysisSubActivity.class,bundle);
			return true;
		}
	}
}
