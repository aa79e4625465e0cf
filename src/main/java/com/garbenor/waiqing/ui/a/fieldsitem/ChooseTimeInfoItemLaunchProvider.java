/*
 * Lets the user pick a date, and optionally a time, for a form field, then stores the result as
 * Unix seconds in the field's data context. onLaunch reads the current value back from that
 * context to preset a date dialog. The date listener either stores midnight of the chosen day or
 * opens a time dialog that completes the value. Optional min and max providers bound the date
 * picker. AnotherFieldsMaxTimeProvider lets one field's value bound another's.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.TimeDataContextCreator;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;
import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

public class ChooseTimeInfoItemLaunchProvider implements FillActivity.InfoItemLaunchProvider{
	
	/**
	 * Bound providers return milliseconds; null means no bound on that side.
	 */
	private MaxTimeProvider mMaxTimeProvider;
	private MinTimeProvider mMinTimeProvider;
	private TimeDataContextCreator mDataContextCreator;
	/**
	 * When true, a time picker follows the date picker; otherwise the chosen day at midnight is
	 * stored.
	 */
	private boolean mHasTime;
	
	public ChooseTimeInfoItemLaunchProvider(SimpleDateFormat sdf,boolean hasTime) {
		this(new TimeDataContextCreator(sdf), hasTime);
	}
	
	public ChooseTimeInfoItemLaunchProvider(TimeDataContextCreator dataContextCreator,boolean hasTime) {
		mDataContextCreator = dataContextCreator;
		mHasTime = hasTime;
	}
	
	public TimeDataContextCreator getTimeDataContextCreator(){
		return mDataContextCreator;
	}

	@Override
	public void onLaunch(final FillActivity.InfoItemLaunchInfo info,InfoItemAdapter.InfoItem item, View view,final FillActivity activity) {
		// Items that report they cannot be clicked ignore the tap; a null item still opens the
		// dialog.
		if(item != null && !item.canClick()){
			return;
		}
		Calendar c = Calendar.getInstance();
		final DataContext dc = info.mDataContext;
		// The data context id holds Unix seconds as a string; 0 (absent or unparseable) leaves the
		// calendar at the current moment.
		final long time = getTimeByFindResult(dc);
		if(time != 0){
			c.setTimeInMillis(time * 1000);
		}
		final DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Clearing hour through millisecond makes a date-only result local midnight of the
				// picked day.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				if(mHasTime){
					TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
							cal.set(Calendar.MINUTE, minute);
							// Worked example: picking 09:30 sets those fields on the midnight
							// calendar, and the milliseconds are divided by 1000 to get seconds.
							long r = cal.getTimeInMillis() / 1000;
							activity.setDataContextFromChoose(info.mId,
									buildFindResult(r));
						}
					};
					// The time dialog is preset from the originally stored time (or now), not from
					// cal.
					showTimePicker(activity, cal, time, l);
				}else{
					long r = cal.getTimeInMillis() / 1000;
					activity.setDataContextFromChoose(info.mId,
							buildFindResult(r));
				}
			}
		};
		DatePickerDialog d = new DatePickerDialog(activity.getDialogContext(),
				R.style.DatePickerDialog, l, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Bounds are in milliseconds, unlike the stored seconds; a value of 0 or less leaves that
		// side open.
		long max = getMaxTime(dc);
		if (max > 0) {
			d.getDatePicker().setMaxDate(max);
		}
		long min = getMinTime(dc);
		if (min > 0) {
			d.getDatePicker().setMinDate(min);
		}
		d.show();
	}
	
	public TimePicker showTimePicker(FillActivity activity,Calendar cal,long time,TimePickerDialog.OnTimeSetListener l){
		Calendar c = Calendar.getInstance();
		if(time != 0){
			c.setTimeInMillis(time * 1000);
		}
		TimePickerDialog t = new TimePickerDialog(activity.getDialogContext(), R.style.DatePickerDialog, l, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		t.show();
		return t.getTimePicker();
	}
	
	/**
	 * Writes seconds as a decimal string, the form getTimeByFindResult parses back.
	 */
	private DataContext buildFindResult(long time){
		return mDataContextCreator.createDataContext(String.valueOf(time));
	}
	
	public static long getTimeByFindResult(DataContext dc){
		if(dc == null){
			return 0;
		}
		return SystemUtils.safeParseLong(dc.getId());
	}
	
	/**
	 * dc is not consulted; the bound comes only from the provider.
	 */
	public long getMinTime(DataContext dc){
		return mMinTimeProvider == null ? 0 : mMinTimeProvider.getMinTime();
	}
	
	public long getMaxTime(DataContext dc) {
		return mMaxTimeProvider == null ? 0 : mMaxTimeProvider.getMaxTime();
	}
	
	/**
	 * Replaces any provider set earlier with one that returns this fixed millisecond bound.
	 */
	public ChooseTimeInfoItemLaunchProvider setMaxTime(final long max){
		return setMaxTimeProvider(new MaxTimeProvider() {
			@Override
			public long getMaxTime() {
				return max;
			}
		});
	}
	
	public ChooseTimeInfoItemLaunchProvider setMinTime(final long min){
		return setMinTimeProvider(new MinTimeProvider() {
			@Override
			public long getMinTime() {
				return min;
			}
		});
	}
	
	public ChooseTimeInfoItemLaunchProvider setMaxTimeProvider(MaxTimeProvider mmMaxTimeProvider){
		mMaxTimeProvider = mmMaxTimeProvider;
		return this;
	}
	
	public ChooseTimeInfoItemLaunchProvider setMinTimeProvider(MinTimeProvider mmMinTimeProvider){
		mMinTimeProvider = mmMinTimeProvider;
		return this;
	}
	
	public interface MaxTimeProvider{
		public long getMaxTime();
	}
	
	public interface MinTimeProvider{
		public long getMinTime();
	}
	
	/**
	 * Reads the other field's value on every call, so the limit follows that field; e.g. a stored
	 * 1700000000 seconds gives 1700000000000 ms, and an empty field gives 0, meaning no bound.
	 */
	public static class AnotherFieldsMaxTimeProvider implements MaxTimeProvider,MinTimeProvider{
		private String mFieldsId;
		private FillActivity mActivity;
		
		public AnotherFieldsMaxTimeProvider(String fieldsId,FillActivity activity){
			mFieldsId = fieldsId;
			mActivity = activity;
		}
		
		@Override
		public long getMaxTime() {
			return getTimeByFindResult(mActivity.getDataContext(mFieldsId)) * 1000;
		}

		@Override
		public long getMinTime() {
			return getTimeByFindResult(mActivity.getDataContext(mFieldsId)) * 1000;
		}
		
	}
}
