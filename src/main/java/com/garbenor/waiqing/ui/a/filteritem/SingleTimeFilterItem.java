/*
 * Opens a date picker that starts at the current time. The chosen day becomes the current filter
 * data, with its time in seconds and a formatted description.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 单击以后，启动设置日期的Dialog，选择后把所选日期设为当前筛选数据
 */
public class SingleTimeFilterItem extends TimeFilterItem {
	
	public SingleTimeFilterItem(String id) {
		super(id);
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(final Activity activity,InfoItemAdapter.InfoItem infoItem) {
		new DatePickerDialogLauncher().setTime(System.currentTimeMillis())
				.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
			@Override
			public void onDateChoosed(Calendar calendar) {
				// Milliseconds to seconds by integer division, for example 90,500 ms gives 90.
				long time = calendar.getTimeInMillis()/1000;
				// The second numeric value is always 0L here.
				DataContext dataContext = new DataContext(getId(), time, 0L, getOverTimeDesc(time, DateFormatUtils.getYMd()));
				setCurrentFilterData(dataContext);
			}
		}).onLaunch(activity);
	}
	
	/**
	 * Subclasses can override this to build a different description from the same seconds value.
	 */
	protected String getOverTimeDesc(long time,SimpleDateFormat df){
		StringBuffer sb = new StringBuffer()
			.append(DateFormatUtils.format(time, df));
		return sb.toString();
	}
}
