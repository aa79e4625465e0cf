/*
 * One month as a grid of weeks (Monday first, whole weeks, so days of the neighbouring months
 * fill the edges in grey). Each day cell holds a TextView with id tvDay; times are the days'
 * 00:00 in milliseconds. Days before the minimum time cannot be tapped. Updaters may restyle each
 * day cell and each week row after the view has drawn its own state.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView extends LinearLayout implements View.OnClickListener{

	public static interface OnDayViewUpdater{
		public void onUpdateDayView(long time,View dayView);
	}

	public static interface OnDayClickListener{
		public void onDayClicked(long time);
	}

	public static interface OnWeekViewUpdater{
		public void onUpdateWeekView(long weekDayTime,View weekView);
	}

	private long mMonthTime = System.currentTimeMillis();
	private long mMinTime;
	private long mSelectTime;
	private boolean mShowSelect = true;
	private final List<OnDayViewUpdater> mDayViewUpdaters = new ArrayList<OnDayViewUpdater>();
	private OnDayClickListener mOnDayClickListener;
	private OnWeekViewUpdater mOnWeekViewUpdater;

	public MonthView(Context context){
		this(context, null);
	}

	public MonthView(Context context,AttributeSet attrs){
		super(context, attrs);
		setOrientation(VERTICAL);
		build();
	}

	/** 00:00 of the day of time (milliseconds). */
	public static long dayStart(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public void setMonthTime(long time){
		mMonthTime = time;
		build();
	}

	public long getMonthTime(){
		return mMonthTime;
	}

	public void setMinTime(long time){
		mMinTime = MonthView.dayStart(time);
		updateView();
	}

	public long getMinTime(){
		return mMinTime;
	}

	public void setShowSelect(boolean show){
		mShowSelect = show;
		updateView();
	}

	public void setSelectTime(long time){
		mSelectTime = MonthView.dayStart(time);
		updateView();
	}

	public void addOnDayViewUpdater(OnDayViewUpdater updater){
		if(!mDayViewUpdaters.contains(updater)){
			mDayViewUpdaters.add(updater);
		}
		updateView();
	}

	public void setOnDayClickListener(OnDayClickListener listener){
		mOnDayClickListener = listener;
	}

	public void setOnWeekViewUpdater(OnWeekViewUpdater updater){
		mOnWeekViewUpdater = updater;
		updateView();
	}

	/** Monday 00:00 of the first week shown. */
	private long firstShownDay(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mMonthTime);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return DateUtils.getWeekFirstDay(MonthView.dayStart(c.getTimeInMillis()));
	}

	private int weekCount(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mMonthTime);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		long last = MonthView.dayStart(c.getTimeInMillis());
		int weeks = 0;
		for(long week = firstShownDay(); week <= last; week = DateUtils.getTimeNextDay(week, 7)){
			weeks++;
		}
		return weeks;
	}

	private void build(){
		removeAllViews();
		int weeks = weekCount();
		int cellHeight = SystemUtils.dipToPixel(getContext(), 44);
		for(int w = 0; w < weeks; ++w){
			LinearLayout week = new LinearLayout(getContext());
			week.setOrientation(HORIZONTAL);
			for(int d = 0; d < 7; ++d){
				FrameLayout cell = new FrameLayout(getContext());
				TextView tv = new TextView(getContext());
				tv.setId(R.id.tvDay);
				tv.setGravity(Gravity.CENTER);
				int size = SystemUtils.dipToPixel(getContext(), 36);
				cell.addView(tv, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
				cell.setOnClickListener(this);
				week.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1f));
			}
			addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		updateView();
	}

	/** Draws every day again (after the selection or the updaters' state changed). */
	public void updateView(){
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(mMonthTime);
		int monthIndex = month.get(Calendar.MONTH);
		long day = firstShownDay();
		Calendar c = Calendar.getInstance();
		for(int w = 0; w < getChildCount(); ++w){
			LinearLayout week = (LinearLayout) getChildAt(w);
			long weekFirst = day;
			for(int d = 0; d < week.getChildCount(); ++d){
				View cell = week.getChildAt(d);
				TextView tv = cell.findViewById(R.id.tvDay);
				c.setTimeInMillis(day);
				cell.setTag(day);
				cell.setBackgroundResource(0);
				tv.setBackgroundResource(0);
				tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				boolean inMonth = c.get(Calendar.MONTH) == monthIndex;
				boolean enabled = day >= mMinTime;
				tv.setTextColor(!inMonth || !enabled ? Color.LTGRAY : Color.rgb(0x33, 0x33, 0x33));
				cell.setEnabled(enabled);
				if(mShowSelect && day == mSelectTime){
					tv.setBackgroundResource(R.drawable.calendar_select_bg);
					tv.setTextColor(Color.WHITE);
				}
				for(OnDayViewUpdater updater : mDayViewUpdaters){
					updater.onUpdateDayView(day, cell);
				}
				day = DateUtils.getTimeNextDay(day, 1);
			}
			if(mOnWeekViewUpdater != null){
				mOnWeekViewUpdater.onUpdateWeekView(weekFirst, week);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof Long && v.isEnabled()){
			long time = (Long) tag;
			mSelectTime = time;
			if(mOnDayClickListener != null){
				mOnDayClickListener.onDayClicked(time);
			}
			updateView();
		}
	}
}
