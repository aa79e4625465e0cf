/*
 * A manager that adds its switches to the new-message notification settings.
 */
package com.garbenor.waiqing.settings;

import com.garbenor.core.module.AppBaseListener;

public interface FunctionMessageNotifyUIPlugin extends AppBaseListener {
	void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder);
}
