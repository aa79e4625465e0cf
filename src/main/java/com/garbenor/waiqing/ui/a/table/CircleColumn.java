/*
 * Describes one table column: its header name, an optional sort comparator, and whether the
 * adapter counts and shows it.
 */
package com.garbenor.waiqing.ui.a.table;

import java.util.Comparator;

public class CircleColumn<Item> {
	
	public CharSequence mName;
	Comparator<Item> mComparator;
	public boolean visible=true;
	
	public CircleColumn(CharSequence name) {
		mName = name;
	}
	
	public CircleColumn<Item> setComparator(Comparator<Item> comparator){
		mComparator = comparator;
		return this;
	}
	
	public CharSequence getName(){
		return mName;
	}
}
