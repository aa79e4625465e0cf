package com.garbenor.core;

/** Told after a logout; answering true removes the listener. */
public interface LogoutAfterListener {
	boolean logoutAfter();
}
