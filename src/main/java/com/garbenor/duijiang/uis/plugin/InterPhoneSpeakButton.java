/*
 * Drives the push-to-talk button and its status tip from the live service's room and speaking
 * state. Base-plugin callbacks (context init, entering, quitting, retrying, speaking status,
 * countdown) each feed a private update routine that sets the tip text, starts or stops the
 * spinner, and swaps the button drawable. perparePlugin must run first so that touches reach
 * onTouch, which forwards presses and releases to the service. interPhoneStarted registers the
 * group listener and picks the display from the service's current flags. interPhoneClosed
 * unregisters it and drops the view references.
 */
package com.garbenor.duijiang.uis.plugin;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.SoundPoolManager;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.ToastManager;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.LiveServiceUtils;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang_core.R;

import java.util.List;

public class InterPhoneSpeakButton extends InterPhoneBasePlugin implements View.OnTouchListener, GroupChangeListener{

	private View speakview;
	private TextView speaktip;
	private View progress;
	/**
	 * Optional; when null every press is passed on, otherwise canPressdown decides whether
	 * ACTION_DOWN reaches the service.
	 */
	private SpeakButtonIntercept intercept;
	
	public InterPhoneSpeakButton(LiveService liveservice, View speakview) {
		super(liveservice, speakview);
		this.speakview = speakview;
	}
	
	/**
	 * Chainable setter; speaktip and progress must be set before interPhoneStarted, because every
	 * update routine dereferences them.
	 */
	public InterPhoneSpeakButton setSpeaktip(TextView speaktip) {
		this.speaktip = speaktip;
		return this;
	}

	public InterPhoneSpeakButton setProgressView(View progress) {
		this.progress = progress;
		return this;
	}

	public InterPhoneSpeakButton setIntercept(SpeakButtonIntercept intercept) {
		this.intercept = intercept;
		return this;
	}

	@Override
	public void perparePlugin() {
		speakview.setOnTouchListener(this);
	}
	@Override
	public void interPhoneStarted() {
		// Registered here and removed in interPhoneClosed, so onGroupChange arrives only while the
		// intercom runs.
		liveservice.addGroupLister(this);
		// Flags are tested in a fixed priority: an entered room beats a failed context, which
		// beats starting, exiting, entering and retrying; the first true flag chooses the display.
		if(liveservice.hasJoinEnterRoom()) {
			updateWhileEnteredGroup();
			onSpeackStatusChange();
		}else if(liveservice.isStartContextFailed()){
			updateWhileStartContextFailed();
			  VedioLiveDebugLog.write("InterPhoneSpeakButton 1");
		} else if(liveservice.isStartingContext()) {
			updateWhileStartingContext();
			VedioLiveDebugLog.write("InterPhoneSpeakButton 2");
		} else if(liveservice.isExitingGroup()) {
			updateWhileExitingGroup();
			VedioLiveDebugLog.write("InterPhoneSpeakButton 3");
		} else if(liveservice.isEnteringGroup()) {
			updateWhileEnteringGroup();
			VedioLiveDebugLog.write("InterPhoneSpeakButton 4");
		} else if(liveservice.isRetryEnteringGroup()) {
			updateWhileRetryEnteringGroup();
			VedioLiveDebugLog.write("InterPhoneSpeakButton 5");
		} else {
			// When no flag is set, the presence of currentgduijiangroup decides between the
			// disabled failed look and the entered look with speaking status.
			if(liveservice.currentgduijiangroup==null){
				updateWhileStartContextFailed();
			}else{
				updateWhileEnteredGroup();
				onSpeackStatusChange();
				VedioLiveDebugLog.write("InterPhoneSpeakButton 6");
			}
		}
	}
	
	/**
	 * disable hides the tip and shows the loading drawable; enable shows the tip and lets its
	 * argument pick the press-to-talk or loading drawable.
	 */
	public void disable(){
		speaktip.setVisibility(View.INVISIBLE);
		setSpeakviewEnable(false);
	}
	public void enable(boolean ispressdown){
		speaktip.setVisibility(View.VISIBLE);
		setSpeakviewEnable(ispressdown);
	}

	public void sureSpeackTipVisible(){
		speaktip.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Tip visibility is left unchanged and only its text is blanked, so a tip shown earlier stays
	 * visible but empty.
	 */
	private void updateWhileStartContextFailed() {
		stopProgress();
		speaktip.setTextColor(speaktip.getResources().getColor(R.color.text_tip_gray));
		speaktip.setText("");
		setSpeakviewEnable(false);
	}
	
	private void updateWhileStartingContext() {
		startProgress();
		speaktip.setVisibility(View.VISIBLE);
		speaktip.setTextColor(speaktip.getResources().getColor(R.color.text_tip_gray));
		speaktip.setText(R.string.duijiang_status_init);
		setSpeakviewEnable(false);
	}
	
	/**
	 * Exiting shows the same duijiang_status_enter text as entering.
	 */
	private void updateWhileExitingGroup() {
		startProgress();
		speaktip.setVisibility(View.VISIBLE);
		speaktip.setTextColor(speaktip.getResources().getColor(R.color.text_tip_gray));
		speaktip.setText(R.string.duijiang_status_enter);
		setSpeakviewEnable(false);
	}
	
	private void updateWhileEnteringGroup() {
		startProgress();
		speaktip.setVisibility(View.VISIBLE);
		speaktip.setTextColor(speaktip.getResources().getColor(R.color.text_tip_gray));
		speaktip.setText(R.string.duijiang_status_enter);
		setSpeakviewEnable(false);
	}
	
	private void updateWhileRetryEnteringGroup() {
		startProgress();
		speaktip.setVisibility(View.VISIBLE);
		speaktip.setTextColor(speaktip.getResources().getColor(R.color.text_tip_gray));
		speaktip.setText(R.string.duijiang_status_retryenter);
		setSpeakviewEnable(false);
	}
	
	/**
	 * Only the spinner and drawable change here; the tip text comes from onSpeackStatusChange.
	 */
	private void updateWhileEnteredGroup() {
		stopProgress();
		setSpeakviewEnable(true);
	}

	/**
	 * Only the drawable is swapped, and setEnabled is never called here. An ImageView gets an
	 * image resource and any other view gets a background, so the same selectors work for both
	 * layouts.
	 */
	private void setSpeakviewEnable(boolean ispressdown) {
		if(ispressdown){
			if(speakview instanceof ImageView){
				((ImageView)speakview).setImageResource(R.drawable.selector_duijiang_presstalk);
			}else{
				speakview.setBackgroundResource(R.drawable.selector_duijiang_presstalk);
			}
		}else{
			if(speakview instanceof ImageView){
				((ImageView)speakview).setImageResource(R.drawable.talk_btn_load_bg);
			}else{
				speakview.setBackgroundResource(R.drawable.talk_btn_load_bg);
			}
		}
	}
	
	/**
	 * Built lazily on the first startProgress and reused afterwards; a repeat count of -1 repeats
	 * forever, with one linear 0 to 360 degree turn every 2000 ms.
	 */
	ObjectAnimator rotate;
	private void startProgress() {
		progress.setVisibility(View.VISIBLE);
		if(rotate==null){
			rotate = ObjectAnimator.ofFloat(progress, "rotation", 0f,360f);
			rotate.setDuration(2000);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(-1);
		}
		// The guard stops a running spinner from being restarted, which would snap it back to 0
		// degrees on every repeated state update.
		if(rotate.isStarted()==false){
			rotate.start();
		}
	}

	private void stopProgress() {
		progress.setVisibility(View.GONE);
		// cancel keeps the animator, so a later startProgress reuses it.
		if(rotate!=null){
			rotate.cancel();
		}
	}

	@Override
	public void interPhoneClosed() {
		liveservice.removeGroupLister(this);
		if(rotate!=null){
			rotate.cancel();
		}
		// Once speakview and speaktip are null, no further UI callbacks may reach this plugin.
		super.interPhoneClosed();
		speakview = null;
		speaktip = null;
	}	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press is dropped if the intercept refuses it. With record permission the service
		// handles it; without permission, an alarm and a toast play only when the service reports
		// that a key-down and a press would both be accepted.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(liveservice!=null){
				if(intercept==null||intercept.canPressdown()){
					if(liveservice.hasAudioRecordPermission()){
						liveservice.ViewTouchDownHandle();
					}else{
						if(liveservice.canKeyDownHandle()){
							if(liveservice.canPressDown()){
								liveservice.sound.playPPTSound(SoundPoolManager.alarm);
								ToastManager.getInstance(v.getContext()).show(R.string.duijiang_record_permission);
							}
						}
					}
					
				}
			}
		}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_OUTSIDE){
			// Cancel, up and outside all count as a release, so a finger that slides off or a
			// cancelled gesture still ends speaking.
			VedioLiveDebugLog.write("onTouchEvent 1 ...............");
			if(liveservice!=null){
				liveservice.ViewTouchUpHandle();
			}
		}
		// Always consumes the event, so the view keeps getting the later events of the gesture,
		// including the release.
		return true;
	}

	@Override
	public void EnterRoomErrorTip(String tip) {
		
	}

	@Override
	public void onGroupChange(List<Group> Groups) {
		// Only an emptied group list with a prepared context resets the button to the disabled
		// failed look; non-empty lists are ignored.
		if(Groups.isEmpty()){
			if(liveservice.contextPrepared()){
				updateWhileStartContextFailed();
			}
		}
	}

	@Override
	public void onGroupNotExits(Group group) {
		
	}

	@Override
	public void onGroupFloatChange() {
		
	}

	@Override
	public void onGroupUnreadClean(Group group) {
		
	}

	@Override
	public void onGroupPositionChange(Group group) {
		
	}

	public void onGroupDelete(Group group) {
		
	}

	public void onGroupAdd(Group group) {
		
	}

	@Override
	public void onGroupEdit(Group group) {
		
	}
	
	
	@Override
	public void onAvContextStartInit() {
		super.onAvContextStartInit();
		updateWhileStartingContext();
		VedioLiveDebugLog.write("InterPhoneSpeakButton 11");
	}
	
	@Override
	public void onAvContextInitResult(boolean isSuccess) {
		super.onAvContextInitResult(isSuccess);
		VedioLiveDebugLog.write("InterPhoneSpeakButton 12:"+isSuccess);
		if(!isSuccess)
		{
    		updateWhileStartContextFailed();
		}
	}
	
	@Override
	public void startQuitRoom() {
		super.startQuitRoom();
		VedioLiveDebugLog.write("InterPhoneSpeakButton 13");
		updateWhileExitingGroup();
	}
	
	@Override
	public void endQuitRoom(boolean isOK) {
		super.endQuitRoom(isOK);
    	// The button is cleared only when no room remains entered; otherwise the current display
    	// is kept.
    	if(liveservice.currentgenterroup==null){
    		stopProgress();
    		speaktip.setText("");
        	setSpeakviewEnable(false);
    	}
	}
	
	@Override
	public void startEnterRoom() {
		super.startEnterRoom();
		VedioLiveDebugLog.write("InterPhoneSpeakButton 14");
		updateWhileEnteringGroup();
	}
	
	@Override
	public void endEnterRoom(boolean isOK) {
		super.endEnterRoom(isOK);
		VedioLiveDebugLog.write("InterPhoneSpeakButton 15");
		// On failure the text and drawable are cleared but, unlike updateWhileStartContextFailed,
		// the tip colour is left as is.
		if(isOK){
    		updateWhileEnteredGroup();
    	}else{
    		stopProgress();
    		speaktip.setText("");
        	setSpeakviewEnable(false);
    	}
	}
	
	@Override
	public void startWaitRetryEnterRoom() {
		super.startWaitRetryEnterRoom();
		VedioLiveDebugLog.write("InterPhoneSpeakButton 16");
		updateWhileRetryEnteringGroup();
	}
	
	@Override
	public void onNetWorkUnAvailable() {
		super.onNetWorkUnAvailable();
		// Only the spinner stops; the tip text and drawable keep showing the last state.
		stopProgress();
	}
	
	@Override
	public void onSpeackStatusChange() {
		super.onSpeackStatusChange();
		speaktip.setTextColor(speaktip.getResources().getColor(R.color.text_tip_gray));
		VedioLiveDebugLog.write("InterPhoneSpeakButton 17");
		// Three cases: own speech shows the speaking text with the button pressed; silence shows
		// the idle text unpressed; another speaker shows maxname and decides enabled by priority.
		if(liveservice.isOwnSpeack){
			VedioLiveDebugLog.write("InterPhoneSpeakButton 17 1");
			speaktip.setText(R.string.duijiang_status_speack);
			speakview.setPressed(true);
			speakview.setEnabled(true);
		}else{
			if(!liveservice.isOwnSpeack&&!liveservice.isOtherSpeack){
				VedioLiveDebugLog.write("InterPhoneSpeakButton 17 2");
				speaktip.setText(R.string.duijiang_status_nospeack);
				speakview.setPressed(false);
				speakview.setEnabled(true);
			}else{
				if(liveservice.isOtherSpeack){
					VedioLiveDebugLog.write("InterPhoneSpeakButton 17 3");
					speaktip.setText(speaktip.getResources().getString(R.string.duijiang_status_someonespeack, liveservice.maxname));
					// If isHaleGroupAllpowerful holds for this user, the button stays enabled.
					// Otherwise it is disabled when it holds for maxid, or when isCanRobSpeack
					// returns true for the group's speak_priority against maxpriority.
					if(liveservice.isHaleGroupAllpowerful(QavsdkApplication.getUid())){
						speakview.setPressed(false);
						speakview.setEnabled(true);
					}else {
						// 当前控权人为全员控权或当前不能抢权时，按钮不可用
						if (liveservice.isHaleGroupAllpowerful(LiveService.maxid)||
								LiveServiceUtils.isCanRobSpeack(liveservice, liveservice.currentgduijiangroup.speak_priority, liveservice.maxpriority)) {
							speakview.setPressed(false);
							speakview.setEnabled(false);
						}else{
							speakview.setPressed(false);
							speakview.setEnabled(true);
						}
					}

					// Without record permission the user is warned with a listen-specific toast
					// each time another speaker is reported.
					if(!liveservice.hasAudioRecordPermission()){
						liveservice.sound.playPPTSound(SoundPoolManager.alarm);
						ToastManager.getInstance(speaktip.getContext()).show(R.string.duijiang_record_permission_listen);
					}
				}
			}
		}
	}
	
	@Override
	public void onSpeackTimeDown(int time) {
		super.onSpeackTimeDown(time);
		// time is formatted into the countdown text; the colour is not touched here.
		speaktip.setText(speaktip.getResources().getString(R.string.duijiang_status_speacktime, time));
	}
	
	@Override
	public void onSpeackTimeOut() {
		super.onSpeackTimeOut();
		speaktip.setTextColor(Color.RED);
		// Red stays until onSpeackTimeOutkeyUp re-runs onSpeackStatusChange, which sets it back to
		// gray.
		speaktip.setText(R.string.duijiang_status_speack60time);
	}
	
	@Override
	public void onSpeackTimeOutkeyUp() {
		super.onSpeackTimeOutkeyUp();
		onSpeackStatusChange();
	}
	
	/**
	 * Returning false drops a press before the service sees it; releases are never filtered.
	 */
	public interface SpeakButtonIntercept{
		public boolean canPressdown();
	}
}
