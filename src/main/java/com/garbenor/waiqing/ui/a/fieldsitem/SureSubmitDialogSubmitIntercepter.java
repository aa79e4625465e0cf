/*
 * Holds a submit behind a yes/no confirmation whose prompt depends on whether the form modifies or
 * adds a record; only the positive button resumes the submit through continueSubmit.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.DialogInterface;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.waiqing.activity.fun.FillActivity;

public class SureSubmitDialogSubmitIntercepter 
			extends ActivityPlugin<FillActivity> implements FillActivity.SubmitIntercepter{
	
	@Override
	public boolean onInterceptSubmit() {
		
		mActivity.showYesNoDialog(R.string.yes, R.string.no,
				mActivity.isModify() ? R.string.dialog_modify_prompt : R.string.dialog_add_prompt,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any other button leaves the submit held, so nothing is sent.
						if(which == DialogInterface.BUTTON_POSITIVE){
							mActivity.continueSubmit(SureSubmitDialogSubmitIntercepter.this);
						}
					}
		});
		
		return true;
	}
	
}
