package com.garbenor.core.http;

import com.garbenor.core.module.AppBaseListener;

/** Signs a request once its values are complete. */
public interface HttpSignInterceptHandler extends AppBaseListener {
	void onInterceptHttpSign(RequestParams params);
}
