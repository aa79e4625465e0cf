/*
 * A manager told when any form screen is created, before its own setup.
 */
package com.garbenor.waiqing.function;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;

public interface FieldsActivityCreatePlugin{
	public void onFieldsItemActivityCreated(FieldsBaseActivity activity);
}
