/*
 * Declares Notify_UploadLocation, which takes the next value from EventCode's shared CODE_INC
 * counter when this class is initialised.
 */
package com.garbenor.locate;

import com.garbenor.core.EventCode;

public class LocateEvent extends EventCode{

	public final static int Notify_UploadLocation = ++CODE_INC;
	
}
