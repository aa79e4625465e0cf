package com.garbenor.core.module;

/** Told when the local user logs out. */
public interface UserReleaseListener extends AppBaseListener {
	void onUserRelease(String userId);
}
