/*
 * Asks the server whether a newer app version exists and decides how to deliver it. check posts an
 * HTTP_CheckUpdate event that carries whether the user asked, and CheckUpdateRunner signs and
 * sends the request and returns a Reply. onEventRunEnd stores that reply in mReply and calls
 * update, which sends manual or forced updates to CheckUpdateActivity. Otherwise update downloads
 * in the background on Wi-Fi, and offers to install once a downloaded package matches the server
 * version. isWifiDownloading is static, so every instance sees the same background-download state.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.HttpSignInterceptHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.SignGenerator;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckUpdate implements EventManager.OnEventListener{
    static final String TAG = "CheckUpdate";
	public static String CheckUpdate_DeviceParamName = "android";
	Context mContext;
	boolean byUser = false;
	/**
	 * Set when update starts a background Wi-Fi download, and cleared only by
	 * MyDownloadListener.onFinish.
	 */
	private static boolean isWifiDownloading = false;
	
    /**
     * Registers a fresh CheckUpdateRunner for HTTP_CheckUpdate each time an instance is built.
     */
    public CheckUpdate(Context context) {
        mContext = context;
		AndroidEventManager.getInstance().registerEventRunner(
				WQEventCode.HTTP_CheckUpdate, new CheckUpdateRunner());
    }

    public void check() {
        check(false);
    }

    /**
     * byUser is stored because onEventRunEnd and update read it later to choose between reporting
     * results and acting silently.
     */
    public void check(boolean byUser) {
    	this.byUser = byUser;

    	if(!byUser){
    		//auto checkUpdate
    	    if(DownloadHelper.getInstance().getStatus() == DownloadHelper.STATUS_STOPPED){
    	    	WUtils.logd(TAG, "已经手动下载好安装包，等待安装");
    	    	return ;
    	    }
    	}

    	if(DownloadHelper.getInstance().isDownloading() == false){

    		String version = SystemUtils.getVersionName(mContext);
    		// Version names starting with "a" never trigger a check.
    		if(version.startsWith("a")){
    			return ;
    		}
    		if(mContext instanceof BaseActivity){
    			BaseActivity baseactivity = (BaseActivity) mContext;
    			baseactivity.showXProgressDialog();
    			// The offline toast does not stop the request: the event is still pushed, and the
    			// dialog is dismissed when it ends.
    			if (!SystemUtils.isNetworkAvailable(mContext)) {
    				Toast.makeText(baseactivity,
    						baseactivity.getString(R.string.toast_disconnect),
    						Toast.LENGTH_LONG).show();
    			}
    		}
    		
    		// is_auto is "0" for a user request and "1" for an automatic one.
    		AndroidEventManager.getInstance().pushEventEx(
    				WQEventCode.HTTP_CheckUpdate, this,
    				new Object[] { (byUser ? "0" : "1") });
    	}else{
    		// While a download runs, no new request is sent. The update screen is shown for a user
    		// request, or when the running download is not the silent Wi-Fi one.
    		if(byUser || isWifiDownloading == false ){//手动升级 or 弹层以后
    			CheckUpdateActivity.launch(mContext, mReply);
    		}
    	}
    	
    }

	Reply mReply;
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == WQEventCode.HTTP_CheckUpdate){
			// Dismisses the progress dialog shown by check, whether or not the request succeeded.
			if(mContext instanceof BaseActivity){
				((BaseActivity)mContext).dismissXProgressDialog();
			}
			if(event.isSuccess()){
				mReply = (Reply) event.getReturnParamAtIndex(0);
				if("1".equals(mReply.is_update)){
					update();
				}else{
					if(byUser){
						// Only a user-started check reports that nothing newer exists; automatic
						// checks stay silent.
						Toast.makeText(mContext, R.string.using_lastest_version, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private void update(){
		// Hands the reply to the shared downloader before the package path is read from it.
		DownloadHelper.getInstance().setmReply(mReply);
		String apkPath = DownloadHelper.getInstance().getFilePath();
		
		if(byUser || "1".equals(mReply.is_must)){
			//手动升级 or 要求必须更新,以前流程
			WUtils.logd(TAG, "以前的流程");
			CheckUpdateActivity.launch(mContext, mReply);
			return;
		}
		
		//回到后台升级
		if(isApkInvalid(apkPath)){//没下载好
			if(SystemUtils.isWifi(mContext)){//wifi网络
				 // A leftover file that fails the version check is deleted before a fresh
				 // background download, which starts only if none is already running.
				 if(DownloadHelper.getInstance().isDownloading() == false){
					 WUtils.logd(TAG, "apk 无效,删除之");
					 FileHelper.deleteFile(apkPath);
					 WUtils.logd(TAG, "wifi下后台下载，");
					 DownloadHelper.getInstance().setmDownloadListener(new MyDownloadListener());
					 DownloadHelper.getInstance().download();
					 isWifiDownloading = true;
				 }
			}else{//以前的流程
				WUtils.logd(TAG, "以前的流程");
				CheckUpdateActivity.launch(mContext, mReply);
			}
		}else{//已经下载好 提示安装
			WUtils.logd(TAG, "apk 有效,调用activity安装");
			 Intent intent = new Intent(mContext, CheckUpdateActivity.class);
			 intent.putExtra("bReady", true);
			 intent.putExtra("path", apkPath);
			 intent.putExtra("data", mReply);
			 // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
			 // non-activity context.
			 if(!(mContext instanceof Activity)){
			 	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 }
			 mContext.startActivity(intent);
		}
	}

	/**
	 * Tracks only the silent Wi-Fi download. Finishing resets the downloader status to 0 and
	 * clears isWifiDownloading; a failure clears isWifiDownloading too.
	 */
	private static class MyDownloadListener implements DownloadHelper.DownloadListener{

		@Override
		public void onProgress(int pross) {
		}

		@Override
		public void onFinish(String filePath) {
			WUtils.logd(TAG, "wifi:onFinish");
			DownloadHelper.getInstance().setStatus(0);
			isWifiDownloading = false;
		}

		@Override
		public void onCheckError() {
			WUtils.logd(TAG, "wifi:onCheckError");
		}

		@Override
		public void onFail() {
			WUtils.logd(TAG, "wifi:onFail");
			isWifiDownloading = false;
		}

	}

	/**
	 * Returns false only when the file parses as an archive and its versionName equals the
	 * server's ver. A missing or unreadable file, a null versionName or any exception all count as
	 * invalid.
	 */
	private boolean isApkInvalid(String apkPath){
		try{
			WUtils.logd(TAG, "isApkInvalid:apkPath " + apkPath);
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo info = packageManager.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			String serverApkVersionName = mReply.ver;
			WUtils.logd(TAG, "serverApkVersionName " + serverApkVersionName);
			if(info != null){
				String localApkVersionName = info.versionName;
				WUtils.logd(TAG, "localApkVersionName " + localApkVersionName);
				if(localApkVersionName.equals(serverApkVersionName)){
					return false;
				}
			}else{
				WUtils.logd(TAG, "local apk 解析出错" + apkPath);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	static class CheckUpdateRunner extends XHttpRunner {

        @Override
		public void onEventRun(Event event) throws Exception {
			RequestParams request = new RequestParams();
            String isAuto = (String) event.getParamAtIndex(0);
			// A missing parameter defaults to "1", an automatic check.
			request.add("is_auto", isAuto == null ? "1" : isAuto);
            JSONObject jObj = doPost(event, getUpdateURL(), request);
            Reply reply = new Reply(jObj);
            event.addReturnParam(reply);
            event.setSuccess(true);
        }
        
		/**
		 * Order matters: common-parameter interceptors and device fields go in first, sign
		 * interceptors run next, and the sign is computed last so that it covers every parameter
		 * already added.
		 */
		@Override
        protected String addUrlCommonParams(Event event, String strUrl,
                RequestParams requestParams) throws Exception {
			for(HttpCommonParamsIntercepter i : XApplication.getManagers(HttpCommonParamsIntercepter.class)){
				strUrl = i.onInterceptAddCommonParams(event, strUrl, requestParams);
			}
			
			@SuppressWarnings("deprecation")
            String uuid = XApplication.getDeviceUUID(XApplication
                    .getApplication());
            // timesign is the adjusted system time in whole seconds; for example, 1234567 ms gives
            // "1234".
            String syncTime = String.valueOf(XApplication.getFixSystemTime() / 1000);

        	requestParams.add("device", CheckUpdate.CheckUpdate_DeviceParamName);
        	requestParams.add("ver", SystemUtils.getVersionName(XApplication.getApplication()));
            requestParams.add("deviceuuid", uuid);
            requestParams.add("timesign", syncTime);
            
            requestParams.add("width", String.valueOf(XApplication.getScreenWidth()));
            requestParams.add("height", String.valueOf(XApplication.getScreenHeight()));
            requestParams.add("dpi", String.valueOf(XApplication.getScreenDpi()));
            
			for(HttpSignInterceptHandler h : XApplication.getManagers(HttpSignInterceptHandler.class)){
				h.onInterceptHttpSign(requestParams);
			}
            // A SignGenerator supplied with the event takes precedence; otherwise the sign is
            // built from the params with the application's HTTP key.
            SignGenerator signGen = event.findParam(SignGenerator.class);
            String sign = null;
            if(signGen != null){
            	sign = signGen.onGenerateSign(event, strUrl, requestParams);
            }else{
            	sign = buildSign(requestParams,
                        XApplication.getHttpKey());
            }
            requestParams.add("sign", sign);
            return strUrl;
        }
		
		static String getUpdateURL(){
			return getBaseUrl() + URLUtils.CheckUpdate;
		}
		
		/**
		 * Prefers the base URL of an auto-login account whose app code and URL are both non-empty;
		 * otherwise it uses the prefix for the current server type.
		 */
		public static String getBaseUrl(){
        	if(AppAccountManager.isAutoLogin()){
        		AppInfo appInfo = AppAccountManager.readAppInfo();
        		if(appInfo != null && !TextUtils.isEmpty(appInfo.code)){
        			String url = appInfo.getBaseUrl();
        			if(!TextUtils.isEmpty(url)){
        				return url;
        			}
        		}
        	}
        	return URLUtils.getHttpPerfix(WUtils.getServerType());
        }
		
	}
	
	/**
	 * The server's answer to the check. Update decisions read is_update, is_must and ver, and the
	 * reply is passed to CheckUpdateActivity as an intent extra, which is why it is Serializable.
	 */
	static class Reply implements Serializable{
		private static final long serialVersionUID = 1L;
		//0不升级1升级
		String is_update;
		//0非强制1强制
		String is_must;
		String title;
		String content;
		long time;
		String ver;
		String url;

		public Reply(JSONObject json) {
 			JsonParseUtils.parse(json, this);
		}

		@Override
		public String toString() {
			return "Reply [is_update=" + is_update + ", is_must=" + is_must
					+ ", title=" + title + ", content=" + content + ", ver="
					+ ver + ", url=" + url + "]";
		}
	    
    }
}
