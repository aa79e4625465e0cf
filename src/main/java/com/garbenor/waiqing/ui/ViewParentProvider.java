/*
 * Places a view a plug-in makes into the screen where the screen wants it.
 */
package com.garbenor.waiqing.ui;

import android.view.View;

public interface ViewParentProvider {
	void onAddView(View view);
}
