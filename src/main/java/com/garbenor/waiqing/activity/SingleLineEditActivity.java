/*
 * Edits one line of text: an edit field, and the bottom tab bar where subclasses put their
 * submit button.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;

public class SingleLineEditActivity extends BaseActivity {

	protected EditText mEditText;
	private TabButtonAdapter mTabButtonAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText = findViewById(R.id.et);
		registerEditTextForClickOutSideHideIMM(mEditText);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.wq_activity_single_line_edit;
	}

	public TabButtonAdapter getTabButtonAdapter() {
		if (mTabButtonAdapter == null) {
			mTabButtonAdapter = TabButtonAdapter.initBottomTabUI(this);
		}
		return mTabButtonAdapter;
	}
}
