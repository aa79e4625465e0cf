package com.garbenor.common.pulltorefresh;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.core.XEndlessAdapter;

/** Makes the adapters of a pull-to-refresh list: the content, its endless wrapper, its animation. */
public interface AdapterCreator {
	ListAdapter onCreateAdapter();

	XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter);

	/** null for no animation. */
	AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter);
}
