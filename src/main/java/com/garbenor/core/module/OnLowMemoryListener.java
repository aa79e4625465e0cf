package com.garbenor.core.module;

/** Told when the system is low on memory. */
public interface OnLowMemoryListener extends AppBaseListener {
	void onLowMemory();
}
