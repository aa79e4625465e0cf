/*
 * Shown when the same account logged in elsewhere: a dialog that cannot be cancelled; its button
 * logs out and opens the login screen (ActivityType.LoginActivity).
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.LoginActivityInstance;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;

public class ConflictActivity extends BaseActivity implements DialogInterface.OnClickListener, LoginActivityInstance {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);
		android.app.Dialog d = getBaseScreen().createYesNoDialog(this, getString(R.string.ok), null,
				getString(R.string.dialogmessage_logout), 0, null, this);
		d.setCancelable(false);
		d.show();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
		logout();
		Class<?> login = ActivityType.getActivityClass(ActivityType.LoginActivity);
		if (login != null) {
			Intent intent = new Intent(this, login);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		dialog.dismiss();
		finish();
	}

	/** Signs the user out; an app's own conflict screen does the app's whole sign-out. */
	protected void logout() {
		IMKernel.logout();
		XApplication.Logout();
	}
}
