package com.garbenor.common.pulltorefresh;

import android.widget.AdapterView;

import com.garbenor.core.ActivityBasePlugin;

/** A plug-in that may take a list item long click (answer true). */
public interface OnItemLongClickPlugin extends ActivityBasePlugin {
	boolean onItemLongClicked(AdapterView<?> parent, Object item, android.view.View view);
}
