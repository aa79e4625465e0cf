/*
 * A manager that may take an address a web screen is about to open; true when it did.
 */
package com.garbenor.waiqing.ui.a.web;

import android.app.Activity;

public interface WebUrlOverridePlugin{
	public boolean onOverrideUrlLoading(Activity activity,String url);
}
