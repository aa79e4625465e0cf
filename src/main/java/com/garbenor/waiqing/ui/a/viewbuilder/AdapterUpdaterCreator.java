/*
 * Gives a list screen's adapter the ViewUpdaterManager that draws its rows.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.content.Context;

public interface AdapterUpdaterCreator<Item,Adapter>{
	public ViewUpdaterManager onCreateViewUpdaterManager(Context context,Adapter adapter);
}
