/*
 * An activity plugin that may take an address the screen's web view is about to open; true when
 * it did.
 */
package com.garbenor.waiqing.ui.a.web;

import com.garbenor.core.ActivityBasePlugin;

public interface WebUrlOverrideActivityPlugin extends ActivityBasePlugin{
	public boolean onOverrideUrlLoading(String url);
}
