/*
 * Stand-in for HListView (library not served): a horizontal list. The adapter's views are laid
 * out in a row inside a horizontal scroll view (with dividers) and rebuilt when its data
 * changes.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private final HorizontalScrollView mScroll;
	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private Drawable mDivider;
	private int mDividerWidth;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutChildren();
		}

		@Override
		public void onInvalidated() {
			layoutChildren();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroll = new HorizontalScrollView(context);
		mScroll.setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mScroll.addView(mRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		layoutChildren();
	}

	public void setDivider(Drawable divider) {
		mDivider = divider;
		layoutChildren();
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		layoutChildren();
	}

	public void setCacheColorHint(int color) {
	}

	public void setSelector(Drawable selector) {
	}

	public void setSelection(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				View v = mRow.getChildAt(position * (mDividerWidth > 0 ? 2 : 1));
				if (v != null) {
					mScroll.smoothScrollTo(v.getLeft(), 0);
				}
			}
		});
	}

	private void layoutChildren() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (i > 0 && mDividerWidth > 0) {
				View d = new View(getContext());
				if (mDivider != null) {
					d.setBackground(mDivider);
				}
				mRow.addView(d, new LinearLayout.LayoutParams(mDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			final int position = i;
			final View v = mAdapter.getView(i, null, mRow);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			v.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return performItemLongClick(v, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(v);
		}
	}
}
