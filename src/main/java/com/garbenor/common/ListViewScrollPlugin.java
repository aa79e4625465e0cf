package com.garbenor.common;

import android.widget.AbsListView;

import com.garbenor.core.ActivityBasePlugin;

/** Told of the scrolling of a screen's list. */
public interface ListViewScrollPlugin extends ActivityBasePlugin, AbsListView.OnScrollListener {
}
