/*
 * A pager adapter over a list of items that builds page views like a list adapter (getView with
 * a recycled view).
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class CommonPagerAdapter extends PagerAdapter {

	protected final List<Object> mListObject = new ArrayList<Object>();
	private final LinkedList<View> mRecycled = new LinkedList<View>();

	public void replaceAll(Collection<?> items) {
		mListObject.clear();
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = getView(mRecycled.poll(), position, container);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
		mRecycled.add(v);
	}

	protected abstract View getView(View convertView, int position, ViewGroup parent);
}
