/*
 * Adapts the live helper to a MeetManager room: enterRoom and exitRoom hold the room id that
 * signaling goes to, and opening or closing the mic also drives the WebRtcAudioRecord device. The
 * device close is deferred, so a quick reopen cancels both the close and the stop-speak broadcast.
 */
package com.garbenor.duijiang;

import android.content.Context;
import android.content.Intent;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.service.LiveService;

import me.telmevan.meet.MeetManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class XBLiveHelper extends LiveHelper {

	protected String roomid;
	
	protected Context mContext;
	protected LiveService service;

	public XBLiveHelper(LiveService liveService) {
		super(liveService);
		mContext = liveService;
		service = liveService;
	}

	public void enterRoom(String roomid) {
		this.roomid = roomid;
	}

	public void exitRoom() {
		roomid = null;
	}

	/**
	 * Posted by closeMic and removed by openMic; it shuts the mic device and broadcasts the
	 * stop-speak intent only when no reopen came within the delay.
	 */
	private Runnable closeMic = new Runnable() {
		@Override
		public void run() {
			WebRtcAudioRecord.closeMicDevice();
			XApplication.getApplication().sendBroadcast(new Intent("com.garbenor.waiqing_duijiang.BC_StopSpeak"));
		}
	};
	
	public boolean openMic() { 
		QavsdkApplication.getMainThreadHandler().removeCallbacks(closeMic);
		WebRtcAudioRecord.openMicDevice();
		return super.openMic();
	}
	
	@Override
	public void closeMic() {
		// the mic device is closed with a short delay; a reopen within it cancels the close
		QavsdkApplication.getMainThreadHandler().removeCallbacks(closeMic);
		QavsdkApplication.getMainThreadHandler().postDelayed(closeMic, 300);
		super.closeMic();
	}

	public void sendGroupMessage(int type, String text, TIMValueCallBack callback) {
		// type 2063 asks for the online member list instead of signaling the room
		if(type == 2063){ 
			MeetManager.getInstance().requestOnLineMemeber(text);
		}else{
			// Uses the roomid set by enterRoom, which is null after exitRoom. The callback reports
			// success right after the notify call, without waiting for any reply.
			MeetManager.getInstance().notifySignalingRoom(QavsdkApplication.getUnikename(), roomid, String.valueOf(type), text);
			if(callback!=null)
				callback.onSuccess();
		}
	}

	public void handleExtraCustomMsg(String identifier, int type, String groupName, String senders, JSONObject data){}

	public void onDestory(){
		this.mContext = null;
		service = null;
	}

	protected void customSendText(JSONObject jsonObj) throws JSONException{}
	
}
