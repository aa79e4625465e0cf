package com.garbenor.common.pulltorefresh;

import android.widget.AdapterView;

import com.garbenor.core.ActivityBasePlugin;

/** A plug-in that may take a list item click (answer true). */
public interface OnItemClickPlugin extends ActivityBasePlugin {
	boolean onItemClicked(AdapterView<?> parent, Object item, android.view.View view);
}
