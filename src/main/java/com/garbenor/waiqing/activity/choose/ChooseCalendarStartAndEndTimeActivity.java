/*
 * Lets the user pick a date range on a month calendar and returns it to the caller as a
 * DataContext under the "result" extra. onCreate seeds the range from the input DataContext or
 * today and clamps it to a minimum day. It also registers this activity as the calendar's
 * day-click listener and day-cell painter. Each click updates mStartTime, mEndTime and mClickTime
 * and redraws the calendar, which calls onUpdateDayView per cell.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.MonthView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseCalendarStartAndEndTimeActivity extends BaseActivity 
		implements MonthView.OnDayViewUpdater,MonthView.OnDayClickListener{
	
	/**
	 * Intent extra key for the text shown in the tip bar above the calendar.
	 */
	public final static String Extra_Tip = "tip";
	
	@ViewInject(idString="mv")
	CalendarMonthWeekView mCalendarView;
	
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	private long mStartTime;
	private long mEndTime;
	
	/**
	 * Day of a pending first click; 0 means no click is waiting for its partner.
	 */
	private long mClickTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this, ChooseCalendarStartAndEndTimeActivity.class, getWindow().getDecorView());
		
		addTextButtonInTitleRight(R.string.save);
		WUtils.showView(this, R.id.viewTip);
		
		final TextView tvTip = findViewById(R.id.tvTip);
		tvTip.setText(getIntent().getStringExtra(Extra_Tip));
		
		registerPlugin(mHeadPlugin = new CalendarMonthChooseHeadViewPlugin());
		
		// Earliest selectable day, defaulting to now and truncated to that day's midnight, so the
		// clamping below works by whole days.
		long minTime = getIntent().getLongExtra("min_time", XApplication.getFixSystemTime());
		if(minTime > 0){
			minTime = WUtils.getDayZeroClockMillis(minTime);
		}
		
		DataContext dc = WUtils.getInputDataContext(this);
		if(dc == null){
			// With no input, the range is today alone, at midnight in milliseconds.
			mStartTime = WUtils.getDayZeroClockSecond(XApplication.getFixSystemTime())*1000L;
			mEndTime = mStartTime;
		}else{
			mStartTime = dc.getStartTime();
			mEndTime = dc.getEndTime();
		}
		// Start is raised to minTime and end never precedes start, e.g. input 3rd..5th with
		// minTime the 4th becomes 4th..5th, and input 1st..2nd becomes 4th..4th.
		if(mStartTime < minTime){
			mStartTime = minTime;
		}
		if(mEndTime < mStartTime){
			mEndTime = mStartTime;
		}
		
		mCalendarView.setMinTime(minTime);
		mHeadPlugin.updateTime(mStartTime);
		mCalendarView.setShowSelect(false);
		mCalendarView.setOnDayClickListener(this);
		mCalendarView.addOnDayViewUpdater(this);
		
		mCalendarView.setBackgroundResource(R.drawable.gen_list_withe);
		findViewById(R.id.viewHead).setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	@Override
	protected void onInitAttribute(com.garbenor.core.BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = getIntent().getStringExtra("title");
		baseAttribute.mActivityLayoutId = R.layout.activity_choose_calendarweek;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// Clicking the same day twice leaves both ends 0, so saving does nothing until a day is
		// picked again.
		if(mStartTime == 0 || mEndTime == 0){
			return;
		}
		
		final DataContext dc = new DataContext("","").setStartAndEndTime(mStartTime, mEndTime);
		
		Intent intent = new Intent();
		intent.putExtra("result", dc);
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	public void onUpdateDayView(long time, View v) {
		final TextView tvDay = v.findViewById(R.id.tvDay);
		// For a one-day range, the day number gets a round mark; a longer range gets a strip whose
		// left and right caps appear only where time equals mStartTime or mEndTime exactly.
		if(time >= mStartTime && time <= mEndTime){
			if(DateUtils.isDateDayEqual(mStartTime, mEndTime)){
				v.setBackgroundResource(0);
				tvDay.setBackgroundResource(R.drawable.calendar_select_bg);
			}else{
				if(time == mStartTime){
					v.setBackgroundResource(R.drawable.calendar_range_select_left);
				}else if(time == mEndTime){
					v.setBackgroundResource(R.drawable.calendar_range_select_right);
				}else{
					v.setBackgroundResource(R.drawable.calendar_range_select_middle);
				}
				tvDay.setBackgroundResource(0);
			}
			SystemUtils.setTextColorResId(tvDay, R.color.white);
		}else{
			// Clears a cell that has dropped out of the range after a click.
			v.setBackgroundResource(0);
			tvDay.setBackgroundResource(0);
		}
	}

	@Override
	public void onDayClicked(long time) {
		// First click picks a one-day range and waits; clicking that same day again clears
		// everything; clicking another day closes the range.
		if(mClickTime == 0){
			mStartTime = time;
			mEndTime = time;
			mClickTime = time;
			
		}else if(mClickTime == time){
			mStartTime = 0;
			mEndTime = 0;
			mClickTime = 0;
			
		}else{
			// Orders the two clicks, e.g. the 10th then the 7th gives 7th..10th.
			long startTime = mClickTime;
			long endTime = time;
			if(startTime > endTime){
				long temp = startTime;
				startTime = endTime;
				endTime = temp;
			}
			
			// A plugin returning true vetoes the range. The method then returns before redrawing
			// with mClickTime still set, so the next click pairs with the same first day.
			for(ChooseStartAndEndTimeIntercepterPlugin p : getPlugins(ChooseStartAndEndTimeIntercepterPlugin.class)){
				if(p.onInteceptChooseStartAndEndTime(startTime, endTime)){
					return;
				}
			}
			
			mStartTime = startTime;
			mEndTime = endTime;
			mClickTime = 0;
		}
		
		mCalendarView.updateMonthView();
	}
	
	/**
	 * Consulted by onDayClicked for each candidate range; returning true blocks it.
	 */
	public interface ChooseStartAndEndTimeIntercepterPlugin extends ActivityBasePlugin{
		public boolean onInteceptChooseStartAndEndTime(long startTime,long endTime);
	}

}
