/*
 * A manager that adds its items to the manager-report settings.
 */
package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.module.AppBaseListener;

public interface ManageReportSetPlugin extends AppBaseListener {
	void onAddSetItem(ManageReportSetActivity activity);
}
