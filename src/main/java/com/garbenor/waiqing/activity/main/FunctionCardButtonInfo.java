/*
 * A button of a function's card: its text and what a tap does.
 */
package com.garbenor.waiqing.activity.main;

import android.view.View;

public class FunctionCardButtonInfo {

	public CharSequence mText;
	public View.OnClickListener mListener;

	public FunctionCardButtonInfo(CharSequence text, View.OnClickListener listener) {
		mText = text;
		mListener = listener;
	}
}
