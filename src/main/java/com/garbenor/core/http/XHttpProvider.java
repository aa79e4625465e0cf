package com.garbenor.core.http;

import com.garbenor.core.Event;

/** The transport behind XHttpRunner. get/post answer the body text, or null when nothing came. */
public interface XHttpProvider {
	String get(XHttpProviderParams params) throws Exception;

	String post(XHttpProviderParams params) throws Exception;

	void download(Event event, String url, String destFile) throws Exception;
}
