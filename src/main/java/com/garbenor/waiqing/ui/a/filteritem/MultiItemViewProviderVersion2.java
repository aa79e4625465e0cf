/*
 * Renders one filter row as a grid of selectable chips, one per sub-item stored under the row
 * item's "subitems" extra, and keeps their checked state in step with the current filter value.
 * getView builds a vertical LinearListView wrapped in a three-column grid on first use and keeps
 * its ItemAdapter in the view tag so recycled views reuse it. onUpdateInfoItem decides which
 * sub-item is checked for a DataContext, and ItemAdapter draws each chip with a background that
 * changes with the selected state. A tap on a chip hands the sub-item to the FilterItem given to
 * the constructor.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper.OnGridItemClickListener;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MultiItemViewProviderVersion2 implements FillItemViewProvider,InfoItemUpdater{
	
	/**
	 * Receives every chip tap through findItemChoosed.
	 */
	private FilterItem mFieldsItem;
	
	public MultiItemViewProviderVersion2(FilterItem fieldsItem) {
		mFieldsItem = fieldsItem;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent,final InfoItemAdapter infoItemAdapter) {
		// Only a new view is built here; a recycled view already carries its ItemAdapter in the
		// tag, which the cast below relies on.
		if(convertView == null){
			LinearListView listView = new LinearListView(parent.getContext());
			convertView = listView;
			listView.setOrientation(LinearListView.VERTICAL);
			listView.setPadding(infoItemAdapter.getUIStyleProvider().getLeftRightSpace(), 0, infoItemAdapter.getUIStyleProvider().getLeftRightSpace(), 0);
			// Fixed at three columns; this provider never reads a column setting from the filter
			// item.
			int numColumn = 3;
			final ItemAdapter adapter = new ItemAdapter();
			listView.setAdapter(new GridAdapterWrapper(adapter, numColumn)
				.setHorizontalSpace(WUtils.dipToPixel(7))
				.setPadding(0)
				.setVerticalSpace(WUtils.dipToPixel(10))
				.setTopPadding(0)
				.setOnGridItemClickListener(new OnGridItemClickListener() {
					
					@Override
					public void onGridItemClicked(GridAdapterWrapper adapter,
							View gridFinderItemView, int gridItemPosition) {
						// The grid position indexes the wrapped ItemAdapter, so this is the
						// sub-item from the last replaceAll, with hidden ones already removed.
						InfoItem item = (InfoItem) adapter.getWrappedAdapter().getItem(gridItemPosition);
						mFieldsItem.findItemChoosed(item);
					}
				}));
			listView.setTag(adapter);
		}
		ItemAdapter adapter = (ItemAdapter)convertView.getTag();
		// The row item must carry a list under "subitems"; the loop below dereferences it without
		// a null check.
		List<InfoItem> subItems = (List<InfoItem>) item.getExtraValue("subitems");
		List<InfoItem> filterSubItems = new ArrayList<InfoItem>();
		// Hidden sub-items are dropped, so the grid shows only visible ones and click positions
		// refer to this filtered list.
		for(InfoItem subItem : subItems){
			if(infoItemAdapter.isHide(subItem)) continue;
			filterSubItems.add(subItem);
		}
		adapter.replaceAll(filterSubItems);
		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onUpdateInfoItem(InfoItem infoItem, DataContext dc) {
		List<InfoItem> subItems = (List<InfoItem>) infoItem.getExtra("subitems");
		boolean hasCheck = false;
		for(InfoItem subItem : subItems){
			// Every sub-item's flag is rewritten on each update, so an earlier choice never stays
			// checked; only the one whose id equals dc's id becomes checked.
			subItem.isCheck(subItem.getId().equals(dc.getId()));
			if(subItem.mIsCheck){
				hasCheck = true;
			}
		}
		// When no id matches, a non-empty id checks the first arrow item and shows dc.showString
		// on it, while an empty or null id checks the first sub-item. Example: items a and b plus
		// arrow item c, with dc id x, leave a and b unchecked and c checked showing x's display
		// string; with no arrow item nothing ends checked.
		if(!hasCheck){
			if(!TextUtils.isEmpty(dc.getId())){
				// a value outside the fixed items goes into the first item with an arrow
				for(InfoItem item : subItems){
					if(item.mShowArrow){
						item.isCheck(true);
						item.info(dc.showString);
						break;
					}
				}
			}
			else{
				if(subItems.size() > 0){
					subItems.get(0).isCheck(true);
				}
			}
		}
		// Always reports that the item was updated.
		return true;
	}

	/**
	 * Draws the chips of one row; getView replaces its content on every bind.
	 */
	private static class ItemAdapter extends SetBaseAdapter<InfoItem>{

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				FrameLayout frameLayout = new FrameLayout(parent.getContext());
				convertView = frameLayout;
				AutofitTextView textView = new AutofitTextView(parent.getContext());
				textView.setId(R.id.tv);
				textView.setTextColor(WUtils.getColorStateList(R.color.selector_black_blue));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine();
				textView.setMinimumHeight(WUtils.dipToPixel(25));
				textView.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView.setEllipsize(TruncateAt.END);
				// Mirrors the frame's selected state so the color selector switches text color
				// together with the background.
				textView.setDuplicateParentStateEnabled(true);
				textView.setPadding(WUtils.dipToPixel(2), 0, WUtils.dipToPixel(2), 0);
				// The text wraps its content and sits centered, so the frame's background defines
				// the chip area.
				frameLayout.addView(textView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
				GradientDrawable stroke = new GradientDrawable();
				stroke.setShape(GradientDrawable.RECTANGLE);
				stroke.setStroke(WUtils.dipToPixel(2), 0xff449efe);
				stroke.setCornerRadius(WUtils.dipToPixel(2));
				StateListDrawable whiteDrawable = new StateListDrawable();
				// StateListDrawable uses the first matching entry, and the empty state set added
				// below matches anything, so the selected outline must be added first or it would
				// never show.
				whiteDrawable.addState(new int[]{android.R.attr.state_selected}, stroke);
				GradientDrawable white = new GradientDrawable();
				white.setShape(GradientDrawable.RECTANGLE);
				white.setColor(0xccd9d9d9);
				white.setCornerRadius(WUtils.dipToPixel(2));
				whiteDrawable.addState(new int[]{}, white);
				WUtils.setViewBackground(convertView, whiteDrawable);
			}
			InfoItem item = (InfoItem) getItem(position);
			TextView textView = convertView.findViewById(R.id.tv);
			// An arrow chip shows its info text while checked, as set in onUpdateInfoItem, and its
			// name otherwise, with an add icon on the right; other chips show only their name and
			// clear any icon left on a recycled view.
			if(item.mShowArrow){
				if(item.mIsCheck){
					textView.setText(item.mInfo);
				}
				else{
					textView.setText(item.mName);
				}
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_table_add_n, 0);
			}
			else{
				textView.setText(item.mName);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// Selection drives both the outline background and, through duplicated parent state,
			// the text color.
			convertView.setSelected(item.mIsCheck);
			return convertView;
		}

		
	}
}
