/*
 * Lets the user start and stop one broadcast to several rooms at once with a switch. It binds to
 * the live service, fills the grid adapter with the service groups named by the launching
 * BroadCastGroup, and registers itself, the rate light and the auto-finish plugins as service
 * listeners. Switching on pushes a StartBroadCast event with comma-joined room ids, and
 * onEventRunEnd then stores the returned id and publishes an own BroadCastGroup to the service.
 * Switching off, a remote end, a hale, or the background check stops recording through the service
 * and pushes EndBroadCast with the file path and duration. isOpeningBroadcast and isbroadcast
 * block back navigation and group editing while a request is pending or a broadcast is live.
 */
package com.garbenor.duijiang.uis.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.http.AddVideoFileForEndBroadCastRunner;
import com.garbenor.duijiang.http.BroadCastGroup;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.EndBroadCastRunner;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.http.StartBroadCastRunner;
import com.garbenor.duijiang.service.AsyncMediaRecorder;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.listener.BroadCastChangeListener;
import com.garbenor.duijiang.service.listener.HaleChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.plugin.InterPhoneVoiceRateLight;
import com.garbenor.duijiang.uis.plugin.NoSpeackAutoFinish;
import com.garbenor.duijiang.uis.switchviw.SwitchButtonView;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SendBroadCastActivity extends BaseActivity
	implements SwitchButtonView.SwitchChangeListener,GridAdapterWrapper.OnGridItemClickListener, SatusChangeListener,BroadCastChangeListener,HaleChangeListener{

	/**
	 * The group goes under the "data" key that onServiceConnected reads; without it the adapter
	 * stays empty and gbid stays null.
	 */
	public static void LunchSendBroadCastActivity(BaseActivity activity,BroadCastGroup group){
		Bundle bundle = new Bundle();
		bundle.putSerializable("data",group);
		QavsdkApplication.getAppContext().launchBroadCastActivity(activity, bundle);
	}
	
	private SwitchButtonView button;
	private TextView tvStatus;
	private ListView screen;
	private BroadCastAdapter adapter;
	
	private InterPhoneVoiceRateLight ratelight;
	
	/**
	 * Set by the AppBackground event or by the IMKernel check after a successful start, cleared on
	 * AppForceground, and read by delayCheckClose.
	 */
	private boolean background;
	
	protected LiveService liveservice;
	private ServiceConnection connetion;

	/**
	 * True from the moment the start request is pushed until its result arrives in onEventRunEnd.
	 */
	protected boolean isOpeningBroadcast=false;
	/**
	 * True from a successful start until the EndBroadCast event finishes.
	 */
	protected boolean isbroadcast = false;
	/**
	 * Starts as the launching group's gid, is replaced by the id returned from StartBroadCast, is
	 * sent as "id" when ending, and is nulled once EndBroadCast completes; onBroadCastChange
	 * compares against it.
	 */
	protected String gbid;
	
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VedioLiveDebugLog.write("SendBroadCastActivity onCreate");
		
		// The runners are registered on every creation so the pushEvent calls below can dispatch
		// these three codes.
		AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.StartBroadCast, new StartBroadCastRunner());
		AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.EndBroadCast, new EndBroadCastRunner());
		AndroidEventManager.getInstance().registerEventRunner(DuijiangURLUtils.AddEndBroadCast, new AddVideoFileForEndBroadCastRunner());
		
		// Registered before binding so onServiceConnected can add the plugin as a service
		// listener.
		registerPlugin(new NoSpeackAutoFinish());
		
		button = findViewById(R.id.switchbutton);
		tvStatus = findViewById(R.id.tvStatus);
		screen = findViewById(R.id.screen);
		findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(liveservice!=null){
					liveservice.cleanBroadcastunread();
				}
				QavsdkApplication.getAppContext().launchBroadCastRecordActivity(SendBroadCastActivity.this, null);
			}
		});
		button.setListener(this);
		adapter = new BroadCastAdapter();
		screen.setAdapter(new GridAdapterWrapper(adapter, 4).setOnGridItemClickListener(this).setVerticalSpace(SystemUtils.dipToPixel(this, 6)));
		
		connetion = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				liveservice = ((LiveIBinder) service).getService();
				// finish() does not return from this callback, so it returns here before the
				// listeners below are added.
				if(liveservice.isStartContextFailed()){
					finish();
					return;
				}
				
				liveservice.addLister(ratelight = new InterPhoneVoiceRateLight(liveservice,findViewById(R.id.voiceratelight)));
				liveservice.addLister(SendBroadCastActivity.this);
				liveservice.addHaleLister(SendBroadCastActivity.this);
				liveservice.addBroadCastChangeListener(SendBroadCastActivity.this);
				for(NoSpeackAutoFinish nsf:getPlugins(NoSpeackAutoFinish.class)){
					liveservice.addLister(nsf);
				}
				
				if(getIntent().hasExtra("data")){
					BroadCastGroup bcg = (BroadCastGroup)getIntent().getSerializableExtra("data");
					List<Group> grouplist = new ArrayList<Group>();
					
					for (Group g : liveservice.getGrouplist()) {
						// Keeps service groups whose room_id is listed in the broadcast, in
						// service order; with service rooms A, B, C and a broadcast of C, A, the
						// adapter gets A, C.
						if(bcg.broadcast.contains(g.room_id)){
							grouplist.add(g);
						}
					}
					adapter.replaceAll(grouplist);
					gbid = bcg.gid;
					
					// The switch is raised 100 ms after the adapter has been filled.
					button.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							button.setUp();
						}
					}, 100);
				}
			}
		};
		// Binding is asynchronous, so liveservice stays null until onServiceConnected; the click
		// handlers check for that.
		bindService(new Intent(this, QavsdkApplication.service), connetion, Context.BIND_AUTO_CREATE);
		
		// Both app-level events are delivered to onEventRunEnd and drive the background check.
		addAndManageEventListener(EventCode.AppBackground);
		addAndManageEventListener(EventCode.AppForceground);
	}
	
	protected void onInitAttribute(BaseActivity.BaseAttribute ba){
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.duijiang_broadcast_notity;
		ba.mActivityLayoutId = R.layout.duijiang_activity_sendbroadcast;
	}

	@Override
	public void onChanged(boolean checked) {
		if(checked){
			
			// Fewer than two adapter items reject the start and put the switch back down.
			if(adapter.getCount()<=1){
				mToastManager.show(R.string.duijiang_broadcast_tip);
				button.setDown();
			}else{
				tvStatus.setText(R.string.duijiang_broadcast_close);
				List<Group> roomlist = new ArrayList<Group>(adapter.getAllItem());
				StringBuilder sb = new StringBuilder();
				for (Group m : roomlist) {
					// Every id gets a trailing comma, so rooms 12 and 34 give "12,34,".
					sb.append(m.room_id+",");
				}
				
				// Stays disabled until the StartBroadCast result re-enables it, so the switch
				// cannot be toggled again mid-request.
				button.setEnabled(false);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", QavsdkApplication.getUid());
				params.put("group_ids", sb.toString());
				
				liveservice.KeyUpHandle(true);
				
				VedioLiveDebugLog.write("SendBroadCastActivity open");
				
				// gbid rides along as an extra event parameter next to the service.
				pushEvent(DuijiangURLUtils.StartBroadCast, params,liveservice,gbid);
				
				for(NoSpeackAutoFinish nsf:getPlugins(NoSpeackAutoFinish.class)){
					nsf.start();
				}
				
				isOpeningBroadcast = true;
			}
		}else{
			tvStatus.setText(R.string.duijiang_broadcast_open);
			
			// Only a started broadcast is ended; dropping the switch while a start is pending or
			// after a failed start pushes no EndBroadCast.
			if(isbroadcast){
				// The end request is built only in the recorder callback, so it carries the
				// recorded file path and duration in milliseconds.
				liveservice.ViewDragCloseHandle(new AsyncMediaRecorder.AsyncMediaRecorderListener() {
					
					@Override
					public void onStopRecord(String path, int time_ms) {
						List<Group> roomlist = new ArrayList<Group>(adapter.getAllItem());
						StringBuilder sb = new StringBuilder();
						for (Group m : roomlist) {
							sb.append(m.room_id+",");
						}
						
						button.setEnabled(false);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", QavsdkApplication.getUid());
						params.put("id", String.valueOf(gbid));
						params.put("group_ids", sb.toString());
						params.put("time", String.valueOf(time_ms));
						pushEvent(DuijiangURLUtils.EndBroadCast, params,liveservice,path);
						// Here the own broadcast is cleared after the end request is pushed,
						// whereas endBroadCast clears it before recording stops.
						liveservice.setOwnBroadcast(null);
					}
				});
			}
			
			for (NoSpeackAutoFinish na : getPlugins(NoSpeackAutoFinish.class)) {
				na.stop();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		VedioLiveDebugLog.write("SendBroadCastActivity onDestroy");
		if(connetion!=null){
			unbindService(connetion);
		}
		// liveservice is non-null only if the connection was made, so listener removal is skipped
		// otherwise.
		if (liveservice!=null) {
			for(NoSpeackAutoFinish nsf:getPlugins(NoSpeackAutoFinish.class)){
				liveservice.removeLister(nsf);
			}
			if(ratelight!=null){
				liveservice.removeLister(ratelight);
			}
			
			liveservice.removeLister(this);
			liveservice.removeHaleLister(this);
			liveservice.removeBroadCastChangeListener(this);
		}
		super.onDestroy();
		// Cancels a pending delayCheckClose so it cannot touch the switch after destruction.
		XApplication.getMainThreadHandler().removeCallbacks(delayCheckClose);
	}

	// Switches the broadcast off once if the app went to the background while the screen is on
	private Runnable delayCheckClose = new Runnable() {
		
		@Override
		public void run() {
			VedioLiveDebugLog.write("debug: delayCheckClose background="+SystemUtils.isInBackground(SendBroadCastActivity.this)+" "+IMKernel.isInBackground(SendBroadCastActivity.this));
			
			PowerManager  pm = (PowerManager)XApplication.getApplication().getSystemService(Context.POWER_SERVICE);
			// The screen state is sampled when the check runs, 100 ms after it was posted.
			screen_status=pm.isScreenOn();
			VedioLiveDebugLog.write("debug: haschecked="+haschecked+" screen_status="+screen_status+" background="+background);
			// haschecked makes the check act once per background period; it is set even when the
			// screen is off, and only AppForceground re-arms it.
			if(!haschecked){
				if(background&&screen_status){
					switchToDown();
				}
				
				haschecked = true;			
			}
		}
	};
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper adapter, View v,
			int position) {
		// Only the last grid position opens group selection.
		if(position==this.adapter.getCount()-1){
			// Ignored while a start request is pending or before the service is bound.
			if(liveservice!=null&&!isOpeningBroadcast){
				if(liveservice.currentgduijiangroup==null){
					mToastManager.show("对讲环境初始化中，请稍后..");
					return;
				}
				if(isbroadcast){
					mToastManager.show("正在广播，无法编辑");
					return;
				}
				
				List<Group> list = new ArrayList<Group>(liveservice.getGrouplist());
				List<Group> broadlist = new ArrayList<Group>(this.adapter.getAllItem());
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) list);
				bundle.putSerializable("selectdata", (Serializable) broadlist);
				// The service's current intercom group is passed as "must" to the selection
				// screen.
				bundle.putSerializable("must", liveservice.currentgduijiangroup);
				
				QavsdkApplication.getAppContext().launchGroupListSelectActivityForResult(this, bundle, 1);
			}
		}else{
			adapter.getItem(position);
		}
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection leaves the adapter unchanged; otherwise the returned list replaces
		// it wholesale.
		if(resultCode==RESULT_OK){
			List<Group> grouplist = (List<Group>) data.getSerializableExtra("data");
			adapter.replaceAll(grouplist);
		}
	}
	
	public void switchToDown(){
		button.setDown();
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.isEventCode(DuijiangURLUtils.StartBroadCast)){
			VedioLiveDebugLog.write("SendBroadCastActivity onEventRunEnd 1");
			
			isOpeningBroadcast=false;
			button.setEnabled(true);
			
			if(evt.isSuccess()){
				// The request's own parameter map is recovered to rebuild the room id list.
				HashMap<String, Object> params = evt.findParam(HashMap.class);
				gbid = evt.findReturnParam(String.class);
				isbroadcast=true;
				
				mToastManager.show("开启广播成功");
				BroadCastGroup bcg = new BroadCastGroup();
				// split drops trailing empty strings, so "12,34," yields ["12", "34"].
				bcg.broadcast = new ArrayList<String>(Arrays.asList(((String)params.get("group_ids")).split(",")));
				bcg.gid = gbid;
				bcg.status = true;
				bcg.leader = new NameObject(QavsdkApplication.getUid(), QavsdkApplication.getUname());
				liveservice.setOwnBroadcast(bcg);
				
				// An AppBackground event that arrived before isbroadcast became true did not post
				// the check, so it is scheduled here instead.
				background = IMKernel.isInBackground(this);
				if(background){
					XApplication.getMainThreadHandler().removeCallbacks(delayCheckClose);
					XApplication.getMainThreadHandler().postDelayed(delayCheckClose, 100);
				}
			}else{
				mToastManager.show(evt.getFailMessage());
				button.setDown();
			}
		}else if (evt.isEventCode(DuijiangURLUtils.EndBroadCast)) {
			// Runs on success or failure alike, so the switch is always re-enabled and the id
			// cleared.
			gbid = null;
			button.setEnabled(true);
			isbroadcast = false;
		}else if(evt.getEventCode()==EventCode.AppBackground){
			background = true;
			
			// Removing before posting leaves at most one pending check after repeated background
			// events.
			XApplication.getMainThreadHandler().removeCallbacks(delayCheckClose);
			if(isbroadcast){
			XApplication.getMainThreadHandler().postDelayed(delayCheckClose, 100);
			}
		}else if (evt.getEventCode()==EventCode.AppForceground) {
			// Returning to the foreground cancels a pending check and re-arms it for the next
			// background period.
			XApplication.getMainThreadHandler().removeCallbacks(delayCheckClose);
			haschecked=false;
			background = false;
		}
		
	}
	private boolean screen_status;
	
	@Override
	protected void onStop() {
		super.onStop();
		VedioLiveDebugLog.write("debug: onStop background="+SystemUtils.isInBackground(this)+" "+IMKernel.isInBackground(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	boolean haschecked=false;
	
	@Override
	public void onBackPressed() {
		// While a start request is pending, back is ignored silently.
		if(isbroadcast){
			//广播中不能退出
			mToastManager.show(R.string.duijiang_broadcast_cantexit);
		}else if(!isOpeningBroadcast){
			super.onBackPressed();
		}
	}

	@Override
	public void onAvContextStartInit() {
		// Any start of AV context initialisation closes this screen.
		finish();
	}

	@Override
	public void onAvContextInitResult(boolean success) {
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
	public void startEnterRoom() {
	}

	@Override
	public void endEnterRoom(boolean success) {
	}

	@Override
	public void startQuitRoom() {
	}

	@Override
	public void endQuitRoom(boolean success) {
	}

	@Override
	public void onSpeackStatusChange() {
	}

	@Override
	public void EnterRoomErrorTip(String tip) {
	}

	@Override
	public void onError(LiveService.LiveService_ERROR err) {
		// Only a connection closed on error finishes the screen; other errors are ignored here.
		if(err==LiveService.LiveService_ERROR.Error_ConnectionClosedOnError){
			finish();
		}
	}

	@Override
	public void startWaitRetryEnterRoom() {
	}

	@Override
	public void waitRetryEnterRoom_Clock(int seconds) {
	}

	@Override
	public void EnterRoomNumberChanged(int number) {
	}

	@Override
	public void onOutRoomUserStartSpeack(String uid) {
	}

	@Override
	public void onBroadCastChange(List<BroadCastGroup> broadcastlist,BroadCastGroup broadcast) {
		if(broadcast!=null)
		VedioLiveDebugLog.write("SendBroadCastActivity onBroadCastChange 1 gbid="+gbid+" broadcast.gbid="+broadcast.gid+" status="+broadcast.status);
		
		// When the service reports this broadcast, matched by id, as stopped, the recording is
		// ended locally and the screen closes.
		if(broadcast!=null&&!broadcast.status&&broadcast.gid.equals(gbid)){
			endBroadCast();
			finish();
		}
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
	public void onDecibelChange(int decibel) {
	}

	@Override
	public void onBroadCastUnreadChange() {
	}
	@Override
	public void onNetWorkUnAvailable() {
		// Losing the network closes the screen without ending the broadcast here.
		finish();
	}

	/**
	 * Unlike the switch-off path, this neither checks isbroadcast nor disables the switch, and it
	 * pushes through the global event manager instead of the activity's pushEvent.
	 */
	private void endBroadCast() {
		liveservice.setOwnBroadcast(null);
		liveservice.ViewDragCloseHandle(new AsyncMediaRecorder.AsyncMediaRecorderListener() {
			
			@Override
			public void onStopRecord(String path, int time_ms) {
				List<Group> roomlist = new ArrayList<Group>(adapter.getAllItem());
				StringBuilder sb = new StringBuilder();
				for (Group m : roomlist) {
					sb.append(m.room_id+",");
				}
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", QavsdkApplication.getUid());
				params.put("id", String.valueOf(gbid));
				params.put("group_ids", sb.toString());
				params.put("time", String.valueOf(time_ms));
				
				AndroidEventManager.getInstance().pushEvent(DuijiangURLUtils.EndBroadCast, params,liveservice,path);
			}
		});
	}

	@Override
	public void onNetWorkCanAvailable() {
	}

	@Override
	public void onHaleChange(Group g) {
		// Only when the service's Haled flag is set does the screen close, ending a started
		// broadcast first.
		if(liveservice.Haled){
			if(isbroadcast){
				endBroadCast();
			}
			finish();
		}
	}



}
