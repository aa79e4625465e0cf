/*
 * Stand-in for simonvt's NumberPicker backport (not served): a value between min and max
 * (or one of the displayed values) with - and + buttons around a text field whose id is the
 * resource np__numberpicker_input.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private final EditText mInput;
	private int mMin;
	private int mMax;
	private int mValue;
	private String[] mDisplayed;
	private OnValueChangeListener mListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		Button up = new Button(context);
		up.setText("+");
		mInput = new EditText(context);
		mInput.setGravity(Gravity.CENTER);
		int id = context.getResources().getIdentifier("np__numberpicker_input", "id", context.getPackageName());
		if (id != 0) {
			mInput.setId(id);
		}
		Button down = new Button(context);
		down.setText("-");
		addView(up);
		addView(mInput);
		addView(down);
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(mValue >= mMax ? mMin : mValue + 1);
			}
		});
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValue(mValue <= mMin ? mMax : mValue - 1);
			}
		});
	}

	private void changeValue(int v) {
		int old = mValue;
		setValue(v);
		if (old != mValue && mListener != null) {
			mListener.onValueChange(this, old, mValue);
		}
	}

	public void setOnValueChangedListener(OnValueChangeListener l) {
		mListener = l;
	}

	public void setMinValue(int min) {
		mMin = min;
		if (mValue < min) {
			setValue(min);
		}
	}

	public void setMaxValue(int max) {
		mMax = max;
		if (mValue > max) {
			setValue(max);
		}
	}

	public int getMinValue() {
		return mMin;
	}

	public int getMaxValue() {
		return mMax;
	}

	public void setDisplayedValues(String[] values) {
		mDisplayed = values;
		show();
	}

	public String[] getDisplayedValues() {
		return mDisplayed;
	}

	public void setValue(int value) {
		mValue = Math.max(mMin, Math.min(mMax, value));
		show();
	}

	public int getValue() {
		return mValue;
	}

	public void setWrapSelectorWheel(boolean wrap) {
	}

	private void show() {
		int i = mValue - mMin;
		mInput.setText(mDisplayed != null && i >= 0 && i < mDisplayed.length ? mDisplayed[i] : String.valueOf(mValue));
	}
}
