/*
 * A screen that is only a dialog (so a service or broadcast can ask the user): extras "title",
 * "content", "yes" and "no" (no button when absent). The answer goes to onClick; closing the
 * dialog closes the screen.
 */
package com.garbenor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;

public class DialogActivity extends BaseActivity implements DialogInterface.OnClickListener {

	public static void show(String title, String content, String yes, String no) {
		Intent i = new Intent(XApplication.getApplication(), DialogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("title", title);
		i.putExtra("content", content);
		i.putExtra("yes", yes);
		i.putExtra("no", no);
		XApplication.getApplication().startActivity(i);
	}

	private Dialog mDialog;

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(it.getStringExtra("title"))
				.setMessage(it.getStringExtra("content"));
		if (it.getStringExtra("yes") != null) {
			b.setPositiveButton(it.getStringExtra("yes"), this);
		}
		if (it.getStringExtra("no") != null) {
			b.setNegativeButton(it.getStringExtra("no"), this);
		}
		mDialog = b.create();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
