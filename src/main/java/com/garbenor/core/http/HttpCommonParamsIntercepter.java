package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

/** Adds the common values to every request and may rewrite its url (answers the url to use). */
public interface HttpCommonParamsIntercepter extends AppBaseListener {
	String onInterceptAddCommonParams(Event event, String url, RequestParams params) throws Exception;
}
