/*
 * Asks the server whether a newer app version exists and then drives the download or install
 * screen. check pushes a CheckUpdate event; CheckUpdateRunner posts the request and wraps the JSON
 * in a Reply, and onEventRunEnd receives it asynchronously. If an update exists, update either
 * shows CheckUpdateActivity, installs an already-downloaded APK whose version matches, or starts a
 * background download on Wi-Fi. The static isWifiDownloading is shared between this class and
 * MyDownloadListener, which clears it when the download ends.
 */
package com.garbenor.duijiang.checkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckUpdate implements EventManager.OnEventListener{

	final static String TAG = "CheckUpdate";
	/**
	 * Set by every check call and read later when the asynchronous reply arrives, so overlapping
	 * checks use the last value.
	 */
	boolean byUser = false;
	Context mContext;
	Reply mReply;
	public CheckUpdate(Context context){
		mContext = context;
		// Every new instance registers the runner for this event code again.
		AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.CheckUpdate, new CheckUpdateRunner());
	}
	
	public void check(){
		check(false);
	}
	
	/**
	 * Set when an automatic update starts a Wi-Fi download, and cleared by the listener on finish
	 * or failure.
	 */
	private static boolean isWifiDownloading ;
	public void check(boolean byUser){
		this.byUser = byUser;
		if(!byUser && DownloadHelper.getInstance().getStatus() == 2){
			VedioLiveDebugLog.write("down 已经手动下载好安装包，等待安装");
			return;
		}

		if(!DownloadHelper.getInstance().isDownloading()){
			// Version names starting with "a" skip the check entirely, whether manual or
			// automatic.
			if(!SystemUtils.getVersionName(mContext).startsWith("a")){
				if(SystemUtils.isNetworkAvailable(mContext)){
					checkAndRequestUpdate();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.toast_disconnect), Toast.LENGTH_LONG).show();
				}
			}
		}else{
			// mReply is null until this instance has received a successful reply.
			if(byUser || !isWifiDownloading){
				CheckUpdateActivity.launch(mContext, mReply);
			}
		}
	}
	
	private void checkAndRequestUpdate(){
		// When mNeedCheckUp is false, the check ends silently with no request and no toast.
		if(QavsdkApplication.mNeedCheckUp){
			requestCheckUpdate();
		}
	}
	
	private void requestCheckUpdate(){
		// is_auto is sent as "0" for a manual check and "1" for an automatic one.
		AndroidEventManager.getInstance().pushEventEx(DuijiangURLUtils.CheckUpdate, this, 
				new Object[]{byUser ? "0" : "1"});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode(DuijiangURLUtils.CheckUpdate)){
			// A failed request is dropped silently, even for a manual check.
			if(event.isSuccess()){
				mReply = (Reply)event.getReturnParamAtIndex(0);
				// Any is_update value other than "1", including null, counts as no update.
				if("1".equals(mReply.is_update)){
					update();
				}else{
					if(byUser){
						Toast.makeText(mContext, R.string.using_lastest_version, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private void update(){
		// Handed over first, so DownloadHelper holds this reply on every path below.
		DownloadHelper.getInstance().setmReply(mReply);
		//不是手动升级且不是强制更新
		if(!byUser && 
				!"1".equals(mReply.is_must) ){
			String path = DownloadHelper.getInstance().getFilePath();
			// Example: if the file at path reports versionName equal to mReply.ver, it is
			// installed; otherwise it is deleted, then downloaded again on Wi-Fi or offered in the
			// activity.
			if(isApkInvalid(path)){//安装包不存在或版本不符
				VedioLiveDebugLog.write("down apk 无效,删除之");
				FileHelper.deleteFile(path);
				if(SystemUtils.isWifi(mContext)){//wifi下后台下载
					VedioLiveDebugLog.write("down wifi下后台下载，");
					DownloadHelper.getInstance().setmDownloadListener(new MyDownloadListener(mReply));
					DownloadHelper.getInstance().download();
					isWifiDownloading = true;
				}else{
					CheckUpdateActivity.launch(mContext, mReply);
				}
			}else{//apk有效，开始安装
				VedioLiveDebugLog.write("down apk 有效,调用activity安装");
				Intent intent = new Intent(mContext, CheckUpdateActivity.class);
				intent.putExtra("bReady", true);
				intent.putExtra("path", path);
				intent.putExtra("data", mReply);
				
				if(!(mContext instanceof Activity)){
					// Starting an activity from a non-Activity context needs NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//context不是Activity
				}
				mContext.startActivity(intent);
			}
			
		}else{
			CheckUpdateActivity.launch(mContext, mReply);
		}
	}
	

	//安装包不存在或版本不符
	private boolean isApkInvalid(String path) {
		// Returns true for a missing or unparsable file (getPackageArchiveInfo gives null), a null
		// or different versionName, or any exception.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
			String ver = mReply.ver;
			if (info != null && info.versionName != null
					&& info.versionName.equals(ver)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	static class CheckUpdateRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams();
			String is_auto = (String)event.getParamAtIndex(0);
			// A null parameter defaults to "1", the automatic value.
			params.add("is_auto", is_auto == null ? "1" : is_auto);
			params.add("device", "intercom");
			
			// An exception from doPost leaves the event unsuccessful, so onEventRunEnd ignores it.
			JSONObject json = doPost(event, getUpdateURL(), params);
			Reply reply = new Reply(json);
			event.addReturnParam(reply);
			event.setSuccess(true);
		}
		
		static String getUpdateURL(){
			return getBaseUrl() + DuijiangURLUtils.CheckUpdate;
		}
		
		public static String getBaseUrl() {
			// The stored base URL is used only when auto-login is on and both the app code and the
			// URL are non-empty; otherwise the default server host is used.
			if (AppAccountManager.isAutoLogin()) {
				AppInfo appinfo = AppAccountManager.readAppInfo();
				if (appinfo != null && !TextUtils.isEmpty(appinfo.code)) {
					String url = appinfo.getBaseUrl();
					if (!TextUtils.isEmpty(url)) {
						return url;
					}
				}
			}
			return DuijiangURLUtils.getServerHost();
		}
	}
	
	 /**
	  * Serializable, so it can travel as the "data" intent extra to CheckUpdateActivity.
	  */
	 static class Reply implements Serializable {

		private static final long serialVersionUID = 1L;
		
		String is_update;
		String is_must;
		String title;
		String content;
		String ver;
		String url;
		long time;

		public Reply(JSONObject jo) {
			JsonParseUtils.parse(jo, this);
		}

		@Override
		public String toString() {
			return "Reply [is_update=" + is_update + ", is_must=" + is_must
					+ ", title=" + title + ", content=" + content + ", ver="
					+ ver + ", url=" + url + "]";
		}

	}
	
	private static class MyDownloadListener implements DownloadHelper.DownloadListener{

		Reply mReply;
		public MyDownloadListener(Reply reply){
			mReply = reply;
		}
		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onFinish( String path) {
			// Resets the helper status before opening the installer, so a later automatic check is
			// not stopped by the status-2 test.
			DownloadHelper.getInstance().setStatus(0);
			isWifiDownloading = false;
			VedioLiveDebugLog.write("down apk 有效,调用activity安装");
			Intent intent = new Intent(XApplication.getApplication(), CheckUpdateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//context是application
			intent.putExtra("bReady", true);
			intent.putExtra("path", path);
			intent.putExtra("data", mReply);
			XApplication.getApplication().startActivity(intent);
		}

		@Override
		public void onFail() {
			// Only the flag is cleared, so the next automatic check during no download can try
			// again.
			isWifiDownloading = false;
			
		}

		@Override
		public void onCheckError() {
			
		}
		
	}
}
