/*
 * Stand-in for simonvt's DatePickerDialog backport (not served): a dialog around a DatePicker
 * that hands the chosen date to its listener when confirmed.
 */
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mListener;

	public DatePickerDialog(Context context, OnDateSetListener l, int year, int monthOfYear, int dayOfMonth) {
		this(context, 0, l, year, monthOfYear, dayOfMonth);
	}

	public DatePickerDialog(Context context, int theme, OnDateSetListener l, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme);
		mListener = l;
		mDatePicker = new DatePicker(context);
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
	}

	public DatePicker getDatePicker() {
		return mDatePicker;
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mListener != null) {
			mDatePicker.clearFocus();
			mListener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
	}
}
