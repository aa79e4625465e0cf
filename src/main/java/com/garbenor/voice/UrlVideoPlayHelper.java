/*
 * Process-wide singleton that makes sure a URL's file is in the local cache before playback. A
 * cached file goes to onPlay immediately. Otherwise onDownloading is called, a download event is
 * pushed, and the callback waits in a map keyed by URL until the download ends. At most one
 * callback per URL is held.
 */
package com.garbenor.voice;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.utils.FileHelper;

import java.util.HashMap;
import java.util.Map;

public class UrlVideoPlayHelper implements EventManager.OnEventListener{
	
	private static UrlVideoPlayHelper instance = new UrlVideoPlayHelper();
	
	private HashMap<String, PlayCallback> mMapUrlToCallback = new HashMap<String, UrlVideoPlayHelper.PlayCallback>();
	
	public static UrlVideoPlayHelper getInstance(){
		return instance;
	}
	
	public void requestPlayVideo(final String url,PlayCallback callback){
		final String path = FilePaths.getUrlFileCachePath(url);
		if(FileHelper.isFileExists(path)){
			callback.onPlay(url, path);
		}else{
			callback.onDownloading(url);
			AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_Download, this, new Object[]{url,path});
			// A second request for the same URL replaces the earlier callback, which then gets no
			// further calls.
			mMapUrlToCallback.put(url, callback);
		}
	}
	
	/**
	 * Removes the first entry holding this exact instance, so a callback that is gone gets no
	 * later calls.
	 */
	public void removePlayCallback(PlayCallback callback){
		String url = null;
		for(Map.Entry<String, PlayCallback> en : mMapUrlToCallback.entrySet()){
			if(en.getValue() == callback){
				url = en.getKey();
				break;
			}
		}
		if(!TextUtils.isEmpty(url)){
			mMapUrlToCallback.remove(url);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.HTTP_Download){
			// The URL is taken from the event's String parameter and used to find the waiting
			// callback.
			String sourceurl = event.findParam(String.class);
			// Removed so each callback fires once; downloads started elsewhere have no entry here
			// and are ignored.
			PlayCallback playCallback = mMapUrlToCallback.remove(sourceurl);
			if(playCallback != null){
				// onDownloadFinish runs on success and failure alike; onPlay runs only on success,
				// with the path from the second parameter.
				playCallback.onDownloadFinish(sourceurl);
				if(event.isSuccess()){
					String path = event.getParamAtIndex(1).toString();
					playCallback.onPlay(sourceurl, path);
				}
			}
		}
	}

	public static interface PlayCallback{
		public void onDownloading(String url);
		public void onDownloadFinish(String url);
		public void onPlay(String url, String filePath);
	}
}
