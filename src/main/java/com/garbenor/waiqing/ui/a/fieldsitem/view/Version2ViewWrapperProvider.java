/*
 * Second-style rows are followed by a grey band unless their provider says it needs none
 * (NoNeed). With UnKnow the band is left out before a row whose provider draws its own
 * separator, and drawn otherwise.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public class Version2ViewWrapperProvider extends ViewProviderWrapper{

	public static enum BottomGraySeperatorType{
		UnKnow,Need,NoNeed
	}

	/** A second-style provider tells whether its rows want the grey band below them. */
	public static interface Version2SperatorProvider{
		public BottomGraySeperatorType getBottomGraySeperator();
		/** Whether the row draws a thin line at its bottom. */
		public boolean isBottomLine();
		/** Whether the row is itself a separator. */
		public boolean isAllSeperator();
		/** Whether the row draws a grey band at its top. */
		public boolean isTopGraySeperator();
	}

	public Version2ViewWrapperProvider(FillItemViewProvider wrapper){
		super(wrapper);
	}

	/** Whether the row at position gets the band below it. */
	public static boolean needBottomSeperator(InfoItemAdapter adapter,FillItemViewProvider provider,int position){
		BottomGraySeperatorType type = provider instanceof Version2SperatorProvider
				? ((Version2SperatorProvider) provider).getBottomGraySeperator() : BottomGraySeperatorType.UnKnow;
		if(type == BottomGraySeperatorType.Need){
			return true;
		}
		if(type == BottomGraySeperatorType.NoNeed){
			return false;
		}
		if(position + 1 < adapter.getCount()){
			InfoItem next = (InfoItem) adapter.getItem(position + 1);
			if(next.mViewProvider instanceof Version2SperatorProvider){
				Version2SperatorProvider sp = (Version2SperatorProvider) next.mViewProvider;
				return !sp.isAllSeperator() && !sp.isTopGraySeperator();
			}
			return true;
		}
		return true;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		LinearLayout ll;
		View band;
		if(convertView == null){
			ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(mWrapper.getView(position, item, null, ll, adapter),
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			band = new View(parent.getContext());
			band.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
			ll.addView(band, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					SystemUtils.dipToPixel(parent.getContext(), 10)));
		}else{
			ll = (LinearLayout) convertView;
			mWrapper.getView(position, item, ll.getChildAt(0), ll, adapter);
			band = ll.getChildAt(1);
		}
		band.setVisibility(needBottomSeperator(adapter, mWrapper, position) ? View.VISIBLE : View.GONE);
		return ll;
	}
}
