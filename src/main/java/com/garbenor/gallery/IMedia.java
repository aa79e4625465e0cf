/*
 * One picture or video of the gallery: its content Uri, file path, time taken and MIME type.
 */
package com.garbenor.gallery;

import android.net.Uri;

import java.io.Serializable;

public class IMedia implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Uri mUri;
	private final String mUriString;
	final String mDataPath;
	private final long mDateTaken;
	private final String mMimeType;

	public IMedia(Uri uri, String dataPath, long dateTaken, String mimeType) {
		mUri = uri;
		mUriString = uri == null ? null : uri.toString();
		mDataPath = dataPath;
		mDateTaken = dateTaken;
		mMimeType = mimeType == null ? "" : mimeType;
	}

	public Uri getUri() {
		if (mUri == null && mUriString != null) {
			mUri = Uri.parse(mUriString);
		}
		return mUri;
	}

	public String getDataPath() {
		return mDataPath;
	}

	/** Milliseconds. */
	public long getDateTaken() {
		return mDateTaken;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public boolean isVideo() {
		return mMimeType.startsWith("video/");
	}

	public boolean isImage() {
		return mMimeType.startsWith("image/");
	}
}
