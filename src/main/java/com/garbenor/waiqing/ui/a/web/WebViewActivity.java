/*
 * Shows either a URL or an HTML string in a WebView, with a progress dialog, a failure overlay and
 * an optional back/forward/reload/open tab bar, all chosen by intent extras. URLs on the
 * configured server are first resolved by pushing Http_GetWebViewUrl. onEventRunEnd then loads the
 * returned URL and optional POST body through doLoadCurrentUrl, or it keeps the event params so
 * refresh can retry. The WebViewClient sends page start, finish and error to hooks that record
 * load time and toggle the fail views. The visibility of mViewFailContent is the error state that
 * isReceivedError reports.
 */
package com.garbenor.waiqing.ui.a.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Calendar;

public class WebViewActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<WebView>{

	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_URL = "url";
	
	/**
	 * Non-null only after a failed Http_GetWebViewUrl; while set, onRefresh re-pushes that event
	 * instead of loading mUrl.
	 */
	private Object[] mGetWebUrlEventParams;
	
	protected boolean mAutoTitle;
	protected String mUrl;
	private WebViewActivityPlugin mWebViewActivityPlugin;
	private WebChromeClient mWebChromeClient = new WebChromeClient(){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title is copied only when no title extra was given, and only if the title
			// view exists.
			if(mAutoTitle && mTextViewTitle != null){
				mTextViewTitle.setText(title);
			}
		}
	};
	protected WebView mWebView;
	protected boolean mHasTab = false;
	protected boolean mHandleBackPress;
	protected boolean mHandleTelUrl = true;
	protected View mViewFail;
	protected View mViewFailContent;
	protected View mBtnFailExitFullScreen;
	protected View mTitleViewRight;
	protected boolean mIsReceivedError;
	
	protected long mLastLoadTime;
	
	private WebViewClient mWebViewClient = new WebViewClient(){
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself; subclasses decide through
			// onOverrideUrlLoading.
			return onOverrideUrlLoading(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onHandlePageFinish(url);
			
			getBaseScreen().dismissAllXProgressDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks the start of the latest page load, which getLoadTimeElapsed measures from.
			mLastLoadTime = SystemClock.elapsedRealtime();
			showXProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mIsReceivedError = true;
			// onHandlePageError makes mViewFailContent visible, and onHandlePageFinish later reads
			// that as the error state.
			onHandlePageError();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		mIsShowChatRoomBar = false;
		super.onCreate(arg0);
		
		mUrl = getIntent().getStringExtra("url");
		// The close button is added only when neither loaddata nor show_bottom is set; otherwise
		// mTitleViewRight stays null.
		if(getIntent().getBooleanExtra("loaddata", false) || getIntent().getBooleanExtra("show_bottom", false)){
			
		}else{
			mTitleViewRight = addTextButtonInTitleRight(R.string.close);
		}
		
		mViewFail = findViewById(R.id.viewFail);
		mViewFailContent = findViewById(R.id.viewFailContent);
		mViewFailContent.setVisibility(View.GONE);
		mBtnFailExitFullScreen = findViewById(R.id.btnFailExitFullScreen);
		mBtnFailExitFullScreen.setOnClickListener(this);
		findViewById(R.id.btnFailRefresh).setOnClickListener(this);
		// The exit button on the fail view appears only when the window has FLAG_FULLSCREEN, and
		// it finishes the activity.
		if((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0){
			mBtnFailExitFullScreen.setVisibility(View.GONE);
		}else{
			mBtnFailExitFullScreen.setVisibility(View.VISIBLE);
		}
		
		mWebView = findViewById(R.id.wb);
		registerPlugin(mWebViewActivityPlugin = 
				new WebViewActivityPlugin(mWebView).setWebViewClientDelegate(mWebViewClient));
		mWebView.setWebChromeClient(mWebChromeClient);
		onInitWebView();
		
		if(!TextUtils.isEmpty(mUrl)){
			// With loaddata, mUrl holds HTML, loaded with the server URL as base so relative links
			// resolve against it; any exception is only printed and nothing loads.
			if(getIntent().getBooleanExtra("loaddata", false)){
				try{
					mWebView.loadDataWithBaseURL(
							WQApplication.requestGetServerInfo().url, mUrl, "text/html", "utf-8", "");
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				if(mUrl.startsWith("http")){
					
					showXProgressDialog();
					// Urls on the configured server are resolved through Http_GetWebViewUrl first
					XApplication.runOnBackground(new Runnable() {
						
						@Override
						public void run() {
							try {
								final ServerInfo serverInfo = WQApplication.requestGetServerInfo();
								if(serverInfo != null && mUrl.startsWith(serverInfo.url)){
									WQApplication.runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											dismissXProgressDialog();
											pushEvent(WQEventCode.Http_GetWebViewUrl, new Object[]{mUrl});
										}
									});
								}else{
									WQApplication.runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											dismissXProgressDialog();
											mWebView.loadUrl(mUrl);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								// If the server lookup throws, the URL is loaded directly on the
								// UI thread as a fallback.
								WQApplication.runOnUIThread(new Runnable() {
									
									@Override
									public void run() {
										dismissXProgressDialog();
										mWebView.loadUrl(mUrl);
									}
								});
							}
						}
					});
					
				}else{
					mWebView.loadUrl(mUrl = "http://" + mUrl);
				}
			}
		}
		
		// The tab bar is shown and wired only when the "hastab" extra is true.
		mHasTab = getIntent().getBooleanExtra("hastab", false);
		if(mHasTab){
			findViewById(R.id.viewTab).setVisibility(View.VISIBLE);
			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnForward).setOnClickListener(this);
			findViewById(R.id.btnReload).setOnClickListener(this);
			findViewById(R.id.btnOpen).setOnClickListener(this);
		}else{
			findViewById(R.id.viewTab).setVisibility(View.GONE);
		}
		
		if(getIntent().getBooleanExtra("show_bottom", false)){
			WUtils.initBottomTabUI(this);
		}else{
			View v = findViewById(R.id.hlv);
			if(v != null){
				v.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onPostCreate(Bundle arg0) {
		super.onPostCreate(arg0);
		// Applied in onPostCreate so that a subclass can change mHandleTelUrl in its own onCreate
		// after super, and the change still takes effect.
		mWebViewActivityPlugin.setHandleTelUrl(mHandleTelUrl);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mActivityLayoutId = R.layout.activity_webview;
		ba.mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
		// A null or empty title extra turns on automatic titles from the page.
		mAutoTitle = TextUtils.isEmpty(ba.mTitleText);
	}
	
	public WebView getWebView(){
		return mWebView;
	}
	
	public View getTitleViewRight(){
		return mTitleViewRight;
	}
	
	private boolean mNeedResumeRefresh;
	/**
	 * Refreshes at once if resumed; otherwise the refresh waits for the next onResume and runs
	 * only once.
	 */
	public void setNeedResumeRefresh(){
		if(isResume()){
			refresh();
		}else{
			mNeedResumeRefresh = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mNeedResumeRefresh){
			mNeedResumeRefresh = false;
			refresh();
		}
	}
	
	protected void onInitWebView(){
	      // Subclasses may override this to change settings, and it runs after the chrome client
	      // is set but before any load.
	      mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	      
	      mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}
	
	public static Bundle buildLaunchBundle(String url,boolean load_data){
		return buildLaunchBundle(url, null, false, load_data);
	}
	
	/**
	 * The keys match those read in onCreate and onInitAttribute; a null title turns on automatic
	 * titles.
	 */
	public static Bundle buildLaunchBundle(String url,String title,boolean load_data,boolean hasTab){
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putBoolean("loaddata", load_data);
		bundle.putBoolean("hastab", hasTab);
		return bundle;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// mHandleBackPress is false unless a subclass sets it; when set, back first walks the
		// WebView history and leaves the activity only when none is left.
		if(mHandleBackPress){
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	protected void onBackPressedWeb(){
		finish();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == WQEventCode.Http_GetWebViewUrl){
			// On success the retry params are cleared, and mHasGetUrl tells onHandlePageFinish to
			// dismiss the dialog shown here. Return param 1 is the POST body, and null means a
			// plain GET.
			if(event.isSuccess()){
				mGetWebUrlEventParams = null;
				showXProgressDialog();
				mHasGetUrl = true;
				mUrl = event.findReturnParam(String.class);
				mLoadWebUrlParams = (String)event.getReturnParamAtIndex(1);
				doLoadCurrentUrl();
			}else{
				// Keeps the failed request's params so that btnFailRefresh can push the same
				// request again.
				mGetWebUrlEventParams = event.getParams();
				mViewFailContent.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	public boolean isReceivedError(){
		// Reads the view state rather than mIsReceivedError, so clearing the overlay also clears
		// the error.
		return mViewFailContent.getVisibility() == View.VISIBLE;
	}
	
	public long getLoadTimeElapsed(){
		return SystemClock.elapsedRealtime() - mLastLoadTime;
	}
	
	protected void onHandlePageFinish(String url){
		// Only the load started by onEventRunEnd dismisses the dialog here;
		// WebViewClient.onPageFinished also dismisses every dialog after this returns.
		if(mHasGetUrl){
			dismissXProgressDialog();
			mHasGetUrl = false;
		}
		if(isReceivedError()){
			onHandlePageError();
		}else{
			mViewFail.setVisibility(View.GONE);
		}
	}
	
	protected void onHandlePageError(){
		mViewFail.setVisibility(View.VISIBLE);
		mViewFailContent.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnBack){
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				mToastManager.show(getString(R.string.web_goback_disallowed));
			}
		}else if(id == R.id.btnForward){
			if(mWebView.canGoForward()){
				mWebView.goForward();
			}else{
				mToastManager.show(getString(R.string.web_goForward_disallowed));
			}
		}else if(id == R.id.btnReload){
			// The overlay is hidden before reloading and shows again only if another error is
			// received.
			mIsReceivedError = false;
			mViewFailContent.setVisibility(View.GONE);
			mWebView.reload();
		}else if(id == R.id.btnOpen){
			try{
				// Opens mUrl in an external app; if no app can handle it, the exception leads to a
				// toast.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
			}catch(Exception e){
				mToastManager.show(R.string.toast_no_browser);
			}
		}else if(id == R.id.btnFailRefresh){
			refresh();
		}else if(id == R.id.btnFailExitFullScreen){
			finish();
		}
	}
	
	/**
	 * Declared final so the error reset always runs; subclasses customize the reload through
	 * onRefresh.
	 */
	public final void refresh(){
		mIsReceivedError = false;
		mViewFailContent.setVisibility(View.GONE);
		onRefresh();
	}
	
	protected void onRefresh(){
		if(mGetWebUrlEventParams == null){
			doLoadCurrentUrl();
		}else{
			pushEvent(WQEventCode.Http_GetWebViewUrl, mGetWebUrlEventParams);
		}
	}
	
	protected void doLoadCurrentUrl(){
		if(mLoadWebUrlParams == null){
			mWebView.loadUrl(mUrl);
		}else{
			// With a POST body, the body is sent as bytes in the platform default charset.
			mWebView.postUrl(mUrl, mLoadWebUrlParams.getBytes());
		}
	}
	
	public String getLoadWebUrlParams(){
		return mLoadWebUrlParams;
	}
	
	private String mLoadWebUrlParams;
	private boolean mHasGetUrl;
	
	protected boolean onOverrideUrlLoading(String url){
		// By default every URL stays inside this WebView.
		return false;
	}
	
	/** Opens a date dialog at today; the chosen day comes to onDateChooseResult. */
	public void showDatePicker(){
		new DatePickerDialogLauncher().setTime(XApplication.getFixSystemTime())
			.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
				@Override
				public void onDateChoosed(Calendar calendar) {
					onDateChooseResult(calendar);
				}
			}).onLaunch(this);
	}
	
	/** The day chosen in showDatePicker's dialog, at 00:00. */
	protected void onDateChooseResult(Calendar calendar){
	}
}
