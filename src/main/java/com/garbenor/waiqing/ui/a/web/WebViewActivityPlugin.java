/*
 * Wraps a WebView inside a BaseActivity. On attach it configures the view and installs its own
 * WebViewClient. That client handles tel: links, gives the activity's WebUrlOverrideActivityPlugin
 * instances first say over each URL, and forwards every other callback to a delegate client. The
 * view's resume, pause and destroy follow the activity. requestPostLoadurl pushes an event to
 * PostUrlHandleRunner, which accepts only URLs on the configured server's host and strips their
 * query. onActivityEventEnd then POSTs to the returned URL, or on failure loads the original URL
 * with GET.
 */
package com.garbenor.waiqing.ui.a.web;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.LeakHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.http.GetWebViewUrlRunner;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements BaseActivity.OnActivityEventEndPlugin{
	
	private WebView mWebView;
	
	/**
	 * Receives every callback the internal client does not consume. If none is set,
	 * onAttachActivity replaces it with a plain WebViewClient, so a custom delegate must be set
	 * before the plugin is attached.
	 */
	private WebViewClient mWebViewClientDelegate;
	/**
	 * When true, tel: links start a phone call. They are consumed either way, so when false they
	 * are silently swallowed.
	 */
	private boolean mHandleTelUrl;
	
	/**
	 * One event code serves three places: the runner registered in the constructor,
	 * requestPostLoadurl and onActivityEventEnd.
	 */
	private String mPostUrlHandleEventCode = "post_url_handle";
	
	/**
	 * The URL and POST body from the last successful post-URL or Http_GetWebViewUrl event.
	 */
	private String mFirstPostUrl;
	private String mFirstPostParams;
	
	private boolean mUseHttps;
	
	/**
	 * Runners are registered with the global AndroidEventManager at construction, so events can be
	 * pushed before attach. Each new plugin registers its runners again.
	 */
	public WebViewActivityPlugin(WebView webView){
		mWebView = webView;
		
		AndroidEventManager.getInstance().registerEventRunner(
				WQEventCode.Http_GetWebViewUrl, new GetWebViewUrlRunner());
		AndroidEventManager.getInstance().registerEventRunner(
				mPostUrlHandleEventCode, new PostUrlHandleRunner());
	}
	
	public WebViewActivityPlugin setWebViewClientDelegate(WebViewClient client){
		mWebViewClientDelegate = client;
		return this;
	}
	
	public WebViewActivityPlugin setHandleTelUrl(boolean handle){
		mHandleTelUrl = handle;
		return this;
	}

	private WebViewClient mWebViewClient = new WebViewClient(){

		// Every override except shouldOverrideUrlLoading forwards unchanged to the delegate. The
		// delegate is non-null only once onAttachActivity has run.
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return mWebViewClientDelegate.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			XApplication.getLogger().info("url:" + url);
			if(url.startsWith("tel:")){
				if(mHandleTelUrl){
					// substring(4) drops the "tel:" prefix, so "tel:123" dials "123".
					SystemUtils.callPhone(mActivity, url.substring(4));
				}
				return true;
			}else{
				// Precedence is: activity plugins, then the delegate, then the default. The first
				// one to return true stops the chain and the WebView does not load the URL.
				for(WebUrlOverrideActivityPlugin plugin : mActivity.getPlugins(WebUrlOverrideActivityPlugin.class)){
					if(plugin.onOverrideUrlLoading(url)){
						return true;
					}
				}
				if(mWebViewClientDelegate.shouldOverrideUrlLoading(view, url)){
					return true;
				}
				// The base WebViewClient returns false, so the WebView loads the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mWebViewClientDelegate.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mWebViewClientDelegate.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mWebViewClientDelegate.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			mWebViewClientDelegate.onLoadResource(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return mWebViewClientDelegate.shouldInterceptRequest(view, url);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			mWebViewClientDelegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			mWebViewClientDelegate.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			mWebViewClientDelegate.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			mWebViewClientDelegate.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			mWebViewClientDelegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			mWebViewClientDelegate.onUnhandledKeyEvent(view, event);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			mWebViewClientDelegate.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm,
				String account, String args) {
			mWebViewClientDelegate.onReceivedLoginRequest(view, realm, account, args);
		}
		
	};

	@Override
	protected void onAttachActivity(BaseActivity act) {
		super.onAttachActivity(act);
		// Supplying a default here lets every forwarding callback skip null checks.
		if(mWebViewClientDelegate == null){
			mWebViewClientDelegate = new WebViewClient();
		}
		WUtils.initWebView(mWebView);
		// This replaces any client set earlier on the view, so other code should use
		// setWebViewClientDelegate instead.
		mWebView.setWebViewClient(mWebViewClient);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume/onPause resume and pause work such as animations while the activity is
		// in the background.
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is detached from its parent before destroy(). LeakHelper then releases the
		// WebView callbacks it holds.
		WUtils.removeViewFromParent(mWebView);
		mWebView.destroy();
		LeakHelper.releaseAllWebViewCallback();
	}
	
	/**
	 * Runs for mPostUrlHandleEventCode, taking the pushed URL string as its event parameter.
	 */
	private static class PostUrlHandleRunner extends XHttpRunner{
		
		public static String getUrlParamsStr(String url){
            if(url.contains("?")){
                int index = url.indexOf("?");
                return url.substring(index + 1);
            }
            return null;
        }

		/**
		 * Splits the query on '&' and then on '='. Pieces without '=' are skipped, a repeated key
		 * keeps its last value, and values are not URL-decoded. For example, "a=1&b=2&c" gives
		 * {a=1, b=2}. An empty or missing query gives an immutable empty map.
		 */
		public static Map<String, String> getUrlParamsMap(String url){
			String params = getUrlParamsStr(url);
	        if(TextUtils.isEmpty(params)){
	            return Collections.emptyMap();
	        }
	        Map<String, String> map = new HashMap<String, String>();
	        if(params.contains("&")){
	        	String[] p1 = params.split("&");
	        	for(String s : p1){
	        		if(s.contains("=")){
	        			String[] p2 = s.split("=", 2);
	        			map.put(p2[0], p2[1]);
	        		}
	        	}
	        }else if(params.contains("=")){
	        	String[] p2 = params.split("=", 2);
	        	map.put(p2[0], p2[1]);
	        }
	        
	        return map;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String url = event.findParam(String.class);
			
			Map<String, String> params = getUrlParamsMap(url);
			RequestParams rp = new RequestParams(params);
			addUrlCommonParams(event, url, rp);
			
			// Succeeds only when the URL's host equals the configured server's host. Otherwise the
			// event stays unsuccessful and onActivityEventEnd falls back to loadUrl. A malformed
			// URL makes new URL throw out of onEventRun.
			ServerInfo info = WQApplication.requestGetServerInfo();
			URL urlserver = new URL(info.url);
			URL urlRed = new URL(url);
			if(urlserver.getHost().equals(urlRed.getHost())){
				int index = url.indexOf("?");
				if(index > 0){
					url = url.substring(0, index);
				}
				event.addReturnParam(url);
				event.setSuccess(true);
			}
		}
		
	}
	
	/**
	 * Returns the name of the running process whose pid matches this one. Returns null if the
	 * process list is null or no entry matches.
	 */
	private String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager)context  
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Asynchronous: the result is applied in onActivityEventEnd once the runner finishes.
	 */
	public void requestPostLoadurl(String url){
		mActivity.pushEvent(mPostUrlHandleEventCode, url);
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode(mPostUrlHandleEventCode)){
			if(event.isSuccess()){
				String url = event.findReturnParam(String.class);
				String params = (String) event.getReturnParamAtIndex(1);
				mFirstPostUrl = url;
				mFirstPostParams = params;
				// The body is encoded with the platform default charset by String.getBytes().
				mWebView.postUrl(url, params.getBytes());
			}else{
				// On failure the untouched original URL, query included, is loaded with GET.
				String url = event.findParam(String.class);
				mWebView.loadUrl(url);
			}
		}else if(event.getEventCode() == WQEventCode.Http_GetWebViewUrl){
			// This branch only records the URL and body and loads nothing. mUseHttps is only ever
			// set to true, never reset.
			if(event.isSuccess()){
				String url = event.findReturnParam(String.class);
				String params = (String) event.getReturnParamAtIndex(1);
				mFirstPostUrl = url;
				mFirstPostParams = params;
				if(url.startsWith("https")){
					mUseHttps = true;
				}
			}
		}
	}

}
