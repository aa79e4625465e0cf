/*
 * Fills the cell of a data row: column, row, the cell view, its text view and the row's item.
 */
package com.garbenor.waiqing.ui.a.table;

import android.view.View;
import android.widget.TextView;

public interface TableRowUpdater<Item> {
	public void onUpdateTableRow(int column, int row, View convertView, TextView tv, Item item);
}
