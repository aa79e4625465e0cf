/*
 * Shows a blocking dialog while LiveService is waiting to retry entering a room. The dialog's
 * button, a back press and loss of network each cancel the retry through canCleRetry, and a
 * successful room entry dismisses the dialog. The dialog exists only after perparePlugin, which
 * must run before any other callback reaches this plugin.
 */
package com.garbenor.duijiang.uis.plugin;

import android.content.DialogInterface;
import android.view.View;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.DuijiangDialog;
import com.garbenor.duijiang_core.R;

public class InterPhoneDialog extends InterPhoneBasePlugin implements DialogInterface.OnClickListener{
	
	DuijiangDialog dialog;
	public InterPhoneDialog(LiveService liveservice,View pluginView) {
		super(liveservice,pluginView);
	}

	/**
	 * Builds the dialog from the plugin view's context and registers this class as the handler for
	 * its positive button.
	 */
	@Override
	public void perparePlugin() {
		VedioLiveDebugLog.write("InterPhoneDialog perparePlugin");
    	dialog = new DuijiangDialog(pluginView.getContext());
		dialog.setMessage(R.string.duijiang_status_retryenter);
		dialog.setPositiveButton(XApplication.getApplication().getString(R.string.duijiang_status_cancleretryenter), this);
	}
	/**
	 * Pressing the positive button cancels the pending retry.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		liveservice.canCleRetry();
	}

	/**
	 * Acts only when the service is idle: not joined, not failed or starting the context, and not
	 * exiting or entering a group. In that state, if a retry is underway, the dialog is shown, so
	 * the prompt reappears when the intercom starts in the middle of a retry.
	 */
	@Override
	public void interPhoneStarted() {
		if(!liveservice.hasJoinEnterRoom() && !liveservice.isStartContextFailed()&&!liveservice.isStartingContext()&&!liveservice.isExitingGroup()&&!liveservice.isEnteringGroup()){
			if(liveservice.isRetryEnteringGroup()){
				if(!dialog.isShowing()){
					dialog.show();
				}
			}else{
				final Group selectGroup = liveservice.currentgduijiangroup;
			}
		}
	}

    @Override
    public void startWaitRetryEnterRoom() {
    	super.startWaitRetryEnterRoom();
    	VedioLiveDebugLog.write("InterPhoneDialog startWaitRetryEnterRoom");
    	if(!dialog.isShowing()){
    		dialog.show();
    	}
    }
    
    /**
     * When the network drops while the prompt is visible, the dialog is dismissed and the retry is
     * cancelled as well.
     */
    @Override
    public void onNetWorkUnAvailable() {
    	super.onNetWorkUnAvailable();
    	if(dialog.isShowing()){
    		dialog.dismiss();
    		liveservice.canCleRetry();
    	}
    }
	/**
	 * Dismissed only when entry succeeded; a failed entry leaves the dialog as it is.
	 */
	@Override
	public void endEnterRoom(boolean handleDataSuccess) {
		super.endEnterRoom(handleDataSuccess);
		if(handleDataSuccess){
			dialog.dismiss();
		}
	}
	
	/**
	 * Consumes the back press only while the dialog is showing, so other plugins keep receiving it
	 * otherwise.
	 */
	@Override
	public boolean onBackPressed() {
		if(dialog.isShowing()){
    		dialog.dismiss();
    		liveservice.canCleRetry();
    		return true;
    	}else{
    		return super.onBackPressed();
    	}
	}

	@Override
	public void EnterRoomErrorTip(String errorTip) {
	}

}
