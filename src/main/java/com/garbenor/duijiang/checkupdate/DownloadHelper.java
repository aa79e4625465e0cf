/*
 * Holds the process-wide state of the update download: the server reply, a status of prepare,
 * running or stopped, and a static background flag. download() runs at most one AsyncTask, which
 * saves the file under APK_SAVE_DIR. The Downloader's events pass through the internal relay
 * mDownloadListener, which logs them, resets the status on finish or failure and forwards them to
 * whatever callback setmDownloadListener installed. When the task ends, reset() clears the task
 * and downloader so a later download can start.
 */
package com.garbenor.duijiang.checkupdate;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

import java.io.File;

public class DownloadHelper{
	
	protected final String TAG="DownloadHelper";
	
	/**
	 * Built once when the class loads, from external storage and the package name; getFilePath
	 * joins it with the file name taken from the URL.
	 */
	public static final String APK_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator+"xbcx"+File.separator+"data"+File.separator+ QavsdkApplication.getApplication().getPackageName()
			+File.separator+"Download"
            +File. separator;
	
	public static final int STATUS_PREPARE = 0;//准备
	public static final int STATUS_RUNNING = 1;//下载
	public static final int STATUS_STOPPED = 2;//停止
	
	/**
	 * Only STATUS_RUNNING counts as downloading; doInBackground sets it, and the relay's finish
	 * and failure handlers set it back to prepare.
	 */
	private int status = STATUS_PREPARE;
	
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public interface DownloadListener{
		public void onCheckError();
		public void onProgress(int progress);
		public void onFinish(String filePath);
		public void onFail();
	}
	
	DownloadListener mDownloadListener = new DownloadListener() {
		
		int progress = 0;
		
		@Override
		public void onProgress(int cur_Progress) {
			// A line is logged only when progress rises, so repeated values are not logged again.
			if(progress < cur_Progress){
				VedioLiveDebugLog.write("down onProgress("+cur_Progress+")");
			}
			progress = cur_Progress;
			// With no callback registered, for example after the activity was destroyed, events
			// are only logged.
			if(mCallback != null){
				mCallback.onProgress(cur_Progress);
			}
		}
		
		@Override
		public void onFinish(String filePath) {
			VedioLiveDebugLog.write("down onFinish("+filePath+")");
			setStatus(DownloadHelper.STATUS_PREPARE);
			if(mCallback != null){
				mCallback.onFinish(filePath);
			}
		}
		
		@Override
		public void onFail() {
			VedioLiveDebugLog.write("down onFail()");
			setStatus(DownloadHelper.STATUS_PREPARE);
			if(mCallback != null){
				mCallback.onFail();
			}
		}
		
		@Override
		public void onCheckError() {
			VedioLiveDebugLog.write("down onCheckError()");
			if(mCallback != null){
				mCallback.onCheckError();	
			}
		}
	};
	
	private static DownloadHelper instance = null;

	Dialog downloadDialog;
	
    /**
     * Double-checked lazy creation under the class lock.
     */
    public static DownloadHelper getInstance(){
    	if(instance == null){
			synchronized (DownloadHelper.class) {
				if (instance == null) {
					instance = new DownloadHelper();
				}
			}
    	}
    	return instance;
    }
    
	Downloader.DownloadProgressListener listener;
	
	private Downloader downloader;
	
	DownloadListener mCallback;
	
	public void setmDownloadListener(DownloadListener mCallback) {
		this.mCallback = mCallback;
	}
	
	private CheckUpdate.Reply mReply;
	
    /**
     * Static and shared by every caller; true means the user hid the progress UI, and a completed
     * download clears it.
     */
    private static boolean isRunningBackground = false;
    
    public void setmReply(CheckUpdate.Reply reply){
    	mReply = reply;
    }
    
    public CheckUpdate.Reply getmReply() {
		return mReply;
	}
    
    /**
     * True only when the reply's is_must is exactly the string "1"; a reply must be set first.
     */
    public boolean isMustUpdate(){
	    return "1".equals(mReply.is_must);
	}
    
    public static void setRunningBackground(boolean isrunningbackground){
    	isRunningBackground = isrunningbackground;
    }

    public static boolean isRunningBackground(){
    	return isRunningBackground;
    }
    
    public boolean isDownloading(){
    	return status == STATUS_RUNNING;
    }
    
    TextView cancel, titleView, background;
	ProgressBar progressBar;
    
	private AsyncTask<String, Integer, Integer> task=null;
	/**
	 * Clearing task allows the next download() call to create a new one.
	 */
	public void reset(){
		downloader = null;
		task = null;
	}
	
	public void stop(){
		if(downloader!=null) downloader.stop();
	}
	
	/**
	 * Takes everything after the last '/', so a URL ending in "/files/app.apk" gives "app.apk"; a
	 * URL with no '/' is used whole, because lastIndexOf returns -1.
	 */
	private String getFileName(){
		return mReply.url.substring(mReply.url.lastIndexOf('/')+1);
	}
	
	public String getFilePath(){
		return new File(APK_SAVE_DIR,getFileName()).getAbsolutePath();
	}
	
	protected void download(){
		if(TextUtils.isEmpty(mReply.url)){
			VedioLiveDebugLog.write("down url null");
			return;
		}
		VedioLiveDebugLog.write("down start");
		// Only one task can exist at a time; a call while one exists only logs.
		if(task==null){
			VedioLiveDebugLog.write("down new task");
			task = new AsyncTask<String, Integer, Integer>(){
				@Override
				protected Integer doInBackground(String... params) {
					int filezise=-1;
					File saveDir = new File(APK_SAVE_DIR);
					if(!saveDir.exists())saveDir.mkdirs();
					downloader = new Downloader(QavsdkApplication.getApplication(),mReply.url,saveDir,1);
					downloader.setListener(new Downloader.DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							// Percentage of the file received, for example 512 of 2048 bytes gives
							// (512/2048)*100 = 25, truncated to an int.
							int progress=(int) ((((float)size)/(float)downloader.getFileSize())*100);
							mDownloadListener.onProgress(progress);
						}
						@Override
						public void onDownloadFinish(String filePath) {
							mDownloadListener.onFinish(filePath);
							isRunningBackground = false;
						}
						@Override
						public void onHttpException(Exception e) {
							e.printStackTrace();
							VedioLiveDebugLog.write("down onHttpException :"+e.getMessage());
							mDownloadListener.onCheckError();
						}
					});
					// The status becomes running only once the downloader is set up, just before
					// the blocking download call.
					status = DownloadHelper.STATUS_RUNNING;
					try {
						// If an exception is thrown, the result stays at -1, which onPostExecute
						// treats as failure.
						filezise = downloader.download();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return filezise;
				}
				
				protected void onPostExecute(Integer result) {
					// Runs on the main thread; any result other than the full file size, such as
					// 1000 bytes of a 2048-byte file, is reported as a failure.
					if(result==-1||result!=downloader.getFileSize()){//下载未完成
						mDownloadListener.onFail();
					}
	            	reset();
				}
			};
			task.execute(mReply.url);
		}else VedioLiveDebugLog.write("down start has task");
	}
}
