/*
 * Adds the current user to the parameters of each request passed to the sign interceptor, and
 * skips it when that value is empty or null.
 */
package com.garbenor.waiqing.vediolive;

import android.text.TextUtils;

import com.garbenor.core.http.HttpSignInterceptHandler;
import com.garbenor.core.http.RequestParams;

public class CommonParmas implements HttpSignInterceptHandler{
	@Override
	public void onInterceptHttpSign(RequestParams params) {
		String user=VideoBaseApplication.getUser_2();
		if(!TextUtils.isEmpty(user)){
			params.add("user", user);
		}
	}

}
