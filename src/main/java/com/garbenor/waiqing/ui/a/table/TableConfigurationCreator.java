/*
 * Plugin contract returning the configuration a SimpleTableActivity builds its table from.
 */
package com.garbenor.waiqing.ui.a.table;

import com.garbenor.core.ActivityBasePlugin;

public interface TableConfigurationCreator<T> extends ActivityBasePlugin {
	public TableConfiguration<T> onCreateTableConfiguration(TableBaseActivity activity);
}
