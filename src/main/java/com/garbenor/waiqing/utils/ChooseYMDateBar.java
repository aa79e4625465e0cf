/*
 * A bar choosing a year and month: previous and next buttons round the month shown as
 * "yyyy-MM". Each step tells the listener; getChooseTime is the first moment of the month.
 */
package com.garbenor.waiqing.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChooseYMDateBar implements View.OnClickListener {

	public interface OnDateChangedListener {
		public void onDateChanged(ChooseYMDateBar bar);
	}

	private final Calendar mCalendar = Calendar.getInstance();
	private final LinearLayout mView;
	private final TextView mTextViewPre;
	private final TextView mTextViewDate;
	private final TextView mTextViewNext;
	private OnDateChangedListener mListener;

	public ChooseYMDateBar(Context context) {
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		mView = new LinearLayout(context);
		mView.setGravity(Gravity.CENTER);
		mTextViewPre = addText(context, "<");
		mTextViewDate = addText(context, null);
		mTextViewNext = addText(context, ">");
		mTextViewPre.setOnClickListener(this);
		mTextViewNext.setOnClickListener(this);
		updateText();
	}

	private TextView addText(Context context, String text) {
		TextView tv = new TextView(context);
		int pad = WUtils.dipToPixel(10);
		tv.setPadding(pad, pad, pad, pad);
		tv.setText(text);
		mView.addView(tv);
		return tv;
	}

	public View getView() {
		return mView;
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		mListener = listener;
	}

	public long getChooseTime() {
		return mCalendar.getTimeInMillis();
	}

	public void setChooseTime(long time) {
		mCalendar.setTimeInMillis(time);
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		updateText();
	}

	@Override
	public void onClick(View v) {
		mCalendar.add(Calendar.MONTH, v == mTextViewPre ? -1 : 1);
		updateText();
		if (mListener != null) {
			mListener.onDateChanged(this);
		}
	}

	private void updateText() {
		mTextViewDate.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mCalendar.getTime()));
	}
}
