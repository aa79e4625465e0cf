/*
 * What a SimpleTableActivity builds its table from: request URL and item class, columns, corner
 * title, row updater, date bar and column width. Setters chain; the activity reads the fields.
 */
package com.garbenor.waiqing.ui.a.table;

import com.garbenor.waiqing.utils.ChooseYMDateBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TableConfiguration<Item> {

	public final String mUrl;
	public final Class<Item> mItemClass;
	public final List<Column<Item>> mColumns = new ArrayList<Column<Item>>();
	public TableTitleProvider mTableTitleProvider;
	public TableRowUpdater<Item> mTableRowUpdater;
	public ChooseYMDateBar mChooseDateBar;
	public String mNoResultText;
	/** Zero or less: the adapter's own width. */
	public int mColumnWidth;

	public TableConfiguration(String url, Class<Item> cls) {
		mUrl = url;
		mItemClass = cls;
	}

	public TableConfiguration<Item> setNoResultText(String text) {
		mNoResultText = text;
		return this;
	}

	public TableConfiguration<Item> setDateFormat(SimpleDateFormat sdf) {
		mTableTitleProvider = new DateTableTitleProvider(sdf);
		return this;
	}

	public TableConfiguration<Item> setTableTitleProvider(TableTitleProvider provider) {
		mTableTitleProvider = provider;
		return this;
	}

	public TableConfiguration<Item> setChooseDateBar(ChooseYMDateBar bar) {
		mChooseDateBar = bar;
		return this;
	}

	public TableConfiguration<Item> setColumnWidth(int w) {
		mColumnWidth = w;
		return this;
	}

	public TableConfiguration<Item> addColumn(Column<Item> column) {
		mColumns.add(column);
		return this;
	}

	public TableConfiguration<Item> addColumnName(String name) {
		return addColumn(new Column<Item>(name));
	}

	public TableConfiguration<Item> setTableRowUpdater(TableRowUpdater<Item> updater) {
		mTableRowUpdater = updater;
		return this;
	}
}
