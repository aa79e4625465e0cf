/*
 * A FrameLayout that inflates a two-value NumberPicker (0 is AM, 1 is PM, labelled with the
 * locale's AM/PM strings) and lets callers set and read the choice. The constructor picks the
 * initial value from the current hour of a Calendar built for the default locale, then installs a
 * no-op listener. When the user spins, any soft keyboard open on the picker's text field is
 * closed, mIsAm is flipped and the spinner's current value is sent to the listener. The reported
 * choice, the accessibility text and the saved instance state all come from the spinner value.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garbenor.core.R;
import com.garbenor.waiqing.utils.WUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class AMPMPicker extends FrameLayout {
	private static final boolean DEFAULT_ENABLED_STATE = true;

	/**
	 * A no-op callback used in the constructor to avoid null checks later in
	 * the code.
	 */
	private static final OnAMPMChangedListener NO_OP_CHANGE_LISTENER = new OnAMPMChangedListener() {
		public void onAMPMChanged(AMPMPicker view, boolean isAM) {
		}
	};

	// state

	private boolean mIsAm;

	/**
	 * Locale AM/PM labels from DateFormatSymbols, index 0 AM and index 1 PM, matching the
	 * spinner's 0..1 range; read once at construction.
	 */
	private final String[] mAmPmStrings;

	/**
	 * Tracked apart from View's own flag so setEnabled can skip repeated calls and isEnabled
	 * reports this value.
	 */
	private boolean mIsEnabled = DEFAULT_ENABLED_STATE;

	// ui components
	private final NumberPicker mAmPmSpinner;
	/**
	 * The NumberPicker's inner text field, found by the library's input id; used to set the Done
	 * IME action and to check whether the keyboard is attached to it.
	 */
	private final EditText mAmPmSpinnerInput;

	// callbacks
	private OnAMPMChangedListener mOnAMPMChangedListener;

	/**
	 * Rebuilt only when the locale changes; the constructor reads its hour to choose the initial
	 * AM/PM, so setCurrentLocale must run before that read.
	 */
	private Calendar mTempCalendar;

	private Locale mCurrentLocale;

	public AMPMPicker(Context context) {
		this(context, null);
	}

	public AMPMPicker(Context context, AttributeSet attrs) {
		this(context, attrs, com.garbenor.library.R.attr.timePickerStyle);
	}

	public AMPMPicker(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		
		// initialization based on locale
		setCurrentLocale(Locale.getDefault());
		final int layoutResourceId = R.layout.ampm_picker_holo;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutResourceId, this, true);

		mAmPmStrings = new DateFormatSymbols().getAmPmStrings();

		// am/pm
		NumberPicker amPmSpinner = mAmPmSpinner = (NumberPicker) findViewById(R.id.amPm);
		// Only two values, so any change moves between AM and PM.
		amPmSpinner.setMinValue(0);
		amPmSpinner.setMaxValue(1);
		amPmSpinner.setDisplayedValues(mAmPmStrings);
		amPmSpinner
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker spinner,
							int oldVal, int newVal) {
						// Closes the keyboard first, then gives focus back to the spinner before
						// notifying.
						updateInputState();
						spinner.requestFocus();
						mIsAm = !mIsAm;
						onAMPMChanged();
					}
				});
		mAmPmSpinnerInput = (EditText) amPmSpinner
				.findViewById(R.id.np__numberpicker_input);
		mAmPmSpinnerInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// update controls to initial state
		boolean isAm = mTempCalendar.get(Calendar.HOUR_OF_DAY) < 12;
		// Hours 0 to 11 give AM (value 0) and 12 to 23 give PM (value 1); for example 14:30
		// selects PM.
		mIsAm = isAm;
		setCurrentAMPM(isAm);
		setOnAMPMChangedListener(NO_OP_CHANGE_LISTENER);

		if (!isEnabled()) {
			setEnabled(false);
		}

		// set content descriptions
		setContentDescriptions();

		// If not explicitly specified this view is important for accessibility.
		if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
			setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Returns early when the state is unchanged, so the spinner is touched only on a real
		// change; the null check covers a call made before the spinner is assigned.
		if (mIsEnabled == enabled) {
			return;
		}
		super.setEnabled(enabled);
		if (mAmPmSpinner != null) {
			mAmPmSpinner.setEnabled(enabled);
		}
		mIsEnabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A locale change rebuilds only the calendar; the spinner labels stay as read at
		// construction.
		setCurrentLocale(newConfig.locale);
	}

	/**
	 * Used to save / restore state of the AM/PM picker
	 */
	private static class SavedState extends BaseSavedState {

		private final boolean mIsAM;



		private SavedState(Parcelable superState,  boolean isAM) {
			super(superState);
			 mIsAM = isAM;
		}

		public boolean getIsAM() {
			return mIsAM;
		}



		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Stored as int 1 for AM and 0 for PM, after the superclass state; the Parcel
			// constructor reads it back in the same order.
			dest.writeInt(mIsAM ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			super(in);
			mIsAM = in.readInt() == 1;
		}
	}

	/**
	 * Set the callback invoked when the AM/PM value changes.
	 * 
	 * @param onAMPMChangedListener
	 *            the callback, if null will do nothing
	 */
	public void setOnAMPMChangedListener(OnAMPMChangedListener onAMPMChangedListener) {
		// Null is allowed, because onAMPMChanged checks for it before calling.
		mOnAMPMChangedListener = onAMPMChangedListener;
	}

	/**
	 * Get the current AM/PM.
	 * 
	 * @return The current AM/PM.
	 */
	public String getCurrentAMPM() {
		// Returns the app's own AM/PM string resources, not the locale labels shown in the
		// spinner.
		if (mAmPmSpinner.getValue() == 0) {
			return WUtils.getString(R.string.am_string);
		}
		return WUtils.getString(R.string.pm_string);
	}

	public Boolean getCurrentIsAM() {
		if (mAmPmSpinner.getValue() == 0) {
			return true;
		}
		return false;
	}
	/**
	 * @param isAm
	 *            true to select AM, false to select PM
	 */
	public void setCurrentAMPM(boolean isAm) {
		// Maps true to 0 and false to 1, the same mapping the getters use; also forces the spinner
		// visible.
		int am = isAm ? 0 : 1;
		if (mAmPmSpinner != null) {
			mAmPmSpinner.setValue(am);
			mAmPmSpinner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Adds this picker's AM/PM text and returns true, so child views add no text of their own
		// to the event.
		onPopulateAccessibilityEvent(event);
		return true;
	}

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		final String selectedDateUtterance = getCurrentAMPM();
		event.getText().add(selectedDateUtterance);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(AMPMPicker.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(AMPMPicker.class.getName());
	}

	private void setCurrentLocale(Locale locale) {
		// On the first call mCurrentLocale is null, so equals is false and the calendar is
		// created; an unchanged locale skips the rebuild.
		if (locale.equals(mCurrentLocale)) {
			return;
		}
		mCurrentLocale = locale;
		mTempCalendar = Calendar.getInstance(locale);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Saves only the AM/PM choice on top of the FrameLayout state.
		return new SavedState(superState, getCurrentIsAM().booleanValue());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the SavedState made by onSaveInstanceState; restores the superclass state first,
		// then the spinner value.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setCurrentAMPM(ss.getIsAM());
	}

	/**
	 * Callback interface definition for a callback to be invoked when the
	 * AM/PM value is changed.
	 */
	public interface OnAMPMChangedListener {

		/**
		 * Called upon an AM/PM change.
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param isAm
		 *            am/pm.
		 */
		void onAMPMChanged(AMPMPicker view, boolean isAm);
	}

	private void setContentDescriptions() {
	}

	/**
	 * Sets the content description of the specified sub-view.
	 */
	private void trySetContentDescription(View root, int viewId,
			int contDescResId) {
		View target = root.findViewById(viewId);
		if (target != null) {
			target.setContentDescription(getContext().getString(contDescResId));
		}
	}

	/**
	 * Updates the current input controls when the input state changes, i.e. the
	 * user pressed the input method or navigation key.
	 */
	@SuppressWarnings("deprecation")
	private void updateInputState() {
		// Make sure that if the user changes the value and the IME is active
		// for one
		// of the inputs if this widget, the IME is closed. If the user changed
		// the value via the IME and there is a next input the IME will be
		// shown,
		// otherwise the user chose another means of changing the value and
		// having the IME up makes no sense.
		InputMethodManager inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Acts only if the keyboard is attached to the spinner's text field: it then drops that
		// field's focus and hides the keyboard for this window.
		if (inputMethodManager != null) {
			if (inputMethodManager.isActive(mAmPmSpinnerInput)) {
				mAmPmSpinnerInput.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(),
						0);
			}
		}
	}
	
	private void onAMPMChanged() {
		// Sends a selection accessibility event, then reports the spinner's current value rather
		// than mIsAm.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		if (mOnAMPMChangedListener != null) {
			mOnAMPMChangedListener.onAMPMChanged(this , getCurrentIsAM());
		}
	}
}
