/*
 * Pager adapter that keeps each page's view by position. It builds a view once through the
 * subclass's getView and hides it, not removes it, when the pager destroys it. getCount returns 0,
 * so a subclass must override it for any page to appear. isViewFromObject compares by identity,
 * because instantiateItem returns the view itself.
 */
package com.garbenor.waiqing.ui.a.pager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

abstract public class BasePagerAdapter extends PagerAdapter{

	protected abstract View getView(int position);

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	private SparseArray<View> mMapPosToView = new SparseArray<View>();
	
	// pages are kept and only hidden, so they can be shown again without re-creation
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view is always cached before the pager can destroy it, so the lookup finds one for
		// positions that were instantiated.
		View view = mMapPosToView.get(position);
		view.setVisibility(View.GONE);
	}
	
	public View findView(int pos){
		return mMapPosToView.get(pos);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mMapPosToView.get(position);
		if(view == null){
			view = getView(position);
			mMapPosToView.put(position, view);
			// A view that already has a parent is cached but not added again, since a view can
			// belong to only one parent.
			if(view.getParent() == null){
				container.addView(view);
			}
		}
		// Cached views come back visible, which undoes the hiding done in destroyItem.
		view.setVisibility(View.VISIBLE);
		return view;
	}
}
