/*
 * Runs EventCode.HTTP_Download: fetches the url (first param) into the file path (second param);
 * the event's progress follows the transfer and its success says whether the whole file arrived.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class DownloadRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		doDownload(event, (String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
	}
}
