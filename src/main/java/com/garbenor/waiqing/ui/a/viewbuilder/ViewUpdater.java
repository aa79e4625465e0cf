/*
 * Builds and refreshes one part of a list row from the manager's current item.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.View;

public interface ViewUpdater{
	public View onCreateView(ViewUpdaterManager manager);
	public void onUpdateView(ViewUpdaterManager manager,View view);
}
