/*
 * A row provider that hands rows to another one; subclasses add around them.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public class ViewProviderWrapper implements FillItemViewProvider{

	protected final FillItemViewProvider mWrapper;

	public ViewProviderWrapper(FillItemViewProvider wrapper){
		mWrapper = wrapper;
	}

	public FillItemViewProvider getWrapViewProvider(){
		return mWrapper;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		return mWrapper.getView(position, item, convertView, parent, adapter);
	}
}
