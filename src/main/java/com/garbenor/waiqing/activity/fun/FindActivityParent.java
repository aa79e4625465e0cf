/*
 * A screen group that hosts a function's find panel.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.ui.a.filteritem.FindStyle;

public interface FindActivityParent{
	public FindStyle getFindStyle();
	public FindActivityParentShower getFindActivityShower();
}
