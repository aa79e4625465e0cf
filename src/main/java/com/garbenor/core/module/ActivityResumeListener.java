/*
 * Callback that tells a module when an activity resumes.
 */
package com.garbenor.core.module;

import android.app.Activity;

public interface ActivityResumeListener extends AppBaseListener{
	public void onActivityResume(Activity activity);
}
