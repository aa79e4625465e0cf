/*
 * Stand-in for TableFixHeaders' table view (library not served): shows a TableAdapter as a grid
 * (header row -1 and header column -1 first) that scrolls both ways; the headers scroll with the
 * cells here. The grid is rebuilt whenever the adapter's data changes.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends FrameLayout {

	private final LinearLayout mRows;
	private TableAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScrollView sv = new ScrollView(context);
		HorizontalScrollView hsv = new HorizontalScrollView(context);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		hsv.addView(mRows);
		sv.addView(hsv);
		addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public TableAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(TableAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	private void rebuild() {
		mRows.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int columns = mAdapter.getColumnCount();
		int rows = mAdapter.getRowCount();
		for (int row = -1; row < rows; row++) {
			LinearLayout line = new LinearLayout(getContext());
			for (int column = -1; column < columns; column++) {
				View cell = mAdapter.getView(row, column, null, line);
				line.addView(cell, new LinearLayout.LayoutParams(mAdapter.getWidth(column), mAdapter.getHeight(row)));
			}
			mRows.addView(line);
		}
	}
}
