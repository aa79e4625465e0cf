/*
 * Callbacks for the find menu opening and closing.
 */
package com.garbenor.waiqing.activity.fun;

public interface FindSlidListener {
	void onFindOpened(FindActivityShower findActivityShower);
	
	void onFindClosed(FindActivityShower findActivityShower);
}
