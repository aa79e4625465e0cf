/*
 * Places the wrapped provider's row beside a 50dp clickable icon cell in a horizontal
 * LinearLayout, with a 1px separator line on the cell's left edge. The icon comes from the item's
 * mArrowResId and the cell is hidden when that is zero. Clicks on the cell go to the listener
 * given through setIconClickListener, and the current item is stored on the cell as its tag.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garbenor.core.R;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapterClickListener;
import com.garbenor.waiqing.adapter.InfoItemChildViewClickListener;
import com.garbenor.waiqing.utils.WUtils;

public class RightIconViewProviderWrapper extends ViewProviderWrapper{
	
	/**
	 * Bound into the cell's click handler only when a row is first built, so it must be set before
	 * the first getView; recycled rows keep the listener they were built with.
	 */
	private InfoItemChildViewClickListener mIconClickListener;
	
	public RightIconViewProviderWrapper(FillItemViewProvider provider){
		super(provider);
	}
	
	public RightIconViewProviderWrapper setIconClickListener(
			InfoItemChildViewClickListener clickListener){
		mIconClickListener = clickListener;
		return this;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality is decided by WUtils.equalsCheckClass on the two wrapped providers; the icon
		// listener is not compared.
		if(o != null && o instanceof RightIconViewProviderWrapper)
			return WUtils.equalsCheckClass(mWrapper, ((RightIconViewProviderWrapper)o).mWrapper);
		return false;
	}
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout fl = new FrameLayout(parent.getContext());
			fl.setId(R.id.view);
			fl.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			// The click listener is keyed to R.id.view, the id given to this cell just above, so
			// clicks on the cell reach mIconClickListener.
			fl.setOnClickListener(new InfoItemAdapterClickListener().addInfoItemChildViewClickListener(
					R.id.view, mIconClickListener
			));
			//分隔线
			View viewLine = new View(parent.getContext());
			viewLine.setBackgroundColor(WUtils.getColor(R.color.line_color));
			// 1px wide and full height, inset by 15dp at top and bottom.
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			flp.bottomMargin = flp.topMargin = WUtils.dipToPixel(15);
			flp.gravity = Gravity.LEFT;
			fl.addView(viewLine,flp);
			
			ImageView iv = new ImageView(parent.getContext());
			iv.setId(R.id.ivIcon);
			iv.setImageResource(item.mArrowResId);
			flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.CENTER;
			fl.addView(iv, flp);
			
			ll.addView(fl, new LayoutParams(WUtils.dipToPixel(50), LayoutParams.MATCH_PARENT));
			convertView = ll;
		}
		LinearLayout ll = (LinearLayout) convertView;
		// A newly built row holds only the icon cell, so the wrapped view is inserted at index 0
		// with width 0 and weight 1, filling the space left of the 50dp cell; on reuse the
		// existing child 0 is rebound instead.
		if(ll.getChildCount() <= 1){
			ll.addView(super.getView(position, item, null, ll, adapter),
					0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}else{
			super.getView(position, item, ll.getChildAt(0), ll, adapter);
		}
		// Once the wrapped view has been inserted, index 1 is always the icon cell.
		View viewIcon = ll.getChildAt(1);
		if(item.mArrowResId == 0){
			viewIcon.setVisibility(View.GONE);
		}else{
			viewIcon.setVisibility(View.VISIBLE);
			((ImageView)viewIcon.findViewById(R.id.ivIcon)).setImageResource(item.mArrowResId);
			// The tag is reset on every bind, so a recycled cell carries the current row's item
			// rather than the item it was built for.
			viewIcon.setTag(item);
		}
		return ll;
	}
}
