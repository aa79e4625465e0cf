/*
 * The gallery's yes/no dialog: a message with a yes and a no button, both reporting to one listener
 * (with BUTTON_POSITIVE or BUTTON_NEGATIVE) before the dialog closes.
 */
package com.garbenor.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XDialog extends Dialog {

	private final TextView mMessage;
	private final Button mPositive;
	private final Button mNegative;
	private DialogInterface.OnClickListener mListener;

	public XDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		mMessage = new TextView(context);
		root.addView(mMessage);
		LinearLayout buttons = new LinearLayout(context);
		mNegative = new Button(context);
		mPositive = new Button(context);
		mNegative.setVisibility(View.GONE);
		mPositive.setVisibility(View.GONE);
		buttons.addView(mNegative);
		buttons.addView(mPositive);
		root.addView(buttons);
		setContentView(root);
		mPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(DialogInterface.BUTTON_POSITIVE);
			}
		});
		mNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}

	private void click(int which) {
		dismiss();
		if (mListener != null) {
			mListener.onClick(this, which);
		}
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositive(String text) {
		mPositive.setText(text);
		mPositive.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	public void setNegative(String text) {
		mNegative.setText(text);
		mNegative.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
