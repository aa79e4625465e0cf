/*
 * Lets each wrapped row be swiped left to uncover a swipe layout at its right end (a delete
 * button, say); a swipe right covers it again. The SwipeLayoutUpdater binds the uncovered layout
 * to the row's item.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

public class SwipAdapterWrapper extends AdapterWrapper {

	public interface SwipeLayoutUpdater {
		public void onUpdateSwipeLayout(View swipeLayout, int position, Object item);
	}

	/** Hands a tap on the swipe layout's delete button (R.id.btnDelete, else the whole layout) on; its tag is the row's item. */
	public static class DeleteSwipeLayoutCallback implements SwipeLayoutUpdater {
		private final View.OnClickListener mListener;

		public DeleteSwipeLayoutCallback(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onUpdateSwipeLayout(View swipeLayout, int position, Object item) {
			View btn = swipeLayout.findViewById(R.id.btnDelete);
			if (btn == null) {
				btn = swipeLayout;
			}
			btn.setTag(item);
			btn.setOnClickListener(mListener);
		}
	}

	private int mSwipLayoutId;
	private SwipeLayoutUpdater mUpdater;

	public SwipAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
	}

	public SwipAdapterWrapper setSwipLayoutId(int layoutId) {
		mSwipLayoutId = layoutId;
		return this;
	}

	public SwipAdapterWrapper setSwipeLayoutUpdater(SwipeLayoutUpdater updater) {
		mUpdater = updater;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
		View content = super.getView(position, row == null ? null : row.mContent, parent);
		if (row == null) {
			row = new SwipeRow(parent, SystemUtils.inflate(parent.getContext(), mSwipLayoutId));
		}
		row.setContent(content);
		row.cover();
		if (mUpdater != null) {
			mUpdater.onUpdateSwipeLayout(row.mSwipe, position, getItem(position));
		}
		return row;
	}

	private static class SwipeRow extends FrameLayout {
		final View mSwipe;
		View mContent;
		private final int mSlop;
		private float mDownX;

		SwipeRow(ViewGroup parent, View swipe) {
			super(parent.getContext());
			mSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
			mSwipe = swipe;
			addView(swipe, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, android.view.Gravity.RIGHT));
		}

		void setContent(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		void cover() {
			mSwipe.setVisibility(View.GONE);
			mContent.setTranslationX(0);
		}

		void uncover() {
			mSwipe.setVisibility(View.VISIBLE);
			mSwipe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mContent.setTranslationX(-mSwipe.getMeasuredWidth());
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if (dx < -mSlop) {
					uncover();
					return true;
				} else if (dx > mSlop && mSwipe.getVisibility() == View.VISIBLE) {
					cover();
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}

		/** No view of the row takes the finger: the row keeps it, for its swipe, and a finger that stays put taps the list's row. */
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			onInterceptTouchEvent(ev);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mDownX) <= mSlop
					&& getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) getParent();
				int position = list.getPositionForView(this);
				list.performItemClick(this, position, list.getItemIdAtPosition(position));
			}
			return true;
		}
	}
}
