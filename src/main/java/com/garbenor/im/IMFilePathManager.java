/*
 * Where the IM layer keeps its files: one message folder per local IM user in the app's files.
 */
package com.garbenor.im;

import android.text.TextUtils;

import com.garbenor.core.XApplication;

import java.io.File;

public class IMFilePathManager {

	private static final IMFilePathManager sInstance = new IMFilePathManager();

	public static IMFilePathManager getInstance() {
		return sInstance;
	}

	/** Folder of the local user's message files (no trailing separator). */
	public String getMessageFolderPath() {
		String user = IMKernel.getLocalUser();
		File dir = new File(new File(XApplication.getApplication().getFilesDir(), "im"),
				TextUtils.isEmpty(user) ? "default" : user);
		return new File(dir, "message").getAbsolutePath();
	}
}
