/*
 * Registered by OfflineManager on a screen opened in offline mode: the form is saved offline instead of submitted.
 * It adds nothing to the screen itself (offline mode is a purchased function, and the stand-in
 * server answers it unpaid).
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class OfflineFillActivityPlugin extends ActivityPlugin<BaseActivity> {
}
