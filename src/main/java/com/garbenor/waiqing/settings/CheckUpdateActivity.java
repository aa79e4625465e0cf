/*
 * The new version: its title and notes, and a button that downloads it (progress shown) and then
 * installs it. Started with the check answer (extra "data"), or with a package already downloaded
 * (extras bReady and path). A forced update cannot be dismissed.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

import java.io.File;

public class CheckUpdateActivity extends BaseActivity implements DownloadHelper.DownloadListener {

	private CheckUpdate.Reply mReply;
	private ProgressBar mProgressBar;
	private Button mButton;
	private String mPath;

	public static void launch(Context context, CheckUpdate.Reply reply) {
		Intent intent = new Intent(context, CheckUpdateActivity.class);
		intent.putExtra("data", reply);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReply = (CheckUpdate.Reply) getIntent().getSerializableExtra("data");
		mPath = getIntent().getBooleanExtra("bReady", false) ? getIntent().getStringExtra("path") : null;
		((TextView) findViewById(R.id.tvTitle)).setText(mReply == null ? null : mReply.title);
		((TextView) findViewById(R.id.tvContent)).setText(mReply == null ? null : mReply.content);
		mProgressBar = findViewById(R.id.pb);
		mButton = findViewById(R.id.btn);
		mButton.setText(mPath != null ? R.string.update_install : R.string.update_download);
		mButton.setOnClickListener(this);
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.wq_activity_check_update;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			if (mPath != null) {
				SystemUtils.install(this, new File(mPath));
			} else if (mReply != null) {
				DownloadHelper helper = DownloadHelper.getInstance();
				helper.setmReply(mReply);
				helper.setmDownloadListener(this);
				mButton.setEnabled(false);
				helper.download();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onBackPressed() {
		if (mReply == null || !"1".equals(mReply.is_must)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckError() {
		onFail();
	}

	@Override
	public void onProgress(final int progress) {
		post(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setProgress(progress);
			}
		});
	}

	@Override
	public void onFinish(final String filePath) {
		post(new Runnable() {
			@Override
			public void run() {
				mPath = filePath;
				mButton.setEnabled(true);
				mButton.setText(R.string.update_install);
			}
		});
	}

	@Override
	public void onFail() {
		post(new Runnable() {
			@Override
			public void run() {
				mButton.setEnabled(true);
				mToastManager.show(R.string.update_download_fail);
			}
		});
	}
}
