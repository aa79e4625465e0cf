package com.garbenor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.garbenor.camera.CameraFile;
import com.garbenor.camera.CameraUtil;
import com.garbenor.core.XApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A camera picture put into the media store, browsed in the gallery and deleted there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryDeleteTest {

	/** The system media store (a device service): one table of files, images and videos told by type. */
	public static class MediaStoreProvider extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table files(_id integer primary key, _data text, date_added integer,"
					+ " datetaken integer, mime_type text)");
			return true;
		}

		private static String type(Uri uri) {
			return uri.getPathSegments().get(1).equals("video") ? "video/%" : "image/%";
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			String[] all = new String[args == null ? 1 : args.length + 1];
			if (args != null) {
				System.arraycopy(args, 0, all, 0, args.length);
			}
			all[all.length - 1] = type(uri);
			return db.query("files", cols, (where == null ? "" : "(" + where + ") and ") + "mime_type like ?",
					all, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			ContentValues row = new ContentValues();
			for (String key : new String[] { "_data", "datetaken", "mime_type" }) {
				row.put(key, v.getAsString(key));
			}
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, row)));
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			Cursor c = db.query("files", new String[] { "_data" }, "_id=?",
					new String[] { uri.getLastPathSegment() }, null, null, null);
			while (c.moveToNext()) {
				new File(c.getString(0)).delete();
			}
			c.close();
			return db.delete("files", "_id=?", new String[] { uri.getLastPathSegment() });
		}

		@Override
		public int update(Uri uri, ContentValues v, String where, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void pictureIsListedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");

		// the camera's picture file, saved and added to the media store
		File picture = new File(CameraFile.generatePictureFilePath());
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		CameraUtil.insertImageToMediaStore(app, picture, 0);

		GalleryOtherActivity gallery = Robolectric.buildActivity(GalleryOtherActivity.class).setup().get();
		waitForItems(gallery, 1);
		IMedia media = gallery.getListImages().iterator().next();
		assertEquals(picture.getAbsolutePath(), media.getDataPath());
		assertTrue(gallery.canDelete());

		assertTrue(gallery.delete(media));
		assertTrue(gallery.getListImages().isEmpty());
		assertFalse(picture.exists());
		gallery.load(false);
		waitForItems(gallery, 0);
		assertTrue(gallery.getListImages().isEmpty());
	}

	private static void waitForItems(BaseGalleryActivity gallery, int count) throws InterruptedException {
		for (int i = 0; i < 100 && (gallery.mIsLoading || gallery.getListImages().size() != count); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
