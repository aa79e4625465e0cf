/*
 * Hooks roster support into the IM service by returning a new RosterServicePlugin per call.
 */
package com.garbenor.im.extention.roster;

import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMServicePlugin;

public class RosterAppPlugin implements IMServicePlugin{

	@Override
	public IMBasePlugin createIMPlugin(){
		return new RosterServicePlugin();
	}
}
