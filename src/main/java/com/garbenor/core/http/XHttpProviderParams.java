package com.garbenor.core.http;

/** What a transport gets for one request: the complete url and the form. */
public class XHttpProviderParams {
	public String fixUrl;
	public RequestParams requestParams;

	public XHttpProviderParams(String fixUrl, RequestParams requestParams) {
		this.fixUrl = fixUrl;
		this.requestParams = requestParams;
	}
}
