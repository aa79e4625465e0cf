/*
 * Int event codes shared by all modules. Subclasses (module event code classes) take their own
 * codes from the CODE_INC counter, so codes never clash.
 */
package com.garbenor.core;

public class EventCode {

	protected static int CODE_INC = 0;

	public static final int AppForceground = ++CODE_INC;
	public static final int AppBackground = ++CODE_INC;
	public static final int LoginActivityLaunched = ++CODE_INC;
	public static final int HTTP_PostFile = ++CODE_INC;
	public static final int HTTP_Download = ++CODE_INC;
	public static final int IM_Conflict = ++CODE_INC;
	public static final int IM_LoginOuted = ++CODE_INC;
	public static final int IM_Login = ++CODE_INC;
	public static final int IM_LoginStart = ++CODE_INC;
	public static final int IM_ConnectionInterrupt = ++CODE_INC;
	public static final int HandleRecentChat = ++CODE_INC;
	public static final int VoicePlayStarted = ++CODE_INC;
	public static final int VoicePlayErrored = ++CODE_INC;
	public static final int DownloadMessageFile = ++CODE_INC;
	public static final int DB_SaveMessage = ++CODE_INC;
	public static final int DB_SaveAllMessage = ++CODE_INC;
	public static final int DB_DeleteMessage = ++CODE_INC;
}
