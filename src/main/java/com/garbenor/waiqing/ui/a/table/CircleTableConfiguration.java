/*
 * Holds everything a CircleSimpleTableActivity needs to build its table: request URL and item
 * class, columns, title and title provider, row and header updaters, date bar, width mode and the
 * load-more flag. Most setters return this so a creator plugin can chain them, and the activity
 * reads the public fields directly.
 */
package com.garbenor.waiqing.ui.a.table;

import com.garbenor.waiqing.utils.ChooseYMDateBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CircleTableConfiguration<Item> {
	
	public TableTitleProvider mTableTitleProvider;
	public TableTitleProvider2 mTableTitleProvider2;
	public TableRowUpdater<Item> mTableRowUpdater;
	public ChooseYMDateBar mChooseDateBar;
	public String mUrl;
	public String mTitle;
	public String mNoResultText;
	public List<CircleColumn<Item>> mColumns;
	public Class<Item> mItemClass;
	/**
	 * True uses uniform widths; false switches the adapter to a one-third and two-thirds split
	 * between the header column and the data columns.
	 */
	public boolean normalWidth=true;
	/**
	 * Zero or less means the adapter falls back to its base class width.
	 */
	public int mColumnWidth;
	public TableHeaderUpdater<Item> mTableHeaderUpdater;
	public CircleSimpleTableActivity.HttpDataReturnListener mHttpDataReturnListener;
	public boolean mLoadMore;

	public  CircleTableConfiguration(String url,Class<Item> cls) {
		// Columns start empty; the order they are added is the order they appear, with hidden ones
		// skipped.
		mColumns = new ArrayList<CircleColumn<Item>>();
		mUrl = url;
		mItemClass = cls;
	}
	
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public CircleTableConfiguration<Item> setNoResultText(String noResultText){
		mNoResultText = noResultText;
		return this;
	}

	public CircleTableConfiguration<Item> setDateFormat(SimpleDateFormat sdf){
		// Replaces any earlier title provider with a date-based one.
		setTableTitleProvider(new DateTableTitleProvider(sdf));
		return this;
	}
	
	public CircleTableConfiguration<Item> setTableTitleProvider(TableTitleProvider provider){
		mTableTitleProvider = provider;
		return this;
	}
	
	public CircleTableConfiguration<Item> setTableTitleProvider2(TableTitleProvider2 provider){
		mTableTitleProvider2 = provider;
		// Also stores the provider as the plain title provider, because the table reads only
		// mTableTitleProvider for its corner cell.
		setTableTitleProvider(provider);
		return this;
	}
	
	public CircleTableConfiguration<Item> setChooseDateBar(ChooseYMDateBar bar){
		mChooseDateBar = bar;
		return this;
	}
	
	public CircleTableConfiguration<Item> setColumnWidth(int w){
		mColumnWidth = w;
		return this;
	}
	
	public CircleTableConfiguration<Item> addColumnName(String name){
		mColumns.add(new CircleColumn<Item>(name));
		return this;
	}
	
	public CircleTableConfiguration<Item> addColumn(CircleColumn<Item> column){
		mColumns.add(column);
		return this;
	}
	
	public CircleTableConfiguration<Item> setTableRowUpdater(TableRowUpdater<Item> updater){
		mTableRowUpdater = updater;
		return this;
	}

	public List<CircleColumn<Item>> getColumns() {
		// Read-only view; changes still go through addColumn or the public mColumns field.
		return Collections.unmodifiableList(mColumns);
	}

	public String getmTitle() {
		return mTitle;
	}

	public CircleTableConfiguration<Item> setmTitle(String mTitle) {
		this.mTitle = mTitle;
		return this;
	}

	
	public boolean isNormalWidth() {
		return normalWidth;
	}

	public CircleTableConfiguration<Item> setNormalWidth(boolean normalWidth) {
		this.normalWidth = normalWidth;
		return this;
	}
	
	public CircleTableConfiguration<Item> setmTableHeaderUpdater(TableHeaderUpdater<Item> updater){
		mTableHeaderUpdater = updater;
		return this;
	}
	
	public CircleTableConfiguration<Item> setHttpDataReturnListener(CircleSimpleTableActivity.HttpDataReturnListener listener){
		this.mHttpDataReturnListener = listener;
		return this;
	}
	
	public CircleTableConfiguration<Item> setLoadMore(boolean loadMore){
		mLoadMore = loadMore;
		return this;
	}
}
