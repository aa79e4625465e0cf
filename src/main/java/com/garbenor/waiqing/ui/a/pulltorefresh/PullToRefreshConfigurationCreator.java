/*
 * The plugin that describes a ConfigurationPullToRefreshActivity's list.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.core.ActivityBasePlugin;

public interface PullToRefreshConfigurationCreator extends ActivityBasePlugin{
	public PullToRefreshConfiguration onCreatePullToRefreshConfiguration(ConfigurationPullToRefreshActivity activity);
}
