/*
 * Binds one info item to a row holding a name, an arrow, an edit field and a placeholder text.
 * Editable items get their input type, hint, text and the item's own text watchers. Read-only
 * items show their info in the same field, and on a non-fill screen an item with no info is
 * hidden. The "is_fill" extra, true when absent, decides which kind of screen applies.
 */
package com.garbenor.duijiang.infoitem;

import android.app.Activity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.SimpleViewHolder;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleEditFillViewProvider implements InfoItemAdapter.FillItemViewProvider{

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, InfoItem ii, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.infoitem_viewprovider_edit);
		}
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		holder.setText(R.id.tvName, ii.mName);
		if(ii.mShowArrow){
			holder.show(R.id.ivArrow);
		}else{
			holder.hide(R.id.ivArrow);
		}
		EditText et = (EditText) holder.findView(R.id.etText);
		et.setFocusable(ii.mUseEdit);
		TextView tvInfo = (TextView) holder.findView(R.id.tvInfo);
		tvInfo.setHint(ii.mHint);
		if(ii.mUseEdit){
			et.setInputType(ii.mEditInputType);
			Object hint = ii.getExtra("hint");
			et.setHint(hint == null ? WUtils.getString(R.string.info_item_hint) : hint.toString());
			// The tag holds the watchers attached on this row's previous binding; removing them
			// before setText keeps the new text from being written into the recycled row's old
			// item.
			if(et.getTag() instanceof List){
				WUtils.removeTextWatchers(et, (List<TextWatcher>) et.getTag());
			}
			et.setText(ii.mInfo);
			if(ii.mEditTextWatchers != null){
				WUtils.addTextWatchers(et, ii.mEditTextWatchers);
				et.setTag(new ArrayList<TextWatcher>(ii.mEditTextWatchers));
			}
		}else{
			if(et.getTag() instanceof List){
				WUtils.removeTextWatchers(et, (List<TextWatcher>) et.getTag());
			}
			if(isFillActivity((Activity) parent.getContext())){
				adapter.showItem(ii);
				WUtils.setTextEmptyGone(et, ii.mInfo, et);
				// Clicks on the field go to the adapter, with the item stored as the field's tag.
				et.setOnClickListener(adapter);
				et.setTag(ii);
			}else{
				if(TextUtils.isEmpty(ii.mInfo)){
					adapter.hideItem(ii);
				}else{
					adapter.showItem(ii);
					et.setText(ii.mInfo);
					et.setOnClickListener(adapter);
					et.setTag(ii);
				}
			}
		}
		// tvInfo shows the hint only while the item has no info.
		if(TextUtils.isEmpty(ii.mInfo)){
			tvInfo.setVisibility(View.VISIBLE);
		}else{
			tvInfo.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public static boolean isFillActivity(Activity act){
		return act.getIntent().getBooleanExtra("is_fill", true);
	}
}
