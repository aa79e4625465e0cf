package com.garbenor.core.module;

/** Told when a user becomes the local user (login or restored login). */
public interface UserInitialListener extends AppBaseListener {
	void onUserInitial(String userId, boolean isLogined);
}
