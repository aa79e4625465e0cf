/*
 * The screens the IM and address-book code opens by a number instead of a class: a module
 * registers its class for a type (its chat, group chat, user detail, login, conflict screen, chat
 * photo viewer) and callers launch the type with an id and a name (the photo viewer with its
 * photos).
 */
package com.garbenor.im.ui;

import android.app.Activity;
import android.util.SparseArray;

import com.garbenor.utils.SystemUtils;

public class ActivityType {

	public static final int SingleChat = 1;
	public static final int GroupChat = 2;
	public static final int DiscussionChat = 3;
	public static final int UserDetail = 6;
	public static final int SelfDetail = 7;
	public static final int LookPhotos = 8;
	public static final int ConflictActivity = 20;
	public static final int LoginActivity = 21;

	private static final SparseArray<Class<?>> sClasses = new SparseArray<Class<?>>();

	/** A null class removes the type's screen. */
	public static void registerActivityClass(int type, Class<?> c) {
		if (c == null) {
			sClasses.remove(type);
		} else {
			sClasses.put(type, c);
		}
	}

	public static Class<?> getActivityClass(int type) {
		return sClasses.get(type);
	}

	/** Opens the screen of type with extras id and name; false when no screen is registered. */
	public static boolean launchChatActivity(Activity activity, int type, String id, String name) {
		Class<?> c = getActivityClass(type);
		if (c == null) {
			return false;
		}
		SystemUtils.launchIDAndNameActivity(activity, c, id, name);
		return true;
	}
}
