/*
 * Local SIP users of the logged-in account, kept in the SipContext's UserContentProvider.
 */
package cn.jaldevel.sc_sip.user;

import android.content.Context;

import cn.jaldevel.sc_sip.SipContext;

public class UserManager {

	private final SipContext sipContext;
	private final Context context;

	public UserManager(SipContext sipContext, Context context) {
		this.sipContext = sipContext;
		this.context = context;
	}
}
