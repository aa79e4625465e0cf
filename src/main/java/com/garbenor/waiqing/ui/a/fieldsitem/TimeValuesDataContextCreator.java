/*
 * Builds a data context for a time field: the stored millisecond value is kept as text and a
 * formatted date is added as the display text.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.utils.DateFormatUtils;

import java.text.SimpleDateFormat;

public class TimeValuesDataContextCreator extends SimpleValuesDataContextCreator{

	private SimpleDateFormat mDateFormat;
	
	public TimeValuesDataContextCreator(String key) {
		super(key);
	}
	
	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public TimeValuesDataContextCreator setDateFormat(SimpleDateFormat sdf){
		mDateFormat = sdf;
		return this;
	}
	
	@Override
	public DataContext createDataContext(Propertys p) {
		long time = p.getLongValue(getKey());
		SimpleDateFormat sdf = mDateFormat;
		// Without a set format, the year-month-day hour-minute format from DateFormatUtils is
		// used.
		if(sdf == null){
			sdf = DateFormatUtils.getBarsYMdHm();
		}
		// A time of 0 or below, as when the key is missing, gives the value "0" with null display
		// text, so nothing shows.
		String s = time > 0 ? DateFormatUtils.format(time, sdf): null;
		return new DataContext(String.valueOf(time), s);
	}
	
	/**
	 * Same result without a Propertys, for callers that hold the time directly.
	 */
	public static DataContext createDataContext(long time){
		return createDataContext(time, DateFormatUtils.getBarsYMdHm());
	}
	
	public static DataContext createDataContext(long time,SimpleDateFormat sdf){
		String s = time > 0 ? DateFormatUtils.format(time, sdf): null;
		return new DataContext(String.valueOf(time), s);
	}
}
