/*
 * Shows a filter item's sub-options as a grid of selectable tiles and keeps their checked state in
 * step with the current filter data. getView builds a vertical LinearListView only once per
 * recycled view, with ItemAdapter wrapped in a GridAdapterWrapper, and keeps the ItemAdapter in
 * the view's tag. Each bind then refills that adapter with the visible entries of the item's
 * "subitems" extra. A tapped tile is passed to mFieldsItem.findItemChoosed, and onUpdateInfoItem
 * decides which subitem is checked before the tiles are drawn.
 */
package com.garbenor.waiqing.ui.a.filteritem.find3;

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
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MultiItemViewProviderVersion3 implements FillItemViewProvider,InfoItemUpdater{
	
	private FilterItem mFieldsItem;
	
	public MultiItemViewProviderVersion3(FilterItem f) {
		mFieldsItem = f;
	}
	
	/**
	 * A MultiItemFilterItem sets its own column count; any other FilterItem gets 3 columns.
	 */
	private int getColumnNum(){
		if(mFieldsItem instanceof MultiItemFilterItem){
			return ((MultiItemFilterItem)mFieldsItem).getColumnNum();
		}
		return 3;
	}

	@Override
	public View getView(int pos, InfoItem item, View convertView,
			ViewGroup parent, final InfoItemAdapter adapter) {
		// The grid wrapper, its spacing and its click listener are created only for a new view; a
		// recycled view reuses all of them.
		if(convertView == null){
			LinearListView list = new LinearListView(parent.getContext());
			list.setOrientation(LinearListView.VERTICAL);
			list.setPadding(adapter.getUIStyleProvider().getLeftRightSpace(),0, 
					adapter.getUIStyleProvider().getLeftRightSpace(),0);
			ItemAdapter itemadatper = new ItemAdapter();
			GridAdapterWrapper datawrap = new GridAdapterWrapper(itemadatper, getColumnNum());
			datawrap.setHorizontalSpace(WUtils.dipToPixel(7))
				.setPadding(0)
				.setVerticalSpace(WUtils.dipToPixel(10))
				.setTopPadding(0)
				.setOnGridItemClickListener(new OnGridItemClickListener() {
					
					@Override
					public void onGridItemClicked(GridAdapterWrapper adapter, View v, int position) {
						// position indexes the wrapped ItemAdapter, so the item returned is the
						// tapped InfoItem tile.
						InfoItem item = (InfoItem) adapter.getWrappedAdapter().getItem(position);
						mFieldsItem.findItemChoosed(item);
					}
				});
			list.setAdapter(datawrap);
			// The tag lets a recycled view be refilled by the cast below without rebuilding the
			// grid.
			list.setTag(itemadatper);
			convertView = list;
		}
		ItemAdapter old = (ItemAdapter) convertView.getTag();
		List<InfoItem> newAdapterItems = new ArrayList<InfoItem>();
		// The extra must be a list; if it is null, the for-each loop throws a
		// NullPointerException.
		List<InfoItem> subitems = (List<InfoItem>) item.getExtraValue("subitems");
		for(InfoItem i : subitems){
			if(!adapter.isHide(i)){
				newAdapterItems.add(i);
			}
		}
		// Items that adapter.isHide reports as hidden are left out, so the grid shows only visible
		// subitems.
		old.replaceAll(newAdapterItems);
		return convertView;
	}
	
	private static class ItemAdapter extends SetBaseAdapter<InfoItem>{

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if(convertView == null){
				FrameLayout layout = new FrameLayout(parent.getContext());
				AutofitTextView tv = new AutofitTextView(parent.getContext());
				tv.setId(R.id.tv);
				tv.setTextColor(WUtils.getColorStateList(R.color.selector_black_app_color));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP , 15); 
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setMinimumHeight(WUtils.dipToPixel(25));
				tv.setMinTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				tv.setEllipsize(TruncateAt.END);
				// The text colour selector follows the frame's selected state, which is set when
				// each tile is bound.
				tv.setDuplicateParentStateEnabled(true);
				tv.setPadding(WUtils.dipToPixel(2), 0, WUtils.dipToPixel(2), 0);
				layout.addView(tv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,Gravity.CENTER));
				GradientDrawable drawableDown = new GradientDrawable();
				drawableDown.setShape(GradientDrawable.RECTANGLE);
				drawableDown.setColor(0x0d36b9c1); 
		       	drawableDown.setStroke(WUtils.dipToPixel(1),WUtils.getColor(R.color.app_color));//描边
		       	drawableDown.setCornerRadius(WUtils.dipToPixel(2));

		       	StateListDrawable mystateListDrawable=new StateListDrawable();
		       	// StateListDrawable uses the first entry that matches, so the selected entry must
		       	// come before the empty catch-all set added below.
		       	mystateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawableDown);
		    	GradientDrawable drawableMR = new GradientDrawable();
		    	drawableMR.setShape(GradientDrawable.RECTANGLE);
		    	drawableMR.setColor(WUtils.getColor(R.color.white));
		    	drawableMR.setStroke(WUtils.dipToPixel(1),WUtils.getColor(R.color.filter_bg_circle));//描边
		    	drawableMR.setCornerRadius(WUtils.dipToPixel(2));
		    	mystateListDrawable.addState(new int[]{}, drawableMR);
				WUtils.setViewBackground(layout, mystateListDrawable);
				convertView = layout;
			}
			InfoItem item = (InfoItem) getItem(pos);
	    	TextView tv = convertView.findViewById(R.id.tv);
			// A checked arrow tile shows mInfo, the display string stored by onUpdateInfoItem,
			// instead of its name. Arrow tiles always show the add icon, and other tiles have
			// their icon cleared because the view may be recycled.
			if(item.mShowArrow){
				if(item.mIsCheck){
					tv.setText(item.mInfo);
				}else{
					tv.setText(item.mName);
				}
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_table_add_n, 0);
			}else{
				tv.setText(item.mName);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// The selected state is set on the frame, and the text view copies it from its parent.
			convertView.setSelected(item.mIsCheck);
			return convertView;
		}
		
	}
	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		boolean isContains = false;
		List<InfoItem> subitems = (List<InfoItem>) item.getExtra("subitems");
		for(InfoItem i : subitems){
			i.isCheck(i.getId().equals(dc.getId()));
			if(i.mIsCheck){
				isContains = true;
			}
		}
		
		if(!isContains){
			if(!TextUtils.isEmpty(dc.getId())){
				for(InfoItem i : subitems){
					if(i.mShowArrow){
						i.isCheck(true);
						i.info(dc.showString);
						break;
					}
				}
			}else{
				if(subitems.size() > 0){
					subitems.get(0).isCheck(true);
				}
			}
		} 
		return true;
	}

}
