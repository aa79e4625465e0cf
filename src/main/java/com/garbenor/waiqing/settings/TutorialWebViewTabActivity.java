/*
 * Shows a tutorial entry's page; the entries of the list come along so a tap on the title bar's
 * button moves to the next one.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialWebViewTabActivity extends BaseActivity {

	private ArrayList<SafetyDetail> mList;
	private int mPosition;
	private WebView mWebView;

	public static Intent createIntent(Activity activity, List<SafetyDetail> list, int position, String title) {
		Intent intent = new Intent(activity, TutorialWebViewTabActivity.class);
		intent.putExtra("list", new ArrayList<SafetyDetail>(list));
		intent.putExtra("position", position);
		intent.putExtra("title", title);
		return intent;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = (ArrayList<SafetyDetail>) getIntent().getSerializableExtra("list");
		mPosition = getIntent().getIntExtra("position", 0);
		mWebView = findViewById(R.id.wb);
		if (mList != null && mList.size() > 1) {
			addTextButtonInTitleRight(R.string.next);
		}
		show();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = getIntent().getStringExtra("title");
		ba.mActivityLayoutId = R.layout.wq_activity_webview;
	}

	private void show() {
		if (mList != null && mPosition >= 0 && mPosition < mList.size() && mList.get(mPosition).url != null) {
			mWebView.loadUrl(mList.get(mPosition).url);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		mPosition = (mPosition + 1) % mList.size();
		show();
	}
}
