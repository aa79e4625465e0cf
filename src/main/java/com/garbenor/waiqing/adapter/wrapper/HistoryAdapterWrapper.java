/*
 * Frames a list of recent-use records with a title row above and a "clear history" row below, both
 * built in code. When the wrapped adapter has n > 0 rows, getCount returns n + 2: position 0 is
 * the title, position n + 1 is the clear row, and positions 1 to n map to wrapped rows at position
 * - 1. Tapping the clear row asks for confirmation, then deletes the stored records for mTableName
 * through RecentUseHelper and clears the item adapter.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.utils.WUtils;

public class HistoryAdapterWrapper extends AdapterWrapper implements OnClickListener{

	/**
	 * Name of the record table passed to RecentUseHelper.deleteAll.
	 */
	private String mTableName;
	/**
	 * The same adapter as the wrapped one, kept with its SetBaseAdapter type so clear() can be
	 * called on it.
	 */
	private SetBaseAdapter<?> mItemAdapter;
	private BaseActivity mActivity;
	
	public HistoryAdapterWrapper(String name,SetBaseAdapter<?> adapter,BaseActivity activity) {
		super(adapter);
		mTableName = name;
		mItemAdapter = adapter;
		mActivity = activity;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// With no records, neither extra row is shown.
		if(count > 0){
			return count + 2;
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The title and clear rows take the two reserved types just past the wrapped adapter's
		// types.
		if(position == 0){
			return super.getViewTypeCount();
		}
		// With 3 records the count is 5, so position 4 is the clear row.
		if(position == getCount() - 1){
			return super.getViewTypeCount() + 1;
		}
		return super.getItemViewType(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 2;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				convertView = tv;
				tv.setMinimumHeight(WUtils.dipToPixel(35));
				tv.setPadding(WUtils.dipToPixel(15), 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setText(R.string.recent_search_record);
			}
			return convertView;
		}else if(position == getCount() -1){
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				convertView = tv;
				tv.setMinimumHeight(WUtils.dipToPixel(45));
				tv.setGravity(Gravity.CENTER);
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setText(R.string.clear_history_record);
				tv.setBackgroundColor(0xffFFFFFF);
				tv.setOnClickListener(this);
			}
			return convertView;
		}
		return super.getView(position - 1, convertView, parent);
	}

	/**
	 * Only the clear row registers this listener.
	 */
	@Override
	public void onClick(View v) {
		mActivity.showYesNoDialog(R.string.dialog_clear_history_record,new PositveButtonDialogClickListener(){
			@Override
			public void onPositiveButtonClicked(DialogInterface dialog) {
				RecentUseHelper.deleteAll(mTableName);
				// Once the adapter is empty, getCount returns 0, which removes both extra rows as
				// well.
				mItemAdapter.clear();
			}
		});
	}

}
