/*
 * The parameters of a list screen's load requests: those its HttpParamActivityPlugins add.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

public class HttpParamActivityPluginLoadEventParamProvider implements SimplePullToRefreshPlugin.LoadEventParamProvider {

	private final BaseActivity mActivity;

	public HttpParamActivityPluginLoadEventParamProvider(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return WUtils.buildHttpValuesByPlugin(mActivity);
	}
}
