/*
 * Adds a colleague (the event's first param, a user id) to the user's own address book.
 */
package com.garbenor.waiqing.addressbooks;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;

public class AddInternalAdbRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("uid", (String) event.getParamAtIndex(0));
		doPost(event, URLUtils.AddAddressBooks, params);
		event.setSuccess(true);
	}
}
