/*
 * Turns a millisecond timestamp, given as a number or as text, into a DataContext of stored value,
 * display text and raw time. Display text uses the given date format, or a default
 * year-month-day-hour-minute format when none was given.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.utils.DateFormatUtils;

import java.text.SimpleDateFormat;

public class TimeDataContextCreator implements DataContextCreator{
	
	private SimpleDateFormat mDateFormat; 
	
	public TimeDataContextCreator(SimpleDateFormat mDateFormat){
		this.mDateFormat = mDateFormat;
	}

	@Override
	public DataContext createDataContext(String data) {
		return createDataContext(SystemUtils.safeParseLong(data));
	}
	
	public DataContext createDataContext(long time){
		String show;
		
		// Zero shows as empty, but a negative time is still formatted; its stored value is empty
		// because only positive times are written as text.
		if( time == 0 ){
			show = "";
		}else{
			show = getTimeShow(time);
		}
		
		return new DataContext(time > 0 ? String.valueOf(time):"", show,time);
	}
	
	public String getTimeShow(long time){
		return mDateFormat != null ? DateFormatUtils.format(time, mDateFormat):DateFormatUtils.formatBarsYMdHm(time);
	}
	
}
