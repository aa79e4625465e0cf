/*
 * Result handler that takes each HTTP result whose request carried a non-empty com_id and builds a
 * re-signed copy of its parameters aimed at another company and user. Two private helpers support
 * comparing JSON results: fixJSON strips id-like keys in place, and compareDiff walks two objects
 * in step and reports the first mismatch as text. Constructing the handler clears the login cache
 * through LoginRunner first.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpResultHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.WQApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyDataTestHttpPlugin  implements HttpResultHandler{

	String mUserId;
	
	/**
	 * Runs LoginRunner.deleteCache() on every construction, before any result is handled.
	 */
	public CopyDataTestHttpPlugin() {
		LoginRunner.deleteCache();
	}
	
	@Override
	public void onHandleHttpResult(Event event, String url,
			RequestParams params, String result, JSONObject jsonResult) {
		 
		// Results from requests without com_id are ignored entirely; the copy is built only when
		// that parameter has text.
		if(!TextUtils.isEmpty(params.get("com_id"))){
			try{
				// Copies params so the original request's parameters stay untouched.
				RequestParams paramsCopy = new RequestParams(params);
				paramsCopy.add("com_id", "17266");
				// user, and uid only when it was already present, are overridden only if mUserId
				// has text; otherwise the copy keeps the original user.
				if(!TextUtils.isEmpty(mUserId)){
					paramsCopy.add("user", mUserId);
					if(!TextUtils.isEmpty(paramsCopy.get("uid"))){
						paramsCopy.add("uid", mUserId);
					}
					
				}
				// The old sign is removed and a new one is computed over the modified parameters
				// with the application HTTP key, because the sign covers the changed com_id and
				// user values.
				paramsCopy.remove("sign");
				paramsCopy.add("sign", XHttpRunner.buildSign(paramsCopy, XApplication.getHttpKey()));
				
				// A relative url is replaced by the server URL from
				// WQApplication.requestGetServerInfo().
				if(!url.startsWith("http:")){
					url = WQApplication.requestGetServerInfo().url;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/** Recursively removes every key containing "id" so that results can be compared. */
	private void fixJSON(JSONObject json){
		// Keys are collected into a list before any removal so that json.remove does not disturb
		// the key iterator.
		Iterator<String> iterator = json.keys();
		List<String> listKey = new ArrayList<String>();
		while(iterator.hasNext()){
			listKey.add(iterator.next());
		}
		for(String key : listKey){
			try {
				Object o = json.get(key);
				// Array values are kept and recursed into element by element; getJSONObject throws
				// for non-object elements, and the catch below skips that key and continues with
				// the next one.
				if(o instanceof JSONArray){
					JSONArray array = (JSONArray) o;
					for(int i = 0;i < array.length();i++){
						fixJSON(array.getJSONObject(i));
					}
				}else{
					if(key.contains("id")){
						json.remove(key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Returns a description of the first difference found, or an empty string if none. */
	private String compareDiff(JSONObject jsonDst,JSONObject jsonSrc)throws Exception{
		// Both key iterators advance together, so the objects match only if their keys come out in
		// the same order; keys present only in jsonSrc are never reported.
		Iterator<String> iterDst = jsonDst.keys();
		Iterator<String> iterSrc = jsonSrc.keys();
		while(iterDst.hasNext()){
			String keyDst = iterDst.next();
			if(iterSrc.hasNext() == false){
				return "dstHasKey:"+keyDst+",srcNo";
			}
			String keySrc = iterSrc.next();
			if(keyDst.equals(keySrc) == false){
				return "dstKey:"+keyDst+",srcKey:"+keySrc;
			}
			// Arrays are compared element by element, and the whole arrays are also compared as
			// strings below. For example, src [a,b] against dst [a] passes the loop but then fails
			// that string check.
			if(jsonDst.get(keyDst) instanceof JSONArray && jsonSrc.get(keySrc) instanceof JSONArray){
				JSONArray arraydst = jsonDst.getJSONArray(keyDst);
				JSONArray arraysrc = jsonSrc.getJSONArray(keySrc);
				for(int i = 0;i < arraydst.length();i++){
					JSONObject jsonDstTemp = arraydst.getJSONObject(i);
					if(arraysrc.length() <= i){
						return "dstHasValue:"+jsonDstTemp.toString()+",srcNo";
					}
					JSONObject jsonSrcTemp = arraysrc.getJSONObject(i);
					String result = compareDiff(jsonDstTemp, jsonSrcTemp);
					if(TextUtils.isEmpty(result) == false){
						return result;
					}
				}
			}
			// getString turns any value, arrays included, into text, so this compares values by
			// their string form.
			String valueDst = jsonDst.getString(keyDst);
			String valueSrc = jsonSrc.getString(keySrc);
			if(TextUtils.equals(valueDst, valueSrc) == false){
				return "dstValue:"+valueDst+",srcValue:"+valueSrc;
			}
		}
		return "";
	}
	
}
