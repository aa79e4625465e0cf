/*
 * Registers saved media with the system media store. Images (type 1) are inserted with their
 * rotation and videos (type 2) without; other types are skipped. A scan broadcast then goes out
 * for the first file's parent directory.
 */
package com.garbenor.waiqing.vediolive.http;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.videolive.video.preview.VideoLiveUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveFileToSystemStore implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		List<MediaFile> list = event.findParam(ArrayList.class);
		for(MediaFile mf : list){
			if(mf.type == 1){//图片
				VideoLiveUtil.insertImageToMediaStore(XApplication.getApplication(), new File(mf.path), mf.rotation);
			}else if(mf.type == 2){//视频
				VideoLiveUtil.insertVideoToMediaStore(XApplication.getApplication(), new File(mf.path));
			}
		}
		// Needs at least one entry: an empty list reaches get(0) and throws. Only the first file's
		// directory is scanned, even if later files sit elsewhere.
		VideoLiveUtil.sendBroadcastScan(XApplication.getApplication(), new File(list.get(0).path).getParentFile());
	}
	
	public static class MediaFile{
		public MediaFile(String path,int type) {
			this.path = path;
			this.type = type;
		}
		
		public String path;
		public int type;
		/**
		 * Defaults to 0 and is read only for images.
		 */
		public int rotation;
	}

}
