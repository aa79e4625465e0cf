/*
 * Managers implement this callback to be told of a shutdown broadcast by BootShutdownReceiver.
 */
package com.garbenor.broadcast;

import com.garbenor.core.module.AppBaseListener;

public interface BootShutdownPlugin extends AppBaseListener {
	public void onBootShutdown();
}
