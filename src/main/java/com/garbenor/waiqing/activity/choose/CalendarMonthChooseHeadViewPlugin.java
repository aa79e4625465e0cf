/*
 * Drives a month header: a year-month label and left and right arrows that move the time one month
 * back or forward. The time is read and written through a TimeProvider. If no provider is set
 * before the plugin attaches, it wraps the calendar view R.id.mv and follows that view's date
 * choices. SimplePluginTimeProvider keeps its own time, sends it as an HTTP parameter in seconds,
 * and asks the activity's refresh plugins to reload whenever the time changes.
 */
package com.garbenor.waiqing.activity.choose;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CalendarMonthChooseHeadViewPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener,CalendarMonthWeekView.OnTimeChooseListener { 

	@ViewInject(idString="time")
	TextView mTextViewTime;
	@ViewInject(idString="left")
	ImageView mViewLeft;
	@ViewInject(idString="right")
	View mViewRight;

	private TimeProvider mTimeProvider;
	
	public CalendarMonthChooseHeadViewPlugin setTimeProvider(TimeProvider timeProvider){
		mTimeProvider = timeProvider;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Fills the @ViewInject fields by looking up their ids in the activity's decor view. The
		// layout must contain "time", "left" and "right".
		FinalActivity.initInjectedView(this, CalendarMonthChooseHeadViewPlugin.class, activity.getWindow().getDecorView());
		// setTimeProvider has effect only if it is called before the plugin is registered, because
		// the provider is chosen here, at attach time.
		if(mTimeProvider == null){
			CalendarMonthWeekView mCalendarView = activity.findViewById(R.id.mv);
			mTimeProvider = new CalendarMonthWeekViewTimeProvider(mCalendarView);
			
			mCalendarView.setCanCollapse(false);
			mCalendarView.setIsCollapse(false);
			mCalendarView.addOnTimeChooseListener(this);
		}else{
			// A supplied provider sets the label at once. In the calendar branch the label stays
			// empty until updateTime or a date choice in the calendar.
			updateHeadTime(mTimeProvider.getCurrentTime());
		}
		// The left arrow is turned 180 degrees, so one arrow image can serve both directions.
		ViewHelper.setRotation(mViewLeft, 180);
		
		mViewLeft.setOnClickListener(this);
		mViewRight.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.left){
			// Moves the provider's time one month earlier and shows the new month in the label.
			updateTime(DateUtils.getTimePrevMonth(mTimeProvider.getCurrentTime()));
		}else if(id == R.id.right){
			updateTime(DateUtils.getTimeNextMonth(mTimeProvider.getCurrentTime()));
		}
	}

	public void updateTime(long time){
		mTimeProvider.onTimeChange(time);
		updateHeadTime(time);
	}
	
	public void updateHeadTime(long time){
		// DateFormatUtils.format takes seconds here, so the millisecond time is divided by 1000
		// first.
		mTextViewTime.setText(DateFormatUtils.format(time/1000,DateFormatUtils.getYM()));
	}
	
	@Override
	public void onTimeChoosed(long time) {
		updateHeadTime(time);
	}

	private static class CalendarMonthWeekViewTimeProvider implements TimeProvider{
		
		private CalendarMonthWeekView mCalendarView;
		
		public CalendarMonthWeekViewTimeProvider(CalendarMonthWeekView calendarView){
			mCalendarView = calendarView;
		}
		
		@Override
		public long getCurrentTime() {
			return mCalendarView.getCurrentTime();
		}

		@Override
		public void onTimeChange(long time) {
			mCalendarView.setCurrentTime(time);
		}
	}
	
	public interface TimeProvider{
		public long getCurrentTime();
		public void onTimeChange(long time);
	}
	
	public static class SimplePluginTimeProvider implements TimeProvider,HttpParamActivityPlugin{
		
		private BaseActivity mActivity;
		private long mTime;
		private String mHttpKey = "time";
		
		public SimplePluginTimeProvider(BaseActivity activity){
			// Registers itself with the activity, so the activity's HTTP requests include its
			// time. It starts at XApplication.getFixSystemTime().
			activity.registerPlugin(this);
			mTime = XApplication.getFixSystemTime();
			mActivity = activity;
		}
		
		public SimplePluginTimeProvider setHttpKey(String key){
			mHttpKey = key;
			return this;
		}
		
		@Override
		public void onAddHttpParam(HashMap<String, String> hmParam) {
			// Sends seconds. For example, 1,700,000,000,000 ms becomes "1700000000" under
			// mHttpKey, which is "time" unless changed.
			hmParam.put(mHttpKey, String.valueOf(mTime / 1000));
		}
		
		@Override
		public long getCurrentTime() {
			return mTime;
		}

		@Override
		public void onTimeChange(long time) {
			mTime = time;
			// Every RefreshActivityPlugin reloads so it can use the new time parameter.
			for(RefreshActivityPlugin p : mActivity.getPlugins(RefreshActivityPlugin.class)){
				p.onRefresh();
			}
		}
	}
}
