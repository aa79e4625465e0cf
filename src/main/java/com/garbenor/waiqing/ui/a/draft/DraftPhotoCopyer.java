/*
 * Copies a form's photos into the draft folder, so a draft keeps its photos after the camera's
 * temporary files are gone. Photos already in the folder and web addresses stay as they are.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DraftPhotoCopyer{

	private final FillActivity mActivity;

	public DraftPhotoCopyer(FillActivity activity){
		mActivity = activity;
	}

	public JSONArray copyPhoto(String fieldId,JSONArray photos) throws IOException{
		File folder = new File(new DraftHandler(WUtils.getFunId(mActivity)).getDraftFolder(), "photos");
		folder.mkdirs();
		JSONArray result = new JSONArray();
		for(int i = 0; i < photos.length(); ++i){
			String path = photos.optString(i);
			File src = new File(path);
			if(path.startsWith("http") || !src.isFile() || folder.equals(src.getParentFile())){
				result.put(path);
				continue;
			}
			File dst = new File(folder, fieldId + "_" + System.nanoTime() + "_" + src.getName());
			copy(src, dst);
			result.put(dst.getAbsolutePath());
		}
		return result;
	}

	private static void copy(File src,File dst) throws IOException{
		InputStream is = new FileInputStream(src);
		try{
			OutputStream os = new FileOutputStream(dst);
			try{
				byte[] buf = new byte[8192];
				int n;
				while((n = is.read(buf)) > 0){
					os.write(buf, 0, n);
				}
			}finally{
				os.close();
			}
		}finally{
			is.close();
		}
	}
}
