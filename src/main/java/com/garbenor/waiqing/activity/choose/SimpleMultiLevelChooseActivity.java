/*
 * A multilevel chooser set up wholly by its launch bundle (SimpleChoosePlugin.buildChooseBundle):
 * the level event code and the item class come from its SimpleMultiLevelChoosePlugins.
 */
package com.garbenor.waiqing.activity.choose;

import com.garbenor.core.ActivityBasePlugin;

public class SimpleMultiLevelChooseActivity extends MultiLevelChooseActivity {

	public interface SimpleMultiLevelChoosePlugin extends ActivityBasePlugin {
		public Class<?> getItemClass();
	}

	@Override
	public Class<?> getItemClass() {
		for (SimpleMultiLevelChoosePlugin plugin : getPlugins(SimpleMultiLevelChoosePlugin.class)) {
			Class<?> clazz = plugin.getItemClass();
			if (clazz != null) {
				return clazz;
			}
		}
		return super.getItemClass();
	}
}
