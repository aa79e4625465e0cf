/*
 * A numeric range condition typed in two boxes: the value's id is "min,max", sent as
 * "<id>_min" and "<id>_max".
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.HashMap;

public class InputRangeFilterItem extends FilterItem{

	public InputRangeFilterItem(String id,String name){
		super(id, name);
	}

	public String getMin(){
		return part(0);
	}

	public String getMax(){
		return part(1);
	}

	private String part(int index){
		DataContext dc = getCurrentFilterData();
		if(dc == null || dc.getId() == null){
			return "";
		}
		String[] parts = dc.getId().split(",", -1);
		return parts.length > index ? parts[index] : "";
	}

	public void setRange(String min,String max){
		String lo = min == null ? "" : min;
		String hi = max == null ? "" : max;
		if(TextUtils.isEmpty(lo) && TextUtils.isEmpty(hi)){
			clearFilterData();
		}else{
			setCurrentFilterData(new DataContext(lo + "," + hi, lo + "-" + hi));
		}
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		if(!findStyle.onBuildInputRangeItem(this, adapter)){
			adapter.addItem(InfoItemAdapter.InfoItem.build(getId(), getName()));
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		if(!TextUtils.isEmpty(getMin())){
			params.put(getId() + "_min", getMin());
		}
		if(!TextUtils.isEmpty(getMax())){
			params.put(getId() + "_max", getMax());
		}
	}
}
