/*
 * A tab activity hosting a sliding find menu that can add a title-bar find button.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.garbenor.core.R;

public class PerspectiveTab2Activity extends PerspectiveTabActivity implements SlidingActivityBase{
	
	public PerspectiveTab2Activity() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The sliding helper is created before super.onCreate.
		createSlidingActivityHelper(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The find button is added unless the intent sets "add_find_btn" to false.
		if(getIntent().getBooleanExtra("add_find_btn", true)){
			addTextButtonInTitleRight(R.string.find);
		}
	}
	
	@Override
	protected void onShowFindActivity() {
		super.onShowFindActivity();
		Class<?> classFind = getFindClass();
		// Nothing opens when no find class is configured.
		if(classFind != null){
			showFindActivity(classFind);
		}
	}
}
