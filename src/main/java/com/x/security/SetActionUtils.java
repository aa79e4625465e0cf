/*
 * Static wrapper that sets the given JingleAction on a JingleIQ and does nothing beyond that
 * setter.
 */
package com.x.security;

import com.garbenor.core.Dex2C;

import org.jitsi.impl.protocol.xmpp.extensions.jingle.JingleAction;
import org.jitsi.impl.protocol.xmpp.extensions.jingle.JingleIQ;

@Dex2C
public class SetActionUtils {
	public static void setJingleIQAction(JingleIQ jingleIQ,JingleAction action){
		jingleIQ.setAction(action);
	}
}
