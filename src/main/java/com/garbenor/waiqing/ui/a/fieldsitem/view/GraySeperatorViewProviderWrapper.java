/*
 * Wraps another item-view provider so that its row sits inside a layout inflated from
 * fields_gray_seperator_wrap. The wrapped row is added as the layout's first child the first time
 * the layout is built, and that same child is handed back to the wrapped provider for rebinding
 * when the layout is reused. Equality follows the wrapped provider, and the wrapper never reports
 * an item as blank.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

public class GraySeperatorViewProviderWrapper implements InfoItemAdapter.FillItemViewProvider, 
																InfoItemAdapter.BlankChecker{
	
	/**
	 * Builds and binds the inner row; getView delegates to it and equals compares it.
	 */
	private InfoItemAdapter.FillItemViewProvider mProviderWrapper;
	
	public GraySeperatorViewProviderWrapper(InfoItemAdapter.FillItemViewProvider wrapper){
		mProviderWrapper = wrapper;
	}
	
	public InfoItemAdapter.FillItemViewProvider getWrapViewProvider(){
		return mProviderWrapper;
	}
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_gray_seperator_wrap);
		}
		LinearLayout ll = (LinearLayout) convertView;
		// A child count of one or less means the wrapped row has not been added yet, so it is
		// created from a null convertView and inserted at index 0 at full width; otherwise child 0
		// is that earlier row and is rebound in place.
		if(ll.getChildCount() <= 1){
			ll.addView(mProviderWrapper.getView(position, item, null, ll, adapter),
					0,new LayoutParams(LayoutParams.MATCH_PARENT, 
							LayoutParams.WRAP_CONTENT));
		}else{
			mProviderWrapper.getView(position, item, ll.getChildAt(0), ll, adapter);
		}
		return convertView;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two wrappers are equal only when WUtils.equalsCheckClass accepts the pair and their
		// wrapped providers are equal.
		if(WUtils.equalsCheckClass(this, o)){
			return ((GraySeperatorViewProviderWrapper)o).mProviderWrapper.equals(mProviderWrapper);
		}
		return false;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem item, int index) {
		// Always false, whatever the wrapped provider would report.
		return false;
	}
	
	
	
}
