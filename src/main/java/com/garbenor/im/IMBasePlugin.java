/*
 * Part of a running IMSystem made by an IMServicePlugin: it is attached when the service starts
 * and hears of login, connection loss, login conflict and the service's end.
 */
package com.garbenor.im;

import org.jivesoftware.smack.Connection;

public abstract class IMBasePlugin {

	protected IMSystem mIMSystem;

	protected void onAttachService(IMSystem service) {
		mIMSystem = service;
	}

	/** Logged in; the connection is ready. */
	protected void onLoginGet(Connection connection) {
	}

	/** The connection was lost or could not be made; the IM system retries by itself. */
	protected void onConnectionClosedOnError(Exception e) {
	}

	/** The same account logged in elsewhere; the IM system does not retry. */
	protected void onConflict() {
	}

	protected void onDestroy() {
	}
}
