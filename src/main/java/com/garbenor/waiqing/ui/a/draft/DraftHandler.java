/*
 * Keeps the drafts of one function as JSON files under <files>/drafts/<fun id>/<draft id>.json.
 * A draft is the form's http values plus its id; readDrafts builds items of the function's draft
 * class from them (marked as drafts), newest first.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DraftHandler{

	private final String mFunId;

	public DraftHandler(String funId){
		mFunId = funId;
	}

	public String getFunId(){
		return mFunId;
	}

	public File getDraftFolder(){
		File dir = new File(new File(XApplication.getApplication().getFilesDir(), "drafts"), mFunId == null ? "_" : mFunId);
		dir.mkdirs();
		return dir;
	}

	/** Saves the values as a draft; a new id is made when draftId is null. Answers the id. */
	public String saveDraft(String draftId,Map<String, ?> values) throws IOException{
		String id = draftId == null ? "draft_" + System.currentTimeMillis() : draftId;
		JSONObject jo = new JSONObject(values);
		try{
			jo.put("id", id);
		}catch(Exception e){
			throw new IOException(e);
		}
		OutputStream os = new FileOutputStream(new File(getDraftFolder(), id + ".json"));
		try{
			os.write(jo.toString().getBytes(StandardCharsets.UTF_8));
		}finally{
			os.close();
		}
		return id;
	}

	public boolean deleteDraft(String draftId){
		return new File(getDraftFolder(), draftId + ".json").delete();
	}

	public int getDraftCount(){
		File[] files = getDraftFolder().listFiles();
		return files == null ? 0 : files.length;
	}

	/** The drafts as items of c, newest first; unreadable drafts are left out. */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> readDrafts(Class<T> c){
		List<T> items = new ArrayList<T>();
		File[] files = getDraftFolder().listFiles();
		if(files == null || c == null){
			return items;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		for(File f : files){
			try{
				T item = JsonParseUtils.buildObject(c, new JSONObject(read(f)));
				if(item instanceof BaseItem){
					((BaseItem) item).setIsDraft(true);
				}
				items.add(item);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return items;
	}

	private static String read(File f) throws IOException{
		InputStream is = new FileInputStream(f);
		try{
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while(off < data.length){
				int n = is.read(data, off, data.length - off);
				if(n < 0){
					break;
				}
				off += n;
			}
			return new String(data, 0, off, StandardCharsets.UTF_8);
		}finally{
			is.close();
		}
	}
}
