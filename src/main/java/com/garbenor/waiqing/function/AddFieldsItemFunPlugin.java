/*
 * A function-id plugin that adds fields to every form screen of its function.
 */
package com.garbenor.waiqing.function;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;

public interface AddFieldsItemFunPlugin{
	public void onAddFieldsItem(FieldsBaseActivity activity);
}
