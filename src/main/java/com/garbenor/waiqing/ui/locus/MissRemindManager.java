/*
 * Manager of the locus part that LocusManager registers with the runtime at start; no listener
 * interface of the present code is implemented by it, so it answers no calls.
 */
package com.garbenor.waiqing.ui.locus;

public class MissRemindManager {

	private static final MissRemindManager instance = new MissRemindManager();

	public static MissRemindManager getInstance() {
		return instance;
	}

	private MissRemindManager() {
	}
}
