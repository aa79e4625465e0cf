/*
 * A confirmation dialog with a title, a message and up to two text buttons, configured through
 * chained setters and laid out when show() is called. Each button click dismisses the dialog
 * first, then calls the caller's DialogInterface listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * show() decides which views to hide by checking whether their text is empty, so every setter must
 * run before show().
 */
package com.tencent.qcloud.suixinbo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

public class XDialog extends Dialog {

	/**
	 * These views are looked up once in the constructor from the inflated layout, and every setter
	 * writes into them.
	 */
	private TextView mTextViewTitle,mTextViewMessage,mBtnPositive,mBtnNegative;
	
	public XDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.vedioback_xdialog);
		mTextViewTitle = findViewById(R.id.tvTitle);
		mTextViewMessage = findViewById(R.id.tvMessage);
		mBtnPositive = findViewById(R.id.btnOK);
		mBtnNegative = findViewById(R.id.btnCancel);
		// Touching outside the window does not close the dialog, so the buttons are the intended
		// way to close it.
		setCanceledOnTouchOutside(false);
	}

	public XDialog setMessage(CharSequence cs) {
		mTextViewMessage.setText(cs);
		return this;
	}
	
	public XDialog setMessage(int id) {
		mTextViewMessage.setText(id);
		return this;
	}

	/**
	 * Sets the label and click handler and returns this for chaining; with a null listener the
	 * button still dismisses the dialog.
	 */
	public XDialog setPositiveButton(
			String text,
			final android.content.DialogInterface.OnClickListener listener) {
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal happens before the listener runs, so the listener always sees this
				// dialog already closing.
				dismiss();
				if (listener != null) {
					listener.onClick(XDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}
	
	public XDialog setNegativeButton(
			String text,
			final android.content.DialogInterface.OnClickListener listener) {
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(XDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}

	/**
	 * Writes into the custom title view instead of the window title; show() hides that view when
	 * no title text was set.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}

	@Override
	public void show() {
		// With only one button set, hide the empty one and stretch the other across the row
		if(TextUtils.isEmpty(mBtnNegative.getText())) {
			mBtnNegative.setVisibility(View.GONE);
			// Both one-button branches give the button row a 24 dp top margin and change the
			// remaining button from a weighted share of the row to full width with the rounded
			// background.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.viewBtn).getLayoutParams();
			lp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			findViewById(R.id.viewBtn).setLayoutParams(lp);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			layoutParams.weight = 0;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(layoutParams);
			mBtnPositive.setBackgroundResource(R.drawable.vedioback_selector_btn_round_80h);
		} else if(TextUtils.isEmpty(mBtnPositive.getText())) {
			mBtnPositive.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.viewBtn).getLayoutParams();
			lp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			findViewById(R.id.viewBtn).setLayoutParams(lp);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnNegative.getLayoutParams();
			layoutParams.weight = 0;
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(layoutParams);
			mBtnNegative.setBackgroundResource(R.drawable.vedioback_selector_btn_round_80h);
		}
		// With no title the title view is removed; with a title, the message text is set to 16 sp.
		if(TextUtils.isEmpty(mTextViewTitle.getText())) {
			mTextViewTitle.setVisibility(View.GONE);
		} else {
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		super.show();
	}

}
