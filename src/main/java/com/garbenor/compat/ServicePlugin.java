package com.garbenor.compat;

import android.content.Intent;

/** Service behaviour attached with registerPlugin / registerActionPlugin. */
public interface ServicePlugin extends ServiceBsaePlugin {

	void onAttachService(FocegroundService service);

	/** Handles a start intent of the action it was registered for; true when handled. */
	boolean onStartCommand(Intent intent, int flags, int startId);

	void onServiceDestory();
}
