/*
 * A company's own words for the app's terms (for example "customer" called "client"): texts
 * pass through formatCustomText, which replaces every configured term.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomTextManager{

	private static CustomTextManager sInstance;

	private final Map<String, String> mTexts = new LinkedHashMap<String, String>();

	public static synchronized CustomTextManager getInstance(){
		if(sInstance == null){
			sInstance = new CustomTextManager();
		}
		return sInstance;
	}

	public void setCustomText(String term,String replacement){
		if(TextUtils.isEmpty(replacement)){
			mTexts.remove(term);
		}else{
			mTexts.put(term, replacement);
		}
	}

	public String formatCustomText(String text){
		if(TextUtils.isEmpty(text) || mTexts.isEmpty()){
			return text;
		}
		String result = text;
		for(Map.Entry<String, String> e : mTexts.entrySet()){
			result = result.replace(e.getKey(), e.getValue());
		}
		return result;
	}
}
