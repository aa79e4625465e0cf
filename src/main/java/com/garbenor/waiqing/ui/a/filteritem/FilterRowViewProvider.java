/*
 * The row of a filter item on the find panel: the item's name and its current value (or the
 * hint when nothing is chosen). A tap on the row goes to the filter item. Subclasses change the
 * layout or edit the value in place.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

class FilterRowViewProvider implements InfoItemAdapter.FillItemViewProvider,InfoItemAdapter.InfoItemUpdater,View.OnClickListener{

	protected final FilterItem mFilterItem;

	FilterRowViewProvider(FilterItem filterItem){
		mFilterItem = filterItem;
	}

	protected int getLayoutId(){
		return R.layout.find_item_version2;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), getLayoutId());
			convertView.setOnClickListener(this);
			onCreateView(convertView);
		}
		convertView.setTag(item);
		TextView tvName = convertView.findViewById(R.id.tvName);
		tvName.setText(mFilterItem.getName());
		onUpdateView(convertView, item);
		return convertView;
	}

	protected void onCreateView(View view){
	}

	protected void onUpdateView(View view,InfoItem item){
		TextView tvInfo = view.findViewById(R.id.tvInfo);
		tvInfo.setText(TextUtils.isEmpty(item.mInfo) ? null : item.mInfo);
		tvInfo.setHint(R.string.select);
	}

	@Override
	public void onClick(View v) {
		if(v.getTag() instanceof InfoItem){
			mFilterItem.findItemChoosed((InfoItem) v.getTag());
		}
	}

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dataContext) {
		item.info(dataContext == null ? null : dataContext.showString);
		return true;
	}
}
