/*
 * A manager that styles the submit button of fill screens.
 */
package com.garbenor.waiqing.activity.fun;

import android.widget.TextView;

public interface SubmitButtonInitPlugin{
	public void onInitSubmitButton(TextView button);
}
