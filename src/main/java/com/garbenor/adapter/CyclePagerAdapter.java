/*
 * Pager adapter that makes a list look endless. With two or more items it reports
 * Integer.MAX_VALUE pages, and subclasses map a page index back to a real item through
 * fixPosition. With zero or one item, paging stays finite.
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class CyclePagerAdapter extends CommonPagerAdapter{
	
	
	@Override
	public int getCount() {
		return super.getCount() > 1 ? Integer.MAX_VALUE : super.getCount();
	}

	public int getRealCount(){
		return super.getCount();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	@Override
	protected final View getView(View convertView, int position, ViewGroup parent) {
		return getCycleView(convertView, position, parent);
	}
	
	public final int fixPosition(int position){
		// With 3 items, position 7 gives 7 % 3 = 1; an empty list makes the modulo throw
		// ArithmeticException.
		return position >= getRealCount() ? position%getRealCount() : position;
	}
	
	protected abstract View getCycleView(View convertView, int position, ViewGroup parent);
}
