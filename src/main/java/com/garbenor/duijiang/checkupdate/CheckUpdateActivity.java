/*
 * Runs the app-update screen. It shows a prompt with the new version and its notes, starts the
 * download through the shared DownloadHelper, tracks progress in a dialog that cannot be dismissed
 * by Back or an outside touch, and installs the downloaded APK. onCreate uses intent extras to
 * choose a screen: a finished file, a ready APK, a retry, or a download already running. The
 * activity registers itself as the helper's callback and clears it in onDestroy. Helper events
 * become progress codes for notifyDialog, where 0–99 is a percentage, 100 means finished and 200
 * means failed, and downloadType then decides what the dialog's second button does.
 */
package com.garbenor.duijiang.checkupdate;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.x.security.OpenFileUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.lang.reflect.Method;

public class CheckUpdateActivity extends BaseActivity implements DialogInterface.OnClickListener,DownloadHelper.DownloadListener{
	protected static final String TAG="CheckUpdateActivity";
	
	Dialog mDownloadDialog;
	
	ProgressBar mDownloadProgressBar;
	
	TextView mTextViewTitle;
	
	TextView mTextViewContent;
	
	TextView mBtnCancel;
	
	TextView mBtnRunInBackground;
	
	private CheckUpdate.Reply mReply;
	
    Notification notification;
    
    int type = 0;
    
    
    final int NOTIFICATION_ID = 1;
    
    NotificationManager manager = null;
    
    /**
     * Set when the user cancels the progress dialog, so a failure report from the stopped download
     * does not open a retry prompt.
     */
    boolean bCancelByUser = false;
    
    /**
     * Path of an already downloaded APK, read from the "path" extra and installed when the
     * ready-APK prompt is confirmed.
     */
    String mWifiReadyPath;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// May be null, for example when launch(ctx, null) reopens the screen after a retry;
		// defaultDialog then just finishes.
		mReply = (CheckUpdate.Reply) getIntent().getSerializableExtra("data");
		// Order matters: a finished file wins, a running download comes next, and only when idle
		// is the ready-APK or update prompt shown.
		if(getIntent().getBooleanExtra("bFinish", false)){//下载完成
			installDialog();
		}else if(!DownloadHelper.getInstance().isDownloading()){//服务未下载启动
			//apk已准备好时，打开界面直接提示安装
			if(getIntent().getBooleanExtra("bReady", false)){
				VedioLiveDebugLog.write("down wifi下准备好apk，直接调用安装");
				installDialogByReadyApk();
			}else{//非应用内强制下载开启安装流程
				defaultDialog();
			}
		}else{
			downloadingDialog();
			// The status is read a second time; if it is no longer running, the dialog opens in
			// its failure state (200) instead of at 0%.
			if(DownloadHelper.getInstance().isDownloading()){
				notifyDialog(0);
			}
			else{
				notifyDialog(200);
			}
		}
		
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The helper is a process-wide singleton, so the callback is dropped here, otherwise later
    	// download events would reach this destroyed activity.
    	DownloadHelper.getInstance().setmDownloadListener(null);
    }
    
    private void defaultDialog(){
    	if(mReply == null){
    		finish();
    	}else{
    		// bRetry opens straight into the failure state with its retry button, without asking
    		// about the update again.
    		if(getIntent().getBooleanExtra("bRetry", false)){
    			DownloadHelper.getInstance().setmDownloadListener(this);
    			notifyDialog(200);
    		}else{
    			DownloadHelper helper = DownloadHelper.getInstance();
    			helper.setmDownloadListener(this);
    			// The helper needs the reply before download(), which reads its URL, and before
    			// getVersionName and isMustUpdate read it.
    			helper.setmReply(mReply);
    			showCheckUpdateDialog();
    		}
    	}
    }
    
    private void downloadingDialog(){
    	// If the user sent the download to the background, no UI is shown; otherwise this activity
    	// takes over the progress callbacks.
    	if(DownloadHelper.isRunningBackground()){
    		finish();
    	}else{
    		DownloadHelper.getInstance().setmDownloadListener(this);
    	}
    }
    
    String filePath;
    
    private void installDialog(){
    	// launch passes "" rather than null by default, so only a missing extra stops here.
    	filePath = getIntent().getStringExtra("filePath");
    	if(filePath == null){
    		return ;
    	}
		
		notifyDialog(100);
		
		// The finished state stays on screen for 3 seconds before the installer is started.
		XApplication.getMainThreadHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
	    		install(CheckUpdateActivity.this,new File(filePath));
			}
		}, 3000);
    }
    
    private void installDialogByReadyApk(){
    	mWifiReadyPath = getIntent().getStringExtra("path");
    	// Cancelling this prompt only closes the screen, unlike the update prompt, whose cancel
    	// may end the process.
    	CheckUpdateDialog d = new CheckUpdateDialog(this){
    		@Override
    		public void cancel() {
    			super.cancel();
    			finish();	
    		}
    	};
    	d.setTitle(R.string.dialog_install_title);
    	String pString = String.format(getString(R.string.update_last_version),mReply.ver);
    	String cString = String.format(getString(R.string.update_content),"\n"+mReply.content);
    	String msg = pString+"\n"+cString;
    	d.setMessage(msg).setPositiveButton(getString(R.string.dialog_btn_ok), this)
    		.setNegativeButton(getString(R.string.dialog_btn_cancel), this);
    	d.show();
    }
    
    public void showCheckUpdateDialog() {
    	// Cancel, whether from the button or Back (both reach cancel()), goes through exit(), so a
    	// forced update cannot be dismissed without quitting.
    	CheckUpdateDialog d = new CheckUpdateDialog(this){
    		@Override
    		public void cancel() {
    			super.cancel();
    			exit();	
    		}
    	};
    	
    	String pString = String.format(getString(R.string.update_last_version),mReply.ver);
    	String cString = String.format(getString(R.string.update_content),"\n"+mReply.content);
    	String msg = pString+"\n"+cString;
    	d.setMessage(msg).setPositiveButton(getString(R.string.dialog_btn_ok), this)
    		.setNegativeButton(getString(R.string.dialog_btn_cancel), this);
    	// With no title set, CheckUpdateDialog.show hides its title view.
    	if(mReply.title!=null)
    		d.setTitle(mReply.title);
    	d.show();
	}
    
    /**
     * Reads the version from the helper's reply rather than mReply, because this screen can be
     * opened with a null reply while the helper still holds one.
     */
    private String getVersionName(){
    	String ver = null;
		if(DownloadHelper.getInstance().getmReply() != null){
			ver = DownloadHelper.getInstance().getmReply().ver;
		}
		return ver;
    }
    
    public void showRetryDialog(){
    	// A background download has no visible screen, so the retry prompt is a standalone dialog
    	// with a system-alert window type; otherwise the activity's own progress dialog switches
    	// to its failure state.
    	if(DownloadHelper.isRunningBackground()){
    		final Dialog mRetryDialog = new Dialog(this,R.style.dialog){
        		@Override
        		public void cancel() {
        			super.cancel();
        			exit();	
        		}
        	};
        	mRetryDialog.setContentView(R.layout.notification_download);
		
        	TextView cancel = mRetryDialog.findViewById(R.id.cancelBtn);
        	TextView titleView = mRetryDialog.findViewById(R.id.tvTitle);
        	TextView background = mRetryDialog.findViewById(R.id.backgroundBtn);
        	TextView contentView = mRetryDialog.findViewById(R.id.progressDescrible);
        	ProgressBar progressBar = mRetryDialog.findViewById(R.id.downloadProgress);
		
        	String verString = getVersionName();
        	// Without a known version there is nothing to retry, so the activity closes and no
        	// dialog is shown.
        	if(verString == null){
        		finish();
        	}else{
        		titleView.setText(getString(R.string.download_update, verString));
        	
        		String progress = "";
        		progress = getString(R.string.download_fail);
        	
        		background.setText(R.string.retry);
        	
        		progressBar.setProgress(0);
        	
        		background.setOnClickListener(new View.OnClickListener() {
				
        			@Override
        			public void onClick(View v) {
        				// Retry restarts the download, brings progress back to the foreground and
        				// reopens this activity to show it.
        				if(SystemUtils.isNetworkAvailable(CheckUpdateActivity.this)){
	                		DownloadHelper.getInstance().download();
	                		DownloadHelper.setRunningBackground(false);
	                		launch(CheckUpdateActivity.this, null);
	                		mRetryDialog.dismiss();
	                	}else{
    						showNetWorkError();
    					}
        			}
        		});
        	
        		cancel.setOnClickListener(new View.OnClickListener() {
				
        			@Override
        			public void onClick(View v) {
        				mRetryDialog.cancel();
        			}
        		});
        	
        		contentView.setText(progress);
        	
        		mRetryDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        	
        		mRetryDialog.show();
    		}
    	}else notifyDialog(200);
    }
    
    private void showNetWorkError() {
    	// Posted to the main-thread handler, so the toast shows whichever thread calls this.
    	XApplication.getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				mToastManager.show(R.string.toast_disconnect);
			}
		});
	}

    /**
     * 启动本界面
     */
    public static void launch(Context ctx,CheckUpdate.Reply reply){
    	// Plain launch: not finished, empty file path, no retry.
    	launch(ctx, reply, false, "", false);
    }
    
    public static void launch(Context ctx,CheckUpdate.Reply reply,boolean bFinish,String filePath,
    		boolean bRetry){
    	Intent intent = new Intent(ctx, CheckUpdateActivity.class);
    	// Required because callers such as onFinish pass the application context, which has no
    	// task of its own.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("data", reply);
    	intent.putExtra("bFinish", bFinish);
    	intent.putExtra("filePath", filePath);
    	intent.putExtra("bRetry", bRetry);
    	ctx.startActivity(intent);
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Two modes: with bReady the APK is already on disk and OK installs it; otherwise OK
		// starts the download and later progress callbacks drive the UI.
		if(getIntent().getBooleanExtra("bReady", false)){
			//如果是应用进来后强制更新通知的安装
			if(which==DialogInterface.BUTTON_POSITIVE){
				install(this, new File(mWifiReadyPath));
			}else{
				dialog.cancel();
			}
		}else{
			if(which==DialogInterface.BUTTON_POSITIVE){
				dialog.dismiss();
				DownloadHelper.getInstance().download();
			}else{
				// cancel() first runs the dialog's own override (exit() for the update prompt),
				// then this activity finishes.
				dialog.cancel();
				finish();
			}
		}
	}
	
	private void exit(){
		// For a forced update, LoginActivityLaunched is fired and the process is then killed;
		// System.exit is posted, so it runs on a later main-thread turn rather than inside this
		// call.
		if(DownloadHelper.getInstance().isMustUpdate()){
			AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
			XApplication.getMainThreadHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					System.exit(0);
				}
			}, 0);
		}else finish();
	}
	
	/**
	 * Shows or updates the single download dialog. For example, 42 sets the bar to 42, shows "42%"
	 * and keeps the second button as run-in-background (disabled for a forced update), while 200
	 * leaves the bar unchanged and turns the button into retry.
	 */
	private void notifyDialog(int progress){
		String progressString = "";
		// The dialog is built once and reused for every later progress update.
		if(mDownloadDialog == null){
			mDownloadDialog = new Dialog(this, R.style.dialog){
				@Override
				public void cancel() {
					// The user cancel is recorded before the download stops, so the resulting
					// onFail opens no retry prompt; the status returns to prepare so a new
					// download can start.
					bCancelByUser = true ;
					DownloadHelper.getInstance().stop();
					DownloadHelper.getInstance().setStatus(DownloadHelper.STATUS_PREPARE);
					super.cancel();
					exit();
				}
			};
			mDownloadDialog
					.setContentView(R.layout.notification_download);
			
			mBtnCancel = mDownloadDialog.findViewById(R.id.cancelBtn);
			
			mTextViewTitle = mDownloadDialog.findViewById(R.id.tvTitle);
			
			mBtnRunInBackground = mDownloadDialog.findViewById(R.id.backgroundBtn);
			
			downloadType = 2;
			mBtnRunInBackground.setOnClickListener(new MyBackgroundBtnClickListener());
			
			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDownloadDialog.cancel();
				}
			});
			
			String verString = getVersionName();
        	if(verString == null){
        		finish();
        		// Returning here skips show() and the text updates below for this call.
        		return;
        	}else{
        		mTextViewTitle.setText(getString(R.string.download_update, verString));
        	}
	
			// A forced update cannot be sent to the background.
			if(DownloadHelper.getInstance().isMustUpdate()){
				setViewEnable(mBtnRunInBackground, false);
			}
			mDownloadDialog.setCanceledOnTouchOutside(false);
			// Back and outside touches are ignored; only the Cancel button closes this dialog.
			mDownloadDialog.setCancelable(false);
			mDownloadDialog.show();
		}
		// Looked up on every call because the dialog may have been created by an earlier call.
		mTextViewContent = mDownloadDialog.findViewById(R.id.progressDescrible);
		
		mDownloadProgressBar = mDownloadDialog.findViewById(R.id.downloadProgress);
		
		if(progress == 100){
			progressString = getString(R.string.download_update_progress, getString(R.string.download_finished));
		}else{
			progressString =  getString(R.string.download_update_progress, progress + "%");
		}
		
		if(progress == 100){
			mBtnRunInBackground.setText(R.string.download_install);
			downloadType = 1;
			
			// For a forced update the button is enabled again once it offers install or retry.
			if(DownloadHelper.getInstance().isMustUpdate()){
				setEnabled(true,mBtnRunInBackground);
			}

			mDownloadProgressBar.setProgress(progress);
			
		} else if(progress == 200){
			downloadType = 0;
			progressString = getString(R.string.download_fail);
			mBtnRunInBackground.setText(R.string.retry);
			if(DownloadHelper.getInstance().isMustUpdate()){
				setEnabled(true,mBtnRunInBackground);
			}
		}else{
			downloadType = 2;
			mBtnRunInBackground.setText(R.string.download_background);
			
			mDownloadProgressBar.setProgress(progress);
			if(DownloadHelper.getInstance().isMustUpdate()){
				setEnabled(false,mBtnRunInBackground);
			}
		}
		mTextViewContent.setText(progressString);
	}
	
	/**
	 * Same as setViewEnable, with the arguments in the opposite order.
	 */
	private void setEnabled(boolean enable,View v){
		setViewEnable(v, enable);
	}
	
	int downloadType = 2;//下载类型，0=重试，1=安装，2=后台
	 
	/**
	 * Action of the dialog's second button, chosen by downloadType.
	 */
	class MyBackgroundBtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(downloadType == 2){
				// In background mode no UI is kept, and onProgress ignores updates until the flag
				// is cleared.
				mDownloadDialog.dismiss();
				DownloadHelper.setRunningBackground(true);
            	finish();
			}else if(downloadType == 0){
				if(SystemUtils.isNetworkAvailable(CheckUpdateActivity.this)){
            		DownloadHelper.getInstance().download();
            	}else{
            		showNetWorkError();
            	}			
			} else if(downloadType == 1){
				// filePath is set by installDialog or onFinish; nothing happens if the file is
				// missing.
				File file = new File(filePath);
				if(file.exists()){
					install(CheckUpdateActivity.this,file);
				}
			}
		}
	}

	@Override
	public void onCheckError() {
	}

	@Override
	public void onProgress(final int progress) {
		// Dropped while in background mode; otherwise the update is posted to the main thread, the
		// only thread allowed to touch the dialog's views, and exceptions from notifyDialog are
		// printed and ignored.
		if(DownloadHelper.isRunningBackground()) return;
		XApplication.getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					notifyDialog(progress);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	@Override
	public void onFinish(String filePath) {
		this.filePath = filePath;
		
		File file = new File(filePath);
		// If the reported file is missing, the path without its last extension is tried, so
		// ".../update.apk.tmp" becomes ".../update.apk"; if that is missing too, nothing happens.
		if(!file.exists()){
			filePath = filePath.substring(0, filePath.lastIndexOf("."));
			this.filePath = filePath;
			file = new File(filePath);
			if(!file.exists()) return;
		}
		
		// The helper's relay has already set prepare; this overrides it with stopped.
		DownloadHelper.getInstance().setStatus(DownloadHelper.STATUS_STOPPED);
		
		// In background mode a new screen is opened with bFinish set, which shows the finished
		// state and installs after a delay.
		if(DownloadHelper.isRunningBackground()){
			launch(XApplication.getApplication(),null,true,filePath,false);
		}else{
			install(CheckUpdateActivity.this,file);
		}
	}

	@Override
	public void onFail() {
		if(!bCancelByUser)
			showRetryDialog();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		doInstall(this,file);
	}
	
	/**
	 * 安装应用
	 */
	public static void doInstall(Context context, File file) {
		if(file==null||!file.exists()) return;
		OpenFileUtils.install(context, file);
	}
	
	/**
	 * Static so that the file chosen before a permission request is still available in
	 * onRequestPermissionsResult.
	 */
	private static File file;
	
	private static void install(BaseActivity context, File file) {
		if(file==null||!file.exists()) return;
		CheckUpdateActivity.file = file;
		VedioLiveDebugLog.write("install 1");
		int targetSdkVersion = XApplication.getApplication().getApplicationInfo().targetSdkVersion;
		// From Android O on, installing packages needs the install-packages permission.
		// canRequestPackageInstalls is called by reflection, and any failure counts as not
		// granted, which leads to a permission request with code 1.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			VedioLiveDebugLog.write("install 2");
			boolean bGrant = false;
			try {
				Method method = PackageManager.class.getDeclaredMethod("canRequestPackageInstalls");
				method.setAccessible(true);
				bGrant = (boolean) method.invoke(context.getPackageManager());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(bGrant){
				VedioLiveDebugLog.write("install 3");
				doInstall(context,file);
			}else{
				VedioLiveDebugLog.write("install 4");
				ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},1);
			}
		} else {
			doInstall(context,file);
		}
	}
	
	/**
	 * A disabled view is also drawn at half opacity; a null view is ignored.
	 */
	public static void setViewEnable(View v,boolean enable){
		if(v != null){
			if(enable){
				v.setEnabled(true);
				ViewHelper.setAlpha(v, 1f);
			}else{
				v.setEnabled(false);
				ViewHelper.setAlpha(v, 0.5f);
			}
		}
	}
}
