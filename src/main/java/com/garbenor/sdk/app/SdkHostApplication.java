/*
 * Minimal BaseApplication for processes that are neither video nor intercom. Init builds and
 * initializes it, and onCreate also loads the string-array plugin list, hands requests to the
 * OkHttp transport (proxy and OSS downloads).
 */
package com.garbenor.sdk.app;

import android.app.Application;

import com.garbenor.app.BaseApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.http.XHttpProviderByOkHttp;

public class SdkHostApplication extends BaseApplication{

	public SdkHostApplication(Application application){
		super(application);
	}
	
	public static void Init(Application application){
		new SdkHostApplication(application).init(application);
	}
	
	@Override
	public void onCreate(Application application) {
		super.onCreate(application);
		loadStringArrayPlugin();
		XHttpRunner.setHttpProvider(new XHttpProviderByOkHttp());
	}
	
}
