/*
 * A dialog click listener that acts only on the positive button.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.DialogInterface;

public abstract class PositveButtonDialogClickListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			onPositiveButtonClicked(dialog);
		}
	}

	public abstract void onPositiveButtonClicked(DialogInterface dialog);
}
