/*
 * Stand-in for the HListView library's AdapterView (not served): a view showing an adapter's
 * items, with item click and long-click listeners.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public abstract class AdapterView<T extends Adapter> extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		mOnItemLongClickListener = l;
	}

	public Object getItemAtPosition(int position) {
		T a = getAdapter();
		return a == null || position < 0 || position >= a.getCount() ? null : a.getItem(position);
	}

	public int getCount() {
		T a = getAdapter();
		return a == null ? 0 : a.getCount();
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public boolean performItemLongClick(View view, int position, long id) {
		return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(this, view, position, id);
	}
}
