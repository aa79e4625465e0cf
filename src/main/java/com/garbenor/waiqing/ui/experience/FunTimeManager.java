/*
 * Tracks how long the user stays in each function screen and uploads those spans to the server.
 * Activity resume and pause callbacks open and close a record in mCurFunTimeInfo, which is keyed
 * by the fun id found for the activity. A pause closes the record one second later unless another
 * resume cancels it first. A closed record is written to XDB on a SaveThread, which then wakes a
 * lazily created upload HandlerThread. That thread sends every stored record as one JSON array,
 * deletes them on success, and otherwise retries after a delay or waits for the network. Login
 * starts the uploader and user release stops it.
 */
package com.garbenor.waiqing.ui.experience;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garbenor.common.NetworkManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunTimeManager implements ActivityResumeListener,ActivityPauseListener,Runnable,
	UserReleaseListener,HttpLoginListener,NetworkManager.OnNetworkChangeListener{

	/**
	 * Only message code the upload handler handles; each message runs one full read-send-delete
	 * pass.
	 */
	private static final int What_Upload = 1;
	
	/**
	 * Eager singleton; building it registers the SimpleRunner that UploadHandler later runs under
	 * "/experience/funtime".
	 */
	private static FunTimeManager instance = new FunTimeManager();
	
	public static FunTimeManager getInstance(){
		return instance;
	}
	
	/**
	 * Record for the function currently on screen, shared by the resume, pause and run callbacks;
	 * null once a pause has settled with no new resume.
	 */
	private FunTimeInfo mCurFunTimeInfo;
	
	private UploadHandler mHandler;
	
	public FunTimeManager(){
		AndroidEventManager.getInstance().registerEventRunner(
				"/experience/funtime", 
				new SimpleRunner("/experience/funtime"));
	}
	
	@Override
	public void onUserRelease(String userId) {
		releaseUploadHandler();
	}

	/**
	 * Quitting the looper ends the HandlerThread and drops its queued messages; nulling the field
	 * lets checkUploadHandler build a fresh thread for the next user.
	 */
	protected synchronized void releaseUploadHandler() {
		if(mHandler != null){
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}
	
	@Override
	public void onActivityResume(Activity activity) {
		String funid = getFunId(activity);
		if(TextUtils.isEmpty(funid) == false){
			checkCurFunTimeInfo(funid);
			
			// Cancels the close scheduled by a preceding pause, so moving between two activities
			// of the same function keeps one record running.
			XApplication.getMainThreadHandler().removeCallbacks(this);
			// Start time is set only while it is still zero, so a record that survives a
			// pause/resume pair keeps its original start.
			if(mCurFunTimeInfo.start_time == 0){
				mCurFunTimeInfo.start_time = XApplication.getFixSystemTime();
			}
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		String funid = getFunId(activity);
		if(TextUtils.isEmpty(funid) == false){
			XApplication.getMainThreadHandler().removeCallbacks(this);
			// The one-second delay gives the next activity's resume time to cancel this; if
			// nothing resumes, run() ends and saves the record.
			XApplication.getMainThreadHandler().postDelayed(this, 1000);
		}
	}

	/**
	 * Uses WUtils' id first; chat screens and the two named packages get fixed ids only when that
	 * is empty, and any other activity returns it unchanged and is ignored by the callers.
	 */
	public String getFunId(Activity activity) {
		String funId = WUtils.getFunId(activity);
		if(TextUtils.isEmpty(funId)){
			if(activity instanceof RecentChatActivity || activity instanceof ChatActivity){
				funId = "42";
			}else{
				String packageLastName = FunUtils.getPackageLastName(activity.getClass());
				if("managereport".equals(packageLastName)){
					funId = "41";
				}else if("analyze".equals(packageLastName)){
					funId = "40";
				}
			}
		}
		return funId;
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject jo) {
		checkUploadHandler();
		sendUploadMessage();
	}

	/**
	 * Synchronized because both the login callback and SaveThread call it, so at most one
	 * HandlerThread is started.
	 */
	protected synchronized void checkUploadHandler() {
		if(mHandler == null){
			HandlerThread ht = new HandlerThread("fun_time");
			ht.start();
			
			mHandler = new UploadHandler(ht.getLooper());
		}
	}

	/**
	 * On a change of function the old record is closed at the current time and saved if it had
	 * started, then a new one is made. Example: in function A since 1000, resume of B at 5000
	 * gives A end_time 5000, saved, and a fresh B record.
	 */
	protected void checkCurFunTimeInfo(String funId) {
		if(mCurFunTimeInfo == null){
			mCurFunTimeInfo = new FunTimeInfo(String.valueOf(XApplication.getFixSystemTime()), 
					funId);
		}else{
			if(TextUtils.equals(mCurFunTimeInfo.fun_id, funId) == false){
				if(mCurFunTimeInfo.start_time != 0){
					mCurFunTimeInfo.end_time = XApplication.getFixSystemTime();
					new SaveThread(mCurFunTimeInfo).start();
				}
				mCurFunTimeInfo = new FunTimeInfo(String.valueOf(XApplication.getFixSystemTime()), funId);
			}
		}
	}
	
	@Override
	public void run() {
		// Null when a previous run already closed the record, so a repeated callback saves nothing
		// twice.
		if(mCurFunTimeInfo != null){
			mCurFunTimeInfo.end_time = XApplication.getFixSystemTime();
			
			new SaveThread(mCurFunTimeInfo).start();
			
			// Clearing forces the next resume to create a new record instead of extending this
			// one.
			mCurFunTimeInfo = null;
		}
	}
	
	/**
	 * Does nothing before login has created the handler; saved records then stay in XDB until a
	 * later upload message.
	 */
	protected synchronized void sendUploadMessage(){
		if(mHandler != null){
			mHandler.sendMessage(mHandler.obtainMessage(What_Upload));
		}
	}
	
	@Override
	public void onNetworkAvailable() {
		// Removed first so a single network-available callback triggers a single retry.
		NetworkManager.getInstance().removeNetworkListener(this);
		sendUploadMessage();
	}

	@Override
	public void onNetworkChanged() {}
	
	private class UploadHandler extends Handler{

		public UploadHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case What_Upload:
				// Reads every stored record, including ones left over from earlier failed uploads.
				List<FunTimeInfo> list = XDB.getInstance().readAll(FunTimeInfo.class, true);
				if(list != null && list.size() > 0){
					JSONArray ja = new JSONArray();
					for(FunTimeInfo info : list){
						JSONObject jo = new JSONObject();
						try {
							jo.put("fun_id", info.fun_id);
							// Times are divided by 1000 before sending, e.g. 12345678 becomes
							// 12345.
							jo.put("start_time", info.start_time / 1000);
							jo.put("end_time", info.end_time / 1000);
							ja.put(jo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The result is checked right after this call, on the upload thread.
					Event event = AndroidEventManager.getInstance().runEvent("/experience/funtime", 
							new HttpMapValueBuilder().put("data", ja.toString()).build());
					if(event.isSuccess()){
						for(FunTimeInfo info : list){
							// Deletes only the records sent in this pass, so ones saved meanwhile
							// wait for the next message.
							XDB.getInstance().delete(info.getId(), FunTimeInfo.class, true);
						}
					}else{
						if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
							// The network is up but the request failed, so the same pass is
							// retried after 5000 ms.
							sendMessageDelayed(obtainMessage(What_Upload), 5 * 1000);
						}else{
							// Offline: onNetworkAvailable re-sends the upload message once
							// connectivity returns.
							NetworkManager.getInstance().addNetworkListener(FunTimeManager.this);
						}
					}
				}
				break;
			}
		}
	}
	
	private class SaveThread extends Thread{
		
		FunTimeInfo mSaveInfo;
		
		public SaveThread(FunTimeInfo info){
			mSaveInfo = info;
		}
		
		@Override
		public void run() {
			// The database write runs on this thread rather than the main thread; the uploader is
			// then created if needed and woken.
			XDB.getInstance().updateOrInsert(mSaveInfo, true);
			
			checkUploadHandler();
			sendUploadMessage();
		}
		
	}
	
}
