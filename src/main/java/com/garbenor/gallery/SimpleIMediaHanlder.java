/*
 * Gallery media of one MediaStore table (images or videos), with an optional where clause.
 */
package com.garbenor.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class SimpleIMediaHanlder implements IMediaHanlder {

	public static final Uri ImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final Uri VideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	private static final String[] COLUMNS = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
			MediaStore.MediaColumns.DATE_ADDED, "datetaken", MediaStore.MediaColumns.MIME_TYPE };

	private final ContentResolver mResolver;
	private final Uri mUri;
	private String mWhere;
	private String[] mWhereArgs;

	public SimpleIMediaHanlder(ContentResolver resolver, Uri uri) {
		mResolver = resolver;
		mUri = uri;
	}

	public SimpleIMediaHanlder setWhereClause(String where) {
		mWhere = where;
		return this;
	}

	public SimpleIMediaHanlder setWhereClauseArgs(String[] args) {
		mWhereArgs = args;
		return this;
	}

	@Override
	public Cursor createMediaCursor() {
		return mResolver.query(mUri, COLUMNS, mWhere, mWhereArgs, null);
	}

	@Override
	public IMedia loadMediaFromCursor(Cursor cursor) {
		long id = cursor.getLong(0);
		String path = cursor.getString(1);
		long taken = cursor.isNull(3) ? 0 : cursor.getLong(3);
		if (taken == 0) {
			taken = cursor.getLong(2) * 1000;
		}
		String type = cursor.getString(4);
		if (type == null) {
			type = mUri.equals(VideoUri) ? "video/*" : "image/*";
		}
		return new IMedia(ContentUris.withAppendedId(mUri, id), path, taken, type);
	}
}
