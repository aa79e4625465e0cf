/*
 * The IM blacklist's manager, registered by IMManager; nothing in the app asks it anything yet.
 */
package com.garbenor.im.extention.blacklist;

import com.garbenor.core.module.AppBaseListener;

public class BlackListAppPlugin implements AppBaseListener {

	private static final BlackListAppPlugin sInstance = new BlackListAppPlugin();

	public static BlackListAppPlugin getInstance() {
		return sInstance;
	}

	private BlackListAppPlugin() {
	}
}
