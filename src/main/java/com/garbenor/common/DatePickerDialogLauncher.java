package com.garbenor.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/** Opens a date dialog at a time and hands the chosen day (00:00) to the listener. */
public class DatePickerDialogLauncher implements DatePickerDialog.OnDateSetListener {

	public interface OnDateChooseListener {
		void onDateChoosed(Calendar calendar);
	}

	private final Calendar mCalendar = Calendar.getInstance();
	private OnDateChooseListener mListener;

	public DatePickerDialogLauncher setTime(long time) {
		mCalendar.setTimeInMillis(time);
		return this;
	}

	public DatePickerDialogLauncher setOnDateChooseListener(OnDateChooseListener l) {
		mListener = l;
		return this;
	}

	public void onLaunch(Activity activity) {
		new DatePickerDialog(activity, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, dayOfMonth);
		if (mListener != null) {
			mListener.onDateChoosed(c);
		}
	}
}
