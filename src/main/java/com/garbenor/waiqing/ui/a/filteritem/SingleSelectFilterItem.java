/*
 * A filter with a single row, labelled "select" plus the filter name, which starts mLaunchClass
 * for a result. The DataContext returned under "result" becomes the current filter data. That data
 * is then shown on the row and sent under the filter id.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * 点击之后，会启动Activity，选择完成后直接填充Activity选择的数据
 * 
 * 适用于单个参数的
 */
public class SingleSelectFilterItem extends FilterItem{
	
	private Class<?> mLaunchClass;
	/**
	 * Assigned only in onBuildFilterAdapter; until then, data changes are not shown on any row.
	 */
	private InfoItemAdapter.InfoItem singleInfoItem;
	
	public SingleSelectFilterItem(String id) {
		super(id);
	}
	
	public SingleSelectFilterItem(String id, String name) {
		super(id, name);
	}

	public SingleSelectFilterItem setLaunchClass(Class<?> clz){
		mLaunchClass = clz;
		return this;
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity,InfoItemAdapter.InfoItem infoItem) {
		// Which row was tapped is ignored; a null class means nothing opens.
		Class<?> clz = mLaunchClass;
		if(clz != null){
			Bundle bundle = new Bundle();
			bundle.putString("title", WUtils.getString(R.string.select)+getName());
			bundle.putSerializable("data", getCurrentFilterData());
			SystemUtils.launchActivityForResult(activity, clz, bundle, getActivityRequestCode());
		}
	}

	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
		DataContext dataContext = getCurrentFilterData();
		if(dataContext != null){
			// For example, id "area" with data id "5" gives area=5.
			map.put(getId(), dataContext.getId());
		}
	}

	@Override
	public void onActivityResult(Intent data) {
		super.onActivityResult(data);
		DataContext dataContext = (DataContext) data.getSerializableExtra("result");
		if(dataContext != null){
			setCurrentFilterData(dataContext);
		}
	}

	@Override
	protected void onCurrentFilterDataChanged(DataContext dataContext) {
		super.onCurrentFilterDataChanged(dataContext);
		if(singleInfoItem != null){
			singleInfoItem.update(dataContext);
		}
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle,
			InfoItemAdapter infoItemAdapter) {
		// The row id is the filter id itself, with no suffix.
		infoItemAdapter.addItem(singleInfoItem = InfoItemAdapter.InfoItem.build(getId(), 
				WUtils.getString(R.string.select)+getName()).showArrow(true));
	}
}
