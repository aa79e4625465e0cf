/*
 * Debounces float group changes: notifyFloatChanged restarts a one-second timer, and when it fires
 * the service's float group ids are joined with commas, e.g. "3,7", and pushed as a SetBall event;
 * an empty list sends an empty string.
 */
package com.garbenor.duijiang.service;

import android.os.Handler;
import android.os.Message;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.Group;

public class FloatChangeTimer extends Handler {

	LiveService service;

	public FloatChangeTimer(LiveService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		removeMessages(0);
		StringBuffer sb = new StringBuffer();
		for (Group fg : service.getFloatGroups()) {
			if (sb.length() > 0){
				sb.append(",");
			}
			sb.append(fg.getId());
		}
		AndroidEventManager.getInstance().pushEvent(DuijiangURLUtils.SetBall, sb.toString());
		super.handleMessage(msg);
	}

	public void notifyFloatChanged() {
		removeMessages(0);
		sendEmptyMessageDelayed(0, 1000);
	}
	
	public void release(){
		service = null;
		removeMessages(0);
	}
}
