/*
 * A source of gallery media: a cursor over it and the media of a row.
 */
package com.garbenor.gallery;

import android.database.Cursor;

public interface IMediaHanlder {
	Cursor createMediaCursor();

	IMedia loadMediaFromCursor(Cursor cursor);
}
