/*
 * Plugin contract returning the configuration a table activity builds its table from.
 */
package com.garbenor.waiqing.ui.a.table;

import com.garbenor.core.ActivityBasePlugin;

public interface CircleTableConfigurationCreator<T> extends ActivityBasePlugin{

	public CircleTableConfiguration<T> onCreateTableConfiguration(TableBaseActivity activity);
}
