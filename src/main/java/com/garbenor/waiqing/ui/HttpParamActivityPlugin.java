/*
 * An activity plugin that adds its parameters to the screen's list requests.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

import java.util.HashMap;

public interface HttpParamActivityPlugin extends ActivityBasePlugin{
	public void onAddHttpParam(HashMap<String, String> params);
}
