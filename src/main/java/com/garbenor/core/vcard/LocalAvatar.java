package com.garbenor.core.vcard;

import java.util.concurrent.ConcurrentHashMap;

/** Avatars kept as drawables for ids that have no card (system chats, say). */
public class LocalAvatar {

	private static final ConcurrentHashMap<String, Integer> sAvatars = new ConcurrentHashMap<String, Integer>();

	public static void registerAvatarResId(String id, int resId) {
		sAvatars.put(id, resId);
	}

	/** The registered drawable of id, or 0. */
	public static int getAvatarResId(String id) {
		Integer r = id == null ? null : sAvatars.get(id);
		return r == null ? 0 : r;
	}
}
