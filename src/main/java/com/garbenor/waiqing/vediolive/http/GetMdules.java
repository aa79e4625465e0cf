/*
 * Posts to the modules endpoint with no extra parameters and passes the response's "list" string,
 * along with X1App's Xb-device flag, to VideoBaseApplication.setModules before marking the event
 * successful.
 */
package com.garbenor.waiqing.vediolive.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.videolive.X1App;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import org.json.JSONObject;

public class GetMdules extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
        JSONObject jo = doPost(event, VideoUrls.GetMdules, null);
        VideoBaseApplication.setModules(jo.getString("list"), X1App.isXbDevice());
        event.setSuccess(true);
	}

}
