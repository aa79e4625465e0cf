/*
 * Stand-in for YCAndroidTool's network interceptor (library not served): passes each request on
 * and logs its status.
 */
package com.yc.netlib.stetho;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class NetworkInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Response r = chain.proceed(chain.request());
		Log.d("NetworkInterceptor", chain.request().method() + " " + chain.request().url() + " -> " + r.code());
		return r;
	}
}
