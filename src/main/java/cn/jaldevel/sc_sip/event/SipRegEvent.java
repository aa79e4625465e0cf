/*
 * Registration result broadcast by the SDK: the SIP status code and the reason text (also used for
 * the account-change notice).
 */
package cn.jaldevel.sc_sip.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jaldevel.sc_sip.AbsEventArgs;

public class SipRegEvent extends AbsEventArgs {
	public static final String ACTION_REGISTRATION_CHANGED = "cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_REGISTRATION_CHANGED";
	public static final String EXTRA_ARGS = "EXTRA_SipEventArgs" + "REG_ARGS";

	public int code;
	public String reason;

	public SipRegEvent(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public SipRegEvent(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<SipRegEvent> CREATOR = new Parcelable.Creator<SipRegEvent>() {
		@Override
		public SipRegEvent createFromParcel(Parcel in) {
			return new SipRegEvent(in);
		}

		@Override
		public SipRegEvent[] newArray(int size) {
			return new SipRegEvent[size];
		}
	};

	@Override
	protected void readFromParcel(Parcel in) {
		code = in.readInt();
		reason = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(code);
		out.writeString(reason);
	}
}
