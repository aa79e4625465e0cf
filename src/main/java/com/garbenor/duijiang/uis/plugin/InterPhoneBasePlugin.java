/*
 * Base for an intercom plugin that owns one view and one LiveService and receives status changes
 * through no-op defaults that subclasses override as needed. InterPhone calls attachPhone when the
 * plugin is registered, perparePlugin and interPhoneStarted during setup, and interPhoneClosed on
 * destroy; closing drops the view, service and mode.
 */
package com.garbenor.duijiang.uis.plugin;

import android.view.MotionEvent;
import android.view.View;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.SatusChangeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class InterPhoneBasePlugin implements SatusChangeListener{
	
	/**
	 * Flag set and read only through setWork and isWorking; nothing here changes it by itself.
	 */
	private boolean work;
	
	protected InterPhone phone;
	protected View pluginView;
	private InterPhoneRunMode runMode;
	protected LiveService liveservice;
	/**
	 * Other plugins linked to this one, with no duplicates and no nulls; emptied on close.
	 */
	private List<InterPhoneBasePlugin> partner = new ArrayList<InterPhoneBasePlugin>();
	
	public InterPhoneBasePlugin(LiveService liveservice,View pluginView) {
		this.pluginView = pluginView;
		this.liveservice = liveservice;
	}
	
	public abstract void perparePlugin();
	
	public abstract void interPhoneStarted();
	
	/**
	 * Gives the plugin a back-reference to its coordinator, which can then be used for
	 * findInterPhonePlugin lookups.
	 */
	protected void attachPhone(InterPhone phone){
		this.phone = phone;
	}
	/**
	 * pluginView is set to null in interPhoneClosed, so this must not be called after the plugin
	 * has been closed.
	 */
	public void setVisible(int visible){
		pluginView.setVisibility(visible);
	}
	
	public void onActivityResume(){}
	
	public void onActivityPause(){}
	
	/**
	 * Releases references only; the phone field and the work flag are left unchanged.
	 */
	public void interPhoneClosed(){
		this.partner.clear();
		pluginView = null;
		liveservice = null;
		runMode = null;
	}
	
	public void addPartner(InterPhoneBasePlugin partner){
		if(partner != null && !this.partner.contains(partner)){
			this.partner.add(partner);
		}
	}
	
	public List<InterPhoneBasePlugin> getPartner(){
		return partner;
	}
	//当前是否正在工作，即正在使用
	public boolean setWork(boolean isWork){
		this.work = isWork;
		return this.work;
	}
	//当前是否正在工作，即正在使用
	public boolean isWorking(){
		return work;
	}
	/**
	 * Default: does not consume the back press, so InterPhone passes it to the next plugin.
	 */
	public boolean onBackPressed() {
		return false;
	}
	public InterPhoneRunMode getCurrentMode(){
		return runMode;
	}
	protected void setInterPhoneRunMode(InterPhoneRunMode initiative){
		this.runMode = initiative;
	}
	
	
	@Override
	public void onNetWorkUnAvailable() {
		
	}
	@Override
	public void onNetWorkCanAvailable() {
		
	}
	@Override
	public void onError(LiveService.LiveService_ERROR error) {
		
	}
	@Override
	public void startWaitRetryEnterRoom() {
		
	}
	@Override
	public void waitRetryEnterRoom_Clock(int time) {
		
	}
	@Override
	public void onAvContextStartInit() {
		
	}
	@Override
	public void onAvContextInitResult(boolean init) {
		
	}
	@Override
	public void onAvContextStartClose() {
		
	}
	@Override
	public void onAvContextEndClose() {
		
	}
	@Override
	public void onChangeRoom() {
		
	}
	@Override
	public void startQuitRoom() {
		
	}
	@Override
	public void endQuitRoom(boolean handleDataSuccess) {
		
	}
	@Override
	public void startEnterRoom() {
		
	}
	@Override
	public void endEnterRoom(boolean handleDataSuccess) {
		
	}
	@Override
	public void EnterRoomNumberChanged(int newNumber) {
		
	}
	@Override
	public void onSpeackStatusChange() {
		
	}
	@Override
	public void onOutRoomUserStartSpeack(String usSendAble) {
		
	}
	@Override
	public void onSpeackTimeDown(int seconds) {
		
	}
	@Override
	public void onSpeackTimeOut() {
		
	}
	@Override
	public void onSpeackTimeOutkeyUp() {
		
	}
	@Override
	public void onDecibelChange(int db) {
		
	}
	
	/**
	 * Default: does not consume the touch, so dispatch continues to the next plugin.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}
	
}
