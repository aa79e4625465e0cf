/*
 * Shows and closes a find panel for a receiver.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

public interface FindActivityShower{
	public void showFindActivity(FindReceiver receiver,Bundle bundle);
	public void showFindActivity(Bundle bundle);
	public void showFindActivity(Class<?> clazz,Bundle bundle);
	public void findFinish();
	public FindActivityShower setFindIntentListener(FindIntentListener listener);
}
