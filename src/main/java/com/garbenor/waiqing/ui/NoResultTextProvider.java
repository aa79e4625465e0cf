/*
 * Supplies the text a list screen shows when it has no result, in place of its default text.
 */
package com.garbenor.waiqing.ui;

import android.app.Activity;

public interface NoResultTextProvider {
	CharSequence onBuildNoResultText(Activity activity);
}
