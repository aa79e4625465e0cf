/*
 * The find-panel row of a text filter: the value is typed in place and becomes the filter's value
 * as it changes (empty text clears it).
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.R;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public class InputFilterItemViewProviderVersion2 extends FilterRowViewProvider implements TextWatcher{

	private boolean mUpdating;

	public InputFilterItemViewProviderVersion2(FilterItem filterItem){
		super(filterItem);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.find_item_input_version2;
	}

	@Override
	protected void onCreateView(View view) {
		view.setOnClickListener(null);
		((EditText) view.findViewById(R.id.et)).addTextChangedListener(this);
	}

	@Override
	protected void onUpdateView(View view, InfoItem item) {
		EditText et = view.findViewById(R.id.et);
		mUpdating = true;
		if(!TextUtils.equals(et.getText(), item.mInfo == null ? "" : item.mInfo)){
			et.setText(item.mInfo);
		}
		mUpdating = false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(mUpdating){
			return;
		}
		String text = s.toString().trim();
		if(TextUtils.isEmpty(text)){
			mFilterItem.clearFilterData();
		}else{
			mFilterItem.setCurrentFilterData(new DataContext(text, text));
		}
	}
}
