/*
 * The find-panel row of a number range filter: the least and the most are typed in two boxes and
 * become the filter's range as they change.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public class InputRangeFilterItemViewProviderVersion2 extends FilterRowViewProvider implements TextWatcher{

	private final InputRangeFilterItem mRangeItem;
	private EditText mEditTextMin;
	private EditText mEditTextMax;
	private boolean mUpdating;

	public InputRangeFilterItemViewProviderVersion2(InputRangeFilterItem filterItem){
		super(filterItem);
		mRangeItem = filterItem;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.find_item_input_range_version2;
	}

	@Override
	protected void onCreateView(View view) {
		view.setOnClickListener(null);
		mEditTextMin = view.findViewById(R.id.etMin);
		mEditTextMax = view.findViewById(R.id.etMax);
		mEditTextMin.addTextChangedListener(this);
		mEditTextMax.addTextChangedListener(this);
	}

	@Override
	protected void onUpdateView(View view, InfoItem item) {
		mUpdating = true;
		mEditTextMin.setText(mRangeItem.getMin());
		mEditTextMax.setText(mRangeItem.getMax());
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
		if(!mUpdating){
			mRangeItem.setRange(mEditTextMin.getText().toString().trim(), mEditTextMax.getText().toString().trim());
		}
	}
}
