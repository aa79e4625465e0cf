/*
 * Copies an offline form's photos into the function's offline folder, so they outlast the
 * camera's temporary files until the form is uploaded. Web addresses and photos already there
 * stay as they are.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Activity;

import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

public class OfflinePhotoCopyer {

	private final Activity mActivity;

	public OfflinePhotoCopyer(Activity activity) {
		mActivity = activity;
	}

	public JSONArray copyPhoto(String fieldId, JSONArray photos) throws IOException {
		File folder = new File(OfflineManager.getInstance().getOfflineUploadCacheFolder(WUtils.getFunId(mActivity)));
		folder.mkdirs();
		JSONArray result = new JSONArray();
		for (int i = 0; i < photos.length(); ++i) {
			String path = photos.optString(i);
			File src = new File(path);
			if (path.startsWith("http") || !src.isFile() || folder.equals(src.getParentFile())) {
				result.put(path);
				continue;
			}
			File dst = new File(folder, fieldId + "_" + System.nanoTime() + "_" + src.getName());
			InputStream is = new FileInputStream(src);
			try {
				OutputStream os = new FileOutputStream(dst);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = is.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			result.put(dst.getAbsolutePath());
		}
		return result;
	}
}
