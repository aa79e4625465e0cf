/*
 * Intercepts every SIP message the pjsua2 endpoint sends or receives, rewrites SDP bodies through
 * MessageObj and reports selected events to a static CallBack. Incoming SDP is stored per Call-ID
 * in sessionMediaInfos. An outgoing INVITE takes its video flag from subjectMap by Subject, which
 * callers fill with putIsVideoCall before placing the call, and other outgoing SDP reuses the flag
 * stored for its Call-ID. Both maps are locked on themselves. After any BYE is sent or received, a
 * ByeCallback runs 1.5 seconds later on the main thread, parses the user name and Call-ID and
 * passes them to checkBye, while transport disconnection is published in the static pjsipDestroy
 * flag.
 */
package cn.jaldevel.sc_sip.app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jaldevel.sc_sip.sipsdp.MessageObj;
import cn.jaldevel.sc_sip.sipsdp.SessionMediaInfo;
import cn.jaldevel.sc_sip.sipsdp.SipRequestMethod;
import cn.jaldevel.sip_log.SipLogHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnReceivedMsgParam;
import org.pjsip.pjsua2.OnTransportStateParam;
import org.pjsip.pjsua2.OnWillSendMsgParam;
import org.pjsip.pjsua2.pjsip_transport_state;

import velvirio.cn.sc_base.SCFileUtils;
import velvirio.cn.sc_base.log.SCLog;

public class SCEndPoint extends Endpoint {

	private static final String TAG = "SCEndPoint";
    /**
     * Delay in milliseconds between seeing a BYE, sent or received, and running its ByeCallback on
     * the main looper.
     */
    private static final long BYE_CALLBACK_INTERVAL = 1500;

	/**
	 * Media info from received SDP, keyed by Call-ID. Every access in this class synchronizes on
	 * the map itself, so outside code touching this public field has to lock it the same way.
	 */
	public final HashMap<String, SessionMediaInfo> sessionMediaInfos = new HashMap<>();
	/**
	 * Video flag per Subject header value, read when an outgoing INVITE carries SDP. It is guarded
	 * by its own monitor, like sessionMediaInfos.
	 */
	public final HashMap<String, Boolean> subjectMap = new HashMap<>();
	/**
	 * Static, so one listener serves every endpoint. Each direct use checks for null, and a
	 * ByeCallback captures the value that was current when its BYE was seen.
	 */
	public static CallBack callBack;
	/**
	 * True only while the last reported transport state is disconnected; any other state resets it
	 * to false.
	 */
	public static boolean pjsipDestroy = false;

	// 延迟处理 BYE 回调
    private Handler callbackHandler = new Handler(Looper.getMainLooper());

	private final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private final static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

	@Override
	public void onWillSendMsg(OnWillSendMsgParam prm) {
		String message = prm.getMsg();
		Log.d(TAG, "onWillSendMsg session media : "+message);
		// 603 pjsip send
        if(message.contains("603 Decline")){
			// Any outgoing text containing 603 Decline is reported through sendMsg603 before
			// parsing, whatever produced it.
			Log.e(TAG, "SCEndPoint 603 Decline");
			if(callBack != null){
				callBack.sendMsg603("pjsip send 603");
			}
		}
		try {
			// The true flag parses the text as outgoing. Any exception from parsing or rewriting
			// is caught below, and the message then goes out unchanged.
			MessageObj messageObj = new MessageObj(message,true);
			if(messageObj.hasSdpMessage()){
				boolean isVideoCall = false;
				// For an INVITE the video flag comes from subjectMap by Subject header. Other
				// requests and responses use the flag kept with the call's received SDP, and it
				// falls back to false when nothing is stored for the Call-ID.
				if(messageObj.isRequest(SipRequestMethod.INVITE)){
					isVideoCall = getIsVideoCall(messageObj.getSubject());
				}else{
					SessionMediaInfo info = getSessionSdp(messageObj.getCallIDString());
					if(info != null){
						isVideoCall = info.isVideoCall();
					}else{
						isVideoCall = false;
					}
				}
				// Without a callback, both media transports are treated as not UDP and the video
				// port falls back to 10052.
				boolean localAudioUdp = callBack != null ? callBack.localAudioUseUdp() :false;
				boolean localVideoUdp = callBack != null ? callBack.localVideoUseUdp():false;
				int videoTransPort = callBack != null ? callBack.getLocalVideoTransPort() : 10052;
				String sendSip = messageObj.rebuildSendSip(isVideoCall, localAudioUdp, localVideoUdp, videoTransPort);
				// Replacing the text in prm is what makes pjsip send the rewritten SDP; message
				// still holds the original text for the BYE check below.
				prm.setMsg(sendSip);

				Log.e(TAG, "send : "+message+"\n ChangeSdp : "+sendSip);
			}
			if(!TextUtils.isEmpty(messageObj.getExpires())){
				Log.d(TAG, "onWillSendMsg 222 "+messageObj.getExpires()+", val="+messageObj.getExpiresVal());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file log records the text actually sent, after any rewrite.
		SipLogHelper.write2file(prm.getMsg());
		super.onWillSendMsg(prm);

		// 发送 BYE 后延迟回调校验
		if(message.contains("BYE sip:")){
            try{
                // The BYE check works on the original text: its first line is logged, and the
                // delayed callback is posted to the main looper whatever thread this runs on.
                SCLog.w(TAG, "onWillSendMsg() "+message.split("\r\n")[0]);
                callbackHandler.postDelayed(new ByeCallback(message, true, callBack), BYE_CALLBACK_INTERVAL);
            }catch (Exception e){
            }
		}
	}

	@Override
	public void onReceivedMsg(OnReceivedMsgParam prm) {
		String message = prm.getMsg();
		Log.d(TAG, "onReceivedMsg 555 receive : "+message);
		// A 401 challenge goes through the same sendMsg603 hook as an outgoing decline, with 401
		// Unauthorized as the source text.
		if(message.contains("401 Unauthorized")){
			Log.e(TAG, "SCEndPoint 401 Unauthorized");
			if(callBack != null){
				callBack.sendMsg603("401 Unauthorized");
			}
		}
		// 判断是否支持多屏信息的匹配
		if(message.contains("support-multi-screen")){
			Log.i(TAG, "support-multi-screen 111");
			// Any received message mentioning support-multi-screen switches multi-screen on;
			// nothing in this class switches it off.
			try {
				Log.d(TAG, "support-multi-screen 222");
				if(callBack != null){
					Log.i(TAG, "support-multi-screen 333");
					callBack.multiScreen(true);
					Log.d(TAG, "support-multi-screen 444");
				}
			} catch (Exception e) {
			}
			Log.e(TAG, "support-multi-screen 555");
		}
		try {
            // The false flag parses the text as incoming. SDP is always stored by Call-ID so that
            // later outgoing messages for the same call can reuse its video flag, but the body is
            // rewritten only when it has video media.
            MessageObj messageObj = new MessageObj(message, false);
            if(messageObj.hasSdpMessage()){
                // 添加视频端口信息
                putSessionMedia(messageObj.getCallIDString(), messageObj.buildSessionMediaInfo());
				Log.e(TAG, "session media : "+sessionMediaInfos);
				// 不包含视频时，不需要修改
				if(messageObj.hasVideoSdpMessage()){
					prm.setMsg(messageObj.rebuildReceiveSip());
				}
				Log.e(TAG, "receive : "+message+"\nChangeSdp : "+prm.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the send path, the file log gets the message as it arrived, before any rewrite.
		SipLogHelper.write2file(message);
		super.onReceivedMsg(prm);
		// 收到 BYE 后延迟回调校验
		if(message.contains("BYE sip:")){
            try{
                // Received BYEs get the same delayed check, with isSend false.
                SCLog.w(TAG, "onReceivedMsg() "+message.split("\r\n")[0]);
                callbackHandler.postDelayed(new ByeCallback(message, false, callBack), BYE_CALLBACK_INTERVAL);
            }catch (Exception e){
            }
		}
	}
	@Override
	public void onTransportState(OnTransportStateParam prm) {
		super.onTransportState(prm);
		SCLog.e(TAG, "onTransportState( state:" + prm.getState().toString() + " lastError:" + prm.getLastError() + ")");

		// Compares the enum names as strings, so a disconnected state sets the flag and the next
		// different state clears it.
		pjsipDestroy = TextUtils.equals(pjsip_transport_state.PJSIP_TP_STATE_DISCONNECTED.toString(), prm.getState().toString());
		if(pjsipDestroy){
			SCLog.e(TAG, "pjsipDestroy ==" + pjsipDestroy+" transport_state="+pjsip_transport_state.PJSIP_TP_STATE_DISCONNECTED.toString());
		}
	}

	/**
	 * Lets onWillSendMsg learn whether the INVITE carrying this Subject is a video call; a
	 * repeated subject overwrites the earlier flag.
	 */
	public void putIsVideoCall(String subject, boolean isVideoCall){
		synchronized (subjectMap){
			subjectMap.put(subject, isVideoCall);
		}
	}
	/**
	 * Reads without removing; an unknown subject gives false.
	 */
	public boolean getIsVideoCall(String subject){
		synchronized (subjectMap){
			Boolean remove = subjectMap.get(subject);
			return remove != null && remove;
		}

	}
	/**
	 * Drops the subject's entry and returns its flag, or false when nothing was stored.
	 */
	public boolean removeSubject(String subject){
		synchronized (subjectMap){
			Boolean remove = subjectMap.remove(subject);
			return remove != null && remove;
		}
	}
	/**
	 * When the Call-ID already has an entry, the new info inherits that entry's video flag before
	 * replacing it, so the flag from the first stored SDP carries over to every later one for that
	 * call.
	 */
	public void putSessionMedia(String callId, SessionMediaInfo sdp){
		synchronized (sessionMediaInfos){
			SessionMediaInfo sessionMediaInfo = sessionMediaInfos.get(callId);
			if(sessionMediaInfo != null){
				sdp.setVideoCall(sessionMediaInfo.isVideoCall());
			}
			sessionMediaInfos.put(callId, sdp);
		}
	}
	/**
	 * Returns null for an unknown Call-ID; the entry stays in the map until removeSessionSdp is
	 * called.
	 */
	public SessionMediaInfo getSessionSdp(String callId){
		synchronized (sessionMediaInfos){
			SessionMediaInfo sessionMediaInfo = sessionMediaInfos.get(callId);
			Log.e(TAG, "getCallIDString() getSdp :"+callId);
			return sessionMediaInfo;
		}
	}
	public SessionMediaInfo removeSessionSdp(String callId){
		synchronized (sessionMediaInfos){
			return sessionMediaInfos.remove(callId);
		}
	}

	/**
	 * Logs a stack trace labelled with from, to show which caller asked for the hangup, then hangs
	 * up every call through the base endpoint.
	 */
	public void hangupAllCalls(String from){
		Log.w(TAG, Log.getStackTraceString(new Throwable("hangupAllCalls(" + from + ")")));
		super.hangupAllCalls();
	}

	/**
	 * Listener installed through the static callBack field. Every method is invoked from the SIP
	 * callbacks above, except checkBye, which runs on the main thread after the BYE delay.
	 */
	public interface CallBack{

		/**
		 * 多屏控制，当支持多屏时，开启多屏
		 * @param multiScreen true 支持多屏,false 不支持多屏
		 */
		void multiScreen(boolean multiScreen);
		// 校验Bye
		void checkBye(String userName, String callId, boolean isSend);

		void sendMsg603(String from);

		// audio local use udp
		boolean localAudioUseUdp();

		// video local use udp
		boolean localVideoUseUdp();

		// video transport
		int getLocalVideoTransPort();
	}

	// check call when we receive bye
    private class ByeCallback implements Runnable {
        private String byeMsg;
        private boolean isSend;
        private CallBack callback;

        public ByeCallback(String msg, boolean isSend, CallBack callback){
            byeMsg = msg;
            this.isSend = isSend;
            this.callback = callback;
        }
        @Override
        public void run() {
            // Splits on any line-ending style and scans the header lines. Both prefixes are eight
            // characters long, so substring(8) starts right after them. For BYE sip:1001@host
            // SIP/2.0 the at-sign is at index 12 and userName becomes 1001; the index must exceed
            // 8 so the user part is not empty.
            String[] byeArray = byeMsg.split("\r\n|\r|\n");
            String userName = null;
            String callId = null;
            for(String bye: byeArray){
                if(TextUtils.isEmpty(bye)){
                    continue;
                }
                if(bye.startsWith("BYE sip:")){
                    int index = bye.indexOf("@");
                    if(index > 8){
                        userName = bye.substring(8, index).trim();
                    }
                }else if(bye.startsWith("Call-ID:")){
                    callId = bye.substring(8).trim();
                }
            }
            // Either value stays null when its line is missing, and any exception thrown by
            // checkBye or by a null callback is swallowed.
            try {
                callback.checkBye(userName,callId ,isSend);
            } catch (Exception e) {
            }
        }
    }

	private static File createFile(File file){
		if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
			return null;
		}
		if(!file.exists()){
			boolean newFile = false;
			try {
				newFile = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if(!newFile){
				return null;
			}
		}
		return file;
	}

	private static void writeToLogFile(File file, String text){
		if(file == null || !file.exists()){
			return;
		}
		String dateTime = format.format(new Date());
		StackTraceElement element = getCallerStackTraceElement();
		String tag = generateTag(dateTime, element);
		SCFileUtils.appendContentToFile(file.getAbsolutePath(), tag+text+"\n");
	}

	private static StackTraceElement getCallerStackTraceElement(){
		return Thread.currentThread().getStackTrace()[5];
	}

	private static String generateTag(String dateTime, StackTraceElement caller){
		String tag = "%s %s.%s(Line:%d) message:\n";
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		tag = String.format(Locale.getDefault(), tag, dateTime, callerClazzName, caller.getMethodName(), caller.getLineNumber());
		return tag;


	}
}
