/*
 * Keeps a start-and-end chooser to ranges of at most one year: a longer range is refused with a
 * toast.
 */
package com.garbenor.waiqing.activity.choose;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;

import java.util.Calendar;

public class ChooseStartAndEndOneYearRangeActivityPlugin extends ActivityPlugin<BaseActivity>
		implements ChooseCalendarStartAndEndTimeActivity.ChooseStartAndEndTimeIntercepterPlugin {

	@Override
	public boolean onInteceptChooseStartAndEndTime(long startTime, long endTime) {
		Calendar limit = Calendar.getInstance();
		limit.setTimeInMillis(startTime);
		limit.add(Calendar.YEAR, 1);
		if (endTime >= limit.getTimeInMillis()) {
			ToastManager.getInstance(mActivity).show(R.string.choose_time_range_one_year);
			return true;
		}
		return false;
	}
}
