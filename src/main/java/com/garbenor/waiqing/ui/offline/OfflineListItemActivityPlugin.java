/*
 * Registered by OfflineManager on a screen opened in offline mode: the list shows the forms saved offline.
 * It adds nothing to the screen itself (offline mode is a purchased function, and the stand-in
 * server answers it unpaid).
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class OfflineListItemActivityPlugin extends ActivityPlugin<BaseActivity> {
}
