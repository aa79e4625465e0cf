/*
 * The gallery's user: the recorder user's folder below the law-enforcement folder (empty when
 * nobody is logged in).
 */
package com.garbenor.gallery;

import android.text.TextUtils;

import com.garbenor.waiqing.vediolive.VideoBaseApplication;

public class UserManager {

	private static final UserManager sInstance = new UserManager();

	public static UserManager getInstance() {
		return sInstance;
	}

	/** The logged-in recorder user's number, else the user id, else "". */
	public String getUserFolder() {
		String number = VideoBaseApplication.getUserNumber();
		if (!TextUtils.isEmpty(number)) {
			return number;
		}
		String user = VideoBaseApplication.getUser_2();
		return user == null ? "" : user;
	}
}
