/*
 * Shows a list adapter as a grid in a ListView: each row is a horizontal LinearLayout holding
 * mColumnNum item views; clicks on a cell are reported with the item's position.
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.HashMap;

public class GridAdapterWrapper extends AdapterWrapper implements View.OnClickListener, View.OnLongClickListener {

	public interface OnGridItemClickListener {
		void onGridItemClicked(GridAdapterWrapper wrapper, View v, int position);
	}

	public interface OnGridItemLongClickListener {
		boolean onGridItemLongClicked(GridAdapterWrapper wrapper, View v, int position);
	}

	/** Makes the row layout. */
	public interface GridLayoutCreator {
		LinearLayout onCreateGridLayout(ViewGroup parent);
	}

	protected final int mColumnNum;
	protected int mHorizontalSpace;
	protected int mVerticalSpace;
	protected int mPadding;
	protected boolean mSettedPadding;
	protected int mTopPadding;
	protected GridLayoutCreator mGridLayoutCreator;
	protected final HashMap<View, Integer> mMapViewToPos = new HashMap<View, Integer>();
	private OnGridItemClickListener mOnGridItemClickListener;
	private OnGridItemLongClickListener mOnGridItemLongClickListener;

	public GridAdapterWrapper(ListAdapter adapter, int columnNum) {
		super(adapter);
		mColumnNum = columnNum;
	}

	public int getColumnNum() {
		return mColumnNum;
	}

	public GridAdapterWrapper setHorizontalSpace(int space) {
		mHorizontalSpace = space;
		return this;
	}

	public GridAdapterWrapper setVerticalSpace(int space) {
		mVerticalSpace = space;
		return this;
	}

	/** Space above the first row. */
	public GridAdapterWrapper setTopPadding(int padding) {
		mTopPadding = padding;
		return this;
	}

	public GridAdapterWrapper setPadding(int padding) {
		mPadding = padding;
		mSettedPadding = true;
		return this;
	}

	public GridAdapterWrapper setGridLayoutCreator(GridLayoutCreator creator) {
		mGridLayoutCreator = creator;
		return this;
	}

	public GridAdapterWrapper setOnGridItemClickListener(OnGridItemClickListener l) {
		mOnGridItemClickListener = l;
		return this;
	}

	public GridAdapterWrapper setOnGridItemLongClickListener(OnGridItemLongClickListener l) {
		mOnGridItemLongClickListener = l;
		return this;
	}

	@Override
	public int getCount() {
		int n = mWrappedAdapter.getCount();
		return (n + mColumnNum - 1) / mColumnNum;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	protected LinearLayout.LayoutParams generateLayoutParams(int indexInRow) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		if (indexInRow > 0) {
			lp.leftMargin = mHorizontalSpace;
		}
		return lp;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout row;
		if (view == null) {
			if (mGridLayoutCreator == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				row = mGridLayoutCreator.onCreateGridLayout(parent);
			}
			int pad = mSettedPadding ? mPadding : mHorizontalSpace;
			row.setPadding(pad, mVerticalSpace, pad, row.getPaddingBottom());
		} else {
			row = (LinearLayout) view;
		}
		row.setPadding(row.getPaddingLeft(), position == 0 ? mVerticalSpace + mTopPadding : mVerticalSpace,
				row.getPaddingRight(), row.getPaddingBottom());
		int first = position * mColumnNum;
		int count = mWrappedAdapter.getCount();
		for (int i = 0; i < mColumnNum; i++) {
			int item = first + i;
			View old = view != null ? row.getChildAt(i) : null;
			if (item < count) {
				// a blank filler cell is no view of the wrapped adapter: it is not handed on for reuse
				View itemView = mWrappedAdapter.getView(item, mMapViewToPos.containsKey(old) ? old : null, parent);
				if (old == null) {
					row.addView(itemView, i, generateLayoutParams(i));
				} else if (old != itemView) {
					row.removeViewAt(i);
					row.addView(itemView, i, generateLayoutParams(i));
				}
				itemView.setVisibility(View.VISIBLE);
				itemView.setOnClickListener(this);
				itemView.setOnLongClickListener(this);
				mMapViewToPos.put(itemView, item);
			} else if (old != null) {
				old.setVisibility(View.INVISIBLE);
				old.setOnClickListener(null);
				old.setOnLongClickListener(null);
			} else {
				View blank = new View(parent.getContext());
				blank.setVisibility(View.INVISIBLE);
				row.addView(blank, i, generateLayoutParams(i));
			}
		}
		return row;
	}

	@Override
	public void onClick(View v) {
		Integer pos = mMapViewToPos.get(v);
		if (pos != null && mOnGridItemClickListener != null) {
			mOnGridItemClickListener.onGridItemClicked(this, v, pos);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Integer pos = mMapViewToPos.get(v);
		return pos != null && mOnGridItemLongClickListener != null
				&& mOnGridItemLongClickListener.onGridItemLongClicked(this, v, pos);
	}
}
