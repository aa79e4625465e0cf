/*
 * Shows a web page as a home screen. Before the base activity builds its screen, it forces the tab
 * bar off and sets a blank title, then registers WebViewOvertimeRefreshActivityPlugin. It removes
 * the base class's close button and offers floating image buttons pinned over the content instead.
 * When hosted inside a parent activity, back moves the app away rather than finishing.
 */
package com.garbenor.waiqing.ui.a.web;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

public class HomeWebViewActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle arg0) {
		// Written before super.onCreate because the base reads these extras while creating; a
		// single space is not empty, so mAutoTitle ends up false and page titles never replace it.
		getIntent().putExtra("hastab", false);
		getIntent().putExtra(EXTRA_TITLE, " ");
		super.onCreate(arg0);
		
		registerPlugin(new WebViewOvertimeRefreshActivityPlugin());
	}
	
	@Override
	public View addTextButtonInTitleRight(int resid) {
		// The base onCreate stores this result in mTitleViewRight, so no close button is created
		// here.
		return null;
	}

	/**
	 * The button starts GONE, so callers must show it themselves; clicks go to onClick, which
	 * ignores ids it does not know.
	 */
	public View addImageButtonInRight(int resid) {
		View view = mBaseScreen.createTitleRightImageButton(resid);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.topMargin = SystemUtils.dipToPixel(this, 10);
		lp.rightMargin = SystemUtils.dipToPixel(this, 2);

		view.setVisibility(View.GONE);
		view.setOnClickListener(this);
		addContentView(view, lp);
		return view;	
	}

	public View addImageButtonInLeft(int resid) {
		View view = mBaseScreen.createTitleRightImageButton(resid);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.topMargin = SystemUtils.dipToPixel(this, 10);
		lp.leftMargin = SystemUtils.dipToPixel(this, 2);
		
		view.setVisibility(View.GONE);
		view.setOnClickListener(this);
		addContentView(view, lp);
		return view;	
	}

	@Override
	public void onXBackPressed() {
		// Without a parent, the base back handling runs; inside a parent, auto-login users get the
		// task moved to the back, and everyone else is sent to the launcher.
		if(getParent() == null){
			super.onXBackPressed();
		}else{
			if(AppAccountManager.isAutoLogin()){
				WUtils.moveTaskToBack(this);
			}else{
				SystemUtils.launchHome(this);
			}
		}
	}
}
