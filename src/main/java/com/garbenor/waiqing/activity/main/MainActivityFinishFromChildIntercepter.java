/*
 * A tab activity that can keep the main screen from finishing when it finishes; true keeps it.
 */
package com.garbenor.waiqing.activity.main;

public interface MainActivityFinishFromChildIntercepter {
	boolean onInterceptFinishFromChild(MainActivity activity);
}
