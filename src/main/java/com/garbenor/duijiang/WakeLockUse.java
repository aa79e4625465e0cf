/*
 * Wraps one partial wake lock, tagged with the given user string, so the CPU keeps running while
 * the screen may be off; acquire and release act only when the held state allows, and each outcome
 * is logged with that string.
 */
package com.garbenor.duijiang;

import android.content.Context;
import android.os.PowerManager;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

public class WakeLockUse {

	PowerManager.WakeLock mWakeLock;
	String user = "";
	public WakeLockUse(String musername) {
		super();
		user = musername;
		PowerManager pManager = (PowerManager) QavsdkApplication.getApplication().getSystemService(Context.POWER_SERVICE);
		mWakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, musername);
		// Reference counting is on, but the isHeld checks keep the count at one or zero.
		mWakeLock.setReferenceCounted(true);
	}	
	
	public void wakeLockAcquire(){
		if(!mWakeLock.isHeld()){
			mWakeLock.acquire();
			VedioLiveDebugLog.write(user+" do WakeLock acquire");
		}else
			VedioLiveDebugLog.write(user+" do WakeLock acquire"+" but acquired");
	}
	
	public void wakeLockRelease(){
		if(mWakeLock.isHeld()){
			mWakeLock.release();
			VedioLiveDebugLog.write(user+" do WakeLock release");
		}else
			VedioLiveDebugLog.write(user+" do WakeLock release"+" but released");
	}
}
