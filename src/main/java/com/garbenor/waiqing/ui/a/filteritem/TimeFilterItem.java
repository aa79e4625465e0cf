/*
 * A time-range condition: its value holds the start and end times (seconds), sent as
 * "start_time" and "end_time" unless other keys are set. Subclasses open the date dialog.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.HashMap;

public class TimeFilterItem extends FilterItem{

	private String mStartKey = "start_time";
	private String mEndKey = "end_time";

	public TimeFilterItem(String id){
		super(id);
	}

	public TimeFilterItem(String id,String name){
		super(id, name);
	}

	public TimeFilterItem setHttpKeys(String startKey,String endKey){
		mStartKey = startKey;
		mEndKey = endKey;
		return this;
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		if(!findStyle.onBuildTimeItem(this, adapter)){
			super.onBuildFilterAdapter(findStyle, adapter);
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			if(dc.getStartTime() > 0){
				params.put(mStartKey, String.valueOf(dc.getStartTime()));
			}
			if(dc.getEndTime() > 0){
				params.put(mEndKey, String.valueOf(dc.getEndTime()));
			}
		}
	}
}
