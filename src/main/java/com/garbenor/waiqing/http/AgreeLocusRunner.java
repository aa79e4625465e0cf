/*
 * Posts to the locus-agreement URL with no extra parameters and marks the event successful once
 * the post returns without throwing.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.locate.LocateUrl;

public class AgreeLocusRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		doPost(event, LocateUrl.AgreeLocus, null);
		event.setSuccess(true);
	}

}
