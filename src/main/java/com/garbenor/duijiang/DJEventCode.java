/*
 * Declares two event codes, each taking the next value of the inherited CODE_INC counter.
 */
package com.garbenor.duijiang;

import com.garbenor.core.EventCode;

public class DJEventCode extends EventCode {
	
	public final static	int Transience_ExitOwnAndJoinOther = ++CODE_INC;
	public final static	int Transience_JoinOther 		  = ++CODE_INC;

}
