/*
 * The text of a table's corner cell.
 */
package com.garbenor.waiqing.ui.a.table;

public interface TableTitleProvider {
	public CharSequence getTableTitle(TableBaseActivity activity);
}
