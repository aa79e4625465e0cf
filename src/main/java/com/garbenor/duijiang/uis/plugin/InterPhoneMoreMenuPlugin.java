/*
 * Provides a collapsible menu row: the ivmore button expands llmore, and a pack-up item collapses
 * it again. Items are built in perparePlugin, with record and broadcast-record entries only when
 * QavsdkApplication.isRecord() is true, and they show a red icon when there is something unread.
 * The "more" button turns red when either record item is marked, and attaching this plugin
 * registers it with the screen plugin through setRecord.
 */
package com.garbenor.duijiang.uis.plugin;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qcloud.suixinbo.OwnSharedPreference;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.Activity_DuijiangRecord;
import com.garbenor.duijiang_core.R;

public class InterPhoneMoreMenuPlugin extends InterPhoneBasePlugin implements View.OnClickListener{
	
	ImageView ivmore;
	LinearLayout llmore;
	ImageView record,
	broad_record;
	/**
	 * The view passed in must contain the ivmore and llmore children, because both are looked up
	 * and wired here.
	 */
	public InterPhoneMoreMenuPlugin(LiveService liveservice,View pluginView) {
		super(liveservice,pluginView);
        ivmore = pluginView.findViewById(R.id.ivmore);
        llmore = pluginView.findViewById(R.id.llmore);
        
        ivmore.setOnClickListener(this);
	}
	
	/**
	 * Expects a screen plugin to be registered already; otherwise the lookup returns null and
	 * setRecord throws. The builder meets this by adding the screen before any extra plugin.
	 */
	@Override
	protected void attachPhone(InterPhone phone) {
		super.attachPhone(phone);
		
		BaseInterPhoneScreenPlugin screenPlugin = (BaseInterPhoneScreenPlugin) phone.findInterPhonePlugin(BaseInterPhoneScreenPlugin.class);
		screenPlugin.setRecord(this);
	}
	
	/**
	 * Starts collapsed, then appends items in this order: record and broadcast record (only when
	 * recording is enabled), settings, pack-up. Each call appends further views, so calling it
	 * twice duplicates the items.
	 */
	@Override
	public void perparePlugin() {
		fold();
		if(QavsdkApplication.isRecord()){
			record = addMenuItem(R.drawable.talkback_bt_b_tbrecord,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Does nothing when no group is selected; otherwise it opens the record screen
					// for that group and clears the group's unread state.
					if(liveservice.currentselectduijiangroup != null){
						Activity_DuijiangRecord.LunchActivity((Activity)pluginView.getContext(),liveservice.currentselectduijiangroup.getId(),liveservice.currentselectduijiangroup.getName());
						liveservice.cleanCurrentGroupunread();
					}
				}
			});
			
			broad_record = addMenuItem(R.drawable.talkback_bt_b_record,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					liveservice.cleanBroadcastunread();
					QavsdkApplication.getAppContext().launchBroadCastRecordActivity((Activity)pluginView.getContext(), null);
				}
				
			});
		}
		addMenuItem(R.drawable.talkback_bt_b_set,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QavsdkApplication.getAppContext().launchDuijiangSettingActivity((Activity) pluginView.getContext(),null);
			}
		});
		addMenuItem(R.drawable.talkback_bt_b_packup,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fold();
			}
		});
	}
	private void unfold(){
		llmore.setVisibility(View.VISIBLE);
		ivmore.setVisibility(View.GONE);
	}
	private void fold(){
		llmore.setVisibility(View.GONE);
		ivmore.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Weight 1 for every item gives each one an equal share of the row's leftover width.
	 */
	private ImageView addMenuItem(int resid,View.OnClickListener onClickListener){
		ImageView iv = new ImageView(pluginView.getContext());
		iv.setImageResource(resid);
		iv.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		iv.setLayoutParams(layoutParams);
		llmore.addView(iv);
		return iv;
	}

	@Override
	public void onClick(View v) {
		unfold();
	}
	
	/**
	 * The selected state mirrors the unread state, and updateMoreUnread reads it back to decide
	 * the colour of the "more" icon.
	 */
	public void updateUnread(){
		if(record != null){
			if(liveservice.currentselectduijiangroup != null &&  liveservice.currentselectduijiangroup.hasUnread()){
				record.setImageResource(R.drawable.talkback_bt_b_tbrecord_red);
				record.setSelected(true);
			}else{
				record.setSelected(false);
				record.setImageResource(R.drawable.talkback_bt_b_tbrecord);
			}
		}
		updateMoreUnread();
	}
	
	public void updateBroadcastUnread(){
		if(broad_record != null){
			// The unread flag comes from a stored boolean preference, which defaults to false when
			// it is missing.
			if(OwnSharedPreference.getBoolValue(OwnSharedPreference.BroadCastNumberkey, false)){
				broad_record.setImageResource(R.drawable.talkback_bt_b_record_red);
				broad_record.setSelected(true);
			}else{
				broad_record.setImageResource(R.drawable.talkback_bt_b_record);
				broad_record.setSelected(false);
			}
		}
		updateMoreUnread();
	}

	/**
	 * Skipped when record is null. record and broad_record are created together, so broad_record
	 * is set whenever record is.
	 */
	private void updateMoreUnread() {
		if(this.record != null){
			if(record.isSelected() || broad_record.isSelected()){
				ivmore.setImageResource(R.drawable.talkback_bt_unfold_red);
			}else{
				ivmore.setImageResource(R.drawable.talkback_bt_unfold);
			}
		}
	}

	/**
	 * Someone speaking outside the room can change the unread state, so the record icon is
	 * refreshed.
	 */
	@Override
	public void onOutRoomUserStartSpeack(String usSendAble) {
		super.onOutRoomUserStartSpeack(usSendAble);
		updateUnread();
	}
	/**
	 * Only the broadcast badge is refreshed at start; the group record badge waits for
	 * updateUnread.
	 */
	@Override
	public void interPhoneStarted() {
		updateBroadcastUnread();
	}

	@Override
	public void EnterRoomErrorTip(String errorTip) {
	}
}
