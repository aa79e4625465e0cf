/*
 * Stand-in for TableFixHeaders' BaseTableAdapter (library not served): observers of a table
 * adapter's data.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class BaseTableAdapter implements TableAdapter {

	private final DataSetObservable mObservable = new DataSetObservable();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	/** The item of a data row. */
	public abstract Object getItem(int row);

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		mObservable.notifyInvalidated();
	}
}
