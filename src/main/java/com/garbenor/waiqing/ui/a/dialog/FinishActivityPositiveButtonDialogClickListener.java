/*
 * Closes the activity when the dialog's positive button is pressed.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishActivityPositiveButtonDialogClickListener extends PositveButtonDialogClickListener{

	private final Activity mActivity;

	public FinishActivityPositiveButtonDialogClickListener(Activity activity){
		mActivity = activity;
	}

	@Override
	public void onPositiveButtonClicked(DialogInterface dialog) {
		mActivity.finish();
	}
}
