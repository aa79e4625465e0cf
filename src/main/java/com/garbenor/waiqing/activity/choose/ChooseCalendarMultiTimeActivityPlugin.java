/*
 * Lets the user pick many days on a month calendar. When week selection is on, whole weekdays can
 * be picked too, with single days of a picked weekday excluded. Clicks update mTimes, mWeeks and
 * mUnTimes. Each change redraws the calendar, which asks onUpdateDayView how each day looks, and
 * asks the empty-check plugins to check again. onAddHttpParam sends the three lists as JSON
 * arrays. onCheckDataEmpty reports no change while the lists still equal the snapshot taken in
 * set().
 */
package com.garbenor.waiqing.activity.choose;

import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.EmptyCheckDataPlugin;
import com.garbenor.waiqing.activity.fun.EmptyCheckExecutePlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.MonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ChooseCalendarMultiTimeActivityPlugin extends ActivityPlugin<BaseActivity> implements 
	MonthView.OnDayViewUpdater,MonthView.OnDayClickListener,HttpParamActivityPlugin,EmptyCheckDataPlugin{
	
	private CalendarMonthWeekView		mCalendarView;
	
	private CalendarMonthChooseHeadViewPlugin mHeadPlugin;
	
	private String		mHttpDayKey = "choose_day";
	private String		mHttpWeekKey = "week";
	private String		mHttpUnTimeKey = "unneed_day";
	
	private List<Long>		mTimes = new ArrayList<Long>();
	private List<Long>		mUnTimes;//days excluded from the selected weeks
	/**
	 * The snapshot taken in set(), which onCheckDataEmpty compares against.
	 */
	private List<Long>		mInitTimes = new ArrayList<Long>();
	private List<Long>		mInitUnTimes;
	private List<Integer>	mWeeks;//选中周
	private List<Integer>	mInitWeeks;
	
	private boolean		mbCanSelectWeek;
	
	public static List<Long> getSelectTimes(BaseActivity act){
		// Returns the list of the first plugin found, or an immutable empty list if none is
		// registered.
		for(ChooseCalendarMultiTimeActivityPlugin p : act.getPlugins(ChooseCalendarMultiTimeActivityPlugin.class)){
			return p.getSelectTimes();
		}
		return Collections.emptyList();
	}

	public ChooseCalendarMultiTimeActivityPlugin setCanSelectWeek(boolean canSelectWeek){
		mbCanSelectWeek = canSelectWeek;
		// Week mode needs the week and exclusion lists, so they are created here. Without it they
		// stay null.
		if(canSelectWeek){
			mWeeks = new ArrayList<Integer>();
			mUnTimes = new ArrayList<Long>();
			mInitWeeks = new ArrayList<Integer>();
			mInitUnTimes = new ArrayList<Long>();
		}
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		mCalendarView = activity.findViewById(R.id.mv);
		mHeadPlugin = new CalendarMonthChooseHeadViewPlugin();
		// Registered with no provider, so the head plugin wraps the same R.id.mv calendar.
		// updateTime then moves both the calendar and the label to the current time.
		activity.registerPlugin(mHeadPlugin);
		
		mHeadPlugin.updateTime(XApplication.getFixSystemTime());
		
		// The chosen days are drawn by onUpdateDayView, through the updater registered below.
		mCalendarView.setShowSelect(false);
		mCalendarView.setOnDayClickListener(this);
		mCalendarView.addOnDayViewUpdater(this);
		
		mCalendarView.setBackgroundResource(R.drawable.gen_list_withe);
    	activity.findViewById(R.id.viewHead).setBackgroundColor(activity.getResources().getColor(R.color.white));
	}
	
	public List<Long> getSelectTimes(){
		return mTimes;
	}
	
	public List<Integer> getSelectWeeks(){
		return mWeeks;
	}
	
	public List<Long> getUnTimes(){
		return mUnTimes;
	}

	public void set(Collection<Long> vTime,Collection<Integer> vWeek,Collection<Long> vUnTime){
		boolean bNeedUpdate = false;
		if(vTime != null){
			// Adds to the current selections instead of replacing them. The snapshots below are
			// then taken from the merged lists.
			mTimes.addAll(vTime);
			bNeedUpdate = true;
		}
		
		if(vWeek != null){
			if(mWeeks == null){
				mWeeks = new ArrayList<Integer>();
			}
			mWeeks.addAll(vWeek);
			bNeedUpdate = true;
		}
		
		if(vUnTime != null){
			if(mUnTimes == null){
				mUnTimes = new ArrayList<Long>();
			}
			mUnTimes.addAll(vUnTime);
			bNeedUpdate = true;
		}
		
		mInitTimes.clear();
		mInitTimes.addAll(mTimes);
		
		if(mInitWeeks != null){
			mInitWeeks.clear();
			mInitWeeks.addAll(mWeeks);
		}
		
		if(mInitUnTimes != null){
			mInitUnTimes.clear();
			mInitUnTimes.addAll(mUnTimes);
		}
		if(bNeedUpdate){
			chooseTimeChanged();
		}
	}
	
	@Override
	public void onUpdateDayView(long time, View dayView) {
		// Days before the calendar's minimum time keep their default look.
		if(time < mCalendarView.getMinTime()){
			return;
		}
		TextView tvDay = dayView.findViewById(R.id.tvDay);
		// A day chosen by itself always shows as selected. In week mode, a day also shows as
		// selected when its weekday is picked, unless it is excluded.
		if(mTimes.contains(time)){
			tvDay.setBackgroundResource(R.drawable.calendar_select_bg);
			SystemUtils.setTextColorResId(tvDay, R.color.white);
		}else{
			if(mbCanSelectWeek){
				if(!mUnTimes.contains(time)){
					int iWeek = timeToWeek(time);
					if(mWeeks.contains(iWeek)){
						tvDay.setBackgroundResource(R.drawable.calendar_select_bg);
						SystemUtils.setTextColorResId(tvDay, R.color.white);
					}
				}
			}
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String,String> hmParam) {
		if(mTimes.size() > 0){
			JSONArray jsonArray = new JSONArray();
			for(Long time : mTimes){
				// Times are sent in seconds, as a JSON array such as [1700000000,1700086400].
				// Empty lists add no key.
				jsonArray.put(time / 1000);
			}
			hmParam.put(mHttpDayKey, jsonArray.toString());
		}
		if(!WUtils.isCollectionEmpty(mWeeks)){
			JSONArray jsonArray = new JSONArray();
			for(Integer week : mWeeks){
				jsonArray.put(week.intValue());
			}
			hmParam.put(mHttpWeekKey, jsonArray.toString());
		}
		if(!WUtils.isCollectionEmpty(mUnTimes)){
			JSONArray jsonArray = new JSONArray();
			for(Long time : mUnTimes){
				jsonArray.put(time / 1000);
			}
			hmParam.put(mHttpUnTimeKey, jsonArray.toString());
		}
	}
	
	@Override
	public void onDayClicked(long dayTime) {
		if(mbCanSelectWeek){
			int iWeek = timeToWeek(dayTime);
			// A day whose weekday is picked switches in and out of the exclusions. Any other day
			// switches in and out of mTimes, and adding it also clears any old exclusion for it.
			if(mWeeks.contains(iWeek)){
				if(mUnTimes.contains(dayTime)){
					// dayTime is boxed to a Long here, so the value is removed, not the element at
					// an index.
					mUnTimes.remove(dayTime);
				}else{
					mUnTimes.add(dayTime);
				}
			}else{
				if(mTimes.contains(dayTime)){
					mTimes.remove(dayTime);
				}else{
					mUnTimes.remove(dayTime);
					mTimes.add(dayTime);
				}
			}
		}else{
			if(mTimes.contains(dayTime)){
				mTimes.remove(dayTime);
			}else{
				mTimes.add(dayTime);
			}
		}
		
		chooseTimeChanged();
	}

	@Override
	public boolean onCheckDataEmpty() {
		// Compares each list with its snapshot element by element, in order. The week and
		// exclusion lists count only in week mode.
		boolean bEmpty = mInitTimes.equals(mTimes);
		if(bEmpty){
			if(mbCanSelectWeek){
				bEmpty = mInitWeeks.equals(mWeeks) && mInitUnTimes.equals(mUnTimes); 
			}
		}
		return bEmpty;
	}
	
	public void onWeekClicked(View v,int iWeek){
		if(mWeeks.contains(iWeek)){
			// The cast to Integer removes the weekday value. Passing a plain int would remove by
			// index instead.
			mWeeks.remove((Integer)iWeek);
			clearUnTimesInWeek(iWeek);
		}else{
			// A newly picked weekday covers all its days, so its exclusions and any days chosen
			// one by one are cleared first.
			clearUnTimesInWeek(iWeek);
			clearTimesInWeek(iWeek);
			mWeeks.add(iWeek);
		}
		chooseTimeChanged();
	}
	
	private void chooseTimeChanged(){
		mCalendarView.updateMonthView();
		// Redraws first, then asks each EmptyCheckExecutePlugin to call onCheckDataEmpty again.
		for(EmptyCheckExecutePlugin p : mActivity.getPlugins(EmptyCheckExecutePlugin.class)){
			p.requestCheckEmptyData();
		}
	}
	
	public void clearTimesInWeek(int iWeek){
		List<Long> vNeedRemove = new ArrayList<Long>();
		for(long time : mTimes){
			if(timeToWeek(time) == iWeek){
				vNeedRemove.add(time);
			}
		}
		mTimes.removeAll(vNeedRemove);
	}
	
	public void clearUnTimesInWeek(int iWeek){
		List<Long> vNeedRemove = new ArrayList<Long>();
		for(long time : mUnTimes){
			if(timeToWeek(time) == iWeek){
				vNeedRemove.add(time);
			}
		}
		mUnTimes.removeAll(vNeedRemove);
	}
	
	public static int timeToWeek(long vTime){
		Calendar calendar = DateUtils.ThreadLocalCalendar.get();
		calendar.setTimeInMillis(vTime);
		// Calendar gives Sunday=1 through Saturday=7. Subtracting 1 and then mapping 0 to 7 gives
		// Monday=1 through Sunday=7. Example: Sunday 1-1=0 becomes 7, and Wednesday 4-1=3 stays 3.
		int iWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return iWeek == 0 ? 7 : iWeek;
	}
}
