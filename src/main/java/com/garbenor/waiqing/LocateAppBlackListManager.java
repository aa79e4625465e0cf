/*
 * The constructor registers a list runner for the blacklist endpoint, so it must run before
 * onUserInitial pushes that event. Each user initialisation then fetches the list and adds every
 * returned name to MockLocationCheckManager as mock-location software.
 */
package com.garbenor.waiqing;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.map.MockLocationCheckManager;

import java.util.List;

public class LocateAppBlackListManager implements UserInitialListener{
	
	public LocateAppBlackListManager(){
		AndroidEventManager.getInstance().registerEventRunner("/common/enter/iosblacklist", 
				new SimpleGetListRunner("/common/enter/iosblacklist", String.class));
	}
	
	@Override
	public void onUserInitial(String applicationCacheKey, boolean isUserLogined) {
		String event = "/common/enter/iosblacklist";
		AndroidEventManager.getInstance().pushEventEx(event, new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				// Null when the request yields no list, in which case nothing is added.
				List<String> blackList = event.findReturnParam(List.class);
				if (blackList != null) {
					for(String mockApp : blackList){
						MockLocationCheckManager.getInstance().addMockSoftWare(mockApp);
					}
				}
			}
		});
	}
}
