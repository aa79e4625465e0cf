/*
 * Stand-in for simonvt's TimePickerDialog backport (not served): a dialog around a TimePicker
 * that hands the chosen time to its listener when confirmed.
 */
package net.simonvt.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mListener;

	public TimePickerDialog(Context context, OnTimeSetListener l, int hourOfDay, int minute, boolean is24HourView) {
		this(context, 0, l, hourOfDay, minute, is24HourView);
	}

	public TimePickerDialog(Context context, int theme, OnTimeSetListener l, int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme);
		mListener = l;
		mTimePicker = new TimePicker(context);
		mTimePicker.setIs24HourView(is24HourView);
		mTimePicker.setHour(hourOfDay);
		mTimePicker.setMinute(minute);
		setView(mTimePicker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
	}

	public TimePicker getTimePicker() {
		return mTimePicker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mListener != null) {
			mTimePicker.clearFocus();
			mListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
		}
	}
}
