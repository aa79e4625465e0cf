package com.garbenor.core;

/** Hears progress changes of a running event (downloads, uploads). */
public interface OnEventProgressListener {
	void onEventProgress(Event e, int progress);
}
