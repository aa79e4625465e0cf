package com.garbenor.core.http;

import com.garbenor.core.Event;

/** Signs one request itself (passed as an event param) instead of the sign handlers. */
public interface SignGenerator {
	String onGenerateSign(Event event, String url, RequestParams params);
}
