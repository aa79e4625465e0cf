/*
 * One column of a SimpleTableActivity table: its header name and an optional sort comparator.
 */
package com.garbenor.waiqing.ui.a.table;

import java.util.Comparator;

public class Column<Item> {

	public CharSequence mName;
	Comparator<Item> mComparator;

	public Column(CharSequence name) {
		mName = name;
	}

	public Column<Item> setComparator(Comparator<Item> comparator) {
		mComparator = comparator;
		return this;
	}
}
