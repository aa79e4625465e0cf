/*
 * Coordinates a set of intercom plugins as one activity plugin, forwarding activity lifecycle,
 * touch, back-press, data and LiveService status callbacks to every registered plugin in insertion
 * order. The builder fixes that order (dialog, speak button, rate light, screen, then extras), and
 * each plugin gets attachPhone(this) the moment it is added, so a plugin can look up the ones
 * added before it. perpareAllPlugin has to run before the activity attaches this plugin, because
 * onAttachActivity calls interPhoneStarted and some plugins use objects created in perparePlugin.
 * After onDestroy the list is empty and every broadcast reaches nothing.
 */
package com.garbenor.duijiang.uis.plugin;

import android.view.MotionEvent;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.SatusChangeListener;

import java.util.ArrayList;
import java.util.List;

public class InterPhone extends ActivityPlugin<BaseActivity> implements BaseActivity.OnActivityEventEndPlugin,SatusChangeListener{
	
	/**
	 * Optional interface a plugin implements to receive objects passed to InterPhone.handleData;
	 * plugins without it never see the data.
	 */
	public interface InterPhonePluginDateHandler{
		public void handleData(Object data);
	}
	
	/**
	 * Collects the plugins before building; any slot left unset stays null and addInterPhonePlugin
	 * skips it.
	 */
	public static class InterPhoneBuilder{
		private InterPhoneVoiceRateLight ratelight;
		private InterPhoneDialog dialog;
		private BaseInterPhoneScreenPlugin screen;
		private InterPhoneSpeakButton speakbutton;
		/**
		 * Created only on the first addOthers call, so it stays null when no extra plugins are
		 * given.
		 */
		private List<InterPhoneBasePlugin> others;
		public InterPhoneBuilder setSpeakbutton(InterPhoneSpeakButton speakbutton){
			this.speakbutton = speakbutton;
			return this;
		}
		
		public InterPhoneBuilder setVoiceRateLight(InterPhoneVoiceRateLight ratelight){
			this.ratelight = ratelight;
			return this;
		}
		
		public InterPhoneBuilder setScreen(BaseInterPhoneScreenPlugin screen){
			this.screen = screen;
			return this;
		}
		
		
		public InterPhoneBuilder setDialog(InterPhoneDialog dialog){
			this.dialog = dialog;
			return this;
		}
		public InterPhoneBuilder addOthers(InterPhoneBasePlugin other){
			if(others == null){
				others = new ArrayList<InterPhoneBasePlugin>();
			}
			others.add(other);
			return this;
		}
		/**
		 * The add order here is the dispatch order and the attach order. Because the screen is
		 * added before the extras, an extra plugin that looks up the screen in attachPhone can
		 * find it.
		 */
		public InterPhone buildInterPhone(){
			InterPhone phone = new InterPhone();
		
			phone.addInterPhonePlugin(dialog);
			phone.addInterPhonePlugin(speakbutton);
			phone.addInterPhonePlugin(ratelight);
			phone.addInterPhonePlugin(screen);
			if(others != null){
				for(InterPhoneBasePlugin other:others){
					phone.addInterPhonePlugin(other);
				}
			}
			
			return phone;
		}
	}
	
	/**
	 * Insertion-ordered registry; every broadcast below walks it front to back.
	 */
	private List<InterPhoneBasePlugin> plugins = new ArrayList<InterPhoneBasePlugin>();
	

	
	public List<InterPhoneBasePlugin> getPlugins(){
		return plugins;
	}
	
	/**
	 * Ignores null, and a plugin already in the list (by equals) is neither added nor attached a
	 * second time.
	 */
	private void addInterPhonePlugin(InterPhoneBasePlugin plugin){
		if(plugin != null){
			if(!plugins.contains(plugin)){
				plugins.add(plugin);
				plugin.attachPhone(this);
			}
		}
	}
	
	public void addOtherPlugin(InterPhoneBasePlugin plugin){
		addInterPhonePlugin(plugin);
	}
	
	/**
	 * Returns the first registered plugin that is an instance of z, or null if none is; the result
	 * is typed as the base class, so callers cast it.
	 */
	public <T extends InterPhoneBasePlugin> InterPhoneBasePlugin findInterPhonePlugin(Class<T> z){
		for(InterPhoneBasePlugin plugin:this.plugins){
			if(z.isInstance(plugin)){
				return plugin;
			}
		}
		return null;
	}
	
	/**
	 * Notifies each plugin only after the superclass has attached the activity.
	 */
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.interPhoneStarted();
		}
	}
	
	public void perpareAllPlugin(){
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.perparePlugin();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onActivityResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onActivityPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Plugins are closed first and the list is cleared afterwards, so later callbacks and
		// lookups find nothing.
		super.onDestroy();
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.interPhoneClosed();
		}
		plugins.clear();
	}
	
	/**
	 * Stops at the first plugin that consumes the press, and later plugins never see it; returns
	 * false when none consumes it or the list is empty.
	 */
	public boolean onBackPressed() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			if(addPlugin.onBackPressed()){
				return true;
			}
		}
		return false;
	}
	
	public void handleData(Object data){
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			if(addPlugin instanceof InterPhonePluginDateHandler){
				InterPhonePluginDateHandler handler = (InterPhonePluginDateHandler)addPlugin;
				handler.handleData(data);
			}
		}
	}
	

	/**
	 * Forwarded only to plugins that also implement OnActivityEventEndPlugin.
	 */
	@Override
	public void onActivityEventEnd(Event event) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			if(addPlugin instanceof BaseActivity.OnActivityEventEndPlugin){
				BaseActivity.OnActivityEventEndPlugin onActivityEventEnd = (BaseActivity.OnActivityEventEndPlugin)addPlugin;
				onActivityEventEnd.onActivityEventEnd(event);
			}
		}
	}
	/**
	 * Same first-consumer-wins rule as onBackPressed: an earlier plugin returning true hides the
	 * event from later ones.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			if(addPlugin.dispatchTouchEvent(ev)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the other status callbacks, this one is not forwarded to the plugins.
	 */
	@Override
	public void EnterRoomErrorTip(String errorTip) {
	}

	public void onNetWorkUnAvailable() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onNetWorkUnAvailable();
		}
	}

	public void onNetWorkCanAvailable() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onNetWorkCanAvailable();
		}
	}

	/**
	 * This and the status callbacks that follow are plain broadcasts in list order, with no return
	 * value and no early exit.
	 */
	@Override
	public void onError(LiveService.LiveService_ERROR error) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onError(error);
		}
	}

	@Override
	public void startWaitRetryEnterRoom() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.startWaitRetryEnterRoom();
		}
	}

	@Override
	public void waitRetryEnterRoom_Clock(int time) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.waitRetryEnterRoom_Clock(time);
		}
	}

	@Override
	public void onAvContextStartInit() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onAvContextStartInit();
		}
	}

	@Override
	public void onAvContextInitResult(boolean init) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onAvContextInitResult(init);
		}
		
	}

	@Override
	public void onAvContextStartClose() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onAvContextStartClose();
		}
		
	}

	@Override
	public void onAvContextEndClose() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onAvContextEndClose();
		}
		
	}

	@Override
	public void onChangeRoom() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onChangeRoom();
		}
		
	}

	@Override
	public void startQuitRoom() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.startQuitRoom();
		}
		
	}

	@Override
	public void endQuitRoom(boolean handleDataSuccess) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.endQuitRoom(handleDataSuccess);
		}
		
	}

	@Override
	public void startEnterRoom() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.startEnterRoom();
		}
		
	}

	@Override
	public void endEnterRoom(boolean handleDataSuccess) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.endEnterRoom(handleDataSuccess);
		}
		
	}

	@Override
	public void EnterRoomNumberChanged(int newNumber) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.EnterRoomNumberChanged(newNumber);
		}
		
	}

	@Override
	public void onSpeackStatusChange() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onSpeackStatusChange();
		}
		
	}

	@Override
	public void onOutRoomUserStartSpeack(String user) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onOutRoomUserStartSpeack(user);
		}
		
	}

	@Override
	public void onSpeackTimeDown(int seconds) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onSpeackTimeDown(seconds);
		}
		
	}

	@Override
	public void onSpeackTimeOut() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onSpeackTimeOut();
		}
		
	}

	@Override
	public void onSpeackTimeOutkeyUp() {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onSpeackTimeOutkeyUp();
		}
		
	}

	@Override
	public void onDecibelChange(int db) {
		for(InterPhoneBasePlugin addPlugin:this.plugins){
			addPlugin.onDecibelChange(db);
		}
		
	}
	
	
}
