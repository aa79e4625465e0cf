/*
 * A Handler that, once started, sends group message 2062 with the given priority right away and
 * then every 2500 ms until it is stopped.
 */
package com.tencent.qcloud.suixinbo.views;

import android.os.Handler;
import android.os.Message;

import com.garbenor.duijiang.DuijiangProxy;

public class Heartbeat extends Handler {
	private String priority;

	public void release() {
		stop();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what==0){
			DuijiangProxy.getInstance().sendGroupMessage(2062, priority);
			// Pending what-0 messages are cleared before the next one is posted, so at most one
			// tick is ever queued and repeated start calls never speed up the rate.
			removeMessages(0);
			sendEmptyMessageDelayed(0, 2500);
		}
		super.handleMessage(msg);
	}
	
	public void start(String priority){
		this.priority=priority;
		removeMessages(0);
		sendEmptyMessage(0);
	}
	
	public void stop(){
		removeMessages(0);
	}

}
