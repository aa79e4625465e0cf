/*
 * Shows the broadcasts currently known to the live voice service as a row of square buttons and
 * lets the user switch the service to the group behind a broadcast. It binds to the service in
 * onCreate; once connected it registers itself and a voice-rate light as listeners, may start the
 * device, builds the row and turns on the decibel display for playback. Every broadcast change
 * rebuilds the row, and the selected button is drawn larger (90 dp against 70 dp) with the
 * selected background. The page closes itself when there is no broadcast to show, when the network
 * drops or when the service reports Haled. Leaving with Back moves the user to a default group
 * that is not a broadcast, or stays with a toast if none exists.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang.http.BroadCastGroup;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.LiveServiceUtils;
import com.garbenor.duijiang.service.listener.BroadCastChangeListener;
import com.garbenor.duijiang.service.listener.HaleChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.plugin.InterPhoneVoiceRateLight;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播接收与控制页面
 */
public class ReceiveBroadCastActivity extends BaseActivity implements BroadCastChangeListener,HaleChangeListener,SatusChangeListener{

	private HorizontalScrollView scrollview;
	private LinearLayout content;
	/**
	 * Broadcast whose button is currently enlarged; its button is reached through getAttach, set
	 * in loadData.
	 */
	private BroadCastGroup selected;
	/**
	 * Snapshot of liveservice.broadCastGroups taken on each loadData; buttons and selection refer
	 * to these entries.
	 */
	List<BroadCastGroup> names = new ArrayList<>();
	/**
	 * Null until the service connects, which is why the click and back handlers check it.
	 */
	protected LiveService liveservice;
	private ServiceConnection connetion;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the record page also clears the unread broadcast count, but only once
				// the service is bound.
				QavsdkApplication.getAppContext().launchBroadCastRecordActivity(ReceiveBroadCastActivity.this, null);
				if (liveservice!=null) {
					liveservice.cleanBroadcastunread();
				}
			}
		});
		scrollview = findViewById(R.id.screen);
		
		//要拿下一级布局来填充数据
		scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The scroll view's single child layout is the parent the buttons are inflated into.
		content = ((LinearLayout)scrollview.getChildAt(0));
		 connetion = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				liveservice = ((LiveIBinder)service).getService();
				// A failed context start closes the page.
				if (ReceiveBroadCastActivity.this.liveservice.isStartContextFailed()) {
					ReceiveBroadCastActivity.this.finish();
				}
				ratelight =new  InterPhoneVoiceRateLight(ReceiveBroadCastActivity.this.liveservice, ReceiveBroadCastActivity.this.findViewById(R.id.voiceratelight));
				ReceiveBroadCastActivity.this.liveservice.addLister(ratelight);
				ReceiveBroadCastActivity.this.liveservice.addBroadCastChangeListener(ReceiveBroadCastActivity.this);
				ReceiveBroadCastActivity.this.liveservice.addHaleLister(ReceiveBroadCastActivity.this);
				ReceiveBroadCastActivity.this.liveservice.addLister(ReceiveBroadCastActivity.this);
				// KeyUpHandleMustDo(true) decides whether the device is started here.
				if (ReceiveBroadCastActivity.this.liveservice.KeyUpHandleMustDo(true)) {
					ReceiveBroadCastActivity.this.liveservice.deviceStartWork();
				}
				// The row can only be built now, since it reads the service's broadcast list and
				// group list.
				loadData();
				liveservice.showDecibelForPlay();
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running; everything that needs it
		// waits for onServiceConnected.
		bindService(new Intent(this, QavsdkApplication.service), connetion, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
    	super.onInitAttribute(ba);
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.duijiang_broadcast_notity;
        ba.mActivityLayoutId = R.layout.duijiang_activity_receivebroadcast;
    }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed only if the service had connected; ratelight is still null if it
		// never did.
		if (connetion!=null) {
			unbindService(connetion);
		}
		if (liveservice!=null) {
			if (ratelight!=null) {
				liveservice.removeLister(ratelight);
			}
			liveservice.removeBroadCastChangeListener(this);
			liveservice.removeHaleLister(this);
			liveservice.removeLister(this);
		}
	}
	
	private void loadData(){
		VedioLiveDebugLog.write("ReceiveBroadCastActivity loadData 1");
		// Rebuilds from scratch on every call: old buttons and the old snapshot are dropped before
		// copying the service's current list.
		content.removeAllViews();
		names.clear();
		for (BroadCastGroup g : liveservice.broadCastGroups) {
			names.add(g);
		}
		for (BroadCastGroup name : names) {
			VedioLiveDebugLog.write("ReceiveBroadCastActivity loadData 2:"+name);
			LayoutInflater lInflater = LayoutInflater.from(this); 
            // With a non-null root, inflate attaches the new view to content and returns content
            // itself, so the new button is its last child.
            ViewGroup root = (ViewGroup) lInflater.inflate(R.layout.view_textview, content);
            // 查找，并设置按钮文字
            final TextView button = (TextView) root.getChildAt(root.getChildCount() - 1);
            // Names longer than four characters are cut to three plus "...", e.g. "ABCDE" becomes
            // "ABC..."; a four-character name is shown whole.
            button.setText(name.leader.getName().length()>4?name.leader.getName().substring(0, 3)+"...":name.leader.getName());
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            button.setBackgroundResource(R.drawable.talkback_bt_group_gray);
            button.setTag(name);
            button.getLayoutParams().width=SystemUtils.dipToPixel(liveservice, 70);
            button.getLayoutParams().height=button.getLayoutParams().width;
            button.setLayoutParams(button.getLayoutParams());
            // Stores the button on the group, which is how selected and the highlight code below
            // find it again.
            name.setAttach(button);
            button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//非当前按钮
					if (selected!=null) {
						// Shrinks the previously selected button back to 70 dp, grey background
						// and 13 sp before this one is enlarged.
						ViewGroup.LayoutParams lp = ((TextView)selected.getAttach()).getLayoutParams();
			            lp.height=SystemUtils.dipToPixel(liveservice, 70);
			            lp.width=lp.height;
			            ((TextView)selected.getAttach()).setBackgroundResource(R.drawable.talkback_bt_group_gray);
			            ((TextView)selected.getAttach()).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			            ((TextView)selected.getAttach()).setLayoutParams(lp);
					}
					BroadCastGroup group = (BroadCastGroup) button.getTag();
					button.setBackgroundResource(R.drawable.talkback_bt_group_s);
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					ViewGroup.LayoutParams lp = button.getLayoutParams();
		            lp.height=SystemUtils.dipToPixel(liveservice, 90);
		            lp.width=lp.height;
		            button.setLayoutParams(lp);
		            // The service switches only when a matching group exists in its group list;
		            // the button is enlarged and selected updated either way.
		            com.garbenor.duijiang.http.Group g = LiveServiceUtils.findToGroup(group,liveservice.getGrouplist());
		             if (g!=null) {
		            	 LiveServiceUtils.changeGroup(liveservice, g);
		             }
		            selected = group;
				}
			});
		}
		VedioLiveDebugLog.write("ReceiveBroadCastActivity loadData 3 "+liveservice.currentselectduijiangroup);
		// With no current group the page closes.
		if (liveservice.currentselectduijiangroup!=null) {
			// If the current group is one of the broadcasts, its button is highlighted. Otherwise
			// the first broadcast is switched to, and the page closes if that broadcast has no
			// matching group or there are no broadcasts at all.
			BroadCastGroup name = LiveServiceUtils.checkContainBroadCast(names,liveservice.currentselectduijiangroup);
			VedioLiveDebugLog.write("ReceiveBroadCastActivity loadData 4 "+name);
			if (name!=null) {
				selected = name;
				((TextView)name.getAttach()).setBackgroundResource(R.drawable.talkback_bt_group_s);
			}else {
				if (names.size()>0) {
					name = names.get(0);
					com.garbenor.duijiang.http.Group g = LiveServiceUtils.findToGroup(name,liveservice.getGrouplist());
		            if (g!=null) {
		            	LiveServiceUtils.changeGroup(liveservice, g);
		            	((TextView)name.getAttach()).setBackgroundResource(R.drawable.talkback_bt_group_s);
		            	selected = name;
		            }else {
		            	 finish();
		            	 return;
					}
				}else {
					selected = null;
					finish();
				}
			}
			VedioLiveDebugLog.write("ReceiveBroadCastActivity loadData 5 "+selected);
			// In every branch that leaves selected non-null, name is the same entry, so enlarging
			// name's button to 90 dp matches the 15 sp text set on selected.
			if (selected!=null) {
				((TextView)selected.getAttach()).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				ViewGroup.LayoutParams lp = ((TextView)name.getAttach()).getLayoutParams();
	            lp.height=SystemUtils.dipToPixel(liveservice, 90);
	            lp.width=lp.height;
	            ((TextView)name.getAttach()).setLayoutParams(lp);
				}
		}else {
			 finish();
		}
	}


	@Override
	public void onBroadCastChange(List<BroadCastGroup> data,BroadCastGroup toConnetct) {
		// Any broadcast change rebuilds the whole row and re-picks the selection.
		loadData();
	}


	@Override
	public void onHaleChange(com.garbenor.duijiang.http.Group group) {
		// The page closes when the service reports Haled.
		if (liveservice.Haled) {
			finish();
		}
	}
	
	/**
	 * Created on connect and registered with the service; removed from it in onDestroy.
	 */
	private InterPhoneVoiceRateLight ratelight;

	@Override
	public void onBackPressed() {
		if (liveservice!=null) {
			// Back leaves only after a default non-broadcast group is found and switched to;
			// otherwise a toast is shown and the page stays. Before the service connects, Back
			// behaves normally.
			Group g = LiveServiceUtils.getDefaultEnterUnBroadCastGroup(liveservice);
			if (g!=null) {
				LiveServiceUtils.changeGroup(liveservice, g);
				super.onBackPressed();
			}else {
				mToastManager.show(R.string.duijiang_broadcast_noroom);
			}
		}else {
			super.onBackPressed();
		}
	}



	@Override
	public void startEnterRoom() {
		
	}



	@Override
	public void endEnterRoom(boolean fromUserClick) {
		// The decibel display for playback is turned on again only after a room entry the user
		// started.
		if (fromUserClick) {
			liveservice.showDecibelForPlay();
		}
	}



	@Override
	public void startWaitRetryEnterRoom() {
	}



	@Override
	public void waitRetryEnterRoom_Clock(int nSec) {
	}



	@Override
	public void EnterRoomErrorTip(String errorTip) {
		
	}



	@Override
	public void EnterRoomNumberChanged(int nNumber) {
		
	}


	@Override
	public void startQuitRoom() {
		
	}



	@Override
	public void endQuitRoom(boolean fromUserClick) {
		
	}



	@Override
	public void onAvContextStartInit() {
		
	}



	@Override
	public void onAvContextInitResult(boolean ok) {
		
	}



	@Override
	public void onAvContextStartClose() {
		
	}



	@Override
	public void onAvContextEndClose() {
		
	}



	@Override
	public void onNetWorkUnAvailable() {
		// Losing the network closes the page.
		finish();
	}



	@Override
	public void onSpeackStatusChange() {
		
	}

	@Override
	public void onChangeRoom() {
		
	}

	@Override
	public void onError(LiveService.LiveService_ERROR errorCode) {
		
	}

	@Override
	public void onOutRoomUserStartSpeack(String nickName) {
		
	}

	@Override
	public void onDecibelChange(int decibel) {
		
	}

	@Override
	public void onSpeackTimeOut() {
		
	}

	@Override
	public void onSpeackTimeOutkeyUp() {
		
	}

	@Override
	public void onSpeackTimeDown(int nSec) {
		
	}

	@Override
	public void onNetWorkCanAvailable() {
		
	}

	@Override
	public void onBroadCastUnreadChange() {
		
	}

}
