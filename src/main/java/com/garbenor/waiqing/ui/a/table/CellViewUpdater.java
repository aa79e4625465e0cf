/*
 * Keeps the rows of a TableSetAdapter itself and draws their cells, in place of the adapter's
 * own list.
 */
package com.garbenor.waiqing.ui.a.table;

import android.view.View;

import java.util.Collection;

public interface CellViewUpdater<T> {
	public void replaceAll(Collection<T> collection);

	public void clear();

	public int getColumnCount();

	public int getRowCount();

	public T getRowItem(int row);

	public View getColumnHeadView(View convertView, int column);

	public View getRowView(View convertView, int column, T item);
}
