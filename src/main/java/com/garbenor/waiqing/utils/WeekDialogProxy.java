/*
 * A dialog choosing a week: a year and a week-of-year column (weeks begin on Monday). OK tells
 * the listener the year, the week of the year (in the month place, as TimeUtils.getWeekTimeMillis
 * takes it), the Monday's day of month and the week of the month; the DatePicker stands on that
 * Monday.
 */
package com.garbenor.waiqing.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.garbenor.core.R;

import net.simonvt.datepicker.DatePicker;

import java.util.Calendar;

public class WeekDialogProxy implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		public void DateSet(DatePicker datePicker, int year, int week, int day, int weekOfMonth);
	}

	private final Context mContext;
	private final OnDateSetListener mListener;
	private final NumberPicker mYearPicker;
	private final NumberPicker mWeekPicker;

	public WeekDialogProxy(Context context, OnDateSetListener listener, long time) {
		mContext = context;
		mListener = listener;
		Calendar c = TimeUtils.mondayCalendar();
		c.setTimeInMillis(time);
		mYearPicker = new NumberPicker(context);
		mYearPicker.setMinValue(c.get(Calendar.YEAR) - 10);
		mYearPicker.setMaxValue(c.get(Calendar.YEAR) + 10);
		mYearPicker.setValue(c.getWeekYear());
		mWeekPicker = new NumberPicker(context);
		mWeekPicker.setMinValue(1);
		mWeekPicker.setMaxValue(c.getWeeksInWeekYear());
		mWeekPicker.setValue(c.get(Calendar.WEEK_OF_YEAR));
	}

	public void show() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.addView(mYearPicker);
		ll.addView(mWeekPicker);
		new AlertDialog.Builder(mContext).setView(ll)
				.setPositiveButton(R.string.ok, this)
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int year = mYearPicker.getValue();
		int week = mWeekPicker.getValue();
		Calendar c = TimeUtils.mondayCalendar();
		c.setTimeInMillis(TimeUtils.getWeekTimeMillis(year, week));
		DatePicker dp = new DatePicker(mContext);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mListener.DateSet(dp, year, week, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.WEEK_OF_MONTH));
	}
}
