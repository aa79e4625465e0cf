/*
 * Wraps a single shared iFlytek SpeechRecognizer behind a singleton that starts and stops one
 * recognition session at a time. requestRecog checks the network, creates and configures the
 * recognizer on first use, stores the caller as listener, and sets mIsRecoging. The actual start
 * happens in startRecog, called either right away when initialisation has already been reported or
 * later from mInitListener. The same listener object gets the SDK's recognition callbacks through
 * startListening and the start, stop and failure callbacks from this class.
 */
package com.garbenor.voice;

import android.os.SystemClock;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceRecogManager {
	
	/**
	 * InitFail comes from the init callback, NetWork from the check in requestRecog, and Unknown
	 * when startListening returns a non-zero code.
	 */
	public enum StartFailReason{
		InitFail,
		NetWork,
		Unknown
	}
	
	/**
	 * Extends RecognizerListener so one object can be handed straight to startListening and also
	 * receive the start and stop notifications below.
	 */
	public interface VoiceRecogSDKListener extends RecognizerListener{
		public void onVoiceRecogStart();
		public void onVoiceRecogStartFail(StartFailReason reason);
		public void onVoiceRecogStop();
	}
	
	private static VoiceRecogManager instance = new VoiceRecogManager();
	
	public static VoiceRecogManager getInstance(){
		return instance;
	}
    
	private SpeechRecognizer mIat; 
	
	/**
	 * True from an accepted request until stopRecog or an init failure; the getAndSet in
	 * requestRecog turns a second request during an active session into a no-op.
	 */
	private AtomicBoolean mIsRecoging = new AtomicBoolean();
	
	private VoiceRecogSDKListener mVoiceRecogListener;
	
	/**
	 * Three states: null until mInitListener reports, then true or false; null makes requestRecog
	 * leave the start to onInit.
	 */
	private Boolean mIsRecogInitSuccess;
	
	private long mStartTime;
	
	private VoiceRecogManager(){
		
	}
	
	/**
	 * Clearing the listener first means a later onInit success finds no listener and does not
	 * start; the recognizer is then cancelled and destroyed.
	 */
	public void cancel(VoiceRecogSDKListener listener){
		mVoiceRecogListener = null;
		if(mIat != null){
			mIat.cancel();
			mIat.destroy();
			mIat = null;
			mIsRecogInitSuccess = null;
			mIsRecoging.set(false);
		}
	}
	
	public void requestRecog(VoiceRecogSDKListener listener){
		// With no network the caller is told at once and nothing else changes: no recognizer is
		// created and the flag stays unchanged.
		if(!SystemUtils.isNetworkAvailable(XApplication.getApplication())){
			if(listener != null){
				listener.onVoiceRecogStartFail(StartFailReason.NetWork);
			}
			return;
		}
		
		if(mIat == null){
			// Initialisation reports through mInitListener, so whether it has finished is not
			// known on return; parameters are set right away on the new instance.
			mIat = SpeechRecognizer.createRecognizer(XApplication.getApplication(), mInitListener);
			setParam();
		}
		// Stored before the flag check so that an onInit arriving later can find the listener and
		// start for it.
		mVoiceRecogListener = listener;
		if(!mIsRecoging.getAndSet(true)){
			// When the state is still null nothing starts here, but the flag stays true, so
			// onInit's call to startRecog passes its guard.
			if(mIsRecogInitSuccess != null){//因为后台初始化时间不确定,有可需要异步等待才启动ui的
				if(mIsRecogInitSuccess){
					startRecog();
				}else{
					handleInitFail();
				}
			}
		}
	}
	
	public long getStartTime() {
		return mStartTime;
	}
	
	private void startRecog(){
		// Guards against an onInit that arrives after stopRecog or handleInitFail has cleared the
		// flag.
		if(!mIsRecoging.get()){
			return;
		}
		int code = mIat.startListening(mVoiceRecogListener);
        if(code == 0){  
			mStartTime = SystemClock.elapsedRealtime();
        	if(mVoiceRecogListener != null){
        		mVoiceRecogListener.onVoiceRecogStart();
        	}
        }else{  
        	if(mVoiceRecogListener != null){
        		mVoiceRecogListener.onVoiceRecogStartFail(StartFailReason.Unknown);
      		}
			// Passing false clears the flag without onVoiceRecogStop, because the listener has
			// already had onVoiceRecogStartFail for this attempt.
			stopRecog(false);
        	XApplication.getLogger().info("Voice Start Fail:"+code); 
        }  
	}
	
	public boolean stopRecog(){
		return stopRecog(true);
	}
	
	/**
	 * stopListening runs whenever a recognizer exists, but the method returns true, and may call
	 * onVoiceRecogStop, only when a session was active; a second call returns false.
	 */
	private boolean stopRecog(boolean callback){
        if(mIat != null){
        	mIat.stopListening();
        	if(mIsRecoging.getAndSet(false)){
        		if(callback && mVoiceRecogListener != null){
        			mVoiceRecogListener.onVoiceRecogStop();
        		}
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * Concatenates the first candidate "w" of each "cw" entry in the "ws" array, e.g.
	 * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". Any parse error is printed, and
	 * the text gathered so far is returned, which is "" if the error came first.
	 */
	public String parseIatResult(String json){
		StringBuffer ret = new StringBuffer();  
	    try {  
	        JSONTokener tokener = new JSONTokener(json);  
	        JSONObject joResult = new JSONObject(tokener);  
	        JSONArray words = joResult.getJSONArray("ws");  
	        for (int i = 0; i < words.length(); i++) {  
	            // 转写结果词，默认使用第一个结果  
	            JSONArray items = words.getJSONObject(i).getJSONArray("cw");  
	            JSONObject obj = items.getJSONObject(0);  
	            ret.append(obj.getString("w"));  
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }
	    return ret.toString();  
	}
	
	/**
	 * Runs once, right after the recognizer is created; the first call clears earlier parameters
	 * before the rest are set.
	 */
	private void setParam(){  
		     // 清空参数
        mIat.setParameter("params", null);  
        
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud"); 
        
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");  
       
        // 设置语言
		mIat.setParameter("language", "zh_cn");
        
        // 设置语言区域
        mIat.setParameter("accent","mandarin");     
        mIat.setParameter("vad_bos", "7000");  
        mIat.setParameter("vad_eos", "7000");  
        mIat.setParameter("asr_ptt", "1");  
        // 设置音频保存格式与路径
        mIat.setParameter("audio_format","wav");
        // A fixed file name in the external cache directory, so every session writes to the same
        // path.
        mIat.setParameter("asr_audio_path", SystemUtils.getExternalCachePath(XApplication.getApplication())+File.separator+"voice_recog.wav");
    }  
	
	/**
	 * On success a start happens only when a listener is waiting; on failure the stored false
	 * makes every later request fail at once through handleInitFail without creating a new
	 * recognizer.
	 */
	private InitListener mInitListener = new InitListener() {  
        @Override  
        public void onInit(int code) {  
            if(code == 0){
            	mIsRecogInitSuccess = true;
            	if(mVoiceRecogListener != null){
            		startRecog();
            	}
            }else{
            	mIsRecogInitSuccess = false;
            	FileLogger.getInstance("error").log("VoiceRecog Init Fail:"+code);
				handleInitFail();
            }
        }
    };  
    
    /**
     * Clears the flag so the pending request ends; with mIsRecogInitSuccess false, each new
     * request comes back here.
     */
    private void handleInitFail(){
    	mIsRecoging.set(false);
		if(mVoiceRecogListener != null){
			mVoiceRecogListener.onVoiceRecogStartFail(StartFailReason.InitFail);
		}
    }
}
