/*
 * A filter item that is a free-text search box. onBuildFilterAdapter adds a single InfoItem drawn
 * by SearchViewProvider. The item itself is the EditText's TextWatcher, so every edit replaces the
 * filter data. On every bind the hint is refreshed from mHint and the text from the current filter
 * data.
 */
package com.garbenor.waiqing.ui.a.filteritem.find3;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.utils.WUtils;

public class SearchFilterItem3 extends SimpleFilterItem implements TextWatcher{
	
	private CharSequence mHint;

	public SearchFilterItem3(String itemId) {
		this(itemId,WUtils.getString(R.string.search));
	}
	
	public SearchFilterItem3(String itemId,CharSequence hint) {
		super(itemId);
		mHint = hint;
		
		// The header adapter creator returns the wrapped list unchanged. The cast throws
		// ClassCastException if that list is not a BaseAdapter.
		setFilterHeaderAdapterCreator(new FilterItem.FilterHeaderAdapterCreator() {
			
			@Override
			public BaseAdapter onCreateFilterHeadAdapter(ListAdapter wrapList) {
				return (BaseAdapter)wrapList;
			}
		});
	}
	
	public SearchFilterItem3(String itemId,int id) {
		this(itemId,WUtils.getString(id));
	}
	
	public SearchFilterItem3 setHint(int hint) {
		return setHint(WUtils.getString(hint));
	}
	
	/**
	 * Only stores the hint. It appears on the EditText at the next bind.
	 */
	public SearchFilterItem3 setHint(CharSequence hint) {
		mHint = hint;
		return this;
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle style,InfoItemAdapter adapter) {
		adapter.addItem(InfoItem.build(getSelectItemId(), getName()).viewProvider(new SearchViewProvider()));
	}
	
	private class SearchViewProvider implements FillItemViewProvider{

		@Override
		public View getView(int pos, InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
			if(convertView == null){
				Context context = parent.getContext(); 
				LinearLayout topLL = new LinearLayout(context);
				topLL.setGravity(Gravity.CENTER);
				topLL.setPadding(adapter.getUIStyleProvider().getLeftRightSpace(),
						adapter.getUIStyleProvider().getUIInfoInt("title_top_space"), 
						adapter.getUIStyleProvider().getLeftRightSpace(),0);
				EditText et = new EditText(context);
				// Tapping outside hides the keyboard only when the context is a BaseActivity.
				if(context instanceof BaseActivity){
					((BaseActivity)context).registerEditTextForClickOutSideHideIMM(et);
				}
				// The watcher is added only when the view is created, so a recycled view never
				// holds more than one watcher.
				et.addTextChangedListener(SearchFilterItem3.this);
				et.setHintTextColor(et.getResources().getColor(R.color.light_gray_for_hint));
				SystemUtils.setTextColorResId(et, R.color.normal_black);
				et.setTextSize(14);
				et.setPadding(adapter.getUIStyleProvider().getLeftRightSpace(),0,adapter.getUIStyleProvider().getLeftRightSpace(),0);
				et.setMinimumHeight(WUtils.dipToPixel(55));
				et.setGravity(Gravity.CENTER_VERTICAL);
				et.setCompoundDrawablePadding(WUtils.dipToPixel(3));
				et.setCompoundDrawablesWithIntrinsicBounds(0,  0, R.drawable.gen_search_icon, 0);

				et.setBackgroundResource(R.drawable.filter_item_bg);

				et.setId(R.id.filter_top_et);
				topLL.addView(et, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));	
				convertView = topLL;
			
			}
			EditText et = convertView.findViewById(R.id.filter_top_et);
			// An empty hint is replaced by the default search string and also written back to
			// mHint.
			if(TextUtils.isEmpty(mHint)){
				mHint = WUtils.getString(R.string.search);
				et.setHint(mHint);
			}else{
				et.setHint(mHint);
			}
			
			DataContext dc = getCurrentFilterData();
			if(dc != null){
				// setText fires the TextWatcher, so onTextChanged rebuilds the DataContext from
				// the string being shown.
				et.setText(dc.showString);
			}else{
				et.setText("");
			}
			return convertView;
		}
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The typed text is both id and display string. Typing "abc" gives
		// DataContext("abc","abc").
		DataContext dc = new DataContext(s.toString(), s.toString());
		setDataContext(dc);
		
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
}
