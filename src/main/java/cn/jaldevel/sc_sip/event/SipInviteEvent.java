/*
 * Carries an invite event for one SIP session (session id, event type and ringing value) and moves
 * it across Android parcels through CREATOR, readFromParcel and writeToParcel.
 */
package cn.jaldevel.sc_sip.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jaldevel.sc_sip.AbsEventArgs;
import cn.jaldevel.sc_sip.SipInviteEventTypes;

public class SipInviteEvent extends AbsEventArgs
{
	private static final String	TAG		= "cn.jaldevel.sip.SipInviteEventArgs";
	public static final String	ACTION_INVITE_EVENT					= "cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT";
	public static final String	EXTRA_ARGS	= "EXTRA_SipEventArgs" + "INVITE_ARGS";

	public int sessionId;
	public SipInviteEventTypes eventType;
	/**
	 * Defaults to 0 and is set only by the constructors.
	 */
	public int ringing = 0;
	
	public SipInviteEvent(Parcel in) {
		readFromParcel(in);
	}
	
	public SipInviteEvent(int sessionId, SipInviteEventTypes eventType, int ringing){
		this.sessionId = sessionId;
		this.eventType = eventType;
		this.ringing = ringing;
	}

    public static final Parcelable.Creator<SipInviteEvent> CREATOR = new Parcelable.Creator<SipInviteEvent>()
    {
        @Override
        public SipInviteEvent createFromParcel(Parcel in)
        {
            return new SipInviteEvent(in);
        }

        @Override
        public SipInviteEvent[] newArray(int size)
        {
            return new SipInviteEvent[size];
        }
    };
    
	@Override
	protected void readFromParcel(Parcel in) 
	{
		// Field order must match writeToParcel: int session id, event type string, int ringing.
		// valueOf throws IllegalArgumentException if the string matches no SipInviteEventTypes
		// constant name.
		sessionId = in.readInt();
		String eventTypeName = in.readString();
		eventType = SipInviteEventTypes.valueOf(eventTypeName);
		ringing = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(sessionId);
		// eventType must be non-null here, or the call throws a NullPointerException.
		out.writeString(eventType.toString());
		out.writeInt(ringing);
	}
}
