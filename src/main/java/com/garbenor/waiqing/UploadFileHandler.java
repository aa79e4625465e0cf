/*
 * Uploads a set of local files one at a time through the host activity's event system and records
 * the remote URL, plus an optional thumbnail URL, returned for each path. setFileInfo or
 * requestUpload fixes the batch and drops paths that do not exist on disk. internalRequestUpload
 * then pushes an HTTP_PostFile event for the first path that has no URL yet. When that event ends,
 * onActivityEventEnd records the result and calls internalRequestUpload again, so uploads chain
 * until every path has a URL. Listeners are told of start, each file, progress, failure, end and
 * finish; a bitmap error can continue the chain if its listener returns true. The URL maps persist
 * across batches, so paths already uploaded are skipped later.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.exception.BitmapErrorException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class UploadFileHandler extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin{
	
	private OnUploadListener mOnUploadListener;
	private OnUploadExListener mOnUploadExListener;
	private OnBitmapErrorListener mOnBitmapErrorListener;
	
	/**
	 * Maps a path to its returned URL. Having a key here is what marks a path as uploaded for
	 * isAllUploaded, getUploadIndex and the choice of the next file.
	 */
	private HashMap<String, String> mMapPathToUrl = new HashMap<String, String>();
	/**
	 * Filled only when the server returned a non-empty thumbnail URL.
	 */
	private HashMap<String, String> mMapPathToThumbUrl = new HashMap<String, String>();
	/**
	 * Upload event in flight, or null when none is; isUploading and the failure branch of
	 * onActivityEventEnd depend on it.
	 */
	private Event mUploadEvent;
	/**
	 * Current batch, null until setFileInfo runs; getTotalCount, getUploadIndex and containPath
	 * need it set.
	 */
	private Collection<FileInfo> mPathes;
	
	public UploadFileHandler(OnUploadListener listener){
		mOnUploadListener = listener;
	}
	
	public void setOnUploadListener(OnUploadListener listener){
		mOnUploadListener = listener;
	}
	
	public void setOnUploadExListener(OnUploadExListener listener){
		mOnUploadExListener = listener;
	}
	
	public void setOnBitmapErrorListener(OnBitmapErrorListener listener){
		mOnBitmapErrorListener = listener;
	}
	
	/**
	 * Clearing the reference means a failure that arrives afterwards skips the toast and retry
	 * branch and only reports onUploadFail.
	 */
	public void cancelUpload(){
		if(mUploadEvent != null){
			AndroidEventManager.getInstance().cancelEvent(mUploadEvent);
			mUploadEvent = null;
		}
	}
	
	/**
	 * Builds a new list that holds only the paths present on disk. Recorded URLs are not cleared,
	 * so paths uploaded earlier count as done, and an empty batch counts as complete.
	 */
	public void setFileInfo(Collection<FileInfo> pathes){
		List<FileInfo> ps = new ArrayList<UploadFileHandler.FileInfo>();
		for(FileInfo f : pathes){
			if(FileHelper.isFileExists(f.mPath)){
				ps.add(f);
			}
		}
		mPathes = ps;
	}
	
	/**
	 * Once its URLs are forgotten, the path counts as not uploaded, and the next request sends it
	 * again.
	 */
	public void removeUrl(String path){
		mMapPathToUrl.remove(path);
		mMapPathToThumbUrl.remove(path);
	}
	
	public void requestUpload(Collection<FileInfo> files){
		setFileInfo(files);
		requestUpload();
	}
	
	public void requestUpload(){
		if(mOnUploadExListener != null){
			mOnUploadExListener.onUploadStart();
		}
		internalRequestUpload();
	}
	
	/**
	 * Clears the in-flight marker first, then either reports completion (onUploadEnd before
	 * onUploadFinish) or reports progress as "done/total" and pushes a single upload. For three
	 * files with one done, progress is "1/3", and the first path in iteration order that has no
	 * URL is sent.
	 */
	public void internalRequestUpload(){
		mUploadEvent = null;
		if(isAllUploaded()){
			if(mOnUploadExListener != null){
				mOnUploadExListener.onUploadEnd();
			}
			if(mOnUploadListener != null){
				mOnUploadListener.onUploadFinish();
			}
		}else if(mPathes != null){
			onUploadProgress(getUploadIndex()+"/"+mPathes.size());
			for(FileInfo s : mPathes){
				if(!mMapPathToUrl.containsKey(s.mPath)){
					internalRequestUpload(s);
					break;
				}
			}
		}
	}
	
	protected void internalRequestUpload(FileInfo info){
		// Parameter 0 is the type and parameter 1 is the path; onActivityEventEnd reads parameter
		// 1 back as the path, so the order must stay the same.
		mUploadEvent = mActivity.pushEventNoProgress(EventCode.HTTP_PostFile,info.mType,info.mPath);
	}
	
	public boolean isUploading(){
		return mUploadEvent != null;
	}
	
	/**
	 * A null batch counts as fully uploaded.
	 */
	public boolean isAllUploaded(){
		if(mPathes == null){
			return true;
		}
		for(FileInfo s : mPathes){
			if(!mMapPathToUrl.containsKey(s.mPath)){
				return false;
			}
		}
		return true;
	}
	
	public String getUrl(String path){
		return mMapPathToUrl.get(path);
	}
	
	/**
	 * Returns the input unchanged when it starts with "http" or is not an existing file. For an
	 * existing local file it returns the recorded URL, or the path itself if no URL has been
	 * recorded yet.
	 */
	public String getUrlEx(String path){
		String url = path;
		if(!path.startsWith("http") && FileHelper.isFileExists(path)){//本地文件的情况下使用url
			url = mMapPathToUrl.get(path);
			if(TextUtils.isEmpty(url)){
				url = path;
			}
		}
		return url;
	}
	
	public String getThumbUrl(String path){
		return mMapPathToThumbUrl.get(path);
	}

	public int getUploadCount(){
		return mMapPathToUrl.size();
	}
	
	public int getTotalCount(){
		return mPathes.size();
	}
	
	protected void onUploadProgress(String p){
		if(mOnUploadExListener != null){
			mOnUploadExListener.onUploadProgress(p);
		}
	}
	
	protected void onUploadFail(){
		if(mOnUploadExListener != null){
			mOnUploadExListener.onUploadFail();
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// The success branch does not look at mUploadEvent, so any finished HTTP_PostFile whose
		// path is in the current batch is recorded. A path outside the batch is ignored, and the
		// chain stops there.
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String path = (String)event.getParamAtIndex(1);
				String url = (String)event.getReturnParamAtIndex(0);
				String thumb_url = (String)event.getReturnParamAtIndex(1);
				if(containPath(path)){
					mMapPathToUrl.put(path, url);
					if(!TextUtils.isEmpty(thumb_url)){
						mMapPathToThumbUrl.put(path, thumb_url);
					}
					// Counted after the put, so the current file is included: finishing the second
					// of three files reports "2/3".
					int upload_index = getUploadIndex();
					if(mOnUploadExListener != null){
						mOnUploadExListener.onUploadOne(path);
					}
					onUploadProgress(upload_index+"/"+mPathes.size());
					internalRequestUpload();
				}
			}else{
				// BitmapErrorException asks the bitmap listener whether to go on. Returning true
				// re-runs internalRequestUpload, which picks the first path still lacking a URL,
				// so the same file is sent again unless the listener changed the batch. Other
				// exceptions show a toast. A bitmap error with no listener shows nothing and ends
				// in onUploadFail.
				if(mUploadEvent != null){
					Exception e = event.getFailException();
					boolean b = false;
					if(e != null && e instanceof BitmapErrorException){
						if(mOnBitmapErrorListener != null){
							String path = (String)event.getParamAtIndex(1);
							b = mOnBitmapErrorListener.onBitmapError(path);
						}
					}else{
						ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_upload_file_fail);
					}
					
					if(b){
						internalRequestUpload();
						return;
					}
					mUploadEvent = null;
				}
				onUploadFail();
			}
		}
	}
	
	/**
	 * Counts the batch paths that have a URL; a path that appears twice in the batch is counted
	 * twice.
	 */
	protected int getUploadIndex(){
		int index = 0;
		for(FileInfo file : mPathes){
			if(mMapPathToUrl.containsKey(file.mPath)){
				++index;
			}
		}
		return index;
	}
	
	/**
	 * Linear search comparing path strings.
	 */
	protected boolean containPath(String path){
		boolean b = false;
		for(FileInfo file : mPathes){
			if(file.mPath.equals(path)){
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Notified only when every path in the batch has a URL.
	 */
	public static interface OnUploadListener{
		public void onUploadFinish();
	}
	
	/**
	 * Per request, onUploadStart fires once, then onUploadProgress before each send and after each
	 * success, onUploadOne after each success, and finally either onUploadEnd or onUploadFail.
	 */
	public static interface OnUploadExListener{
		public void onUploadStart();
		public void onUploadOne(String path);
		public void onUploadProgress(String progress);
		public void onUploadFail();
		public void onUploadEnd();
	}
	
	/**
	 * Return true to continue the chain, or false to stop it with onUploadFail.
	 */
	public static interface OnBitmapErrorListener{
		public boolean onBitmapError(String path);
	}
	
	/**
	 * Equality and hashing use the path alone, so two infos with the same path but different types
	 * are equal. The type is only passed along with the upload.
	 */
	public static class FileInfo{
		public final String mPath;
		public final String mType;
		
		public FileInfo(String path,String type){
			mPath = path;
			mType = type;
		}

		@Override
		public boolean equals(Object o) {
			if(this == o){
				return true;
			}
			if(o == null || !(o instanceof FileInfo)){
				return false;
			}
			FileInfo fi = (FileInfo)o;
			return TextUtils.equals(mPath, fi.mPath);
		}

		@Override
		public int hashCode() {
			return mPath.hashCode();
		}
		
	}
}
