/*
 * Makes form adapters whose rows use the second (card) style.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;

public class InfoItemAdapterCreator2 implements BaseFieldsBuilder.InfoItemAdapterCreator{

	@Override
	public InfoItemAdapter createInfoItemAdapter(FieldsBaseActivity activity) {
		return new InfoItemAdapter(new Version2InfoItemViewProvider());
	}
}
