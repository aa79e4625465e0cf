/*
 * A remote party of the SDK's account, used to send one SIP MESSAGE (see SipContext.sendMessage).
 */
package cn.jaldevel.sc_sip.call;

import cn.jaldevel.sc_sip.SipContext;

import org.pjsip.pjsua2.Buddy;

public class SipBuddy extends Buddy {

	private final SipContext sipContext;

	public SipBuddy(SipContext sipContext) {
		this.sipContext = sipContext;
	}

	public SipContext getSipContext() {
		return sipContext;
	}
}
