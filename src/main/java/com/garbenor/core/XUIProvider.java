/*
 * The place where a module swaps the framework's UI parts: the layout-inflater factory, the
 * resources wrapper and the pull-to-refresh plug-in. The default changes nothing.
 */
package com.garbenor.core;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;

public class XUIProvider {

	private static XUIProvider sInstance = new XUIProvider();

	public static XUIProvider getInstance() {
		return sInstance;
	}

	public static void setInstance(XUIProvider provider) {
		sInstance = provider;
	}

	/** A factory tried first for each view tag; null means plain inflation. */
	public LayoutInflater.Factory createLayoutInflateFactory(Activity activity) {
		return null;
	}

	public Resources createResources(Resources r) {
		return r;
	}

	public PullToRefreshPlugin<BaseActivity> createPullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>();
	}
}
