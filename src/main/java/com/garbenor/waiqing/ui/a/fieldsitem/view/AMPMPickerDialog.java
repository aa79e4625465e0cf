/*
 * An AlertDialog that wraps an AMPMPicker inflated from a layout and offers OK and Cancel buttons;
 * the picker starts at the AM/PM passed to the constructor. Only OK reports a choice: it reads the
 * picker's value and hands it to the OnAMPMSetListener. Changes made in the picker while the
 * dialog is open trigger nothing on their own. The choice is kept in the instance-state Bundle
 * under one key.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.garbenor.core.R;
import com.garbenor.waiqing.ui.a.fieldsitem.view.AMPMPicker.OnAMPMChangedListener;

public class AMPMPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, OnAMPMChangedListener {

	/**
	 * Bundle key for the picker's AM/PM choice in the saved dialog state.
	 */
	private static final String AMPM = "am_pm";

	/**
	 * The callback interface used to indicate the user is done choosing
	 * AM/PM (they clicked on the 'OK' button).
	 */
	public interface OnAMPMSetListener {

		/**
		 * @param view The view associated with this listener.
		 * @param isAm - is or is not AM
		 */
		void  onAMPMSet(AMPMPicker view, boolean isAm);
	}

	private final AMPMPicker mAMPMPicker;
	private final OnAMPMSetListener mCallback;
	boolean mIsAM;

	public AMPMPickerDialog(Context context, int theme,
			OnAMPMSetListener callBack, boolean isam) {
		super(context, theme);
		mCallback = callBack;
		mIsAM = isam;
		final Context themeContext = getContext();
		setIcon(0);
		setTitle(R.string.ampm_picker_dialog_title);

		setButton(BUTTON_POSITIVE, themeContext.getText(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, themeContext.getText(R.string.cancel), this);
		
		LayoutInflater layoutInflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(R.layout.ampm_picker_dialog, null);
		setView(view);
		mAMPMPicker = view.findViewById(R.id.ampmPicker);
		// initialize state
		mAMPMPicker.setCurrentAMPM(mIsAM);
		// The dialog registers itself, but its onAMPMChanged is empty, so the value is read only
		// when OK is pressed.
		mAMPMPicker.setOnAMPMChangedListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the dialog window opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (mCallback != null) {
			// Cancel makes no call; both buttons still close the dialog through AlertDialog's
			// default handling.
			switch (which) {
			case BUTTON_NEGATIVE:

				break;
			case BUTTON_POSITIVE:
				tryNotifyAMPMSet();
				break;
			}
		}
	}

	public void onAMPMChanged(AMPMPicker view, boolean isAM) {
	}

	public AMPMPicker getAMPMPicker() {
		return mAMPMPicker;

	}

	private void tryNotifyAMPMSet() {
		if (mCallback != null) {
			mAMPMPicker.clearFocus();
			// Clears the picker's focus before reading, then passes the picker and its current AM
			// flag.
			mCallback.onAMPMSet(mAMPMPicker ,mAMPMPicker.getCurrentIsAM());
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putBoolean(AMPM, mAMPMPicker.getCurrentIsAM());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		boolean isam = savedInstanceState.getBoolean(AMPM);
		// Replaces the constructor's initial value with the saved choice.
		mAMPMPicker.setCurrentAMPM(isam);
	}

}
