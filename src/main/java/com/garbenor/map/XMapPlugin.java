/*
 * Manager told when an XMap of a framework screen has loaded.
 */
package com.garbenor.map;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

public interface XMapPlugin extends AppBaseListener {
	void onXMapLoaded(XMap map, BaseActivity activity);
}
