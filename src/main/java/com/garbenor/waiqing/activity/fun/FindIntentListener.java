/*
 * Hook for changing the intent that starts the find activity.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Intent;

public interface FindIntentListener {
	void onInitFindActivityIntent(Intent intent);
}
