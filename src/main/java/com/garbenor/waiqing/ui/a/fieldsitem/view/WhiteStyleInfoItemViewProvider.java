/*
 * The default rows on a white background (for screens whose list is not white).
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.Color;

import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;

public class WhiteStyleInfoItemViewProvider extends DefaultInfoItemViewProvider{

	@Override
	protected void onViewHolderCreate(ViewHolder viewHolder) {
		super.onViewHolderCreate(viewHolder);
		viewHolder.getConvertView().setBackgroundColor(Color.WHITE);
	}
}
