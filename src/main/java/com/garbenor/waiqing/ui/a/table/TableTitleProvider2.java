/*
 * Adapts the activity-based title lookup to one that needs only a Context.
 */
package com.garbenor.waiqing.ui.a.table;

import android.content.Context;

public abstract class TableTitleProvider2 implements TableTitleProvider{

	public abstract CharSequence getTableTitle2(Context context);
	
	@Override
	public CharSequence getTableTitle(TableBaseActivity activity) {
		// The activity is passed on as a plain Context.
		return getTableTitle2(activity);
	}

}
