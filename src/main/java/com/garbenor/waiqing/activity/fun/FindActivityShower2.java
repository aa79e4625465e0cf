/*
 * A find-panel shower that also serves the panel its filter data.
 */
package com.garbenor.waiqing.activity.fun;

public interface FindActivityShower2 extends FindActivityShower{
	public FindSourceInterface getFindSource();
}
