/*
 * Shows the R.string.nothing text when the value is empty and returns true to mark the value as
 * handled; otherwise it returns false and leaves the text view untouched.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class ShowNoDisplayer implements InfoItemAdapter.InfoItemDisplayer{
	
	@Override
	public boolean displayInfo(TextView textView, CharSequence value,InfoItemAdapter.InfoItem info) {
		if(TextUtils.isEmpty(value)){
			textView.setText(R.string.nothing);
			return true;
		}
		return false;
	}
}
