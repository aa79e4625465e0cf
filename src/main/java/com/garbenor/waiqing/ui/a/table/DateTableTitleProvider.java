/*
 * Shows the table's chosen date in the corner cell, in the given format; today when the table has
 * no date bar.
 */
package com.garbenor.waiqing.ui.a.table;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTableTitleProvider implements TableTitleProvider {

	private final SimpleDateFormat mFormat;

	public DateTableTitleProvider(SimpleDateFormat format) {
		mFormat = format;
	}

	@Override
	public CharSequence getTableTitle(TableBaseActivity activity) {
		return mFormat.format(new Date(activity.getChooseTime()));
	}
}
