/*
 * Makes the text typed into a field's row the field's value on the fill screen, keeping the
 * rest of the field's value (its photos, say).
 */
package com.garbenor.waiqing.ui.a.fieldsitem.multiline;

import android.text.Editable;
import android.text.TextWatcher;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.io.Serializable;
import java.util.Map;

public class EditFieldsItemTextWatcher implements TextWatcher{

	private final String mId;
	private final FillActivity mActivity;

	public EditFieldsItemTextWatcher(String id,FillActivity activity){
		mId = id;
		mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		DataContext old = mActivity.getDataContext(mId);
		DataContext dc = new DataContext(text, text);
		if(old != null){
			dc.object = old.object;
			for(Map.Entry<String, Serializable> e : old.getValues().entrySet()){
				dc.setValue(e.getKey(), e.getValue());
			}
		}
		mActivity.setDataContextNoUpdateUI(mId, dc);
	}
}
