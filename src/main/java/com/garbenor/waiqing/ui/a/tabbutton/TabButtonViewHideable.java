/*
 * Shows or hides the whole tab button bar (while the soft keyboard is open, say).
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.view.View;

import com.garbenor.waiqing.ui.ViewHideable;

public class TabButtonViewHideable extends ViewHideable{

	public TabButtonViewHideable(View tabButtonListView){
		super(tabButtonListView);
	}
}
