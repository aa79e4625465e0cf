/*
 * A plugin holding form data of its own; true while it holds nothing new.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

public interface EmptyCheckDataPlugin extends ActivityBasePlugin{
	public boolean onCheckDataEmpty();
}
