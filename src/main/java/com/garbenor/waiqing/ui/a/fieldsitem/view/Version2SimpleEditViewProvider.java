/*
 * Renders an item as a single full-width EditText. In fill mode the field takes the item's input
 * type and hint, and the item's own text watchers are swapped in on every bind. In other modes it
 * shows mInfo and hides items whose info is empty. Its separator flags match those of
 * Version2InfoItemViewProvider.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class Version2SimpleEditViewProvider implements FillItemViewProvider,Version2SperatorProvider{
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			EditText et = new EditText(parent.getContext());
			convertView = et;
			
			et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			SystemUtils.setTextColorResId(et, R.color.normal_black);
			et.setMinimumHeight(WUtils.dipToPixel(70));
			et.setGravity(Gravity.CENTER_VERTICAL);
			et.setBackgroundColor(Color.WHITE);
			et.setPadding(parent.getResources().getDimensionPixelSize(R.dimen.info_item_fields_version2_padding_horizontal), 
					WUtils.dipToPixel(22),
					0,
			 		WUtils.dipToPixel(22));
			// Only inside a FillActivity is the field registered with the activity's list
			// edit-text helper and outside-click keyboard hiding; in any other context it is
			// disabled.
			if(parent.getContext() instanceof FillActivity){
				FillActivity fa = (FillActivity) parent.getContext();
				fa.getEditTextInListViewHelper().manageEditText(et);
				fa.registerEditTextForClickOutSideHideIMM(convertView);
			}else{
				et.setEnabled(false);
			}
		}
		EditText et = (EditText)convertView;
		if(adapter.isFill()){
			et.setInputType(item.mEditInputType);
			// A "hint" extra on the item overrides the default info_item_hint string.
			Object object = item.getExtra("hint");
			et.setHint(object == null ? WUtils.getString(R.string.info_item_hint) : object.toString());
			// Watchers from the previous bind are kept in the view's tag and removed before
			// setText. This stops setting this item's text from firing another item's watchers,
			// and stops watchers piling up on a recycled field. This item's watchers are then
			// added and tagged.
			WUtils.removeTextWatchers(et, (List<TextWatcher>) et.getTag());
			et.setText(item.mInfo);
			if(item.mEditTextWatchers != null){
				WUtils.addTextWatchers(et, item.mEditTextWatchers);
				et.setTag(item.mEditTextWatchers);
			}
		}else{
			// Display mode: an item with empty info is hidden, otherwise it is shown with its
			// text.
			if(TextUtils.isEmpty(item.mInfo))
				adapter.hideItem(item);
			else{
				adapter.showItem(item);
				et.setText(item.mInfo);
			}
		}
		return convertView;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public boolean isBottomLine() {
		return true;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		return BottomGraySeperatorType.UnKnow;
	}
	
}
