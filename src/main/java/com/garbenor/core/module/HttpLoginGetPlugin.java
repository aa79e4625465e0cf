package com.garbenor.core.module;

/** Told when the login answer has been received (auto says whether it was an auto-login). */
public interface HttpLoginGetPlugin extends AppBaseListener {
	void onHttpLoginGet(boolean auto);
}
