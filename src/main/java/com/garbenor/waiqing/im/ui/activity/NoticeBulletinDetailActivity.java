/*
 * Shows one notice. A pull-down refresh posts the notice id to "/message/getnotice" through
 * GetRunner, which parses the JSON reply into a Detail and attaches it to the event. When that
 * refresh ends successfully, onOneRefreshEventEnd puts the title and formatted time into the
 * header views. It then fetches server info on a background task and loads the notice HTML into
 * the WebView, using the server URL as the base. Link taps inside the page are intercepted: image
 * links open a photo viewer and other http links open a separate web screen. The list itself holds
 * only the one fixed view from DetailAdapter.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

//公告
public class NoticeBulletinDetailActivity extends PullToRefreshActivity{

	@ViewInject(idString="tvTitle")
	TextView mTextViewTitle;
	@ViewInject(idString="tvTime")
	TextView mTextViewTime;
	
	@ViewInject(idString = "wb")
    WebView mWebView;
	
	/**
	 * Returning true from shouldOverrideUrlLoading stops the WebView from navigating away from the
	 * notice itself.
	 */
	protected WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			XApplication.getLogger().info("url:" + url);
			String imgUrl = WUtils.getUrlParam(url, "imgurl");
			if(TextUtils.isEmpty(imgUrl) == false){
				LookPhotosActivity2.launch(NoticeBulletinDetailActivity.this, imgUrl, null);
				return true;
			}else if(url.startsWith("http")){
		    	SystemUtils.launchActivity(NoticeBulletinDetailActivity.this, 
		    			WebViewActivity.class,WebViewActivity.buildLaunchBundle(url, true));
	            return true;
		    }
			// Any link that has no imgurl and does not start with "http" is left for the WebView
			// to load itself.
			return false;
		}
	};
	protected WebChromeClient mWebChromeClient = new WebChromeClient(){
		
	};
    
    private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Notice id from the launching intent; every refresh sends it as the event parameter.
		mId = getIntent().getStringExtra("id");
		// JavaScript is on and zoom is off. Wide viewport with overview mode fits the page to the
		// screen width, and focus is disabled so the WebView does not take focus inside the list.
		WUtils.initWebView(mWebView);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setFocusable(false);
		// The runner must be registered before any refresh pushes this event code, or
		// pushEventRefresh would have no handler.
		mEventManager.registerEventRunner("/message/getnotice", new GetRunner());
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.notice_bulletin_detail;
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}



	@Override
	public void onPullDownToRefresh() {
		// mId becomes parameter index 0, which GetRunner reads back.
		pushEventRefresh("/message/getnotice", mId);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return new DetailAdapter(this);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			// Detail is the return param that GetRunner added on success.
			Detail de = event.findReturnParam(Detail.class);
			mTextViewTitle.setText(de.title);
			mTextViewTime.setText(DateFormatUtils.format(de.time, DateFormatUtils.getBarsYMdHm()));
			// requestGetServerInfo runs in doInBackground, and any exception becomes null. With
			// null, onPostExecute loads nothing, so the title and time show but the page stays
			// empty.
			new AsyncTask<Void, Void, ServerInfo>(){

				@Override
				protected ServerInfo doInBackground(Void... params) {
					try {
						return WQApplication.requestGetServerInfo();
					} catch (Exception e) {
						XApplication.getLogger().info("requestGetServerInfo failed:" + e);
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(ServerInfo result) {
					if(result != null){
						// Relative links and images in the content resolve against result.url, and
						// an empty string is passed as the history URL.
						mWebView.loadDataWithBaseURL(result.url, de.content, "text/html", "utf-8", "");
					}
				}
				
			}.execute();
		}
	}

	private static class GetRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add("id", id);
			JSONObject joRoot = doPost(event, "/message/getnotice", params);
			// This is reached only when doPost returns without throwing. Marking success is what
			// lets onOneRefreshEventEnd fill the views.
			event.addReturnParam(new Detail(joRoot));
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * JsonParseUtils.parse fills these fields from the reply object. content is HTML for the
	 * WebView, and time goes to DateFormatUtils.format.
	 */
	private static class Detail{
		String title;
		String content;
		long time;
		
		public Detail(JSONObject jo) {
			JsonParseUtils.parse(jo, this);
		}
	}
	
	/**
	 * Single-row adapter. The constructor inflates the view once, and getView ignores position and
	 * convertView and always returns that same view.
	 */
	private static class DetailAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public DetailAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.notice_bulletin_adapter_detail);
			// Injects the activity's @ViewInject fields from this inflated layout. tvTitle, tvTime
			// and wb must therefore exist in notice_bulletin_adapter_detail, and those fields stay
			// unset until this constructor runs.
			FinalActivity.initInjectedView(context, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
}
