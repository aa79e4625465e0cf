/*
 * Result of a request sent inside a call (INFO, REFER, MESSAGE): its method, the final status code
 * and the response body, broadcast as ACTION_SESSION_INFO_EVENT.
 */
package cn.jaldevel.sc_sip.sipmessage;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jaldevel.sc_sip.AbsEventArgs;

public class SipMessageArgs extends AbsEventArgs {
	public static final String ACTION_SESSION_INFO_EVENT = "cn.jaldevel.sip.SipMessageArgs.ACTION_SESSION_INFO_EVENT";
	public static final String EXTRA_ARGS = "EXTRA_SipEventArgs" + "SIP_MESSAGE_ARGS";

	private long sessionId;
	private String method;
	private int code;
	private String content;

	public SipMessageArgs(long sessionId, String method, int code, String content) {
		this.sessionId = sessionId;
		this.method = method;
		this.code = code;
		this.content = content;
	}

	public SipMessageArgs(Parcel in) {
		super(in);
	}

	public long getSessionId() {
		return sessionId;
	}

	public String getMethod() {
		return method;
	}

	public int getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public static final Parcelable.Creator<SipMessageArgs> CREATOR = new Parcelable.Creator<SipMessageArgs>() {
		@Override
		public SipMessageArgs createFromParcel(Parcel in) {
			return new SipMessageArgs(in);
		}

		@Override
		public SipMessageArgs[] newArray(int size) {
			return new SipMessageArgs[size];
		}
	};

	@Override
	protected void readFromParcel(Parcel in) {
		sessionId = in.readLong();
		method = in.readString();
		code = in.readInt();
		content = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(sessionId);
		out.writeString(method);
		out.writeInt(code);
		out.writeString(content);
	}
}
