/*
 * Bridges the app's intercom screens to an XMPP-style IM kernel and a WebRTC meeting manager, and
 * reports every outcome as an app-wide broadcast. Callers log in, then call startEnterRoom; the
 * manager's callbacks (onConntected, onSignalingRoomJoin, onAvRoomJoin, onAvRoomLeave) advance the
 * shared runstate field (1 while a login waits for a connection, 2 while a room entry waits, 3
 * once inside the audio room, 0 otherwise). Speaker use and 3G networks each hold one share of a
 * counted wake lock. Mic audio and playback audio are handed to one callback, and mic, message and
 * room work is delegated to a LiveHelper built by reflection.
 */
package com.garbenor.duijiang;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.novell.sasl.client.DigestMD5SaslClient;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.Constants;
import com.tencent.qcloud.suixinbo.utils.VedioLiveUtil;
import com.x.security.Encrypter;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.LoginConflictActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import me.telmevan.meet.AppRTCAudioManager;
import me.telmevan.meet.MeetEvent;
import me.telmevan.meet.MeetManager;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.webrtc.CallSessionFileRotatingLogSink;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class XiaoBuDuijiangProxy extends DuijiangProxy implements MeetEvent, ParticipantStatusListener,DigestMD5SaslClient.KeyValuePreListener{
	/**
	 * Class instantiated by onLiveServiceCreate through its public constructor taking a
	 * LiveService; it must declare one, and it must be an XBLiveHelper subclass, because
	 * onReceiveMessage casts mLiveHelper to that type.
	 */
	public static Class<? extends LiveHelper> LiveHelperClass = XBLiveHelper.class;

    public  LiveHelper mLiveHelper;
	private LiveService service;
	private boolean connected;
	private String roomid;
	/**
	 * 0 idle, 1 login waiting for onConntected, 2 waiting to join the audio room, 3 inside it;
	 * callbacks compare against these values to decide whether an event answers a request made
	 * here.
	 */
	private int runstate = 0;
	private boolean isInAVRoom = false;
	TaskCycleTimer netWorkTimer;
	private AppRTCAudioManager apprtcmanager;
	private boolean startenterAVroom;//剔除掉接受到信令室加入消息时不是回复AV加入要求的消息
    boolean net3g;
    boolean speacker;
    /**
     * Mic frame copy buffer reused across recording callbacks and reallocated only when the frame
     * size changes.
     */
    private byte []  tembyte;
    PowerManager.WakeLock mWakeLock;
    CallSessionFileRotatingLogSink logsink;
	public XiaoBuDuijiangProxy() {
            // Echo cancelling and noise suppression are switched on first, before the IM kernel
            // and meeting manager are set up.
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
		IMKernel.getInstance().initial(QavsdkApplication.getApplication());
        IMKernel.getInstance().setBackgroundReconnectTime(1000);
        SharedPreferenceDefine.remove("pwd");
        QavsdkApplication.addManager(MeetManager.getInstance());
    	// The conflict screen is registered only for auto-login accounts; otherwise null is
    	// registered for that activity type.
    	if (AppAccountManager.isAutoLogin()){
    		ActivityType.registerActivityClass(ActivityType.ConflictActivity, LoginConflictActivity.class);
    	}else{
    		ActivityType.registerActivityClass(ActivityType.ConflictActivity, null);
    	}
        mWakeLock = ((PowerManager) QavsdkApplication.getApplication().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "comom");
        // Reference counting is enabled, but acquire and release below call the lock only when
        // their own counter crosses between 0 and 1.
        mWakeLock.setReferenceCounted(true);
        mWakeLock = ((PowerManager) QavsdkApplication.getApplication().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "comom1");
        mWakeLock.setReferenceCounted(true);
	}

	@Override
	public void sendGroupMessage(int groupId,String message){
		sendGroupMessage(groupId,message,null);
	}

	@Override
	public void sendGroupMessage(int groupId, String message, final SendGroupMessageCallBack callback) {
		// The helper's error code and text are dropped; the caller's callback only learns that
		// sending failed, and a null callback makes both outcomes silent.
		mLiveHelper.sendGroupMessage(groupId, message, new LiveHelper.TIMValueCallBack() {
			@Override
			public void onSuccess() {
				if (null != callback) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int i, String s) {
				if (null != callback) {
					callback.onError();
				}
			}
		});
	}

	/**
	 * Number of active wake lock holders; there are two: the speaker flag and the 3G flag.
	 */
	private int time = 0;
	/**
	 * Acquires the real lock only on the 0 to 1 step, so with both speaker and 3G active the count
	 * is 2 and the lock is held once.
	 */
	private void acquire() {
		if(++time == 1){
			mWakeLock.acquire();
        }
	}

	/**
	 * Releases the real lock only when the count falls back to 0; more releases than acquires
	 * throw instead of going negative.
	 */
	private void release() {
		if(--time == 0){
			mWakeLock.release();
		}else if(time < 0){
			throw new RuntimeException("release wake time < 0");
		}
	}

	@Override
	public boolean resumeAudio() {
        // The speacker flag ensures repeated resumeAudio calls add only one wake lock holder, and
        // the speaker device is opened every time.
        if(!speacker) {
            speacker = true;
            acquire();
        }
        WebRtcAudioTrack.openSpeakerDevice();
		return true;
	}

	@Override
	public boolean pauseAudio() {
        WebRtcAudioTrack.closeSpeakerDevice();
        // Mirrors resumeAudio: the device is always closed, but the holder is removed only if the
        // flag was set, so unpaired pause calls cannot drive the counter below zero.
        if(speacker) {
            speacker = false;
			release();
        }
		return true;
	}

	@Override
	public void onLiveServiceCreate(LiveService service) {
	    // Listener registration comes first so meeting events from here on reach this proxy.
	    this.service = service; 
		MeetManager.getInstance().registerMeetEventListener(this);
		//创建合适的实现类
		apprtcmanager = AppRTCAudioManager.create(service, null);
		apprtcmanager.init();
        try {
			// Reflective construction; any exception is printed and swallowed, leaving mLiveHelper
			// as it was (null on the first call).
			mLiveHelper = LiveHelperClass.getConstructor(LiveService.class).newInstance(service);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // A previous timer is stopped before replacing it, so repeated service creation does not
        // leave two polling timers running.
        if(netWorkTimer != null){
			netWorkTimer.stop();
        }
        netWorkTimer = new TaskCycleTimer(5000, new TaskCycleTimer.TaskRunner() {
            @Override
            public void onRun() {
                VedioLiveDebugLog.write("Timer check NetworkState");
                // One-element array used as an out parameter: getNetworkState returns the state
                // and writes the network type into slot 0.
                int [] suggesttyp=new int[1];
                int state = VedioLiveUtil.getNetworkState(QavsdkApplication.getApplication(),suggesttyp);
                setNetState(state, suggesttyp[0]);
            }
        });
        netWorkTimer.start();
	}

	public AppRTCAudioManager getApprtcmanager() {
		return apprtcmanager;
	}


	@Override
	public void login() {
		// Marks a login as pending so that onConntected and onConnectionClosedOnError report its
		// outcome through BD_AVCONTEXT_INIT.
		runstate = 1;
        // Registers this object so the SASL digest client calls onPreAddKeyValue with the server
        // nonce during the login handshake.
        DigestMD5SaslClient.setKeyValuePreListener(this);
		String imip = QavsdkApplication.GetKeyStringValue("imip");
		String token = QavsdkApplication.GetTalkkey();
        // Without both the stored IM address and the talk key, no login is attempted and a failed
        // init is broadcast at once.
        if(!TextUtils.isEmpty(imip) && !TextUtils.isEmpty(token)){
			VedioLiveDebugLog.write("login 5");
            IMKernel.getInstance().setFoceground();
			IMKernel.getInstance().login(QavsdkApplication.getUid(), token);
		}else{
			VedioLiveDebugLog.write("login 3");
			Intent intent = new Intent(Constants.BD_AVCONTEXT_INIT);
			intent.putExtra("issucc", false);
			QavsdkApplication.getApplication().sendBroadcast(intent);
		}
	}
	@Override
	public void onPreAddKeyValue(String nonce) {
        VedioLiveDebugLog.write("nonce:"+nonce);
		// Adds an xb-token field: the nonce forced to eight characters, encrypted with the talk
		// key as key.
		DigestMD5SaslClient.addKeyValue("xb-token",Encrypter.encryptByDes(transeferStr(nonce), QavsdkApplication.GetTalkkey()));
	}

	/**
	 * Forces a string to exactly eight characters: "ab12" is padded with zeros to "ab120000",
	 * "abcdefghij" is cut to "abcdefgh", and an empty string becomes "00000000".
	 */
	public String transeferStr(String infostr){
        String str=infostr;
        int nums=8-infostr.length();
        if(nums>0) {
            StringBuilder target=new StringBuilder(infostr);
            for(int i = 0; i < nums; i++) {
                target.append("0");
            }
          return  target.toString();
        }
      return str.substring(0,8);
    }

	/**
	 * Full logout: leaves the meeting manager as well as the IM kernel and unregisters the SASL
	 * listener, unlike imLogoutWithForceOffline.
	 */
	@Override
	public void logout() {
		MeetManager.getInstance().logout();
		IMKernel.getInstance().logout();
		connected = false;
		QavsdkApplication.getApplication().sendBroadcast(new Intent(Constants.BD_AVCONTEXT_CLOSE));
        DigestMD5SaslClient.setKeyValuePreListener(null);
	}

	@Override
	public boolean avContextPrepare() {
		return connected;
	}

	@Override
	public boolean isAVRoom() {
		// True only when the IM connection is up and the audio room has been joined; isRoom
		// ignores the connection.
		return connected && isInAVRoom;
	}

	@Override
	public boolean isRoom() {
		return isInAVRoom;
	}
	 
	@Override
	public void startEnterRoom(){
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy startEnterRoom ");
		// Makes onSignalingRoomJoin for Constants.roomnumber proceed to joining the audio room,
		// which only happens while runstate is 2.
		runstate = 2;
		MeetManager.getInstance().joinSignalingRoom(String.valueOf(Constants.roomnumber));
	}

	@Override
	public void setNetState(int state,int netType) {
        // Every network report, from the polling timer or from outside, calls again on the timer.
        if(netWorkTimer != null) {
            netWorkTimer.again();
        }
		VedioLiveDebugLog.write("current NetworkState:" + state);
        // Adds a wake lock holder when a 3G type first appears and removes it when the type stops
        // being 3G; unchanged reports do nothing.
        if(!net3g && isChinaUnicorn3G(netType)) {
            net3g = true;
            acquire();
        }else if(net3g && !isChinaUnicorn3G(netType)) {
            net3g = false;
			release();
        }
	}

	@Override
	public void enterRoom(String strTemp) {//进入房间
		// Stored so joined and left can report the group id; it must be a numeric string or those
		// callbacks throw NumberFormatException.
		roomid = strTemp;
		mLiveHelper.enterRoom(strTemp);
	}
	
	@Override
	public void onlyEnterChatRoom(int gid){
		MeetManager.getInstance().joinSignalingRoom(String.valueOf(gid));
	}
	@Override
	public void initMessageListener(){
		mLiveHelper.initMessageListener();
	}
 
	@Override
	public void perpareQuitRoom(boolean isexit) { 
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy perpareQuitRoom "+isexit);
		// The ready-to-quit broadcast is sent before the helper starts its own quit work.
		notifyQuitReady();
		mLiveHelper.perpareQuitRoom(isexit);
	}

	private void notifyQuitReady() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy notifyQuitReady");
		Intent intent = new Intent(Constants.BD_READY_QUITEROOM);
		QavsdkApplication.getApplication().sendBroadcast(intent);
	}

	@Override
	public void quickQuiteAVRoomEx() {
		// Clears only the local flag; the meeting manager is not asked to leave.
		isInAVRoom = false; 
	}

	@Override
	public void quiteLive() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy quiteLive");
		// Inside the audio room the exit result comes later through onAvRoomLeave; otherwise
		// success is broadcast immediately.
		if(isInAVRoom){
			VedioLiveDebugLog.write("XiaoBuDuijiangProxy quiteLive 1");
			MeetManager.getInstance().leaveAvRoom(String.valueOf(Constants.roomnumber));
		}else{
			VedioLiveDebugLog.write("XiaoBuDuijiangProxy quiteLive 2");
			Intent intent = new Intent(Constants.BD_EXITROOM);
			intent.putExtra("issucc", true);
			QavsdkApplication.getApplication().sendBroadcast(intent);
		}
	}
	
	/**
	 * Unlike logout, this leaves the meeting manager and the SASL listener untouched.
	 */
	@Override
	public void imLogoutWithForceOffline(){
		IMKernel.getInstance().logout();
		connected = false;
		QavsdkApplication.getApplication().sendBroadcast(new Intent(Constants.BD_AVCONTEXT_CLOSE));
	}

	@Override
	public void onlyExitChatRoom(int groupid,List<String> admins,String mygroupname,String notifyname,
			LiveService.QuitChatRoomLister lister) {
		// The listener is kept by group id until onSignalingRoomLeave reports that group; a second
		// listener for the same group replaces the first.
		if (lister!=null) {
			exitchatroomListener.put(String.valueOf(groupid), lister);
		}
		MeetManager.getInstance().leaveSignalingRoom(String.valueOf(groupid));
	}

	@Override
	public void exitRoom() {
		mLiveHelper.exitRoom();
	}
	@Override
	public void resetMic(){
		mLiveHelper.resetMic();
	}
	@Override
	public boolean openMic() {
		// The meeting manager starts sending speech before the helper opens its mic; closeMic
		// stops it in the same order.
		MeetManager.getInstance().startSpeak();
		mLiveHelper.openMic();
		return true;
	}

	@Override
	public boolean isMicClosing() {
		// The helper's answer is ignored and false is always returned.
		mLiveHelper.isMicClosing();
		return false;
	}

	@Override
	public void closeMic() {
		MeetManager.getInstance().stopSpeak();
		mLiveHelper.closeMic();
	}


	@Override
	public void onLiveServiceDestroy() {
		MeetManager.getInstance().unRegisterMeetEventListener(this);
		mLiveHelper.onDestory();
		mLiveHelper = null;
		netWorkTimer.stop();
        // Drops whichever wake lock holders are still active so the counter returns to zero when
        // the service goes away.
        if(speacker) {
            speacker = false;
            release();
        }
        if(net3g) {
            net3g = false;
            release();
        }
        if(apprtcmanager != null){
            apprtcmanager.close();
        }
	}

	@Override
	public void registAudioDataCallback(final AudioDataCompleteCallback callback) {
        // Two-byte big-endian scratch buffer used to rebuild the sample count from the recording
        // buffer.
        final ByteBuffer bytebuffer=ByteBuffer.allocate(2);
		WebRtcAudioRecord.setDataCallback(new WebRtcAudioRecord.WebRtcAudioRecordDataCallback() {
			@Override
			public void onWebRtcAudioRecordData(ByteBuffer directBuffer) {

			}

			@Override
			public void onWebRtcAudioRecordLocalData(ByteBuffer directBuffer, int read) {
				directBuffer.arrayOffset();
                // the sample count is stored byte-swapped at offset 7680
                bytebuffer.put(0,directBuffer.get(7681));
                bytebuffer.put(1,directBuffer.get(7680));
                int index1 = bytebuffer.getShort(0)* 2 ;
                if(index1>0) {
					// The same array is passed to every mic callback, so a consumer that keeps it
					// will see it overwritten by the next frame.
					if (tembyte==null||tembyte.length != index1) {
						tembyte = new byte[index1];
					}
					directBuffer.position(0);
					directBuffer.get(tembyte);
					callback.mic_onComplete(tembyte, index1);
				}
                // The stored count is reset to zero after every call, whether or not data was
                // delivered.
                directBuffer.putShort(7680,(short)0);
			}
		});
		WebRtcAudioTrack.setDataCallback(new WebRtcAudioTrack.WebRtcAudioTrackDataCallback() {
			@Override
			public void onWebRtcAudioTrackData(ByteBuffer playbackBuffer,int size) {
				// Passes the playback buffer's backing array together with the valid byte count,
				// not a copy.
				callback.play_onComplete(playbackBuffer.array(), size);
				 
			}
		});
	}
	
	/**
	 * Pending quit listeners keyed by group id as a string, filled by onlyExitChatRoom and drained
	 * by onSignalingRoomLeave.
	 */
	private  HashMap<String ,LiveService.QuitChatRoomLister>exitchatroomListener =new HashMap<String ,LiveService.QuitChatRoomLister>();

	@Override
	public void onReceiveMessage(String senderid,String extra,String msgid,String groupid,String sendername) {
        // extra carries the message type as a decimal number; non-numeric text throws
        // NumberFormatException before the helper sees the message.
        int type=Integer.valueOf(extra);
		((XBLiveHelper)mLiveHelper).handleExtraCustomMsg(senderid, type, groupid, sendername, null);

		// Type 2060 is reported as a speak start with msgid as priority; 2061 as a speak stop,
		// usable only when msgid is "1"; 2062 as a heartbeat; other types reach only the helper.
		if(type==2060){
			notifySpeack(false, sendername, senderid,msgid,Integer.valueOf(groupid),true);
		}else if(type==2061){
            boolean useable="1".equals(msgid);
			notifySpeack(true, sendername, senderid,null,Integer.valueOf(groupid),useable);
		}else if(type==2062){
			Intent intent=new Intent(Constants.BD_REMOTE_SPEACK_HEARTBEAT);
			intent.putExtra("uid", senderid);
			intent.putExtra("gid", Integer.valueOf(groupid));
			intent.putExtra("nickname", sendername);
			intent.putExtra("priority", msgid);
			QavsdkApplication.getApplication().sendBroadcast(intent);
		}
	}

	/**
	 * enter=false broadcasts the start action with priority and enter=true broadcasts the stop
	 * action without it, matching how onReceiveMessage calls it.
	 */
	public void notifySpeack(boolean enter, String nickname, String uid,String priority,int gid,boolean useable){
		 if(!enter){
				Intent intent=new Intent(Constants.BD_REMOTE_SPEACK_START);
				intent.putExtra("uid", uid);
				intent.putExtra("gid", gid);
				intent.putExtra("nickname", nickname);
				intent.putExtra("priority", priority);
				intent.putExtra("useable", useable);
				QavsdkApplication.getApplication().sendBroadcast(intent);
			}else{
				Intent intent=new Intent(Constants.BD_REMOTE_SPEACK_STOP);
				intent.putExtra("uid", uid);
				intent.putExtra("gid", gid);
				intent.putExtra("nickname", nickname);
				intent.putExtra("useable", useable);
				QavsdkApplication.getApplication().sendBroadcast(intent);
			}
	}
	@Override
	public void onSignalingRoomJoin(String gid) {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomJoin");
		// The audio room is joined only if the manager reports isDisconnected, the group is the
		// configured room, an entry was requested and none is in flight.
		if (MeetManager.getInstance().isDisconnected()) {
			VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomJoin isDisconnected:true");
			//信令室加入成功了，看是否需要加入音视频房间
			if (gid.equals(String.valueOf(Constants.roomnumber)) && runstate == 2&&!startenterAVroom) {
				// Set before joinAvRoom so a second join notice for the same room cannot start
				// another audio join; cleared by onAvRoomJoin and onAvRoomLeave.
				startenterAVroom = true;
				VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomJoin 1+ room:"+Constants.roomnumber);
				MeetManager.getInstance().joinAvRoom(String.valueOf(Constants.roomnumber));
			}else{
				VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomJoin runstate:"+runstate+" startenterAVroom:"+startenterAVroom);
			}
		}else{
			VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomJoin isDisconnected:false");
		}
		
	} 

	@Override
	public void onSignalingRoomJoinFaile(String gid) {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomJoinFaile");
		// Failures for other groups, such as ones joined through onlyEnterChatRoom, leave room
		// state unchanged.
		if (!gid.equals(String.valueOf(Constants.roomnumber))) {
			return;
		}
		isInAVRoom = false;
		startenterAVroom = false;
		runstate = 0;
		Intent intent = new Intent(Constants.BD_ENTERROOM);
		intent.putExtra("issucc", false);
		QavsdkApplication.getApplication().sendBroadcast(intent);
	}

	@Override
	public void onSignalingRoomLeave(String gid) {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onSignalingRoomLeave");
			// remove makes each stored quit listener run at most once; leaves without a listener
			// are only logged.
			LiveService.QuitChatRoomLister quitChatRoomLister=exitchatroomListener.remove(gid);
			if(quitChatRoomLister!=null){
				quitChatRoomLister.quitChatRoom();
			 }
	}
	@Override
	public void onAvRoomJoin() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onAvRoomJoin");
		runstate = 3;
		startenterAVroom = false;
		isInAVRoom = true; 
		Intent intent = new Intent(Constants.BD_ENTERROOM);
		intent.putExtra("issucc", true);
		QavsdkApplication.getApplication().sendBroadcast(intent); 
		// After the entry result, the current member count is broadcast so screens start with a
		// correct number.
		int number=MeetManager.getInstance().getOnlineNumber(); 
		Intent numberIntent = new Intent(Constants.BD_MEMBER_CHANGE);
		numberIntent.putExtra("number", number); 
		QavsdkApplication.getApplication().sendBroadcast(numberIntent);
		// Participant events (joined, left) are only listened for once inside the audio room.
		MeetManager.getInstance().addParticipantStatusListener(this);
	}
	/**
	 * Resets the entry attempt and reports the failure through the same BD_ENTERROOM action that
	 * success uses.
	 */
	public void onAvRoomJoinFiale() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onAvRoomJoinFiale");
		runstate = 0;
		isInAVRoom = false;
		Intent intent = new Intent(Constants.BD_ENTERROOM);
		intent.putExtra("issucc", false);
		QavsdkApplication.getApplication().sendBroadcast(intent);
	}
	@Override
	public void onAvRoomLeave() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onAvRoomLeave。。。");
        // A leave while still entering (runstate 2) is reported as a failed entry; a leave from
        // inside the room (runstate 3) is reported as a successful exit; nothing is broadcast when
        // disconnected.
        if(runstate == 2 && connected){
			onAvRoomJoinFiale();
        }else if (runstate == 3 && connected) {
			VedioLiveDebugLog.write("XiaoBuDuijiangProxy onAvRoomLeave");
			runstate = 0;
			isInAVRoom = false;
			Intent intent = new Intent(Constants.BD_EXITROOM);
			intent.putExtra("issucc", true);
			QavsdkApplication.getApplication().sendBroadcast(intent); 
		}
		startenterAVroom = false;
	}

	@Override
	public void onServiceDestory() {
		// Logs in again after a 150 delay on the main thread, but only while the service reports
		// it is still starting its context.
		if (null!=service&&service.isStartingContext()) {
			QavsdkApplication.getMainThreadHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					login();
				}
			}, 150);
		}
	}

	@Override
	public void onIMConflict() {
		// Marks the connection lost, shows a short toast and broadcasts BD_EXIT_APP.
		connected = false;
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onIMConflict。。。");
		Toast.makeText(QavsdkApplication.getApplication(), "对讲登录冲突", Toast.LENGTH_SHORT).show();
		QavsdkApplication.getApplication().sendBroadcast(new Intent(Constants.BD_EXIT_APP));
	}
	@Override
	public void onConntected() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onConntected ");
        // Only a login started by login() reports BD_AVCONTEXT_INIT; reconnections skip it but
        // still refresh the list.
        if(runstate == 1) {
            connected = true;
            startenterAVroom = false;
            Intent intent = new Intent(Constants.BD_AVCONTEXT_INIT);
            intent.putExtra("issucc", connected);
            QavsdkApplication.getApplication().sendBroadcast(intent);
            runstate = 0;
        }
		requestGetList();
	}
	private void requestGetList() {
		// The list refresh event is pushed only for a logged-in app user.
		if (XApplication.IsLogined()) {
			FileLogger.InfoLogger.log("XiaoBuDuijiangProxy requestGetList");
			AndroidEventManager.getInstance().pushEvent(DuijiangURLUtils.GetList); 
		}
	}
	@Override
	public void onConnectionClosedOnError() {
		VedioLiveDebugLog.write("XiaoBuDuijiangProxy onConnectionClosedOnError 2");
        // A drop during a pending login reports a failed init; otherwise a drop inside the audio
        // room clears the flag and broadcasts BD_DISCONNECTROOM.
        if(runstate == 1) {
            connected = false;
            Intent intent = new Intent(Constants.BD_AVCONTEXT_INIT);
            intent.putExtra("issucc", connected);
            QavsdkApplication.getApplication().sendBroadcast(intent);
            runstate = 0;
        }else if(isInAVRoom) {
			isInAVRoom = false;
			Intent intent = new Intent(Constants.BD_DISCONNECTROOM);
			QavsdkApplication.getApplication().sendBroadcast(intent);
		}
	} 
	 
	@Override
	public void joined(String participant) {
		Intent intent = new Intent(Constants.BD_MEMBER_JOIN);
		// The uid is the resource part of the participant address, and the count is read from the
		// manager after the change.
		String uid = StringUtils.parseResource(participant);
		intent.putExtra("uid", uid);
		intent.putExtra("gid", Integer.valueOf(roomid));
		intent.putExtra("number", MeetManager.getInstance().getOnlineNumber());
		QavsdkApplication.getApplication().sendBroadcast(intent);
	}

	@Override
	public void left(String participant) {
		Intent intent = new Intent(Constants.BD_MEMBER_OUT);
		String uid = StringUtils.parseResource(participant);
		intent.putExtra("uid", uid);
		intent.putExtra("gid", Integer.valueOf(roomid));
		intent.putExtra("number", MeetManager.getInstance().getOnlineNumber());
		QavsdkApplication.getApplication().sendBroadcast(intent);
	}

	@Override
	public void linenumber(String room) {
		// The room argument is ignored; the manager's current online count is broadcast.
		int number=MeetManager.getInstance().getOnlineNumber();
		Intent intent = new Intent(Constants.BD_MEMBER_CHANGE);
		intent.putExtra("number", number); 
		QavsdkApplication.getApplication().sendBroadcast(intent);
	}

	@Override
	public void adminGranted(String participant) {
		
	}

	@Override
	public void adminRevoked(String participant) {
		
	}

	@Override
	public void banned(String participant, String actor, String reason) {
		
	}

	@Override
	public boolean hasLogin() {
		return false;
	}

	@Override
	public void kicked(String participant, String actor, String reason) {
		
	}

	@Override
	public void membershipGranted(String participant) {
		
	}

	@Override
	public void membershipRevoked(String participant) {
		
	}

	@Override
	public void moderatorGranted(String participant) {
		
	}

	@Override
	public void moderatorRevoked(String participant) {
		
	}

	@Override
	public void nicknameChanged(String participant, String newNickname) {
		
	}

	@Override
	public void ownershipGranted(String participant) {
		
	}

	@Override
	public void ownershipRevoked(String participant) {
		
	}

	@Override
	public void setInChatRoom(boolean inChatRoom) {
		
	}

	@Override
	public void voiceGranted(String participant) {
		
	}

	@Override
	public void voiceRevoked(String participant) {
		 	
	}
    /**
     * True for UMTS, HSDPA, HSPA, HSUPA and HSPA+ network types; setNetState uses it to decide
     * whether to hold a wake lock share.
     */
    private boolean isChinaUnicorn3G(int networkType) {
        return networkType == TelephonyManager.NETWORK_TYPE_UMTS
                || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPA;
    }
}
