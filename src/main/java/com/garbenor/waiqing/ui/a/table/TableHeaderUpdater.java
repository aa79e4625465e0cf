/*
 * Dresses a header cell after its name is set; column -1 is the corner.
 */
package com.garbenor.waiqing.ui.a.table;

import android.view.View;
import android.widget.TextView;

public interface TableHeaderUpdater<Item> {
	public void onUpdateTableHeader(int column, View convertView, TextView tv, Item item);
}
