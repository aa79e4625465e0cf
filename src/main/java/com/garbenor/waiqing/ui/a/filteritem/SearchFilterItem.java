/*
 * Provides a filter entry that is only a search row: one item drawn as hint-colored text with a
 * search icon, which opens the configured search activity when tapped. It adds no HTTP parameters,
 * and its header adapter creator returns the adapter it is given unchanged.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.BottomLineDrawableWrapper;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;

import java.util.HashMap;

public class SearchFilterItem extends FilterItem{

	/**
	 * The activity launched when the search row is tapped.
	 */
	private Class<?> mLaunchClass;
	private Bundle mSearchBundle;
	
	public SearchFilterItem(String name,Class<?> clazz) {
		// The name goes to the one-argument superclass constructor, the same one the other filters
		// call with an id, so it also serves as this filter's id.
		super(name);
		mLaunchClass = clazz;
		setFilterHeaderAdapterCreator(new FilterHeaderAdapterCreator() {
			
			@Override
			public BaseAdapter onCreateFilterHeadAdapter(ListAdapter baseAdapter) {
				return (BaseAdapter) baseAdapter;
			}
		});
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter filterAdapter) {
		filterAdapter.addItem(InfoItem.build(getId(), getName()).viewProvider(new SearchViewProvider()));
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> http) {
	}
	
	private class SearchViewProvider implements FillItemViewProvider,View.OnClickListener{

		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent,InfoItemAdapter infoItemAdapter) {
			if(convertView == null){
				TextView textView = new TextView(parent.getContext());
				convertView = textView;
				SystemUtils.setTextColorResId(textView, R.color.light_gray_for_hint);
				textView.setPadding(infoItemAdapter.getUIStyleProvider().getLeftRightSpace(), 0, infoItemAdapter.getUIStyleProvider().getLeftRightSpace(), 0);
				textView.setMinimumHeight(WUtils.dipToPixel(55));
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setCompoundDrawablePadding(WUtils.dipToPixel(5));
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_search_icon, 0, 0, 0);
				WUtils.setViewBackground(convertView, new BottomLineDrawableWrapper(new EmptyDrawable()));
				// The provider itself is the click listener, set once when the view is created and
				// kept by recycled views.
				textView.setOnClickListener(this);
			}
			TextView textView = (TextView) convertView;
			textView.setText(getName());
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The cast requires the view's context to be an Activity; any other context throws
			// ClassCastException.
			Activity activity = (Activity) v.getContext();
			SystemUtils.launchActivity(activity, mLaunchClass, onSearchBundle(mSearchBundle));
		}
	}
	
	public SearchFilterItem setSearchBundle(Bundle b){
		mSearchBundle = b;
		return this;
	}
	
	/**
	 * Subclasses can adjust or replace the bundle just before each launch; the base returns the
	 * one from setSearchBundle, which may be null.
	 */
	protected Bundle onSearchBundle(Bundle b){
		return b;
	}
}
