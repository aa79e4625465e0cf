/*
 * Search while typing: once the text in the box has rested for a moment, the screen's
 * SearchPlugins search for it, without waiting for the search key.
 */
package com.garbenor.waiqing.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;

public class FastSearchPlugin extends ActivityPlugin<BaseActivity> implements TextWatcher, Runnable {

	private static final long DELAY = 500;

	private final EditText mEditText;

	public FastSearchPlugin(BaseActivity activity, EditText editText) {
		mEditText = editText;
		editText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mEditText.removeCallbacks(this);
		if (s.length() > 0) {
			mEditText.postDelayed(this, DELAY);
		}
	}

	@Override
	public void run() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		String text = mEditText.getText().toString();
		for (SearchPlugin<?> p : mActivity.getPlugins(SearchPlugin.class)) {
			p.search(text);
		}
	}

	@Override
	protected void onDestroy() {
		mEditText.removeCallbacks(this);
	}
}
