package com.garbenor.duijiang.uis.plugin;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.util.List;

/**
 * 对讲模式下主界面对讲组等相关的布局抽象的插件
 */
public class InterPhoneScreenPlugin extends BaseInterPhoneScreenPlugin implements GroupChangeListener{
	
	Screen_Tip tip;
	Screen_Menu menu;
	Screen_Detail detail;
	Screen_List list;
	InterPhoneMoreMenuPlugin record;  //通话纪录插件
	Rect r = new Rect();
	int[] location = new int[2];

	public InterPhoneScreenPlugin(BaseActivity activity,LiveService service,View view) {
		super(service,view);
		menu = new Screen_Menu(view.findViewById(R.id.menu), service);
		detail = new Screen_Detail(view.findViewById(R.id.detail), service);
		tip = new Screen_Tip(activity,view, service);
		list = new Screen_List((LinearLayout)view.findViewById(R.id.screen),service);
		menu.list = list;
		list.detail = detail;
		list.menu = menu;
		detail.list = list;
		detail.menu = menu;
		service.addGroupLister(this);
	}
	
	@Override
	public void setRecord(InterPhoneMoreMenuPlugin record){
		this.record = record;
	}
	
	@Override
	public boolean onBackPressed() {
		if(list.isShow()){
			menu.hidemore();
			return true;
		}
		return super.onBackPressed();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(list.isShowWithoutAnimate()){
			final int x = (int)ev.getRawX();
			final int y = (int)ev.getRawY();
			pluginView.getGlobalVisibleRect(r);
			pluginView.getLocationOnScreen(location);
			r.offsetTo(location[0], location[1]);
			if(!r.contains(x, y)){
				menu.clickMore();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void interPhoneClosed() {
		pluginView.removeCallbacks(updateunread);
		liveservice.removeGroupLister(this);
		super.interPhoneClosed();
		tip.release();
		menu.release();
		detail.release();
		list.release();
	}

	@Override
	public void perparePlugin() {
		menu.hide();
		detail.hide();
		tip.hide();
	}
	@Override
	public void interPhoneStarted() {
		VedioLiveDebugLog.write("interPhoneStarted");
		if (liveservice.isStartContextFailed()) {
			VedioLiveDebugLog.write("interPhoneStarted 1");
			menu.hide();
			detail.hide();
			if (!SystemUtils.isNetworkAvailable(liveservice)) {
				menu.hide();
				detail.hide();
				tip.showNetNotWork();
			}else{
				VedioLiveDebugLog.write("tip.showIntContextFaile() 1");
				tip.showIntContextFaile();
			}
		}else if (liveservice.isStartingContext()) {
			menu.hide();
			detail.hide();
			VedioLiveDebugLog.write("interPhoneStarted 2");
			return;
		}else if (liveservice.isExitingGroup()) {
			VedioLiveDebugLog.write("interPhoneStarted 3");
			menu.show();
			menu.showCurrentSelectGroup();
			detail.hide();
		}else if (liveservice.isEnteringGroup()) {
			VedioLiveDebugLog.write("interPhoneStarted 4");
			menu.show();
			menu.showCurrentSelectGroup();
			detail.hide();
		}else if (liveservice.isRetryEnteringGroup()) {
			VedioLiveDebugLog.write("interPhoneStarted 5");
			menu.show();
			menu.showCurrentSelectGroup();
			detail.hide();
		}else if (liveservice.currentgduijiangroup != null) {
			VedioLiveDebugLog.write("interPhoneStarted 6 :"+liveservice.currentselectduijiangroup);
			menu.show();
			menu.showCurrentSelectGroup();
			detail.show();
			detail.showMember(liveservice.getGrouplivenumber(), liveservice.getGroupMembernumber());
			if(record != null){
				record.updateUnread();
			}
		}else if (liveservice.getGrouplist().size() == 0) {
			VedioLiveDebugLog.write("interPhoneStarted showNotGroup");
			tip.showNotGroup();
		}
	}
	@Override
	public void onGroupChange(List<Group> groups) {
		if (liveservice.currentgduijiangroup != null) {
			detail.show();
			detail.showMember(liveservice.getGrouplivenumber(), liveservice.getGroupMembernumber());
		}
	}
	@Override
	public void onGroupUnreadClean(Group item) {
		updateUnread();
	}
	
	@Override
	public void onGroupNotExits(Group group) {
		ToastManager.getInstance(pluginView.getContext()).show(group.room_id);
	}

	@Override
	public void onNetWorkUnAvailable() {
		super.onNetWorkUnAvailable();
		menu.hide();
		detail.hide();
		tip.showNetNotWork();
		for(InterPhoneBasePlugin ip : getPartner()){
			if (ip instanceof InterPhoneSpeakButton) {
				((InterPhoneSpeakButton)ip).disable();
			}
		}
	}
	@Override
	public void onNetWorkCanAvailable() {
		super.onNetWorkCanAvailable();
		if(liveservice.getGrouplist().size() == 0){
			tip.showNotGroup();
			VedioLiveDebugLog.write("tip.showNotGroup() onNetWorkCanAvailable");
			
		}else if(liveservice.currentselectduijiangroup != null){
			tip.hide();
			menu.show();
			if (liveservice.currentgduijiangroup == null) {
				detail.hide();
			}else {
				detail.show();
				if(record!=null){
					record.updateUnread();
				}
			}
			menu.showCurrentSelectGroup();
		}
		for(InterPhoneBasePlugin ip : getPartner()){
			if (ip instanceof InterPhoneSpeakButton) {
				((InterPhoneSpeakButton)ip).enable(liveservice.currentgduijiangroup != null);
			}
		}
	}
	@Override
	public void onAvContextStartInit() {
		super.onAvContextStartInit();
		for(InterPhoneBasePlugin ip : getPartner()){
			if (ip instanceof InterPhoneSpeakButton) {
				((InterPhoneSpeakButton)ip).sureSpeackTipVisible();
			}
		}
		tip.hide();
	}
	@Override
	public void onAvContextInitResult(boolean result) {
		super.onAvContextInitResult(result);
		VedioLiveDebugLog.write("interPhone onAvContextInitResult result:"+result);
		if (!result) {
			tip.showIntContextFaile();
		}
	}
	@Override
	public void startQuitRoom() {
		super.startQuitRoom();
		VedioLiveDebugLog.write("interPhone startQuitRoom ");
		menu.show();
		menu.showCurrentSelectGroup();
		detail.hide();
		tip.hide();
	}
	@Override
	public void endQuitRoom(boolean result) {
		super.endQuitRoom(result);
		VedioLiveDebugLog.write("interPhone endQuitRoom currentgenterroup:"+liveservice.currentgenterroup);
		if (SystemUtils.isNetworkAvailable(XApplication.getApplication())) {
			if (liveservice.getGrouplist().size() > 0) {
				VedioLiveDebugLog.write("interPhone endQuitRoom 1");
				menu.show();
				menu.showCurrentSelectGroup();
				detail.hide();
				tip.hide();
			}else {
				VedioLiveDebugLog.write("interPhone endQuitRoom 2");
				menu.hide();
				tip.showNotGroup();
				detail.hide();
			}
		}else {
			VedioLiveDebugLog.write("interPhone endQuitRoom 3");
			onNetWorkUnAvailable();
		}
		
	}
	@Override
	public void startEnterRoom() {
		super.startEnterRoom();
		VedioLiveDebugLog.write("interPhone startEnterRoom ");
		menu.startEnterRoom();
		detail.hide();
		tip.hide();
	}
	@Override
	public void endEnterRoom(boolean result) {
		super.endEnterRoom(result);
		VedioLiveDebugLog.write("interPhone endEnterRoom:"+result);
		if(result){
			menu.show();
			menu.showCurrentSelectGroup();
			detail.show();
			detail.showMember(liveservice.getGrouplivenumber(), liveservice.getGroupMembernumber());
		}else {
			detail.hide();
		}
		if(record!=null){
			record.updateUnread();
		}
	}
	@Override
	public void EnterRoomNumberChanged(int number) {
		super.EnterRoomNumberChanged(number);
		if(liveservice.currentgduijiangroup != null){
			detail.showMember(liveservice.getGrouplivenumber(), liveservice.getGroupMembernumber());
		}
	}
	@Override
	public void EnterRoomErrorTip(String errormesssage) {
		ToastManager.getInstance().show(errormesssage);
	}
	
	@Override
	public void onOutRoomUserStartSpeack(String userid) {
		super.onOutRoomUserStartSpeack(userid);
		for(InterPhoneBasePlugin ip : getPartner()){
			if (ip instanceof InterPhoneSpeakButton) {
				((InterPhoneSpeakButton)ip).sureSpeackTipVisible();
			}
		}
		updateUnread();
	}
	
	private void updateUnread(){
		pluginView.removeCallbacks(updateunread);
		pluginView.postDelayed(updateunread,300);
	}

	private Runnable updateunread = new Runnable() {
		@Override
		public void run() {
			menu.updateUnread();
			list.updateUnread();
			if(record != null){
				record.updateUnread();
			}
		}
	};
	

	@Override
	public void onGroupPositionChange(Group group) {}

	@Override
	public void onGroupEdit(Group group) {}

	@Override
	public void onGroupFloatChange() {}
}
