/*
 * The SDK's one SIP account (SipContext builds it at login). It keeps the server, number and
 * password it was made with, reports registration results to SipContext and as
 * ACTION_REGISTRATION_CHANGED (SipRegEvent), turns an incoming INVITE into the current SipSession
 * (marked as meeting when its Call-Info says JK_MEET) and broadcasts INCOMING, and passes JSON
 * bodies of out-of-call SIP MESSAGEs on as meeting or PoC events.
 */
package cn.jaldevel.sc_sip.user;

import android.content.Intent;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.app.SipApp;
import cn.jaldevel.sc_sip.call.SipCall;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.event.SipRegEvent;
import cn.jaldevel.sc_sip.meeting.MeetingMessage;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageArgs;
import cn.jaldevel.sc_sip.poc.PoCMessage;
import cn.jaldevel.sc_sip.poc.SipPoCMessageArgs;
import cn.jaldevel.sc_sip.sipsdp.MessageObj;
import cn.jaldevel.sc_sip.sipsdp.SessionMediaInfo;

import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

import velvirio.cn.sc_base.log.SCLog;

public class SCAccount extends Account {
	private static final String TAG = SCAccount.class.getCanonicalName();

	private final SipContext sipContext;
	private final String server;
	private final int port;
	private final String tel;
	private final String pass;

	public SCAccount(AccountConfig config, SipContext sipContext, String server, int port, String tel, String pass) {
		this.sipContext = sipContext;
		this.server = server;
		this.port = port;
		this.tel = tel;
		this.pass = pass;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getTel() {
		return tel;
	}

	public String getPass() {
		return pass;
	}

	/** True once the account was created in the library and until it is deleted. */
	public boolean isAvailable() {
		return isValid();
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		int code = prm.getCode().swigValue();
		boolean registered = code / 100 == 2 && prm.getExpiration() > 0;
		SCLog.i(TAG, "onRegState " + tel + " code=" + code + " reason=" + prm.getReason() + " expires=" + prm.getExpiration());
		sipContext.setRegStatus(registered);
		if (registered) {
			sipContext.updateRegisterTime(System.currentTimeMillis());
		}
		sipContext.setInRegistering(false);
		Intent intent = new Intent(SipRegEvent.ACTION_REGISTRATION_CHANGED);
		intent.putExtra(SipRegEvent.EXTRA_ARGS, new SipRegEvent(code, prm.getReason()));
		sipContext.getContext().sendBroadcast(intent);
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		MessageObj invite = new MessageObj(prm.getRdata().getWholeMsg(), false);
		SessionMediaInfo media = SipApp.ep.getSessionSdp(invite.getCallIDString());
		boolean isVideo = media != null && media.isVideoCall();
		SipCall call = new SipCall(this, prm.getCallId(), sipContext, isVideo);
		call.isOutgoing = false;
		if (sipContext.getCurrentSession() != null) {
			// one call at a time: a second caller hears busy
			CallOpParam busy = new CallOpParam();
			busy.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
			try {
				call.hangup(busy);
			} catch (Exception e) {
				SCLog.e(TAG, "reject busy " + e.getMessage());
			}
			return;
		}
		SipSession session = new SipSession(call);
		String callInfo = invite.getCallInfo();
		if (callInfo.contains("JK_MEET")) {
			session.setMeeting(true);
			session.setMultiVideo(invite.isMultiMeetingInvite());
		}
		sipContext.setCurrentSession(session);
		Intent intent = new Intent(SipInviteEvent.ACTION_INVITE_EVENT);
		intent.putExtra(SipInviteEvent.EXTRA_ARGS, new SipInviteEvent(prm.getCallId(), SipInviteEventTypes.INCOMING, 0));
		sipContext.getContext().sendBroadcast(intent);
		CallOpParam ringing = new CallOpParam();
		ringing.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
		try {
			call.answer(ringing);
		} catch (Exception e) {
			SCLog.e(TAG, "180 Ringing " + e.getMessage());
		}
	}

	@Override
	public void onInstantMessage(OnInstantMessageParam prm) {
		JSONObject json;
		try {
			json = new JSONObject(prm.getMsgBody().trim());
		} catch (Exception e) {
			SCLog.w(TAG, "MESSAGE from " + prm.getFromUri() + " is not JSON: " + prm.getMsgBody());
			return;
		}
		Intent intent;
		if (MeetingMessage.VALUE_FIELD_SCOPE.equals(json.optString(MeetingMessage.FIELD_SCOPE))) {
			intent = new Intent(SipMeetingMessageArgs.ACTION_MEETING_EVENT);
			intent.putExtra(SipMeetingMessageArgs.EXTRA_EMBEDDED, new SipMeetingMessageArgs(new MeetingMessage(json)));
		} else {
			intent = new Intent(SipPoCMessageArgs.ACTION_POC_EVENT);
			intent.putExtra(SipPoCMessageArgs.EXTRA_EMBEDDED, new SipPoCMessageArgs(new PoCMessage(json)));
		}
		sipContext.getContext().sendBroadcast(intent);
	}
}
