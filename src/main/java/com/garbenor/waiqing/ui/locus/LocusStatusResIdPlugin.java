/*
 * A manager that gives its own icon for a person's location status in the track people list.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.module.AppBaseListener;

public interface LocusStatusResIdPlugin extends AppBaseListener {
	int getLocusStatusResId(int status);
}
