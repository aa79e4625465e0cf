/*
 * A calendar: the week-day titles over a MonthView of the current month. setCurrentTime moves to
 * another month; a tapped day becomes the current time and is told to the time-choose listeners.
 * When collapsed (and collapsing is allowed) only the week of the current time is shown.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.DateUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarMonthWeekView extends LinearLayout implements MonthView.OnDayClickListener{

	public static interface OnTimeChooseListener{
		public void onTimeChoosed(long time);
	}

	private final MonthView mMonthView;
	private final List<OnTimeChooseListener> mTimeChooseListeners = new ArrayList<OnTimeChooseListener>();
	private MonthView.OnDayClickListener mOnDayClickListener;
	private long mCurrentTime = MonthView.dayStart(System.currentTimeMillis());
	private boolean mCanCollapse = true;
	private boolean mIsCollapse;

	public CalendarMonthWeekView(Context context){
		this(context, null);
	}

	public CalendarMonthWeekView(Context context,AttributeSet attrs){
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout titles = new LinearLayout(context);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
		for(int day : order){
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			tv.setText(names[day]);
			titles.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(titles, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mMonthView = new MonthView(context);
		mMonthView.setOnDayClickListener(this);
		mMonthView.setMonthTime(mCurrentTime);
		mMonthView.setSelectTime(mCurrentTime);
		addView(mMonthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public long getCurrentTime(){
		return mCurrentTime;
	}

	/** Shows the month of time, with its day chosen. */
	public void setCurrentTime(long time){
		mCurrentTime = MonthView.dayStart(time);
		mMonthView.setMonthTime(mCurrentTime);
		mMonthView.setSelectTime(mCurrentTime);
		applyCollapse();
	}

	public long getMinTime(){
		return mMonthView.getMinTime();
	}

	public void setMinTime(long time){
		mMonthView.setMinTime(time);
	}

	public void setShowSelect(boolean show){
		mMonthView.setShowSelect(show);
	}

	public void setOnDayClickListener(MonthView.OnDayClickListener listener){
		mOnDayClickListener = listener;
	}

	public void addOnDayViewUpdater(MonthView.OnDayViewUpdater updater){
		mMonthView.addOnDayViewUpdater(updater);
	}

	public void setOnWeekViewUpdater(MonthView.OnWeekViewUpdater updater){
		mMonthView.setOnWeekViewUpdater(updater);
	}

	public void addOnTimeChooseListener(OnTimeChooseListener listener){
		if(!mTimeChooseListeners.contains(listener)){
			mTimeChooseListeners.add(listener);
		}
	}

	public void updateMonthView(){
		mMonthView.updateView();
	}

	public void setCanCollapse(boolean can){
		mCanCollapse = can;
		applyCollapse();
	}

	public void setIsCollapse(boolean collapse){
		mIsCollapse = collapse;
		applyCollapse();
	}

	/** Collapsed: only the week row holding the current time stays visible. */
	private void applyCollapse(){
		long weekFirst = DateUtils.getWeekFirstDay(mCurrentTime);
		for(int i = 0; i < mMonthView.getChildCount(); ++i){
			View week = mMonthView.getChildAt(i);
			View firstCell = ((ViewGroup) week).getChildAt(0);
			boolean current = firstCell.getTag() instanceof Long && (Long) firstCell.getTag() == weekFirst;
			week.setVisibility(mCanCollapse && mIsCollapse && !current ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDayClicked(long time) {
		mCurrentTime = time;
		if(mOnDayClickListener != null){
			mOnDayClickListener.onDayClicked(time);
		}
		for(OnTimeChooseListener listener : mTimeChooseListeners){
			listener.onTimeChoosed(time);
		}
	}
}
