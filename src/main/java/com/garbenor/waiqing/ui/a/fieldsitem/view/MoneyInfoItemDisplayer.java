/*
 * Formats a money value for display by prefixing "¥" and passing the number through
 * WUtils.formatPrice. Empty text and text that already starts with "¥" are left as they are.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

public class MoneyInfoItemDisplayer implements InfoItemAdapter.InfoItemDisplayer{

	@Override
	public boolean displayInfo(TextView textView, CharSequence value, InfoItem info) {
		textView.setText(formatCostShow(value));
		return true;
	}

	public static CharSequence formatCostShow(CharSequence value) {
		// Null or empty input is returned unchanged.
		if(TextUtils.isEmpty(value)){
			return value;
		}
		String temp = String.valueOf(value);
		if(!temp.startsWith("¥")){
			// The exception is swallowed, so text that does not parse as a double is shown
			// unchanged; for example "abc" stays "abc".
			try {
				temp = "¥" + WUtils.formatPrice(Double.parseDouble(temp));
			} catch (Exception e) {
			}
		}
		return temp;
	}
	
}
