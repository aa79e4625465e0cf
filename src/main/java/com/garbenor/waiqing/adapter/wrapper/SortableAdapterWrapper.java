/*
 * Lets the wrapped rows be reordered by dragging their sort handle (the view with the sort view
 * id): while the finger moves over another row, the wrapped adapter swaps the two.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

public class SortableAdapterWrapper extends AdapterWrapper{

	/** The wrapped adapter moves its rows. */
	public static interface Swapable{
		public void swapItem(int position1,int position2);
	}

	private final AbsListView mListView;
	private int mSortViewId;
	private int mDragPosition = -1;

	public SortableAdapterWrapper(ListAdapter adapter,AbsListView listView){
		super(adapter);
		mListView = listView;
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onListTouch(event);
			}
		});
	}

	public SortableAdapterWrapper setSortViewId(int id){
		mSortViewId = id;
		return this;
	}

	/** The wrapped row under the list position, or -1. */
	private int toWrappedPosition(int listPosition){
		int first = -1;
		for(int i = 0; i < mListView.getCount(); ++i){
			if(mListView.getItemAtPosition(i) == getItem(0) && getCount() > 0){
				first = i;
				break;
			}
		}
		if(first < 0 || listPosition < first || listPosition >= first + getCount()){
			return -1;
		}
		return listPosition - first;
	}

	private boolean onListTouch(MotionEvent event){
		int listPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mDragPosition = -1;
			if(listPosition >= 0){
				View row = mListView.getChildAt(listPosition - mListView.getFirstVisiblePosition());
				View handle = row == null ? null : row.findViewById(mSortViewId);
				if(handle != null && handle.getVisibility() == View.VISIBLE
						&& event.getX() >= handle.getLeft() && event.getX() <= handle.getRight()){
					mDragPosition = toWrappedPosition(listPosition);
				}
			}
			return mDragPosition >= 0;
		case MotionEvent.ACTION_MOVE:
			if(mDragPosition >= 0){
				int target = toWrappedPosition(listPosition);
				if(target >= 0 && target != mDragPosition && mWrappedAdapter instanceof Swapable){
					((Swapable) mWrappedAdapter).swapItem(mDragPosition, target);
					mDragPosition = target;
				}
				return true;
			}
			return false;
		default:
			boolean dragging = mDragPosition >= 0;
			mDragPosition = -1;
			return dragging;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
