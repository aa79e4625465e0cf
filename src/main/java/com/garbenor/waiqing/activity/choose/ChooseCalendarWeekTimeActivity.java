/*
 * Lets the user pick a whole week on a month calendar and returns it as a DataContext spanning
 * that week's first to last day under the "result" extra. mCurrentTime holds the chosen week.
 * onDayClicked snaps it to the week's first day and triggers a redraw, during which
 * onUpdateWeekView and onUpdateDayView highlight the matching week row and whiten its day numbers.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

public class ChooseCalendarWeekTimeActivity extends BaseActivity 
		implements MonthView.OnWeekViewUpdater,MonthView.OnDayViewUpdater,MonthView.OnDayClickListener{
	
	@ViewInject(idString="mv")
	CalendarMonthWeekView mCalendarView;
	
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	/**
	 * Starts as the first day of the week containing now or the input start time; after any click
	 * it is the first day of the clicked week.
	 */
	private long mCurrentTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		addTextButtonInTitleRight(R.string.save);
		
		registerPlugin(mHeadPlugin = new CalendarMonthChooseHeadViewPlugin());
		
		DataContext dc = WUtils.getInputDataContext(this);
		if(dc == null){
			mCurrentTime = XApplication.getFixSystemTime();
		}else{
			mCurrentTime = dc.getStartTime();
		}
		mHeadPlugin.updateTime(mCurrentTime);
		mCurrentTime = DateUtils.getWeekFirstDay(mCurrentTime);
		mCalendarView.setShowSelect(false);
		mCalendarView.setOnDayClickListener(this);
		mCalendarView.setOnWeekViewUpdater(this);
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
		
		DataContext dc = new DataContext("","");
		// Week bounds are recomputed from mCurrentTime here, so saving without a click still
		// yields the week containing the initial time.
		dc.setStartAndEndTime(DateUtils.getWeekFirstDay(mCurrentTime), 
				DateUtils.getWeekLastDay(mCurrentTime));
		
		Intent intent = new Intent();
		intent.putExtra("result", dc);
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	public void onUpdateWeekView(long weekDayTime, View v) {
		// A week row is highlighted only when its time equals mCurrentTime exactly.
		if(weekDayTime == mCurrentTime){
			v.setBackgroundResource(R.drawable.tab_badge);
		}else{
			v.setBackgroundResource(0);
		}
		// Setting a background drawable can apply that drawable's padding to the view, so padding
		// is forced back to 0.
		v.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onUpdateDayView(long time, View v) {
		final TextView tvDay = v.findViewById(R.id.tvDay);
		// A day is in the chosen week when its week's first day equals mCurrentTime; only those
		// days get white text.
		long weekFirst = DateUtils.getWeekFirstDay(time);
		if(weekFirst == mCurrentTime){
			SystemUtils.setTextColorResId(tvDay, R.color.white);
		}
	}

	@Override
	public void onDayClicked(long time) {
		// Snaps any clicked day to its week's first day, so week rows and day cells compare
		// against the same value.
		mCurrentTime = DateUtils.getWeekFirstDay(time);
		
		mCalendarView.updateMonthView();
	}
}
