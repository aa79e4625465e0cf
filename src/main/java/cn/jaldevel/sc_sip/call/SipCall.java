/*
 * One pjsua2 call of the SDK. It keeps the direction, video flag and in-call/before-connected flags
 * that SipSession reads, and turns the library's callbacks into the SDK's broadcasts: call state as
 * ACTION_INVITE_EVENT (SipInviteEvent, ringing=1 on 180), media ready as ACTION_MEDIA_EVENT, JSON
 * bodies of INFO/MESSAGE received in the call as ACTION_MEETING_EVENT (scope "meeting") or
 * ACTION_POC_EVENT (anything else), and the transfer result (REFER failure or the NOTIFY status) as
 * ACTION_SESSION_INFO_EVENT.
 */
package cn.jaldevel.sc_sip.call;

import android.content.Intent;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.meeting.MeetingMessage;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageArgs;
import cn.jaldevel.sc_sip.poc.PoCMessage;
import cn.jaldevel.sc_sip.poc.SipPoCMessageArgs;
import cn.jaldevel.sc_sip.sipmessage.SipMessageArgs;
import cn.jaldevel.sc_sip.user.SCAccount;

import org.json.JSONObject;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.SipTransaction;
import org.pjsip.pjsua2.TsxStateEvent;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

import velvirio.cn.sc_base.log.SCLog;

public class SipCall extends Call {
	private static final String TAG = SipCall.class.getCanonicalName();

	public static final String ACTION_MEDIA_EVENT = "cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT";

	private final SipContext sipContext;
	private final boolean isVideo;
	/** Set by SipSession before dialling. */
	public boolean isOutgoing;
	/** True from CONFIRMED until the call ends. */
	public volatile boolean incall;
	/** True while the call is set up and not yet answered. */
	public volatile boolean beforeConnected = true;
	private String callIdString;

	public SipCall(SCAccount account, int callId, SipContext sipContext, boolean isVideo) {
		super(account, callId);
		this.sipContext = sipContext;
		this.isVideo = isVideo;
	}

	public SipContext getSipContext() {
		return sipContext;
	}

	public boolean isVideoCall() {
		return isVideo;
	}

	public String getCallIdString() throws Exception {
		if (callIdString == null) {
			callIdString = getInfo().getCallIdString();
		}
		return callIdString;
	}

	/** The user part of the remote URI, e.g. 1002 for "<sip:1002@host>". */
	public String getRemotePartyDisplayName() {
		try {
			String uri = getInfo().getRemoteUri();
			int colon = uri.indexOf(':');
			int at = uri.indexOf('@');
			if (colon >= 0 && at > colon) {
				return uri.substring(colon + 1, at);
			}
			return uri;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * prm may be null: SipSession calls it so when a hangup failed because the call was already
	 * over, and the call then counts as terminated.
	 */
	@Override
	public void onCallState(OnCallStateParam prm) {
		pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
		int ringing = 0;
		if (prm != null) {
			try {
				CallInfo info = getInfo();
				state = info.getState();
				if (callIdString == null) {
					callIdString = info.getCallIdString();
				}
				if (state == pjsip_inv_state.PJSIP_INV_STATE_EARLY
						&& info.getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING) {
					ringing = 1;
				}
			} catch (Exception e) {
				SCLog.e(TAG, "onCallState getInfo " + e.getMessage());
			}
		}
		incall = state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
		beforeConnected = state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
				&& state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
		SipInviteEventTypes type = SipInviteEventTypes.p2s(state);
		// CONNECTING and CONFIRMED both map to CONNECTED; only the confirmed one is told
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
			return;
		}
		SCLog.i(TAG, "onCallState " + state + " -> " + type + " ringing=" + ringing);
		Intent intent = new Intent(SipInviteEvent.ACTION_INVITE_EVENT);
		intent.putExtra(SipInviteEvent.EXTRA_ARGS, new SipInviteEvent(getId(), type, ringing));
		sipContext.getContext().sendBroadcast(intent);
	}

	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {
		Intent intent = new Intent(ACTION_MEDIA_EVENT);
		intent.putExtra(SipInviteEvent.EXTRA_ARGS, new SipInviteEvent(getId(), SipInviteEventTypes.CONNECTED, 0));
		sipContext.getContext().sendBroadcast(intent);
	}

	@Override
	public void onCallTsxState(OnCallTsxStateParam prm) {
		TsxStateEvent event = prm.getE().getBody().getTsxState();
		SipTransaction tsx = event.getTsx();
		String method = tsx.getMethod();
		if (tsx.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
			if ("REFER".equals(method) && tsx.getStatusCode() >= 300) {
				sendSessionInfo(method, tsx.getStatusCode(), null);
			}
			return;
		}
		if (event.getSrc().getRdata() == null) {
			return;
		}
		String body = bodyOf(event.getSrc().getRdata().getWholeMsg());
		if ("NOTIFY".equals(method)) {
			// transfer progress: the body is a status line such as "SIP/2.0 200 OK"
			if (body.startsWith("SIP/2.0 ")) {
				String[] parts = body.split(" ");
				if (parts.length > 1 && parts[1].trim().length() == 3) {
					sendSessionInfo(method, Integer.parseInt(parts[1].trim()), body);
				}
			}
			return;
		}
		if (!"INFO".equals(method) && !"MESSAGE".equals(method)) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			SCLog.w(TAG, method + " body is not JSON: " + body);
			return;
		}
		Intent intent;
		if (MeetingMessage.VALUE_FIELD_SCOPE.equals(json.optString(MeetingMessage.FIELD_SCOPE))) {
			intent = new Intent(SipMeetingMessageArgs.ACTION_MEETING_EVENT);
			intent.putExtra(SipMeetingMessageArgs.EXTRA_EMBEDDED, new SipMeetingMessageArgs(new MeetingMessage(json)));
		} else {
			intent = new Intent(SipPoCMessageArgs.ACTION_POC_EVENT);
			intent.putExtra(SipPoCMessageArgs.EXTRA_EMBEDDED, new SipPoCMessageArgs(getId(), new PoCMessage(json)));
		}
		sipContext.getContext().sendBroadcast(intent);
	}

	private void sendSessionInfo(String method, int code, String content) {
		Intent intent = new Intent(SipMessageArgs.ACTION_SESSION_INFO_EVENT);
		intent.putExtra(SipMessageArgs.EXTRA_ARGS, new SipMessageArgs(getId(), method, code, content));
		sipContext.getContext().sendBroadcast(intent);
	}

	static String bodyOf(String wholeMsg) {
		if (wholeMsg == null) {
			return "";
		}
		int i = wholeMsg.indexOf("\r\n\r\n");
		return i < 0 ? "" : wholeMsg.substring(i + 4).trim();
	}
}
