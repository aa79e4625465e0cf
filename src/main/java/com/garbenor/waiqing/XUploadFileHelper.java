/*
 * Uploads a set of local files one at a time through the shared event manager and records each
 * path's returned URL and optional thumbnail URL. requestUpload shows the progress dialog, then
 * internalRequestUpload picks the first path without a URL and posts it with this plugin as
 * listener. onEventRunEnd stores the result and calls internalRequestUpload again, so the chain
 * keeps going until every path has a URL, then dismisses the dialog and calls the upload listener.
 * mUploadEvent holds the request in flight so that cancelUpload and onDestroy can cancel it.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.exception.BitmapErrorException;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;

public class XUploadFileHelper extends ActivityPlugin<BaseActivity> implements EventManager.OnEventListener{
	
	public interface OnUploadListener{
		public void onUploadFinish();
	}
	
	public interface OnBitmapErrorListener{
		public boolean onBitmapError(String path);
	}
	
	public interface PostFileHttpValueProvider{
		public void onBuildFileHttpValues(FileInfo fileInfo,HashMap<String, String> mapHttpValue);	
	}
	
	public static class FileInfo{
		public final String mPath;
		public final String mType;
		
		public FileInfo(String path,String type){
			mPath = path;
			mType = type;
		}
	}
	
	/**
	 * Keys are local paths. A path counts as uploaded exactly when it has an entry here, and both
	 * isAllUploaded and the next-file search rely on that.
	 */
	protected HashMap<String, String> mMapPathToUrl= new HashMap<String, String>();
	protected HashMap<String, String> mMapPathToThumbUrl= new HashMap<String, String>();
	
	/**
	 * Iteration order sets upload order; null means there is nothing to upload.
	 */
	protected Collection<FileInfo> mPathes;
	protected boolean mShowProgress = true;
	
	protected OnUploadListener mOnUploadListener;
	protected OnBitmapErrorListener mOnBitmapErrorListener;
	
	/**
	 * Set only while a request is outstanding. The failure branch shows toasts only when this is
	 * set.
	 */
	protected Event mUploadEvent;
	
	public XUploadFileHelper(OnUploadListener listener){
		mOnUploadListener = listener;
	}
	
	public void setOnUploadListener(OnUploadListener listener){
		mOnUploadListener = listener;
	}
	
	public void setOnBitmapErrorListener(OnBitmapErrorListener listener) {
		mOnBitmapErrorListener = listener;
	}
	
	public XUploadFileHelper setShowProgress(boolean show){
		mShowProgress = show;
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The listener is cleared before cancelling, so no finish callback reaches the destroyed
		// activity.
		setOnUploadListener(null);
		cancelUpload();
	}
	
	public void cancelUpload(){
		if(mUploadEvent != null){
			AndroidEventManager.getInstance().cancelEvent(mUploadEvent);
			mUploadEvent = null;
		}
	}
	
	public void setFileInfo(Collection<FileInfo> fileInfos){
		mPathes = fileInfos;
	}
	
	public void removeUrl(String path) {
		mMapPathToUrl.remove(path);
		mMapPathToThumbUrl.remove(path);
	}
	
	/**
	 * Start uploads here, since internalRequestUpload dismisses the dialog but never shows it.
	 */
	public void requestUpload(){
		mActivity.setIsXProgressFocusable(true);
		mActivity.showXProgressDialog();
		
		internalRequestUpload();
	}
	
	public void internalRequestUpload(){
		mUploadEvent = null;
		// With three paths of which two are mapped, the progress text reads "2/3" and the third
		// path is posted; the break keeps exactly one request in flight.
		if(isAllUploaded()){
			mActivity.dismissXProgressDialog();
			if(mOnUploadListener != null){
				mOnUploadListener.onUploadFinish();
			}
		}else{
			if(mPathes != null){
				onUploadProgress(mMapPathToUrl.size()+"/"+mPathes.size());
				for(FileInfo fileInfo : mPathes){
					if(!mMapPathToUrl.containsKey(fileInfo.mPath)){
						internalRequestUpload(fileInfo);
						break;
					}
				}
			}
		}
	}
	
	protected void internalRequestUpload(FileInfo fileInfo){
		HashMap<String, String> mapHttpValue = new HashMap<String, String>();
		// The hosting activity may add extra form values for each file.
		if(mActivity instanceof PostFileHttpValueProvider){
			((PostFileHttpValueProvider) mActivity).onBuildFileHttpValues(fileInfo, mapHttpValue);
		}
		// Parameter order matters: onEventRunEnd reads the path back at parameter index 1.
		mUploadEvent = AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_PostFile, this, 
				fileInfo.mType,fileInfo.mPath,mapHttpValue);

	}
	
	public boolean isAllUploaded(){
		if(mPathes == null){
			return true;
		}
		for(FileInfo fileInfo : mPathes){
			if(!mMapPathToUrl.containsKey(fileInfo.mPath)){
				return false;
			}
		}
		return true;
	}
	
	public String getUrl(String path){
		return mMapPathToUrl.get(path);
	}
	public String getThumbUrl(String path){
		return mMapPathToThumbUrl.get(path);
	}
	
	/**
	 * Counts every mapped path, even ones no longer in mPathes; getUploadIndex counts only current
	 * ones.
	 */
	public int getUploadCount(){
		return mMapPathToUrl.size();
	}
	
	public int getTotalCount(){
		return mPathes.size();
	}
	
	protected void onUploadProgress(String strIndexOfTotal) {
		if(mShowProgress){
			mActivity.setXProgressText(strIndexOfTotal);
		}
	}
	
	protected void onUploadFail() {
		if(!SystemUtils.isNetworkAvailable(mActivity)){
			mActivity.getBaseScreen().showNetworkErrorTip();
		}
		mActivity.dismissXProgressDialog();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String path = (String) event.getParamAtIndex(1);
				String url = (String) event.getReturnParamAtIndex(0);
				String urlThumb = (String) event.getReturnParamAtIndex(1);
				// A result for a path dropped from mPathes since the request is ignored and does
				// not advance the chain.
				if(containPath(path)){
					mMapPathToUrl.put(path, url);
					// The thumbnail URL is optional, so getThumbUrl may return null for an
					// uploaded path.
					if(!TextUtils.isEmpty(urlThumb)){
						mMapPathToThumbUrl.put(path, urlThumb);
					}
					
					onUploadProgress(getUploadIndex()+"/"+mPathes.size());
					internalRequestUpload();
				}
			}else{
				if(mUploadEvent != null){
					Exception e = event.getFailException();
					if(e != null && e instanceof BitmapErrorException){
						if(mOnBitmapErrorListener == null){
							// The uploaded count plus one is the 1-based position of the failing
							// file; with two files done, the toast names file 3.
							int index = getUploadIndex();
							ToastManager.getInstance(XApplication.getApplication())
								.show(WUtils.getString(R.string.toast_upload_file_bitmap_error, index + 1));
						}else{
							String path = (String) event.getParamAtIndex(1);
							// On true the chain resumes, picking the same path again unless the
							// collection no longer holds it. On false control falls through to
							// onUploadFail.
							if(mOnBitmapErrorListener.onBitmapError(path)){
								internalRequestUpload();
								return;
							}
						}
					}else{
						ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_upload_file_fail);
					}
					if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
						HashMap<String, Object> mapData = new HashMap<String, Object>();
						mapData.put("error", event.getFailMessage());
						mapData.put("account-error", IMKernel.getLocalUser()+"-"+SystemUtils.getVersionName(XApplication.getApplication())+"-"+event.getFailMessage());
						
					}
				}
				// Reached for every failure that is not resumed, including one that arrives after
				// mUploadEvent was cleared.
				onUploadFail();
			}
		}
	}
	
	protected int getUploadIndex() {
		int index = 0;
		for(FileInfo fileInfo : mPathes){
			if(mMapPathToUrl.containsKey(fileInfo.mPath)){
				++index;
			}
		}
		return index;
	}

	/**
	 * A linear scan using equals, so a path matches by content, not by reference.
	 */
	protected boolean containPath(String path){
		for(FileInfo fileInfo : mPathes){
			if(fileInfo.mPath.equals(path)){
				return true;
			}
		}
		return false;
	}
}
