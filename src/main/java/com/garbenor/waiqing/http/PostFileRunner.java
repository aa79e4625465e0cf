/*
 * Uploads a local file to a configurable URL, by default URLUtils.UploadFile. Event parameter 0 is
 * a type tag and parameter 1 the file path. A TypeProvider adds extra fields before the numeric
 * type code and the file. Two return parameters follow: the server "url", then a thumbnail URL.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;

import java.io.File;

import org.json.JSONObject;

public class PostFileRunner extends XHttpRunner {
	
	private final String				mUrl;
	private final TypeProvider			mTypeProvider;
	
	public PostFileRunner(){
		this(URLUtils.UploadFile);
	}
	
	public PostFileRunner(String url){
		this(url, null);
	}
	
	public PostFileRunner(String url,TypeProvider typeProvider){
		mUrl = url;
		// A null provider is replaced by DefaultTypeProvider, so mTypeProvider is never null.
		mTypeProvider = typeProvider != null ? typeProvider : new DefaultTypeProvider();
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		Object objType = event.getParamAtIndex(0);
		// A null tag stays null and formatTypeValue maps it to "5".
		String type = (objType == null ? null : objType.toString());
		String filePath = (String) event.getParamAtIndex(1);
		mTypeProvider.onAddType(rp, type, filePath);
		rp.add("type", formatTypeValue(type));
		rp.put("file", new File(filePath));
		JSONObject json = doPost(event,mUrl,rp);
		String fileHttpPath = json.optString("url");
		event.addReturnParam(fileHttpPath);
		// The second return parameter is always present: "thumburl" when it is non-empty,
		// otherwise the file URL.
		if(json.has("thumburl")){
			String tempString = json.optString("thumburl");
			if(TextUtils.isEmpty(tempString)){
				tempString = fileHttpPath;
			}
			event.addReturnParam(tempString);
		}else{
			event.addReturnParam(fileHttpPath);	
		}
		
		event.setSuccess(true);
	}

	public static String formatTypeValue(String type){
		// For example "video" gives "6", and any unlisted tag or null gives "5".
		return  "im".equals(type) ? "2" : "pic".equals(type) ? "3" : "voice".equals(type) ? "4" : "avatar".equals(type) ? "1" : "video".equals(type) ? "6":"5";
	}
	
	public interface TypeProvider{
		public void onAddType(RequestParams rp,String type,String filePath) throws Exception;
	}
	
	public static class DefaultTypeProvider implements TypeProvider{

		@Override
		public void onAddType(RequestParams rp, String type, String filePath)
				throws Exception {
			if("im".equals(type)){//聊天消息文件
				rp.add("biz_type", "im_msg");
			}else if("avatar".equals(type)){
				rp.add("biz_type", "avatar");
			}
			// Added for every type, not only video.
			rp.add("makevideothumb", "1");
		}
		
	}
}
