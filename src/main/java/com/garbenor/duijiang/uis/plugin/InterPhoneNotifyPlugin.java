package com.garbenor.duijiang.uis.plugin;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang.http.BroadCastGroup;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.LiveServiceUtils;
import com.garbenor.duijiang.service.listener.BroadCastChangeListener;
import com.garbenor.duijiang.uis.broadcast.SendBroadCastActivity;
import com.garbenor.duijiang_core.R;

import java.util.List;

public class InterPhoneNotifyPlugin extends InterPhoneBasePlugin implements View.OnClickListener,BroadCastChangeListener{

	TextView textview;
	public InterPhoneNotifyPlugin(LiveService service, View view) {
		super(service, view);
		textview = view.findViewById(R.id.broadcasttip);
		textview.setOnClickListener(this);
		textview.setSelected(true);
		service.addBroadCastChangeListener(this);
		
	}
	

	@Override
	public void interPhoneStarted() {
		VedioLiveDebugLog.write("InterPhoneNotifyPlugin interPhoneStarted");
		checkNotify();
		checkNeedLunchStartBroadCast();
	}
	@Override
	public void interPhoneClosed() {
		liveservice.removeBroadCastChangeListener(this);
		super.interPhoneClosed();
	}
	
	@Override
	public void endEnterRoom(boolean result) {
		super.endEnterRoom(result);
		VedioLiveDebugLog.write("InterPhoneNotifyPlugin endEnterRoom");
		if (result) {
			checkNotify();
			checkNeedLunchStartBroadCast();
		}
	}
	
	@Override
	public void EnterRoomErrorTip(String errormesssage) {
	}


	@Override
	public void perparePlugin() {
	}

	@Override
	public void onBroadCastChange(List<BroadCastGroup> broadcastgroup, BroadCastGroup mybroadcastgroup) {
		VedioLiveDebugLog.write("InterPhoneNotifyPlugin onBroadCastChange");
		checkNotify();
		checkNeedLunchStartBroadCast();
	}
	
	
	@Override
	public void onBroadCastUnreadChange() {
		InterPhoneMoreMenuPlugin morependplugin = (InterPhoneMoreMenuPlugin) phone.findInterPhonePlugin(InterPhoneMoreMenuPlugin.class);
		morependplugin.updateBroadcastUnread();
	}
	
	@Override
	public void onClick(View v) {
		BroadCastGroup mybroadcastgroup = (BroadCastGroup)textview.getTag();
		if (mybroadcastgroup != null) {
			Group group = LiveServiceUtils.findToGroup(mybroadcastgroup, liveservice.getGrouplist());
			if (group != null) {
				LiveServiceUtils.changeGroup(liveservice, group);
			}
		}
	}
	private void checkNotify(){
		VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNotify 1");
		
		BroadCastGroup mybroadcast = LiveServiceUtils.findCurrentBroadCast(liveservice);
		if (mybroadcast != null) {
			VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNotify 3");
			liveservice.KeyUpHandle(false);
			Activity activity = (Activity) pluginView.getContext();
			QavsdkApplication.getAppContext().launchReceiveBroadCastActivity(activity, null);
			textview.setVisibility(View.GONE);
			textview.setTag(null);
		}else if (liveservice.broadCastGroups != null && liveservice.broadCastGroups.size() > 0) {
			VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNotify 4");
			StringBuilder builder = new StringBuilder();
			textview.setVisibility(View.VISIBLE);
			textview.setTag(LiveServiceUtils.hasBroadCast(liveservice.broadCastGroups));
			for(BroadCastGroup broadcastgroup : liveservice.broadCastGroups){
				if (builder.length() > 0) {
					builder.append(";  ");
				}
				List<Group> groups = LiveServiceUtils.findToMoreGroup(broadcastgroup, liveservice.getGrouplist());
				StringBuilder sb = new StringBuilder();
				for(Group g : groups){
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append(g.getName());
				}
				builder.append("“"+broadcastgroup.leader.getName() + "” 正在对对讲组 “" + sb.toString()+ "” 进行广播 请及时进入");
			}
			textview.setText(builder.toString());
		}else {
			VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNotify 5");
			textview.setVisibility(View.GONE);
			textview.setTag(null);
		}
		
	}
	private void checkNeedLunchStartBroadCast(){
		VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNeedLunchStartBroadCast 1:"+liveservice.currentgduijiangroup);
		if (liveservice.currentgduijiangroup != null) {
			VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNeedLunchStartBroadCast 2:"+liveservice.getOwnBroadcast());
			if (liveservice.getOwnBroadcast() != null) {
				Group temp = LiveServiceUtils.findToGroup(liveservice.getOwnBroadcast(), liveservice.getGrouplist());
				VedioLiveDebugLog.write("InterPhoneNotifyPlugin checkNeedLunchStartBroadCast 3:"+temp);
				if (liveservice.currentgduijiangroup.equals(temp)) {
					SendBroadCastActivity.LunchSendBroadCastActivity((BaseActivity) pluginView.getContext(), liveservice.getOwnBroadcast());
				}
			}
		}
	}
}
