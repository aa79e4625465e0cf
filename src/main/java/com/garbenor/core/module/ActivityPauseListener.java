/*
 * Callback that tells a module when an activity pauses.
 */
package com.garbenor.core.module;

import android.app.Activity;

public interface ActivityPauseListener extends AppBaseListener{
	public void onActivityPause(Activity activity);
}
