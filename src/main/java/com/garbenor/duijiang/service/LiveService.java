/*
 * Runs the push-to-talk session as a foreground Android service. It starts the voice context
 * through DuijiangProxy, keeps the list of joined groups, opens the voice room of one group at a
 * time, and turns talk-key presses into mic control, group messages and recording. Most progress
 * arrives later as broadcasts handled by mBroadcastReceiver, which moves a small state machine
 * kept in the isStart* flags and in three group fields: the group being entered, the group whose
 * room is open, and the group the user selected. Listener wrappers pass every change on to the UI.
 * Logout and relogin tear down in stages (room, chat rooms, context), and each stage is resumed by
 * the broadcast that reports the end of the previous one.
 */
package com.garbenor.duijiang.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.OwnSharedPreference;
import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.SoundPoolManager;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.Constants;
import com.tencent.qcloud.suixinbo.utils.VedioLiveUtil;
import com.tencent.qcloud.suixinbo.views.Heartbeat;
import com.x.security.OpenFileUtils;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.duijiang.AppNotification;
import com.garbenor.duijiang.DuijiangManager;
import com.garbenor.duijiang.DuijiangProxy;
import com.garbenor.duijiang.XiaoBuDuijiangProxy;
import com.garbenor.duijiang.ble.Bluetooth;
import com.garbenor.duijiang.http.BroadCastGroup;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.listener.BroadCastChangeListener;
import com.garbenor.duijiang.service.listener.BroadCastChangeListenerWraper;
import com.garbenor.duijiang.service.listener.GroupChangeListener;
import com.garbenor.duijiang.service.listener.GroupChangeListenerWraper;
import com.garbenor.duijiang.service.listener.HaleChangeListener;
import com.garbenor.duijiang.service.listener.HaleChangeListenerWraper;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListenerWraper;
import com.garbenor.duijiang.uis.Activity_Duijiang;
import com.garbenor.duijiang.uis.floatview.Duijiang_FloatGlobe;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.telmevan.meet.MeetManager;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LiveService extends Service implements RetryEnterRoom.RetryEnterRoomListener,SpeackTimer.SpeackTimerListener,EventManager.OnEventListener{
	
	/**
	 * Instantiated by reflection in create() through a constructor that takes a LiveService; when
	 * this is null, or construction fails, every affiliate hook below is skipped.
	 */
	public static Class<? extends AffiliateLiveService> AffiliateLiveServiceClass;
	
	
	/**
	 * Intent actions dispatched by handleIntentAction when the service is started with them;
	 * onStartCommand drops every intent while exit or relogin is set.
	 */
	public static final String Cmd_InitContext = "com.garbenor.waiqing_duijiang.Cmd_InitContext";
	public static final String Cmd_LoginOut = "com.garbenor.waiqing_duijiang.Cmd_LoginOut";
	public static final String Cmd_ReLogin = "com.garbenor.waiqing_duijiang.Cmd_ReLogin";

	public static final String Cmd_DeleteGroup = "com.garbenor.waiqing_duijiang.Cmd_DeleteGroup";
	public static final String Cmd_NetChanged = "com.garbenor.waiqing_duijiang.Cmd_NetChanged";
	
	/**
	 * Read once in create(): when true a Bluetooth helper is built there and torn down in
	 * onDestroy, so it must be set before the service is created.
	 */
	public static boolean UseBLE = true;
	
	private static final boolean UseFlashLight = true;
	
	/**
	 * Set at the start of onCreate and cleared in the finally block of onDestroy, so it tracks
	 * only the lifetime of this process's service instance.
	 */
	private static boolean sIsRuning = false;
	
	/**
	 * Starts the class held in QavsdkApplication.service rather than naming LiveService; a
	 * foreground start obliges the service to call startForeground soon, which onStartCommand does
	 * through startForegroundCompat.
	 */
	public static void start(){
		
		Application application = XApplication.getApplication();
		Intent intent = new Intent(application, QavsdkApplication.service);
		ServiceCompat.startForegroundService(application, intent);
	}
	
	/**
	 * The logout request reaches handleIntentAction as Cmd_LoginOut; if a logout or relogin is
	 * already running, onStartCommand ignores it.
	 */
	public static void logout(){
		
		Application application = XApplication.getApplication();
		Intent intent = new Intent(application, QavsdkApplication.service);
		OpenFileUtils.setIntentAction(intent, Cmd_LoginOut);
		
		
        ServiceCompat.startForegroundService(application, intent);
	}
	
	public static void checkAndLogout(){
		// Avoids starting a stopped service just to log it out.
		if(isServiceRunning()){
			logout();
		}
	}
	
	public static boolean isServiceRunning(){
		return sIsRuning;
	}
	
	/**
	 * One shared instance, so pressdown can cancel a pending mic open before posting it again, and
	 * closemic and closeCurrentDuiJiangGroup can remove it.
	 */
	private OpenMicRunnable openMic = new OpenMicRunnable();
	
	/**
	 * Passed to lunchErrorActivity and to the listeners; only Error_EnterRoom can lead to an
	 * automatic retry of the room entry.
	 */
	public enum LiveService_ERROR{
		Error_EnterRoom,
		Error_ContextInit,
		Error_ContextInit_Sign,
		Error_ContextInit_IMlogin,
		Error_ConnectionClosedOnError,
	}
	
	/**
	 * Cleared in onAVcontextclose; this class does not read it anywhere else.
	 */
	public String appointJoinGid;
	
	/**
	 * Lets a companion object add receiver actions, handle broadcasts this class does not match,
	 * follow room open and close, and release itself when the service is destroyed.
	 */
	public interface AffiliateLiveService{
		void handleExtraBroadcastReceiver(Context context, Intent intent);
		void onRegisterReceiver(IntentFilter filter);
		void openCurrentDuiJiangGroup();
		void closeCurrentDuiJiangGroup();
		void onDestroy();
	}
	
	/**
	 * Posted 500 ms after pressdown. Only if the proxy reports that the mic opened does it start
	 * recording for the open group and start the speak timer; otherwise it releases the talk state
	 * without messaging the other members.
	 */
	private class OpenMicRunnable implements Runnable{

		/**
		 * Handed to speacktimer.start; pressdown sets it true for key and touch presses and false
		 * for a view drag.
		 */
		boolean timelimit = false;

		public void setTimelimit(boolean timelimit) {
			this.timelimit = timelimit;
		}

		@Override
		public void run() {
			if(DuijiangProxy.getInstance().openMic()){
				// The open group is read when the runnable runs; closeCurrentDuiJiangGroup removes
				// this runnable before it clears that field.
				recorder.startRecord(currentgduijiangroup.getId());
				speacktimer.start(timelimit);
			}else{
				VedioLiveDebugLog.write("openMic() false pressup");
				pressup(false, null);
			}
		}
		
	}
	
	private SpeackTimer speacktimer;
	/**
	 * Recreated each time the context starts in initDuijiang and released on logout, relogin and
	 * login conflict; both may be null before the first start.
	 */
	private AsyncMediaRecorder2 recorder;
	private AsyncDecibelCollecter decibelcollecter;
	
	
	
	private DuijiangManager duijiang;
	private RetryEnterRoom retryenterroom;
	private DuijiangDeviceRestHelper deviceRestHelper;
	
	public SoundPoolManager sound;
	
	private Heartbeat hearbeat;
	
	/**
	 * currentgenterroup is the target while a room is being entered (set by changeGroup, cleared
	 * once BD_ENTERROOM arrives), currentgduijiangroup is the room that is open, and
	 * currentselectduijiangroup is the user's choice, used to reconnect after a disconnect or when
	 * the network returns.
	 */
	public Group currentgduijiangroup,currentgenterroup,currentselectduijiangroup;
	
	
	/**
	 * Groups joined as chat rooms. GetGroupsAndOnlyJoin and checkWhetherAddGroup replace the whole
	 * list object, so loops that may trigger them iterate over a copy.
	 */
	List<Group> grouplist = new ArrayList<Group>();
	
	
	private SatusChangeListenerWraper listers;
	private GroupChangeListenerWraper grouplisters;
	private BroadCastChangeListenerWraper broadcastlisteners;
	private HaleChangeListenerWraper halelisters;
	
	private NotificationManager mNM;
	private NetworkReceiver mNetworkReceiver;
	/**
	 * Central dispatcher for the asynchronous results that DuijiangProxy reports as broadcasts;
	 * registered without a handler, so it runs on the main thread like the rest of the service.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Speak start and heartbeat take the same path; each one for the open room refreshes
			// noheartbeattime, which keeps checkOtherSpeak from dropping the remote speaker after
			// 6 seconds.
			if(action.equals(Constants.BD_REMOTE_SPEACK_START)||action.equals(Constants.BD_REMOTE_SPEACK_HEARTBEAT)){
				String maxid = intent.getStringExtra("uid");
				String priority = intent.getStringExtra("priority");
				Integer gid = intent.getIntExtra("gid", 0);
				String maxname = intent.getStringExtra("nickname");
				
				VedioLiveDebugLog.write("SPEACK_START or SPEACK_HEARTBEAT:"+action+" "+maxname+" "+maxid+" "+priority);
				// Only messages for the open room count; gid is compared with the numeric form of
				// room_id.
				if(currentgduijiangroup!=null&&getRoomId(currentgduijiangroup.room_id)==gid){
					noheartbeattime = System.currentTimeMillis();
					// Three outcomes. If we are not broadcasting and either we are talking and the
					// remote's priority may take the floor, or the room is receiving a broadcast,
					// our talk ends without messaging others and the remote becomes speaker. If we
					// are talking otherwise, we keep the floor. If we are idle, a new speaker
					// replaces the current one only when no one speaks or priority allows it.
					if(currentgduijiangroup.broadCastType!=Group.BroadCastType.send&&
							(isOwnSpeack&&LiveServiceUtils.isCanRobSpeack(LiveService.this,QavsdkApplication.getUid(),currentgduijiangroup.speak_priority,maxid,priority)||
							currentgduijiangroup.broadCastType==Group.BroadCastType.receive)){
						VedioLiveDebugLog.write("SPEACK_START or SPEACK_HEARTBEAT 1");
						pressup(false,null);
						onOtherStartPeack(maxid,maxname,priority);
					}else if(isOwnSpeack&&currentgduijiangroup.broadCastType!=Group.BroadCastType.receive){
						// We keep the floor, so any remote speaker is dropped together with its
						// watchdog.
						XApplication.getMainThreadHandler().removeCallbacks(checkOtherSpeak);
						setOwnSpeack(true);
						setOhterSpeack(false);
					}else{
						VedioLiveDebugLog.write("SPEACK_START or SPEACK_HEARTBEAT 2");
						// The same speaker repeating its heartbeat changes nothing; a different
						// speaker goes through the priority check against the current one.
						if(TextUtils.isEmpty(LiveService.maxid)||!(LiveService.maxid.equals(maxid))){
							VedioLiveDebugLog.write("SPEACK_START or SPEACK_HEARTBEAT 4");
							if((!TextUtils.isEmpty(LiveService.maxid)&&LiveServiceUtils.isCanRobSpeack(LiveService.this,LiveService.maxid,LiveService.this.maxpriority,maxid,priority))
									||TextUtils.isEmpty(LiveService.maxid)){
								onOtherStartPeack(maxid,maxname,priority);
							}
						}else{
							VedioLiveDebugLog.write("SPEACK_START or SPEACK_HEARTBEAT 3");
						}
					}
				}
			}else if(action.equals(Constants.BD_REMOTE_SPEACK_STOP)){
				String uid = intent.getStringExtra("uid");
				String name = intent.getStringExtra("nickname");
				boolean useable = intent.getBooleanExtra("useable", true);
				VedioLiveDebugLog.write("SPEACK_STOP uid:"+uid+" name:"+name);
				Integer gid = intent.getIntExtra("gid", 0);
				// Stops sent by ourselves, or received while no local user is set, are ignored.
				if(TextUtils.isEmpty(IMKernel.getLocalUser())||uid.equals(IMKernel.getLocalUser())){
					return ;
				}
				
				// The operators group as (open room matches && ...) || !useable. A stop for the
				// open room, or one marked not useable, clears the remote speaker only if it is
				// the current one; a stop in another joined room marks that group unread and plays
				// the message sound instead.
				if(currentgduijiangroup!=null&&getRoomId(currentgduijiangroup.room_id)==gid||!useable){
					if(uid.equals(LiveService.maxid)){
						resetOtherSpeack();
					}
				}else{
					for(Group g:grouplist){
						if(getRoomId(g.room_id)==gid){
							g.addUnread();
							getLister().onOutRoomUserStartSpeack(g.getId());
							sound.playAcceptMsg();
							break;
						}
					}
				}
			}else if(action.equals(Constants.BD_ENTERROOM)){
				// Result of DuijiangProxy.startEnterRoom, which changeGroup or BD_EXITROOM
				// started.
				boolean issucc = intent.getBooleanExtra("issucc", false);
				VedioLiveDebugLog.write("BD_ENTERROOM isSucc:"+issucc);
				// Once logout has begun, a late enter result is dropped and the exit flow
				// continues from its own broadcasts.
				if(exit){
					return;
				}
				isStartEnterRoom = false;
				if(issucc){
					notifiContent(R.string.duijiang_icon_run);
					
					// The target is opened before the membership check below; if it was removed
					// from grouplist while entering, the service switches at once to the default
					// group, or leaves when no group is left.
					openCurrentDuiJiangGroup(currentgenterroup);
					getLister().endEnterRoom(true);
					if(!grouplist.contains(currentgduijiangroup)){
						VedioLiveDebugLog.write("BD_ENTERROOM 2");
						if(grouplist.size()>0){
							currentgenterroup = null;
							Group g = LiveServiceUtils.getDefaultEnterGroup(LiveService.this);
							VedioLiveDebugLog.write("BD_ENTERROOM 3"+g.getName());
							changeGroup(g);
						}else{
							VedioLiveDebugLog.write("BD_ENTERROOM 3");
							exitcurrentWhenNoGroup();
						}
					}else{
						
						// Mic frames go to both the recorder and the decibel collector, playback
						// frames only to the collector; the callback is registered again on every
						// successful entry.
						DuijiangProxy.getInstance().registAudioDataCallback(new DuijiangProxy.AudioDataCompleteCallback() {
							
							@Override
							public void play_onComplete(final byte[] data,final int len) {
								
								if(decibelcollecter!=null){
									decibelcollecter.add_Play(data, len);
								}
									
							}
							
							@Override
							public void mic_onComplete(final byte[] data,final int length) {
								
								if(recorder!=null){
									recorder.add(data, 0, length);
								}
								if(decibelcollecter!=null){
									decibelcollecter.add_Send(data, length);
								}
							}
						});
						VedioLiveDebugLog.write("Constants.BD_ENTERROOM onSpeackStatusChange");
						getLister().onSpeackStatusChange();
						
						currentgenterroup = null;
						// A hale that arrived while entering was parked in waiteHalegroup and is
						// applied now that the room is open.
						if (waiteHalegroup != null) {
    						onGroupHaledEnter(waiteHalegroup);
                        }
						
						// Deletions deferred while entering are replayed over a copy because the
						// loop removes entries. deleteGroup returns false while a transition flag
						// is set; the loop then stops and the rest stay queued.
						for(Group g:new ArrayList<Group>(waiteDeletegroup)){
							if(!deleteGroup(g.getId(),"rmv".equals(g.change_type)?getString(R.string.duijiang_group_remove,g.getName()):getString(R.string.duijiang_group_delete,g.getName()), AsyncMediaRecorder.DeleteGroupByManager)){
								break;
							}else{
								waiteDeletegroup.remove(g);
							}
						}
						VedioLiveDebugLog.write("BD_ENTERROOM 1");
					}
				}else{
					
					// lunchErrorActivity may start a retry of currentgenterroup, so that field is
					// cleared only after the call.
					notifiContent(R.string.duijiang_icon_notrun);
					getLister().endEnterRoom(false);
					lunchErrorActivity(LiveService_ERROR.Error_EnterRoom);
					
					currentgenterroup = null;
				}
			}else if(action.equals(Constants.BD_MEMBER_CHANGE)){
				if(currentgduijiangroup != null){
					VedioLiveDebugLog.write("BD_MEMBER_CHANGE");
					int number = intent.getIntExtra("number", 0);
					VedioLiveDebugLog.write("BD_MEMBER_CHANGE :"+number);
					currentgduijiangroup.setOnLineNumber(number);
				}
			}else if(action.equals(Constants.BD_RoomOnMember)){
				if(currentgduijiangroup != null){
					Group group = (Group) intent.getSerializableExtra("group");
					VedioLiveDebugLog.write("BD_RoomOnMember:"+group.getId());
					if(currentgduijiangroup.equals(group)){
						// The raw list from the extra is stored as the open group's online users.
						ArrayList list = (ArrayList) intent.getSerializableExtra("list");
						currentgduijiangroup.setOnLineUsers(list);
					}
				}
			}else if(action.equals(Constants.BD_EXITROOM)){
				// Completes a room exit started by perpareQuitRoom in changeGroup, loginout,
				// relogin or exitcurrentWhenNoGroup.
				boolean issucc = intent.getBooleanExtra("issucc", false);
				isStartExitRoom = false;
				
				VedioLiveDebugLog.write("Constants.BD_EXITROOM isSucc:"+issucc);
				if(!issucc){
					getLister().endQuitRoom(issucc);
					// A failed exit is not recovered here: listeners are told and the broadcast
					// is dropped.
					VedioLiveDebugLog.write("Constants.BD_EXITROOM fail");
					return;
				}
				// A pending target means this exit was the first half of a group switch, so entry
				// into the target room starts now.
				if(currentgenterroup!=null){
					VedioLiveDebugLog.write("Constants.BD_EXITROOM 1");
					getLister().endQuitRoom(issucc);
					
					isStartEnterRoom = true;
					notifiContent(R.string.duijiang_icon_connection);
					getLister().startEnterRoom();
					// Constants.roomnumber is shared static state that openCurrentDuiJiangGroup
					// reads when the enter result comes back.
					Constants.roomnumber = getRoomId(currentgenterroup.room_id);
					DuijiangProxy.getInstance().startEnterRoom();
				}else{
					VedioLiveDebugLog.write("Constants.BD_EXITROOM 2");
					closeCurrentDuiJiangGroup();
					
					notifiContent(R.string.duijiang_icon_notrun);
					
					getLister().endQuitRoom(issucc);
					
					// A plain exit, not caused by logout or relogin, with the network up runs
					// onNetChanged, which restarts the context and may enter a room again.
					if(!exit&&!relogin&&SystemUtils.isNetworkAvailable(XApplication.getApplication())){
						VedioLiveDebugLog.write("Constants.BD_EXITROOM 3");
						onNetChanged();
					}else{
						VedioLiveDebugLog.write("Constants.BD_EXITROOM 4");
					}
				}
				
				// Logout and relogin resume their staged teardown; with the room now closed, the
				// next call skips the room stage.
				if(exit){
					loginout();
				}else if(relogin){
					relogin();
				}else{
					if(Constants.id_status != 1){
					}
				}
				
			}else if(action.equals(Constants.BD_DISCONNECTROOM)){
				// The connection dropped: with the network up the service reconnects to the group
				// the user last selected.
				currentgenterroup = null;
				closeCurrentDuiJiangGroup();
				VedioLiveDebugLog.write("BD_DISCONNECTROOM");
				getLister().onError(LiveService_ERROR.Error_ConnectionClosedOnError);
				if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
					changeGroup(currentselectduijiangroup);
				}else{
					notifiContent(R.string.duijiang_icon_notrun);
				}
			}else if(action.equals(Constants.BD_EXIT_APP)){
				VedioLiveDebugLog.write("Constants.BD_EXIT_APP 登录冲突");
				lunchConfigActivity();
			}else if(action.equals(Constants.BD_SIGN_EXPIRATION)){
			}else if(action.equals(Constants.BD_READY_QUITEROOM)){
				VedioLiveDebugLog.write("Constants.BD_READY_QUITEROOM");
				DuijiangProxy.getInstance().quiteLive();
			}else if(action.equals(Constants.BD_MEMBER_JOIN)){
				if(currentgduijiangroup != null){
					String uid = intent.getStringExtra("uid");
					Integer gid = intent.getIntExtra("gid", 0);
					currentgduijiangroup.handleMemberEnterOutMsg(false, gid, uid);
					int number = intent.getIntExtra("number", 0);
					VedioLiveDebugLog.write("BD_MEMBER_JOIN :"+number);
					currentgduijiangroup.setOnLineNumber(number);
				}
			}else if(action.equals(Constants.BD_MEMBER_OUT)){
				if(currentgduijiangroup != null){
					String uid = intent.getStringExtra("uid");
					Integer gid = intent.getIntExtra("gid", 0);
					currentgduijiangroup.handleMemberEnterOutMsg(true, gid, uid);
					int number = intent.getIntExtra("number", 0);
					VedioLiveDebugLog.write("BD_MEMBER_OUT :"+number);
					currentgduijiangroup.setOnLineNumber(number);
				}
			}else if(action.equals(Constants.BD_AVCONTEXT_CLOSE)){
				
				// Both closeContext and onAVcontextclose read the exit and relogin flags to decide
				// whether to stop the service or start the context again.
				closeContext(true);
				
			}else if(action.equals(Constants.BD_AVCONTEXT_INIT)){
				boolean issucc = intent.getBooleanExtra("issucc", false);
				VedioLiveDebugLog.write("BD_AVCONTEXT_INIT isSucc:"+issucc);
				// Cleared before calling startContext so its isStartContext guard does not return
				// early; on success that call finds the context prepared and goes on to load
				// groups and enter a room.
				isStartContext = false;
				getLister().onAvContextInitResult(issucc);
				if(issucc){
					// The saved relogin flag is passed as the argument and reset to false
					// afterwards.
					startContext(startcontextwithrelogin);
					requestGetList();
				}else{
					notifiContent(R.string.duijiang_icon_notrun);
					lunchErrorActivity(LiveService_ERROR.Error_ContextInit);
				}
				startcontextwithrelogin = false;
			}else if(action.equals(Constants.BD_GETSIGN_FAIL)){
				isStartContext = false;
				notifiContent(R.string.duijiang_icon_notrun);
				getLister().onAvContextInitResult(false);
				lunchErrorActivity(LiveService_ERROR.Error_ContextInit_Sign);
			}else if(action.equals(Constants.BD_IMLOGIN_FAIL)){
				isStartContext = false;
				notifiContent(R.string.duijiang_icon_notrun);
				getLister().onAvContextInitResult(false);
				lunchErrorActivity(LiveService_ERROR.Error_ContextInit_IMlogin);
			}else if(action.equals("com.garbenor.xlockscreen.broadcast.show_float_btn")||action.equals("com.garbenor.xlockscreen.broadcast.hide_float_btn")){
				// Lock-screen show/hide broadcasts only ask the float ball to re-check its popup.
				floatflobe.checkShowPopupWindow();
			}else if(action.equals(Constants.BD_RoomHale)){
				Group g = (Group) intent.getSerializableExtra("group");
				// Hale details travel as separate extras and are copied onto the deserialized
				// group before it is handled.
				g.allpowerful_uid = intent.getStringExtra("allpowerful_uid");
				g.usernumber_all = intent.getIntExtra("usernumber_all", 1);
				g.haled_type = intent.getStringExtra("type");
				VedioLiveDebugLog.write("BD_RoomHale onGroupHaledEnter allpowerful_uid="+g.allpowerful_uid+" own="+QavsdkApplication.getUid());
				onGroupHaledEnter(g);
			}else if(action.equals(Constants.BD_RoomHaleEnd)){
				VedioLiveDebugLog.write("BD_RoomHale onGroupHaledEnd");
				onGroupHaledEnd((Group) intent.getSerializableExtra("group"));
			}else if(action.equals(Constants.BD_RoomChange)){
				VedioLiveDebugLog.write("BD_RoomHale onGroupChange");
				Group g = (Group) intent.getSerializableExtra("group");
				// A missing usernumber_all extra defaults to 1.
				g.usernumber_all = intent.getIntExtra("usernumber_all", 1);
				onGroupChange(g, intent.getStringExtra("change_type"));
			}else if(action.equals(Constants.BD_BroadCast)){
				// The status field of the BroadCastGroup tells whether the broadcast starts or
				// ends.
				BroadCastGroup g = (BroadCastGroup) intent.getSerializableExtra("data");
				
				VedioLiveDebugLog.write("BD_RoomHaleEnd onGroupBroadcastEnter " + g);
				onGroupBroadcastEnter(g);
			}else if(action.equals(Constants.BD_SpeakPrioritychange)){	
			   requestGetList();
			}else{
				// Actions with no branch here, including the four ACTION_ filters and any added
				// through onRegisterReceiver, go to the affiliate.
				handleExtraBroadcastReceiver(context,intent);
			}
		}
		
	};
	
	protected void handleExtraBroadcastReceiver(Context context,Intent intent){
		if(mAffiliateLiveService != null){
			mAffiliateLiveService.handleExtraBroadcastReceiver(context, intent);
		}
	}
	
	Process ps;
	private void uperThreadPriority(final Group g){
		
		// Raises the calling thread, normally the main thread, to urgent display priority right
		// away.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		if(ps!=null){
			ps.destroy();
		}
		ps = null;
		XApplication.getMainThreadHandler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// A second later, a worker thread reads the output of top; for lines whose column
				// 10 (shifted by one when a line starts with whitespace) equals this package name,
				// the number in column 1 (shifted the same way) is given display priority. The
				// loop ends when the open group changes or the output ends.
				new Thread() {
					@Override
					public void run() {
						try {

							try {
								Runtime runtime = Runtime.getRuntime();
								Process process = runtime.exec("top -t -m 150");
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(
												process.getInputStream()));

								int number = 0;
								String line = "";
								
								VedioLiveDebugLog.write("aaaa: start");
								while ((line = reader.readLine()) != null
										&& g==currentgduijiangroup) {

									String[] pSs = line.split("\\s+");
									int offsert = 0;
									// Lines with ten fields or fewer are skipped. Example: " 1234
									// ..." splits into an empty first field, so offsert becomes 1
									// and the id is read from pSs[2].
									if (pSs.length <= 10) {
										
									}else{
										if(TextUtils.isEmpty(pSs[0].trim())){
											if (pSs.length <= 11){
												continue;
											}
											offsert = 1;
										}
										if(XApplication.getApplication().getPackageName().equals(pSs[10 + offsert])){
											int pid = SystemUtils.safeParseInt(pSs[1+offsert]);
											if(pid>0){
												android.os.Process.setThreadPriority(pid, android.os.Process.THREAD_PRIORITY_DISPLAY);
											}
											
											// number is checked before it is incremented, so at
											// most 102 matching lines have their priority changed
											// before the loop breaks.
											if (number > 100) {
												break;
											}
											number++;
										}
									}
								
								}
								
								VedioLiveDebugLog.write("aaaa: end");
								reader.close();
								process.destroy();
							} catch (IOException e) {
								e.printStackTrace();
								VedioLiveDebugLog
										.write("thread_liu:IOException-"
												+ e.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							VedioLiveDebugLog.write("thread_liu:IOException-"
									+ e.toString());
						}
					}

				}.start();
			}
			
		}, 1000);
		XApplication.getMainThreadHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(ps!=null){
					ps.destroy();
				}
				ps = null;
			}
		}, 60*1000);
	}

    @Override
    public void onCreate() {
        // startForegroundCompat runs before anything else because the service was started with a
        // foreground start and must show its notification quickly.
        sIsRuning = true;
        
        startForegroundCompat();
        super.onCreate();
        
        create();
        
        // In auto-login mode, when not logged in and the talk activity has not been created, the
        // start activity is launched.
        if(AppAccountManager.isAutoLogin()){
        	if(!Activity_Duijiang.create&&!checkLogined()){
        		launchStartActivity();
        	}
        }
        
	}
    
    private boolean isCreated = false;
    private void create(){
    	
        // Guards the one-time setup so it runs once per instance.
        if(isCreated){
        	return;
        }
        isCreated = true;
        
        VedioLiveDebugLog.write("LiveService onCreate");
        // GetList results arrive in onEventRunEnd.
        AndroidEventManager.getInstance().addEventListener(DuijiangURLUtils.GetList, this);
        DuijiangProxy.getInstance().onLiveServiceCreate(this);
        
        sound = new SoundPoolManager(this);
        
        if(AffiliateLiveServiceClass != null){
        	try {
				// The affiliate is built before registerReceiver so that onRegisterReceiver can
				// add its actions to the filter.
				mAffiliateLiveService = AffiliateLiveServiceClass.getConstructor(LiveService.class).newInstance(this);
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }
        
        registerReceiver();
        
        hearbeat = new Heartbeat();
        
        speacktimer = new SpeackTimer(this);
        
        deviceRestHelper = new DuijiangDeviceRestHelper();
        
        listers = new SatusChangeListenerWraper();
        grouplisters = new GroupChangeListenerWraper();
        broadcastlisteners = new BroadCastChangeListenerWraper();
        halelisters = new HaleChangeListenerWraper();
        
        duijiang = new DuijiangManager(this);
        
        retryenterroom = new RetryEnterRoom(this);
        
        if(UseBLE){
            bluetooth = new Bluetooth(this);
            bluetooth.onCreate();
        }
        
        try {
			// floatFlobeClass must have a public constructor that takes a LiveService; if
			// construction fails, floatflobe stays null.
			floatflobe = (Duijiang_FloatGlobe) QavsdkApplication.floatFlobeClass.getConstructor(LiveService.class).newInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		} 
        floatchangetimer = new FloatChangeTimer(this);
        
        if (QavsdkApplication.mIsX1Phone) {
			zuomiannotify = new ZuoMianNotifyManager(this);
		}
        AndroidEventManager.getInstance().addEventListener(EventCode.AppForceground, this);
        AndroidEventManager.getInstance().addEventListener(EventCode.AppBackground, this);
        
        VedioLiveDebugLog.write("first check NetworkState");
        // getNetworkState returns the network type and writes the subtype into element 0 of the
        // array.
        int[] type = new int[1];
        int netType = VedioLiveUtil.getNetworkState(LiveService.this,type);
        int netSubType = type[0];
        setNetState(netType, netSubType);
    }
	
	public boolean checkLogined() {
    	// Auto-login mode asks AppAccountManager; otherwise XApplication decides.
    	if(AppAccountManager.isAutoLogin()){
	    	return AppAccountManager.IsLogined();
    	}else{
    		return XApplication.IsLogined();
    	}
    }
	
	public static boolean isApplicationBroughtToBackgroundByTask() {
        // True only when the top task's activity belongs to another package; an empty task list
        // gives false.
        ActivityManager am = (ActivityManager) XApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(XApplication.getApplication().getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	floatflobe.onConfigurationChanged();
    }
    
    private boolean startcontextwithrelogin;
    private boolean relogin;
    private boolean exit;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Called on every start so the foreground notification is in place even when the service
    	// already existed.
    	startForegroundCompat();
        VedioLiveDebugLog.write(new StringBuilder("LiveService onStartCommand:").append(intent!=null?intent.getAction():"").toString());
        
        // Every branch starts the context and dispatches the action; intents are dropped while a
        // logout or relogin is running.
        if(intent!=null&&!exit&&!relogin){
        	if(AppAccountManager.isAutoLogin()){
        		if(XApplication.IsLogined()){
        			startContext();
        			handleIntentAction(intent);
        		}else{
        			startContext();
        			handleIntentAction(intent);
        		}
        	}else{
        		if(XApplication.IsLogined()){
        			
        			startContext();
        			handleIntentAction(intent);
        		}else{
        			startContext();
        			handleIntentAction(intent);
        		}
        	}
        }
        return super.onStartCommand(intent, flags, startId); 
    }
    
    private void handleIntentAction(Intent intent){
    	// Hardware PTT key broadcasts: key down also restarts the context, and both keys go
    	// through the same broadcast and priority checks as the on-screen button.
    	if("android.intent.action.PTT.down".equals(intent.getAction())){
			startContext();
			KeyDownHandle();
		}else if("android.intent.action.PTT.up".equals(intent.getAction())){
			
			KeyUpHandle();
		}else if(Cmd_LoginOut.equals(intent.getAction())){
			
			loginout();
		}else if(Cmd_InitContext.equals(intent.getAction())){
			startContext();
		}else if(Cmd_ReLogin.equals(intent.getAction())){
			if(!relogin){
				relogin();
			}
		}else if(Cmd_DeleteGroup.equals(intent.getAction())){
			VedioLiveDebugLog.write("LiveService onStartCommand 2");
			String gid = intent.getStringExtra("gid");
			String error = intent.getStringExtra("error");
			// errorid defaults to RemoveFromGroupByManager when the extra is missing; an unknown gid is ignored.
			int errorid = intent.getIntExtra("errorid", AsyncMediaRecorder.RemoveFromGroupByManager);
			Group g = getGroup(gid);
			if(g != null){
				
				deleteGroup(gid,getString(R.string.duijiang_group_delete,g.getName()), errorid);
			}
		}else if(Cmd_NetChanged.equals(intent.getAction())){
			if(XApplication.IsLogined()){
				onNetChanged();
			}
		}
    }
    
    private void onNetChanged(){
    	// Network up: release our own talk without messaging others, tell the recorder, restart
    	// the context, update the net type, and fetch groups if none are known and no request is
    	// pending. Network down: run the unavailable path and report type 0, subtype 0.
    	if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
			VedioLiveDebugLog.write("onNetChanged :Network Available");
			// The alarm plays only when we alone hold the floor.
			if(!isOtherSpeack&&isOwnSpeack){
				sound.playPPTSound(SoundPoolManager.alarm);
			}
			KeyUpHandle(false);
			if(recorder != null){
				recorder.onNetWorkCanUse();
			}
			if(XApplication.IsLogined()){
				startContext();
				getLister().onNetWorkCanAvailable();
				

				int[] type = new int[1];
				int netType = VedioLiveUtil.getNetworkState(LiveService.this,type);
				int netSubType = type[0];
				setNetState(netType, netSubType);
				
				// A non-null currentevent means a GetList request is still pending, so no
				// duplicate is pushed.
				if(grouplist.isEmpty()&&currentevent == null){
					requestGetList();
				}
			}
		}else{
			VedioLiveDebugLog.write("onNetChanged :Network UnAvailable");
			nofityNetWorkCantUse();
			setNetState(0, 0);
		}
    }
    
    /**
     * Holds the pending GetList request; cleared when its result arrives or when the context
     * closes.
     */
    private Event currentevent;
    private void requestGetList(){
    	if(XApplication.IsLogined()){
    		FileLogger.InfoLogger.log("requestGetList");
    		currentevent = AndroidEventManager.getInstance().pushEvent(DuijiangURLUtils.GetList);
    	}
    }
    
    /**
     * Set when a retry is cancelled by the user or by a network loss; lunchErrorActivity then
     * skips the retry. changeGroup, loginout and lunchConfigActivity reset it.
     */
    private boolean cancleRetry = false;
    
    @Override
    public void onDestroy() {
        // super.onDestroy runs first; the finally block makes sure the running and exit flags are
        // reset even if a release throws, though the releases after the throwing one are skipped.
        VedioLiveDebugLog.write("LiveService onDestroy");
        
        super.onDestroy();
        
        try{
        	stopForegroundCompat();
        AndroidEventManager.getInstance().removeEventListener(DuijiangURLUtils.GetList, this);
        // speacktimer and retryenterroom are nulled after release.
        speacktimer.release();
        speacktimer = null;
        
        retryenterroom.release();
        retryenterroom = null;
        
        unregisterReceiver();
        unregisterNetReceiver();
        
        XApplication.getMainThreadHandler().removeCallbacks(checkOtherSpeak);
        if(floatflobe!=null){
        	floatflobe.release();
        	floatflobe = null;
        }
        floatchangetimer.release();
        if (zuomiannotify != null) {
			zuomiannotify.release();
		}
        
        if(hearbeat!=null){
        	hearbeat.release();
        	hearbeat = null;
        }
        
        if(sound!=null){
        	sound.release();
        	sound = null;
        }
        if(bluetooth!=null){
            bluetooth.onDestroy();
        }
        bluetooth = null;
        
        AndroidEventManager.getInstance().removeEventListener(EventCode.AppForceground, this);
        AndroidEventManager.getInstance().removeEventListener(EventCode.AppBackground, this);
        
        if(mAffiliateLiveService != null){
        	mAffiliateLiveService.onDestroy();
        }
        mAffiliateLiveService = null;
        DuijiangProxy.getInstance().onLiveServiceDestroy();
        if(duijiang!=null){
        	duijiang.unregisterPhoneReceiver();
        }
        if(listers!=null)
        	listers.clear();
        if(grouplisters!=null)
        	grouplisters.clear();;
        if(broadcastlisteners!=null)
        	broadcastlisteners.clear();
        if(halelisters!=null)
        	halelisters.clear();
        if(recorder!=null){
        	recorder.release();
        	recorder = null;
        }
        if(decibelcollecter!=null){
        	decibelcollecter.release();
        }
        }finally{
        	
	    	exit = false;
	    	
	    	sIsRuning = false;
        }
    }
	
	private void registerReceiver() {
        // Result actions from DuijiangProxy are registered as not exported where the platform
        // supports it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qcloud.suixinbo.ACTION_SURFACE_CREATED");
        filter.addAction("com.tencent.qcloud.suixinbo.ACTION_HOST_ENTER");
        filter.addAction("com.tencent.qcloud.suixinbo.ACTION_CAMERA_OPEN_IN_LIVE");
        filter.addAction("com.tencent.qcloud.suixinbo.ACTION_SWITCH_VIDEO");
        filter.addAction(Constants.BD_AVCONTEXT_CLOSE);
        filter.addAction(Constants.BD_AVCONTEXT_INIT);
        filter.addAction(Constants.BD_ENTERROOM);
        filter.addAction(Constants.BD_EXIT_APP);
        filter.addAction(Constants.BD_EXITROOM);
        filter.addAction(Constants.BD_DISCONNECTROOM);
        filter.addAction(Constants.BD_GETSIGN_FAIL);
        filter.addAction(Constants.BD_IMLOGIN_FAIL);
        filter.addAction(Constants.BD_MEMBER_JOIN);
        filter.addAction(Constants.BD_MEMBER_OUT);
        filter.addAction(Constants.BD_READY_QUITEROOM);
        filter.addAction(Constants.BD_REMOTE_SPEACK_START);
        filter.addAction(Constants.BD_REMOTE_SPEACK_STOP);
        filter.addAction(Constants.BD_REMOTE_SPEACK_HEARTBEAT);
        filter.addAction(Constants.BD_SIGN_EXPIRATION);
        filter.addAction(Constants.BD_MEMBER_CHANGE);
        filter.addAction(Constants.BD_RoomHale);
        filter.addAction(Constants.BD_RoomHaleEnd);
        filter.addAction(Constants.BD_RoomOnMember);
        filter.addAction(Constants.BD_RoomChange);
        filter.addAction(Constants.BD_BroadCast);
        filter.addAction(Constants.BD_SpeakPrioritychange);
        registerAppReceiver(mBroadcastReceiver, filter);
        
        // The lock-screen float actions, plus any affiliate additions, use a second registration
        // of the same receiver, exported where the platform needs a flag; unregisterReceiver
        // removes both registrations at once.
        IntentFilter sharedFilter = new IntentFilter();
        sharedFilter.addAction("com.garbenor.xlockscreen.broadcast.show_float_btn");
        sharedFilter.addAction("com.garbenor.xlockscreen.broadcast.hide_float_btn");
        onRegisterReceiver(sharedFilter);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(mBroadcastReceiver, sharedFilter, Context.RECEIVER_EXPORTED);
        } else {
        	registerReceiver(mBroadcastReceiver, sharedFilter);
        }
    }
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The flags overload of registerReceiver exists only from API 33; older devices use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	protected void onRegisterReceiver(IntentFilter filter){
		if(mAffiliateLiveService != null){
			mAffiliateLiveService.onRegisterReceiver(filter);
		}
	}

    private void unregisterReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }
    
    private void registerNetReceiver(){
        // Created once and kept until unregisterNetReceiver nulls it, so repeated initDuijiang
        // calls do not register twice.
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();  
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);  
            registerReceiver(mNetworkReceiver, filter);  
        }
    }
    

    private void unregisterNetReceiver(){
        if(mNetworkReceiver!=null)
        	unregisterReceiver(mNetworkReceiver);
        mNetworkReceiver = null;
    }
    
    private void launchStartActivity(){
    	QavsdkApplication.launchStartActivity();
    }
    
    /**
     * Null until create() runs; most callers use it to reach every status listener.
     */
    public SatusChangeListenerWraper getLister(){
    	return listers;
    }
    
    public void nofityDecibelChange(int d){
    	getLister().onDecibelChange(d);
    }
    
    private Bluetooth bluetooth;
    
    private FloatChangeTimer floatchangetimer;
    
    public AffiliateLiveService getAffiliateLiveService(){
    	return mAffiliateLiveService;
    }
    private AffiliateLiveService mAffiliateLiveService;
    
    private ZuoMianNotifyManager zuomiannotify;
    
    public void nofityRoomOnliveNumberChanged(int number){
    	getLister().EnterRoomNumberChanged(number);
    } 

    /**
     * Time of the last speak start or heartbeat for the open room; checkOtherSpeak compares it
     * with now.
     */
    private long noheartbeattime;
    
    @Override
	public IBinder onBind(Intent intent) {

		// A new binder wraps this service on every bind.
		return new LiveIBinder(this);

	}
    
    public void nofityNetWorkCantUse(){
    	// Does nothing while a context or room transition is in progress, so the result broadcast
    	// of that transition can settle the state.
    	if(isStartCloseContext||isStartContext||isStartEnterRoom||isStartExitRoom){
    		return;
    	}
    	if(!isOtherSpeack&&isOwnSpeack){
			sound.playPPTSound(SoundPoolManager.alarm);
		}
    	// Releases our talk and messages the others before the retry is cancelled and the status
    	// becomes not running.
    	KeyUpHandle();
    	
    	retryenterroom.stopRetryEnterRoom();
    	cancleRetry = true;
    	
    	if(isOtherSpeack&&!isOwnSpeack){
    		resetOtherSpeack();
    	}
		getLister().onNetWorkUnAvailable();
		notifiContent(R.string.duijiang_icon_notrun);
    }
    
    public void getBallFromServer(){
    	floatflobe.getBallFromServer();
    }
    
    public void requestSetFloat(){
    	floatchangetimer.notifyFloatChanged();
    }
    
    public void canCleRetry(){
    	// Listeners waiting on a retry are told the entry ended in failure before the retry stops.
    	if(isRetryEnteringGroup()){
    		getLister().endEnterRoom(false);
    	}
    	retryenterroom.stopRetryEnterRoom();
    	cancleRetry =true;
    }
    
    public int getGrouplivenumber(){
    	
    	// Counts come from the open group and are 0 when no room is open.
    	return currentgduijiangroup != null?currentgduijiangroup.getOnliveNumber():0;
    }
    
    public int getGroupMembernumber(){
    	
    	return currentgduijiangroup != null?currentgduijiangroup.getMemberNumber():0;
    }
    
    public boolean containUserid(String uid){
    	
    	return currentgduijiangroup!=null?currentgduijiangroup.containUserid(uid):false;
    }
    
    public String getCurrentGroupId(){
    	return currentgduijiangroup.getId();
    }
    
    public boolean contextPrepared(){
    	return DuijiangProxy.getInstance().avContextPrepare();
    }
    
    public boolean isStartingContext(){
    	// Failed means neither prepared nor starting, which is also the state before the first
    	// start.
    	return !contextPrepared() && isStartContext;
    }
    
    public boolean isStartContextFailed(){
    	return !contextPrepared() && !isStartContext;
    }
    
    public boolean isChangeGroup(){
    	// True during the exit half of a switch: a room is open, a target is set and the exit is
    	// under way.
    	return currentgduijiangroup != null && currentgenterroup!=null && isStartExitRoom;
    }
    
    public boolean isIng(){
    	// True while any transition runs or while we are talking; callers use it as a busy flag.
    	return isExitingGroup()||isEnteringGroup()||isStartingContext()||isStartCloseContext||isOwnSpeack;
    }
    
    public boolean hasJoinEnterRoom(){
    	if(currentgduijiangroup!=null){
    		if(isStartEnterRoom || isStartEnterRoom || isStartContext || isStartCloseContext){
    			return false;
    		}else{
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean isExitingGroup(){
    	// An exit that is not followed by an entry.
    	return isStartExitRoom&&!isStartEnterRoom;
    }
    
    public boolean isLogout(){
    	return exit;
    }
    
    public boolean isEnteringGroup(){
    	// Entering means no proxy room yet, no exit running, and an entry started.
    	return !DuijiangProxy.getInstance().isAVRoom()&&!isStartExitRoom&&isStartEnterRoom;
    }
    
    public boolean isRetryEnteringGroup(){
    	// Waiting on a retry: no room, no transition, and the retry helper is active.
    	return !DuijiangProxy.getInstance().isAVRoom()&&!isStartExitRoom && !isStartEnterRoom&&retryenterroom.isRetryEnterRoom();
    }
    
    public Group getRetryEnteringGroup(){
    	return retryenterroom.getRetryEnterRoom();
    }
    
    public Bluetooth getBluetooth() {
        return bluetooth;
    }
    
    /**
     * 是否在房间中
     */
    public boolean isInRoom(){
    	
    	// Needs both an open group here and a room reported by the proxy.
    	return currentgduijiangroup!=null&& DuijiangProxy.getInstance().isAVRoom();
    }
    
    /**
     * 获取录音权限
     */
    public boolean hasAudioRecordPermission(){
    	
    	// The XiaoBuDuijiangProxy always reports permission; otherwise the collector decides, and
    	// with no collector the answer is true.
    	if (DuijiangProxy.getInstance() instanceof XiaoBuDuijiangProxy) {
    		return true;
		}
    	
    	return decibelcollecter==null?true:decibelcollecter.hasAudioRecordPermission();
    }
    
    public void addLister(SatusChangeListener lis){
    	// Duplicates are ignored; the same pattern holds for the hale, group and broadcast
    	// listeners.
    	if(!listers.lists.contains(lis))
    		listers.lists.add(lis);
    }
    
    public void removeLister(SatusChangeListener lis){
    	listers.lists.remove(lis);
    }
    
    public void addHaleLister(HaleChangeListener lis){
    	if(!halelisters.lists.contains(lis))
    		halelisters.lists.add(lis);
    }
    
    public void removeHaleLister(HaleChangeListener lis){
    	halelisters.lists.remove(lis);
    }
    
    public void addGroupLister(GroupChangeListener lis){
    	if(!grouplisters.lists.contains(lis))
    		grouplisters.lists.add(lis);
    }
    
    public void removeGroupLister(GroupChangeListener lis){
    	grouplisters.lists.remove(lis);
    }
    
    public void addBroadCastChangeListener(BroadCastChangeListener lis){
    	if(!broadcastlisteners.lists.contains(lis))
    		broadcastlisteners.lists.add(lis);
    }
    
    public void removeBroadCastChangeListener(BroadCastChangeListener lis){
    	broadcastlisteners.lists.remove(lis);
    }
    
    private void lunchLiveActivity(){
        lunchLiveActivity(true);
    }

    private void startContext(){
    	
    	startContext(false);
    }
    
    
    /**
     * isStartContext is set in initDuijiang and cleared by the init, sign-failure, IM-failure and
     * close results. isStartEnterRoom is set by changeGroup or BD_EXITROOM and cleared by
     * BD_ENTERROOM. isStartExitRoom is set when perpareQuitRoom is called and cleared by
     * BD_EXITROOM. isStartCloseContext is set when logout starts closing and cleared in
     * onAVcontextclose.
     */
    public boolean isStartContext = false;
    public boolean isStartEnterRoom = false,isStartExitRoom = false,isStartCloseContext = false;

	private void startContext(boolean withrelogin) {
		
		VedioLiveDebugLog.write("startContext .");
         // Returns while the context is closing, already starting, or a logout or relogin is
         // running, so only one start can be in flight.
         if( isStartCloseContext){
            return;
         }
         VedioLiveDebugLog.write("startContext ..");
         if(isStartContext){
             return;
         }
         
         VedioLiveDebugLog.write("startContext ...");
         if(relogin||exit){
        	 return;
         }
         VedioLiveDebugLog.write("startContext ....");
         
        startcontextwithrelogin = false;
        VedioLiveDebugLog.write("startContext");
        
        // When not logged in, user info is loaded from the system, and the whole check runs again
        // if that produces a uid.
        if(XApplication.IsLogined()){
        	initDuijiang();
        }else{
        	QavsdkApplication.getUserInfoFromSystem();
        	if(!TextUtils.isEmpty(QavsdkApplication.getUid())){
        		startContext(withrelogin);
        	}
        	
        }
    }
    
    private void initDuijiang(){
    	
    	// Network changes are watched from the first start on.
    	registerNetReceiver();
    	
    	if(SystemUtils.isNetworkAvailable(getApplicationContext())){
    		if(contextPrepared()){
    			isStartContext = false;
    	    	// With the context already prepared, group loading passes null, which only reads
    	    	// the database when grouplist is empty and otherwise returns at once.
    	    	GetGroupsAndOnlyJoin(null);
                VedioLiveDebugLog.write("startContext 2");
                // If a room is open and no one is talking, only the status text is refreshed;
                // otherwise the default room is entered.
                if(currentselectduijiangroup!=null&&currentgduijiangroup!=null&&currentgduijiangroup != null){
                	if(!isOtherSpeack&&!isOwnSpeack)
                		notifiContent(R.string.duijiang_icon_run);
                }else
                	enterDefaultRoom(relogin);
                VedioLiveDebugLog.write("startContext 3");
    		}else if(!isStartContext){
    			
    			// Without voice permission nothing starts and HaseVoicePermission records that.
    			if (LiveServiceUtils.isVoicePermission()) {
    				HaseVoicePermission = true;
					notifiContent(R.string.duijiang_icon_connection);
					VedioLiveDebugLog.write("startContext context start init recorder:"+recorder);
					
					// Set before login so further startContext calls return early; the outcome
					// arrives as BD_AVCONTEXT_INIT, BD_GETSIGN_FAIL or BD_IMLOGIN_FAIL.
					isStartContext = true;
					getLister().onAvContextStartInit();
					startcontextwithrelogin = relogin;
					DuijiangProxy.getInstance().login();
					if(recorder != null){
						recorder.release();
					}
					
					// Each context start gets a fresh recorder and a fresh, started decibel
					// collector.
					recorder = new AsyncMediaRecorder2();
					
					if(decibelcollecter!=null){
						decibelcollecter.release();
					}
					
					decibelcollecter = new AsyncDecibelCollecter(this);
					decibelcollecter.start();
				} else {
					HaseVoicePermission = false;
					VedioLiveDebugLog.write("startContext context start init recorder fail: No VoicePermission");
				}
    		}else{
    			
    			// The context is still starting, so the status shows not running.
    			notifiContent(R.string.duijiang_icon_notrun);
    			
    			VedioLiveDebugLog.write("startContext context is initing");
    			
                if(!AppAccountManager.isAutoLogin()){
                	lunchLiveActivity();
                }
    		}
		}else{
			notifiContent(R.string.duijiang_icon_notrun);
		}
    }
    
    private void lunchConfigActivity(){
    	
    	// Handles a login conflict; without a uid nothing is done.
    	if(TextUtils.isEmpty(QavsdkApplication.getUid())){
    		VedioLiveDebugLog.write("config 异常了。。。");
    		return;
    	}
    	
    	cancleRetry = false;
    	retryenterroom.stopRetryEnterRoom();
    	
    	// Stored and in-memory groups are wiped, the room is left at once without waiting for a
    	// result broadcast, audio is released and the IM session is forced offline.
    	Group.deleteAll();
    	
    	DuijiangProxy.getInstance().quickQuiteAVRoomEx();
    	grouplist.clear();
    	currentgenterroup = null;
		closeCurrentDuiJiangGroup();
		currentselectduijiangroup = null;
		
		relogin = false;
		exit = false;
		
		if(recorder != null){
			recorder.release();
			recorder = null;
		}
		if(decibelcollecter != null){
			decibelcollecter.release();
		}
		decibelcollecter = null;
		
		isStartContext = false;
    	DuijiangProxy.getInstance().imLogoutWithForceOffline();
    	
		// Auto-login mode logs the whole app out; otherwise the login screen is launched in a new
		// task.
		if(AppAccountManager.isAutoLogin()){
			XApplication.Logout();
		}else{
			lunchLoginActivity();
	        QavsdkApplication.launchLoginNewTask();
		}
    }
    
    /**
     * While Haled is true the user is pinned to haledgroup: changeGroup and
     * swicthPositionWithCurrentSelect refuse other groups unless forced. waiteHalegroup holds a
     * hale that arrived while a room was being entered.
     */
    public boolean Haled;
    public boolean HaseVoicePermission = true;
    public String haletype;
    public Group haledgroup,waiteHalegroup;
    
    public String currentGroupType(){
    	// Returns the hale type while a hale is active, otherwise "0".
    	if(Haled){
    		return haletype;
    	}
    	return "0";
    }
    
    private void onGroupHaledEnd(Group g){
    	if(Haled){
    		
    		VedioLiveDebugLog.write("onGroupHaledEnd name:"+haledgroup.getName()+" id："+haledgroup.getId());
    		// The hale ends only for the group it applies to; a matching parked hale is dropped as
    		// well.
    		if(haledgroup.equals(g)){
    			Haled = false;
    			haledgroup = null;
    			halelisters.onHaleChange(null);
    		}
    	}
    	if(waiteHalegroup!=null && waiteHalegroup.equals(g)){
    		VedioLiveDebugLog.write("onGroupHaledEnd 2");
    		waiteHalegroup = null;
    	}
    }
    
    private void checkWhetherEditGroup(Group g){
    	
    	// Only an existing group is edited: name and member count are updated and its user list is
    	// cleared so it is rebuilt later.
    	if(!checkWhetherAddGroup(g)){
    		
    		Group g_edit = getGroup(g.getId());
    		g_edit.setName(g.getName());
    		g_edit.usernumber_all = g.usernumber_all;
    		grouplisters.onGroupEdit(g_edit);
    		
    		g_edit.getUsers().clear();
    		grouplisters.onGroupChange(grouplist);
    		grouplisters.onGroupFloatChange();
    	}
    }
    
    private boolean checkWhetherAddGroup(Group g){
    	List<Group> tempgrouplist;
    	// The base list comes from the database when nothing is in memory. A new group is
    	// appended, the chat room is joined and listeners are told; grouplist is replaced by the
    	// new list object in both cases.
    	if(grouplist.isEmpty()){
    		tempgrouplist = Group.readAll();
    	}else{
    		tempgrouplist = new ArrayList<Group>(grouplist);
    	}
    	if(tempgrouplist.indexOf(g)<0){
    		VedioLiveDebugLog.write("checkWhetherAddGroup 1");
    		tempgrouplist.add(g);
    		grouplist = tempgrouplist;
    		grouplisters.onGroupChange(tempgrouplist);
    		grouplisters.onGroupFloatChange();
    		DuijiangProxy.getInstance().onlyEnterChatRoom(getRoomId(g.room_id));
    		return true;
    	}
    	grouplist = tempgrouplist;
    	return false;
    }
    
    private void onGroupHaledEnter(Group g){
    	VedioLiveDebugLog.write("onGroupHaledEnter 1");
    	// Hales are ignored until the context is prepared.
    	if(!contextPrepared()){
    		return;
    	}
    	VedioLiveDebugLog.write("onGroupHaledEnter 2");
    	if(currentgduijiangroup != null){
    		VedioLiveDebugLog.write("onGroupHaledEnter 3");
    		if(currentgduijiangroup.equals(g)){
    			VedioLiveDebugLog.write("onGroupHaledEnter 4");
    			flagCurrentHaleGroup(g);
    		}else{
    			// Switching rooms for a hale first releases our talk without messaging others.
    			KeyUpHandle(false);
    			VedioLiveDebugLog.write("onGroupHaledEnter 5:"+grouplist.size());
    			if(!checkWhetherAddGroup(g)){
    				// When the group is already in the list, the listed instance is kept and only
    				// the hale fields are copied onto it.
    				int index = grouplist.indexOf(g);
    				String allpowerful_uid = g.allpowerful_uid;
    				String type = g.haled_type;
    				
    				g = grouplist.get(index);
    				g.allpowerful_uid = allpowerful_uid;
    				g.haled_type = type;
    			}
    			g.saveToDB();
    			flagCurrentHaleGroup(g);
    			VedioLiveDebugLog.write("onGroupHaledEnter 7:"+grouplist.size());
    			// With four or more groups, the hale group is swapped into one of the first three
    			// positions before the forced switch; with fewer it is switched to directly.
    			if(grouplist.size()>=4){
    				
    				swicthPositionWithCurrentSelect(grouplist.indexOf(g),true);
    			}else{
    				changeGroup(g,true);
    			}
    			
    		}
    	}else if(currentgenterroup != null){
    		VedioLiveDebugLog.write("onGroupHaledEnter 8");
    		if(currentgenterroup.equals(g)){
    			VedioLiveDebugLog.write("onGroupHaledEnter 9");
    			flagCurrentHaleGroup(g);
    		}else{
    			VedioLiveDebugLog.write("onGroupHaledEnter 10");
    			// While entering another room, the newest hale is parked and applied once the
    			// entry succeeds.
    			if(waiteHalegroup != null){
    				VedioLiveDebugLog.write("onGroupHaledEnter 11");
    				if(waiteHalegroup.equals(g)){
    					VedioLiveDebugLog.write("onGroupHaledEnter 12");
    					return;
    				}else{
    					waiteHalegroup = g;
    				}
    			}else{
    				waiteHalegroup = g;
    			}
    		}
    	}else if(retryenterroom.isRetryEnterRoom()){
    		// During a retry the hale is parked as well.
    		VedioLiveDebugLog.write("onGroupHaledEnter 13");
    		waiteHalegroup = g;
    	}else{
    		VedioLiveDebugLog.write("onGroupHaledEnter 14");
    		// With no room open or pending, the group is added, flagged and entered with force.
    		if(!checkWhetherAddGroup(g)){
    			VedioLiveDebugLog.write("onGroupHaledEnter 15");
				int index = grouplist.indexOf(g);
				String allpowerful_uid = g.allpowerful_uid;
				String type = g.haled_type;
				
				g = grouplist.get(index);
				g.allpowerful_uid = allpowerful_uid;
				g.haled_type = type;
			}
			g.saveToDB();
			flagCurrentHaleGroup(g);
			changeGroup(g,true);
    	}
    }

	/**
	 * Broadcasts currently received; onGroupBroadcastEnter adds and removes entries, and GetList
	 * results are reconciled against it.
	 */
	public List<BroadCastGroup> broadCastGroups;
	private BroadCastGroup ownbroadCastGroup;
    private void onGroupBroadcastEnter(BroadCastGroup g){
    	if (g == null) {
			return;
		}
    	// A start is recorded only when its group is joined and it is not yet known; only a new
    	// entry plays the broadcast sound.
    	if (g.status) {
    		if (LiveServiceUtils.findToGroup(g, grouplist) != null) {
    			if (broadCastGroups == null) {
    				broadCastGroups = new ArrayList<BroadCastGroup>();
    			}
    			
    			if (!broadCastGroups.contains(g)) {
    			    broadCastGroups.add(g);
                    VedioLiveDebugLog.write("onGroupBroadcastEnter add:"+g.toString());
                    
                    sound.playPPTSound(SoundPoolManager.broadcast);
                    lunchLiveActivity(false);
                }
    		}
		}else{
			// An ending broadcast sets the unread flag unless it is the one covering the open
			// group.
			if (broadCastGroups != null && broadCastGroups.size()>0) {
				BroadCastGroup g1 = LiveServiceUtils.checkContainBroadCast(broadCastGroups, currentgduijiangroup);
				if (g1 != null) {
					if (!g1.equals(g)) {
						OwnSharedPreference.setBoolValue(OwnSharedPreference.BroadCastNumberkey, true);
						broadcastlisteners.onBroadCastUnreadChange();
					}
				}else{
					OwnSharedPreference.setBoolValue(OwnSharedPreference.BroadCastNumberkey, true);
					broadcastlisteners.onBroadCastUnreadChange();
				}
			}
			if (broadCastGroups != null) {
				broadCastGroups.remove(g);
			}else{
				broadCastGroups = new ArrayList<BroadCastGroup>();
			}
			// If the ended broadcast is our own, our send state is cleared.
			if (ownbroadCastGroup != null && ownbroadCastGroup.equals(g)) {
				setOwnBroadcast(null);
			}
		}
        // Listeners are always told, and the open group's broadcast type is recomputed.
        broadcastlisteners.onBroadCastChange(broadCastGroups,g);
        flagCurrentDuiJiangGroupBroadCastType();
    }
    
    private void flagCurrentHaleGroup(Group g){
    	haledgroup = g;
		Haled = true;
    	haletype = g.haled_type;
    	// Applying a hale clears a parked copy of the same group.
    	if(waiteHalegroup!=null&&waiteHalegroup.equals(haledgroup)){
    		waiteHalegroup = null;
    	}
		halelisters.onHaleChange(haledgroup);
    }
    
    public boolean isHaleGroupAllpowerful(String uid){
    	
    	// Only meaningful while a hale is active; the uid is compared with the hale's
    	// allpowerful_uid.
    	return Haled&&!TextUtils.isEmpty(uid)&&haledgroup.allpowerful_uid.equals(uid);
    }
    
    public void showDecibelForPlay(){
    	if (decibelcollecter != null) {
    		decibelcollecter.resum(AsyncDecibelCollecter.CollectType.Play);
		}
    }
    
    public void showDecibelForSend(){
    	if (decibelcollecter != null) {
    		decibelcollecter.resum(AsyncDecibelCollecter.CollectType.Send);
		}
    }
    
    public void hideDecibel(){
    	if (decibelcollecter != null) {
    		decibelcollecter.pause();
		}
    }

    @Override
    public void startWaitRetryEnterRoom() {
    	// Retry callbacks are passed to the status listeners.
    	getLister().startWaitRetryEnterRoom();
    	VedioLiveDebugLog.write("LiveService startWaitRetryEnterRoom");
    }
    
    @Override
    public void waitRetryEnterRoom_Clock(int time){
    	getLister().waitRetryEnterRoom_Clock(time);
    	VedioLiveDebugLog.write("LiveService waitRetryEnterRoom_Clock");
    }
    
    @Override
    public void startRetryEnterRoom(Group g){
    	VedioLiveDebugLog.write("LiveService startRetryEnterRoom "+g.getName());
    	
    	// changeGroup stops the retry helper and resets cancleRetry on its own.
    	changeGroup(g);
    }
    
    @Override
    public void onSpeackCountDown(int time){
    	getLister().onSpeackTimeDown(time);
    	// Each countdown tick clears the timeout flag set by onSpeackInterrupt.
    	isSpeackTimeOut = false;
    }
    
    @Override
    public void onSpeackInterrupt(){
    	
    	// The time limit was reached: vibrate, release the floor with a message to others, and set
    	// the timeout flag so the next key-up is reported with onSpeackTimeOutkeyUp.
    	sound.vibrate();
    	KeyUpHandle();
    	getLister().onSpeackTimeOut();
    	isSpeackTimeOut = true;
    }
    
    protected void closeCurrentDuiJiangGroup(){
    	
        if(currentgduijiangroup!=null){
        	// The order matters: online heartbeats stop and the recorder stops without keeping the
        	// clip, then the hale for this group is ended while the field is still set, then the
        	// field is cleared and the pending mic open is cancelled.
        	currentgduijiangroup.stopOnlineHear();
        }
        
        if(recorder!=null){
        	recorder.stop(false);
        }
        
        if (currentgduijiangroup!= null) {
        	onGroupHaledEnd(currentgduijiangroup);
		}
        currentgduijiangroup = null;
        
        QavsdkApplication.getMainThreadHandler().removeCallbacks(openMic);
        deviceRestHelper.resetWork();
        // The proxy room and mic are reset and both speak states cleared, so no speaker remains
        // after the room closes.
        DuijiangProxy.getInstance().exitRoom();
        DuijiangProxy.getInstance().resetMic();
        
        resetOtherSpeack();
        resetOwnSpeack();
        
        XApplication.getMainThreadHandler().removeCallbacks(checkOtherSpeak);
        
        if(mAffiliateLiveService != null){
        	mAffiliateLiveService.closeCurrentDuiJiangGroup();
        }
    }
    
    protected void openCurrentDuiJiangGroup(final Group g){
    	
        // The room number comes from Constants.roomnumber, set before startEnterRoom, not from the
        // group's room_id.
        currentgduijiangroup = g;
        currentgduijiangroup.startOnlineHeart(this);
        currentgduijiangroup.checkWhetherRequestSpeakPriority();
        
        deviceRestHelper.resetWork();
        
        DuijiangProxy.getInstance().enterRoom(String.valueOf(Constants.roomnumber));
        DuijiangProxy.getInstance().resetMic();
        
        // Thread priority is raised for the new room; the top-reading loop ends when this group is
        // no longer open.
        uperThreadPriority(g);
        
        if(mAffiliateLiveService != null){
        	mAffiliateLiveService.openCurrentDuiJiangGroup();
        }
        
        // Recomputed because a broadcast may already cover the new group.
        flagCurrentDuiJiangGroupBroadCastType();
    }
    
    public void setOwnBroadcast(BroadCastGroup g){
    	
    	ownbroadCastGroup = g;
    	flagCurrentDuiJiangGroupBroadCastType();
    }
    
    public BroadCastGroup getOwnBroadcast(){
    	
    	return ownbroadCastGroup;
    }
    
    private void flagCurrentDuiJiangGroupBroadCastType() {
		
    	// Receiving a broadcast wins; otherwise our own broadcast means send, and none means
    	// empty. The device helper is started for receive and stopped in different ways for the
    	// other two.
    	if (currentgduijiangroup == null) {
			return;
		}
    	
    	//优先判断收广播
    	BroadCastGroup g1 = LiveServiceUtils.findCurrentBroadCast(this);
    	
    	if (g1 != null) {
    		
    		deviceRestHelper.startWork();
    		currentgduijiangroup.broadCastType = Group.BroadCastType.receive;
			return;
		}else if (ownbroadCastGroup == null) {
			currentgduijiangroup.broadCastType = Group.BroadCastType.empty;
			deviceRestHelper.stopWorkQuery();
		}else{
			
    		currentgduijiangroup.broadCastType = Group.BroadCastType.send;
    		deviceRestHelper.stopWork();
		}
	}
    
    public void deviceStartWork(){
        deviceRestHelper.startWork();
    }
    
    public void setNetState(int type,int subtype){
    	
    	DuijiangProxy.getInstance().setNetState(type, subtype);
    }
    
    /**
     * 登出
     */
    private void closeContext(boolean relogin){
    	// The service stops only when onAVcontextclose reports that the close came from a logout.
    	if(onAVcontextclose()){
    		stopSelf();
    		if(relogin){
    			lunchLoginActivity();
    		}
        }
    }
    
    private boolean onAVcontextclose(){
    	VedioLiveDebugLog.write("BD_AVCONTEXT_CLOSE");
        // Clears the transition and speak flags and any pending GetList.
        isStartContext = false;
        currentselectduijiangroup = null;
        
        isStartExitRoom = false;
        isStartCloseContext = false;
        isSpeackTimeOut = false;
        isOtherSpeack= false;
        
        currentevent = null;
        
        appointJoinGid = null;
        
        notifiContent(R.string.duijiang_icon_notrun);
        
        getLister().onAvContextEndClose();
        // On exit, stored groups are deleted and true is returned; on relogin, the flag is cleared
        // and the context starts again with relogin true; otherwise false.
        if(!relogin){
            if(exit){
            	exit = false;
                relogin = false;
                
                Group.deleteAll();
                return true;
            }
        }else{
        	relogin = false;
        	startContext(true);
        }
        return false;
    }
    
    private boolean validateMicAvailability(){
        Boolean available = true;
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try{
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ){
                available = false;

            }
            recorder.startRecording();
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } finally{
            recorder.release();
            recorder = null;
        }

        return available;
    }
    
    /**
     * In milliseconds: the delay of status text changes, the delay of the release tone, and the
     * minimum talk length that pressup counts as a real message.
     */
    private static final int minspeacktime = 300;
    
    private void notifiContent(int notifiresouceid){
    	// After stopForegroundCompat nulls mNM, status updates do nothing.
    	if(mNM == null){
    		return;
    	}
		Notification mNotification = buildNotification(
				PendingIntent.getActivity(
						this, 0, new Intent(this, QavsdkApplication.live),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),getString(notifiresouceid));
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		// The same id as the foreground notification, so each update replaces it.
		int id = getNotificationId();
		mNM.notify(id, mNotification);
		
		VedioLiveDebugLog.write(getString(notifiresouceid));
		
		// Idle and running states cancel the LED notification; our own talk repeats a red LED and
		// a remote talk a green one.
		if(notifiresouceid == R.string.duijiang_icon_run){
			toNotify(0xFF00FF00,true);
		}else if(notifiresouceid == R.string.duijiang_icon_ownspeack){
			toNotify(0xFFFF0000,false);
		}else if(notifiresouceid == R.string.duijiang_icon_otherspeack){
			toNotify(0xFF00FF00,false);
		}else{
			toNotify(0xFFFF0000,true);
		}
	}



	public Notification buildNotification(PendingIntent pIntent,
			String content) {

		return AppNotification.createNotification(this,
				R.drawable.ic_launcher_zhifa_duijiang, "duijiang", "对讲",
				content, pIntent, 2);
	}
	/**
	 * Fixed id 1 is shared by the foreground notification and status updates; the LED uses id 2.
	 */
	public int getNotificationId() {
		return 1;
	}
    
	private void startForegroundCompat() {// 兼容sdk版本
		// mNM is assigned here and released in stopForegroundCompat; every status update depends
		// on it.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification mNotification = buildNotification(
				PendingIntent.getActivity(this, 0, new Intent(this, QavsdkApplication.live),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),getString(R.string.duijiang_icon_connection));

		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		int id = getNotificationId();

		startForeground(id, mNotification);
		mNM.notify(id, mNotification);
		
		toNotify(0xFF00FF00,true);
	}
	
	private final int timeinterval = 3000;
	
	/**
	 * Posts the LED notification and reposts itself every 1500 ms until toNotify removes it; if
	 * mNM is null by then, the exception is caught and the loop ends.
	 */
	private Runnable continueToNotify = new Runnable() {
		
		@Override
		public void run() {
			try {
				mNM.cancel(2);
				Notification mNotification = new Notification();
				
				mNotification.ledARGB = color;
				if(flash){
					mNotification.ledOnMS = 600;//闪光时间
					mNotification.ledOffMS = 3000; //闪光时间间隔
				}else{
					mNotification.ledOnMS = 1;//闪光时间
					mNotification.ledOffMS = 0; //闪光时间间隔
				}
				mNotification.flags = Notification.FLAG_SHOW_LIGHTS; 
				
				mNM.notify(2, mNotification);
				XApplication.getMainThreadHandler().postDelayed(continueToNotify,1500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private int color;
	private boolean flash;
	
	private void toNotify(int color,boolean flash){
		// The flash argument true stops the LED loop and cancels its notification; false stores
		// the colour and restarts the loop after 100 ms.
		if(flash){
			mNM.cancel(2);
			XApplication.getMainThreadHandler().removeCallbacks(continueToNotify);
			return;
		}
		this.color = color;
		this.flash = flash;
		XApplication.getMainThreadHandler().removeCallbacks(continueToNotify);
		XApplication.getMainThreadHandler().postDelayed(continueToNotify,100);
	}
	
	private void stopForegroundCompat() {
		int id = getNotificationId();
		mNM.cancel(id);
		mNM.cancel(2);
        stopForeground(true);
        // Nulling mNM makes later status updates no-ops.
        mNM = null;
	}
     
     /**
      * Normally exclusive: pressdown sets own true and other false, onOtherStartPeack sets other
      * true, and the reset paths clear each.
      */
     public boolean isOwnSpeack;
     public boolean isOtherSpeack;
     
     private Runnable ownSpeackNotify = new Runnable() {
		
		@Override
		public void run() {
			notifiContent(R.string.duijiang_icon_ownspeack);
		}
	};
	private Runnable otherSpeackNotify = new Runnable() {
		
		@Override
		public void run() {
			notifiContent(R.string.duijiang_icon_otherspeack);
		}
	};
	private Runnable cleanSpeackNofity = new Runnable(){

		@Override
		public void run() {
			// Status text only changes once the context is prepared: running with an open room,
			// connecting during entry, otherwise not running.
			if(contextPrepared()){
				if(currentgduijiangroup!=null){
					notifiContent(R.string.duijiang_icon_run);
				}else if(isStartEnterRoom || currentgenterroup != null){
					notifiContent(R.string.duijiang_icon_connection);
				}else{
					notifiContent(R.string.duijiang_icon_notrun);
				}
			}
			
		}
		
	};
    private void setOwnSpeack(boolean isOwnSpeack) {
		this.isOwnSpeack = isOwnSpeack;
		userSpeackChanged();
	}
    
    private void setOhterSpeack(boolean isOtherSpeack){
    	this.isOtherSpeack = isOtherSpeack;
    	
    	// Clearing the remote speaker also clears its id, name and priority.
    	if(!isOtherSpeack){
    		maxid = null;
            maxname = null;
            maxpriority = null;
    	}
    	
    	userSpeackChanged();
    }
    
    /**
     * Static so getMaxid can be read without the instance; the speak checks compare incoming uids
     * with it.
     */
    public static String maxid;
    public String maxname,maxpriority;
    
    public static String getMaxid(){
    	return LiveService.maxid;
    }
    
    private void userSpeackChanged(){
    	VedioLiveDebugLog.write("setOwnSpeack: isOwnSpeack-"+isOwnSpeack+" isOtherSpeack-"+isOtherSpeack);
    	// For the XiaoBuDuijiangProxy the device helper follows only the remote speaker; otherwise
    	// it runs whenever anyone talks.
    	if (DuijiangProxy.getInstance() instanceof XiaoBuDuijiangProxy) {
    		//xb特殊处理
    		if (isOtherSpeack) {
    			deviceRestHelper.startWork();
			}else{
				deviceRestHelper.stopWork();
			}
		}else if (!isOwnSpeack && !isOtherSpeack) {
            deviceRestHelper.stopWork();
		}else {
		    deviceRestHelper.startWork();
        }
    	
    	// Pending own and other speak texts are removed first, so only the latest state is posted
    	// after 300 ms.
    	XApplication.getMainThreadHandler().removeCallbacks(otherSpeackNotify);
		XApplication.getMainThreadHandler().removeCallbacks(ownSpeackNotify);
    	
    	if(isOwnSpeack){
    		XApplication.getMainThreadHandler().postDelayed(ownSpeackNotify,minspeacktime);
    	}else if(isOtherSpeack){
    		XApplication.getMainThreadHandler().postDelayed(otherSpeackNotify,minspeacktime);
    	}else{
    		XApplication.getMainThreadHandler().postDelayed(cleanSpeackNofity,minspeacktime);
    	}
    	
    	
    }
    
    private boolean isInBroadCast(){
    	// A hale overrides broadcasts, so no broadcast counts while one is active.
    	if (Haled) {
			return false;
		}
    	VedioLiveDebugLog.write("LiveService isInBroadCast 1");
    	BroadCastGroup g = LiveServiceUtils.checkContainBroadCast(broadCastGroups, currentgduijiangroup);
    	VedioLiveDebugLog.write("LiveService isInBroadCast 2:"+g);
		if (g != null) {
			return true;
		}
		g = ownbroadCastGroup;
		VedioLiveDebugLog.write("LiveService isInBroadCast 3:"+g);
		return g != null;
	}
    
    public boolean canKeyDownHandle(){
    	if(isInBroadCast()){
    		return false;
    	}
    	// With a remote speaker we may take the floor only if LiveServiceUtils.isCanRobSpeack
    	// allows our priority against theirs; with no one talking, only when we are not already
    	// talking.
    	if(isOtherSpeack){ //优先级判断
    		return LiveServiceUtils.isCanRobSpeack(this, maxid,maxpriority,QavsdkApplication.getUid(),currentgduijiangroup.speak_priority);
    	}else{
    		return !isOtherSpeack&&!isOwnSpeack;
    	}
    }
    
    /**
     * Drag skips canKeyDownHandle and uses no time limit; the drag close passes confirm false, so
     * its release message carries an empty value.
     */
    public boolean ViewDragOpenHandle(){
    	
    	return pressdown(false);
    }
    
    public boolean ViewDragCloseHandle(AsyncMediaRecorder.AsyncMediaRecorderListener lis){
    	
    	return pressup(true,false,lis);
    }
    
    public boolean ViewTouchDownHandle(){
    	return KeyDownHandle();
    }
    
    public boolean isSpeackTimeOut;
    
    /**
     * Touch release skips the broadcast check that KeyUpHandle applies.
     */
    public boolean ViewTouchUpHandle(){
        
        return KeyUpHandleMustDo(true);
    }
    
    private boolean KeyDownHandle(){
    	
    	if(canKeyDownHandle()){
            return pressdown(true);
        }
    	return false;
    }
    
    public boolean KeyUpHandle(){
    	
    	return KeyUpHandle(true);
    }
    
    public boolean KeyUpHandle(boolean sendtoothers){
    	// Key release is ignored during a broadcast.
    	if(isInBroadCast()){
    		return false;
    	}
    	
    	return KeyUpHandleMustDo(sendtoothers);
    }
    
    public boolean KeyUpHandleMustDo(boolean sendtoothers){
        // After a timeout, listeners hear about the key release even though the floor is already
        // free.
        if(isSpeackTimeOut){
        	listers.onSpeackTimeOutkeyUp();
        }
        
        // Releases only when we alone hold the floor.
        if(!isOtherSpeack&&isOwnSpeack){
            return pressup(sendtoothers,null);
        }
        
        return false;
    }
    
    private void resetOtherSpeack(){
        // setOhterSpeack(false) then nulls maxid; the watchdog stops and a stop broadcast goes
        // out.
        maxid =  "";
        XApplication.getMainThreadHandler().removeCallbacks(checkOtherSpeak);
        setOhterSpeack(false);
        hideDecibel();
        duijiang.otherStopSpeack();
        getLister().onSpeackStatusChange();
        sendBroadcast(new Intent("com.garbenor.waiqing_duijiang.BC_OtherStopSpeak"));
    }
    
    private void resetOwnSpeack(){
    	hideDecibel();
        
        // Stops the talk heartbeat and the speak timer.
        hearbeat.stop();
        
        setOwnSpeack(false);
        
        speacktimer.stop();
        getLister().onSpeackStatusChange();
    }
    
    private void onOtherStartPeack(String maxid,String maxname,String maxpriority){
		
    	LiveService.maxid = maxid;
		LiveService.this.maxname = maxname;
		LiveService.this.maxpriority = maxpriority;
		
		hearbeat.stop();
		speacktimer.stop();
		// Starts the watchdog at once; it checks every second while heartbeats keep arriving.
		XApplication.getMainThreadHandler().post(checkOtherSpeak);
		setOhterSpeack(true);
		
		duijiang.otherStartSpeack();
		getLister().onSpeackStatusChange();
		sendBroadcast(new Intent("com.garbenor.waiqing_duijiang.BC_OtherStartSpeak"));
		
		showDecibelForPlay();
	}
    
    private void loginout(){
    	VedioLiveDebugLog.write("loginout");
        // Teardown in stages, each call handling one: if in a room, close and quit, and
        // BD_EXITROOM calls this again; if entering, clear it and recurse; if groups are joined,
        // leave their chat rooms, and the last callback calls this again; if the context is
        // prepared, log the proxy out and wait for BD_AVCONTEXT_CLOSE; else log IM out and close
        // at once.
        exit = true;
        
    	cancleRetry = false;
    	retryenterroom.stopRetryEnterRoom();
        
        if(DuijiangProxy.getInstance().isRoom()){
        	VedioLiveDebugLog.write("loginout 1");        	
        	currentgenterroup = null;
        	closeCurrentDuiJiangGroup();
        	
        	isStartExitRoom = true;
        	notifiContent(R.string.duijiang_icon_notrun);
        	getLister().startQuitRoom();
        	
        	currentselectduijiangroup = null;
        	VedioLiveDebugLog.write("changeGroup 3 currentselectduijiangroup :"+currentselectduijiangroup);
        	
        	
        	DuijiangProxy.getInstance().perpareQuitRoom(true);
        	
        	return;
        }
        
        if(currentgenterroup!=null){
        	
        	VedioLiveDebugLog.write("loginout 5");        	
        	currentgenterroup = null;
        	closeCurrentDuiJiangGroup();
        	
        	currentselectduijiangroup = null;
        	
        	loginout();
        	return;
        }
        
        
        if(grouplist.size() > 0){
        	isStartCloseContext = true;
        	notifiContent(R.string.duijiang_icon_notrun);
        	getLister().onAvContextStartClose();
        	
        	cleanGroupsAndOnlyExit();
        	VedioLiveDebugLog.write("loginout 2");
        	return;
        }
        {
        	if(DuijiangProxy.getInstance().avContextPrepare()){
        		
             	VedioLiveDebugLog.write("loginout 3");
        		isStartCloseContext = true;
                notifiContent(R.string.duijiang_icon_notrun);
                getLister().onAvContextStartClose();

                if(recorder != null){
                	recorder.release();
                	recorder = null;
                }
                if(decibelcollecter != null){
                	decibelcollecter.release();
                	decibelcollecter = null;
                }
               DuijiangProxy.getInstance().logout();
        	}else{
        		VedioLiveDebugLog.write("loginout 4");
        		notifiContent(R.string.duijiang_icon_notrun);
        		IMKernel.getInstance().logout();
        		
        		closeContext(exit);
        	}
        }
    }
    
    private void relogin(){
    	// Runs only when IMKernel allows a login; the stages mirror loginout, but without a
    	// prepared context onAVcontextclose restarts the context instead of stopping the service.
    	if(!IMKernel.canLogin()){
    		return;
    	}
    	relogin = true;
    	VedioLiveDebugLog.write("relogin");        	
        if(DuijiangProxy.getInstance().isRoom()){
        	VedioLiveDebugLog.write("relogin 1");        	
        	currentgenterroup = null;
        	closeCurrentDuiJiangGroup();
        	
        	isStartExitRoom = true;
        	notifiContent(R.string.duijiang_icon_notrun);
        	getLister().startQuitRoom();
        	
        	currentselectduijiangroup = null;
        	VedioLiveDebugLog.write("changeGroup 4 currentselectduijiangroup :"+currentselectduijiangroup);
        	
        	
        	DuijiangProxy.getInstance().perpareQuitRoom(true);
        	return;
        }
        
        if(grouplist.size() > 0){
        	isStartCloseContext = true;
        	notifiContent(R.string.duijiang_icon_notrun);
        	cleanGroupsAndOnlyExit();
        	VedioLiveDebugLog.write("relogin 2");        	
        	return;
        }
        {
        	if(DuijiangProxy.getInstance().avContextPrepare()){
        		
             	VedioLiveDebugLog.write("relogin 3");        	
        		isStartCloseContext = true;
                notifiContent(R.string.duijiang_icon_notrun);
                getLister().onAvContextStartClose();

                if(recorder != null){
                	recorder.release();
                	recorder = null;
                }
                if(decibelcollecter != null){
                	decibelcollecter.release();
                	decibelcollecter = null;
                }
               DuijiangProxy.getInstance().logout();
        	}else{
        		VedioLiveDebugLog.write("relogin 4");        	
        		notifiContent(R.string.duijiang_icon_notrun);
        		IMKernel.getInstance().logout();
        		onAVcontextclose();
        	}
        }
    }
    
    public void cleanCurrentGroupunread(){
    	// Needs a selected group.
    	currentselectduijiangroup.cleanUnread();
    	grouplisters.onGroupUnreadClean(currentselectduijiangroup);
    }
    
    public void cleanBroadcastunread(){
    	OwnSharedPreference.setBoolValue(OwnSharedPreference.BroadCastNumberkey, false);
    	broadcastlisteners.onBroadCastUnreadChange();
    }
    
    private boolean pressdown(boolean time){
    	
    	// A pending release tone is cancelled so it cannot play over the new talk.
    	QavsdkApplication.getMainThreadHandler().removeCallbacks(delayPlayPttRelease);

    	VedioLiveDebugLog.write("pressdown isMicClosing():"+DuijiangProxy.getInstance().isMicClosing());
        // A closing mic or a failed canPressDown leads to the alarm at the end.
        if (!DuijiangProxy.getInstance().isMicClosing() && canPressDown()) {
        	sound.stopAllSound();
        	
        	VedioLiveDebugLog.write("pressdown 1");
        	if(SystemUtils.isNetworkAvailable(getApplicationContext())){
        		
        		VedioLiveDebugLog.write("pressdown 2");
        		// Set 500 ms ahead to match the delayed mic open. Example: released 700 ms after
        		// the press gives (700-500)-300 = -100, so the clip is dropped; released after 900
        		// ms gives 100, which keeps it and sends "1".
        		pressdowntime = System.currentTimeMillis()+500;
        		sendBroadcast(new Intent("com.garbenor.waiqing_duijiang.BC_StartSpeak"));
        		// Message code 2060 with our speak priority tells members we started.
        		DuijiangProxy.getInstance().sendGroupMessage(2060,currentgduijiangroup.speak_priority);
        		
        		VedioLiveDebugLog.write("pressdown 3");
                sound.playPPTSound(SoundPoolManager.pttaccept);
                hearbeat.start(currentgduijiangroup.speak_priority);
                VedioLiveDebugLog.write("pressdown 4");
                
                XApplication.getMainThreadHandler().removeCallbacks(checkOtherSpeak);
                QavsdkApplication.getMainThreadHandler().removeCallbacks(openMic);
                openMic.setTimelimit(time);
                QavsdkApplication.getMainThreadHandler().postDelayed(openMic,500);
                
                showDecibelForSend();
                
                // Own talk is set first, then the remote is cleared, which also clears maxid.
                setOwnSpeack(true);
                setOhterSpeack(false);
                
                // Posted so listeners see the new state after the current call finishes.
                XApplication.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						getLister().onSpeackStatusChange();
					}
				});
                
                return true;
        	}else{
        		nofityNetWorkCantUse();
        	}
        }
        // Every refusal, including the network-failure branch, plays the alarm and returns false.
        sound.playPPTSound(SoundPoolManager.alarm);
        return false;
    }
    
    public void closemic(){
    	QavsdkApplication.getMainThreadHandler().removeCallbacks(openMic);
    	DuijiangProxy.getInstance().closeMic();
    }
    
    private long pressdowntime;
    
    private boolean pressup(boolean sendtoothers,boolean confirm,AsyncMediaRecorder.AsyncMediaRecorderListener listener) {
    	
    	QavsdkApplication.getMainThreadHandler().removeCallbacks(delayPlayPttRelease);
    	
        VedioLiveDebugLog.write("pressup currentgduijiangroup:"+currentgduijiangroup+" isOwnSpeack:"+isOwnSpeack);
        
        // Needs an open room and a prepared context; duijiang.stopSpeack must succeed and we must
        // be talking.
        if(currentgduijiangroup==null || !contextPrepared()){
            return false;
        }
        
        if(duijiang.stopSpeack()){
        	if(!isOwnSpeack){
        		return false;
        	}
        }else{
        	return false;
        }
        
        {
        	sound.stopAllSound();
        	
        	// The length of time the mic was open, minus the minimum talk length; negative means
        	// too short.
        	int currentTimeMillis = (int) ((System.currentTimeMillis()-pressdowntime)-minspeacktime);
        	VedioLiveDebugLog.write("pressup time:"+currentTimeMillis);
        	
        	recorder.stop(currentTimeMillis>=0,listener);
        	closemic();
        	if(sendtoothers && SystemUtils.isNetworkAvailable(getApplicationContext())){
        		// Message code 2061; its value is "1" only when confirm is set and the talk was
        		// long enough.
        		DuijiangProxy.getInstance().sendGroupMessage(2061,(confirm&&currentTimeMillis>=0)?"1":"");
        		// The release tone plays after 300 ms unless a call is active; the next press or
        		// release cancels it.
        		if(!duijiang.isCall()){
        			QavsdkApplication.getMainThreadHandler().postDelayed(delayPlayPttRelease, minspeacktime);
        		}
        	}
        	
            resetOwnSpeack();
            return true;
        }
    }
    
    private Runnable delayPlayPttRelease = new Runnable(){

		@Override
		public void run() {
			sound.playPPTSound(SoundPoolManager.pttrelease);
		}
    	
    };
    
    private boolean pressup(boolean sendtoothers,AsyncMediaRecorder.AsyncMediaRecorderListener listener) {
    	return pressup(sendtoothers, true, listener);
    }
    
    private Runnable checkOtherSpeak = new Runnable() {
         @Override
         public void run() {
            
            // After more than 6 seconds without a heartbeat, the remote speaker is dropped;
            // otherwise the check runs again in 1 second.
            if(System.currentTimeMillis()-noheartbeattime>6000){
                if(!TextUtils.isEmpty(maxid)){
                	resetOtherSpeack();
                }
                
            }else{
                XApplication.getMainThreadHandler().postDelayed(checkOtherSpeak, 1000);
            }
            
        }

    };
    
    private void exitcurrentWhenNoGroup(){
    	// With no target set, BD_EXITROOM takes its close-only branch once the room is left.
    	currentgenterroup = null;
		currentselectduijiangroup = null;
		
    	closeCurrentDuiJiangGroup();
    	isStartExitRoom = true;
    	isStartEnterRoom = false;
    	notifiContent(R.string.duijiang_icon_notrun);
    	getLister().startQuitRoom();
    	DuijiangProxy.getInstance().perpareQuitRoom(true);
    	//离开房间后要关闭视频
    	MeetManager.getInstance().forceClose();
    }
    
    private void cleanGroupsAndOnlyExit(){
    	// With network, each chat room is left over a copy of the list; each callback removes its
    	// group and the last one calls relogin during a relogin, else loginout. Without network,
    	// the list is cleared and the same call runs at once.
    	if(SystemUtils.isNetworkAvailable(this)){
    		VedioLiveDebugLog.write("cleanGroupsAndOnlyExit 1");
    		List<Group> tempgrouplist = new ArrayList<Group>(grouplist);
    		for(final Group g:tempgrouplist){
    			VedioLiveDebugLog.write("quitChatRoom :"+g.getName());
    			DuijiangProxy.getInstance().onlyExitChatRoom(LiveService.getRoomId(g.room_id), null, null, null,new QuitChatRoomLister() {
    				
    				@Override
    				public void quitChatRoom() {
    					grouplist.remove(g);
    					VedioLiveDebugLog.write("quitChatRoom...");
    					if(grouplist.size() == 0){
    						if(relogin){
    							relogin();
    						}else{
    							loginout();
    						}
    					}
    					
    				}
    			});
    		}
    	}else{
    		VedioLiveDebugLog.write("cleanGroupsAndOnlyExit 2");
    		grouplist.clear();
    		if(relogin){
    			relogin();
    		}else{
    			loginout();
    		}
    	}
    }
    
    public List<Group> getFloatGroups() {
		
    	List<Group> tempgroups = new ArrayList<Group>();
    	for(Group g:grouplist){
    		if(g.isfloatview())
    		tempgroups.add(g);
    	}
    	// Sorted by usefloattime, oldest first.
    	Collections.sort(tempgroups, new Comparator<Group>() {

			@Override
			public int compare(Group lhs, Group rhs) {
				return lhs.usefloattime>rhs.usefloattime?1:(lhs.usefloattime<rhs.usefloattime?-1:0);
			}
    		
		});
    	return tempgroups;
	}

    public List<Group> getGrouplist() {
		return grouplist;
	}
    
    public void changeGroupFloat(List<Group> groups){
    	
    	// Each group floats exactly when it appears in the given list.
    	for(Group g:grouplist){
    		if(groups.contains(g))
    			g.setFloat(true);
    		else
    			g.setFloat(false);
    	}
    	grouplisters.onGroupFloatChange();
    }
    /**
     * @return 悬浮列表空间是否足够
     */
    public boolean changeGroupFloat(String id,boolean f) {
		
    	// At most three groups may float: when f is true and three floating groups are counted,
    	// false is returned before any change. Example: A, B and C already floating gives false.
    	if(f){
    		int size = 0;
    		for(Group g:grouplist){
        		if(g.isfloatview()){
        			size++;
        		}
        		if(size>=3){
        			return false;
        		}
        	}
    	}
    	for(Group g:grouplist){
    		if(g.getId().equals(id)){
    			if(g.isfloatview()!=f){
    				g.setFloat(f);
    				grouplisters.onGroupFloatChange();
    				
    				// Only a real change notifies listeners and the float timer.
    				floatchangetimer.notifyFloatChanged();
    			}
    				break;
    		}
    	}
    	return true;
	}
    
    private boolean deleteGroup(String g,String msg,int id) {
		
    	VedioLiveDebugLog.write("LiveService deleteGroup g:"+g+" isStartCloseContext-"+isStartCloseContext+" isStartContext-"+isStartContext+" isStartEnterRoom-"+isStartEnterRoom+" isStartExitRoom-"+isStartExitRoom);
    	
    	// Returns true for an unknown gid. For a known one the hale ends first, then false means
    	// try later because a transition is running.
    	Group deleteGroup = getGroup(g);
    	if(deleteGroup != null){
    		onGroupHaledEnd(deleteGroup);
    		if(isStartCloseContext||isStartContext||isStartEnterRoom||isStartExitRoom){
        		return false;
        	}
    	}else{
    		return true;
    	}
    	
    	grouplist.remove(deleteGroup);
    	deleteGroup.deleteFromDB();
		VedioLiveDebugLog.write("LiveService deleteGroup exit "+deleteGroup.getName()+" "+deleteGroup.getId()+" "+deleteGroup.room_id);
    	
    	// The chat room is left without callbacks, then listeners are told about the list, float
    	// and unread changes.
    	DuijiangProxy.getInstance().onlyExitChatRoom(LiveService.getRoomId(deleteGroup.room_id), null, null, null,null);
    	
    	grouplisters.onGroupChange(grouplist);
		if(deleteGroup.isfloatview()){
			grouplisters.onGroupFloatChange();
		}
		if(deleteGroup.hasUnread()){
			grouplisters.onGroupUnreadClean(deleteGroup);
		}
		
		// If the open room's group was removed, switch to the default group, or leave when none is
		// left.
		if(isInRoom() && !grouplist.contains(currentgduijiangroup)){
    		VedioLiveDebugLog.write("LiveService deleteGroup 1");
    		if(grouplist.size()>0){
    			VedioLiveDebugLog.write("LiveService deleteGroup 2");
    			changeGroup(LiveServiceUtils.getDefaultEnterGroup(this));
    		}else{
    			VedioLiveDebugLog.write("LiveService deleteGroup 3");
    			exitcurrentWhenNoGroup();
    		}
    	}
		
		// room_id is overwritten with the message text before the group is handed to
		// onGroupNotExits.
		deleteGroup.room_id = msg;
		grouplisters.onGroupNotExits(deleteGroup);
		
		sound.playPPTSound(SoundPoolManager.alarm);
		return true;
	}
    
    public void replaceGroup(Group g){
    	// Updates the listed instance in place and saves it; groups not in the list are ignored.
    	int index = grouplist.indexOf(g);
    	if(index >= 0){
    		Group old = grouplist.get(index);
    		old.setUsers(g.getUsers());
    		old.setName(g.getName());
    		old.speak_priority = g.speak_priority;
    		old.user_name_str = g.user_name_str;
    		old.saveToDB(false);
    	}
    }
    
    private void GetGroupsAndOnlyJoin(List<Group> groups){
    	if(!contextPrepared()){
    		return;
    	}
    	// With groups null, the database is read only when memory is empty; otherwise the method
    	// returns at once.
    	if(groups != null){
    		VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin a:"+grouplist);
    	}
    	List<Group> tempgrouplist;
    	if(grouplist.isEmpty()){
    		VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin b");
    		tempgrouplist = Group.readAll();
    	}else{
    		if(groups == null){
    			VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin c");
    			return;
    		}
    		tempgrouplist = new ArrayList<Group>(grouplist);
    	}
    	VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin tempgrouplist 1:"+tempgrouplist.size());
    	boolean change = false;
    	// The server list is merged: missing groups are dropped, also from the database, known
    	// ones updated in place so their instances stay the same, and new ones added and saved.
    	if(groups != null){
    		// drop local groups that the server no longer returns
    		List<Group> removegroups = new ArrayList<Group>();
    		for(Group g:tempgrouplist){
    			if(!groups.contains(g)){
    				VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin not contains");
    				removegroups.add(g);
    				g.deleteFromDB();
    			}
    		}
    		tempgrouplist.removeAll(removegroups);
    		for(Group g:groups){
    			int index = tempgrouplist.indexOf(g);
    			if(index != -1){
    				Group old = tempgrouplist.get(index);
    				// A change in the selected group's name or member count marks the list as
    				// changed.
    				if(currentselectduijiangroup != null && currentselectduijiangroup.getId().equals(g.getId())
    						&& (!old.getName().equals(g.getName()) || old.getUsers().size() != g.getUsers().size())){
    					change = true;
    				}
    				old.setName(g.getName());
    				old.room_id = g.room_id;
    				old.setUsers(g.getUsers());
    				old.speak_priority = g.speak_priority;
    				old.user_name_str = g.user_name_str;
    				old.usernumber_all = g.usernumber_all;
    				old.saveToDB(false);
    			}else{
    				VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin add："+g);
    				tempgrouplist.add(g);
    				g.saveToDB(false);
    			}
    		}
    	}
    	VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin tempgrouplist 2:"+tempgrouplist.size());
    	// Chat rooms are joined for groups new to memory and left for groups no longer present.
    	for(Group g:tempgrouplist){
    		VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin tempgrouplist:"+g.getName()+" "+g.getId()+" "+g.room_id);
    		if(!grouplist.contains(g)){
    			VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin enter"+g.getName()+" "+g.getId()+" "+g.room_id);
    			DuijiangProxy.getInstance().onlyEnterChatRoom(getRoomId(g.room_id));
    			change = true;
    		}
    	}
    	for(Group g:grouplist){
    		VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin grouplist:"+g.getName()+" "+g.getId()+" "+g.room_id);
    		if(!tempgrouplist.contains(g)){
    			VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin exit"+g.getName()+" "+g.getId()+" "+g.room_id);
    			DuijiangProxy.getInstance().onlyExitChatRoom(getRoomId(g.room_id), null, null, null, null);
    			change = true;
    		}
    	}
    	DuijiangProxy.getInstance().initMessageListener();
    	grouplist = tempgrouplist;
    	VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin change:"+change);
    	// A server result always notifies listeners, even when nothing changed.
    	if(change || groups != null){
    		grouplisters.onGroupChange(grouplist);
    		grouplisters.onGroupFloatChange();
    	}
    	// If the open room's group is gone, its hale ends and the default group is entered, or the
    	// room is left; with no selection, the default room is entered.
    	if(isInRoom() && !grouplist.contains(currentgduijiangroup)){
    		onGroupHaledEnd(currentgduijiangroup);
    		VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin 1");
    		if(grouplist.size()>0){
    			VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin 2");
    			changeGroup(LiveServiceUtils.getDefaultEnterGroup(this));
    		}else{
    			VedioLiveDebugLog.write("LiveService GetGroupsAndOnlyJoin 3");
    			exitcurrentWhenNoGroup();
    		}
    	}else if(currentselectduijiangroup == null){
    		enterDefaultRoom(false);
    	}
    }
    
    public void swicthPositionWithCurrentSelect(int position){
    	swicthPositionWithCurrentSelect(position,false);
    }
    
    public void swicthPositionWithCurrentSelect(int position,boolean force){
    	
    	// Refused while a hale is active unless forced.
    	if(!force && Haled){
			VedioLiveDebugLog.write("swicthPositionWithCurrentSelect Id:"+haledgroup.getId()+" Name:"+haledgroup.getName());
			getLister().EnterRoomErrorTip(getString(haletype.equals("1")?R.string.toast_change_group_error_1:R.string.toast_change_group_error_2));
			sound.vibrate();
				return;
			}
    	
		// Among positions 0 to 2, the one other than the current selection with the smaller
		// usetime becomes the target. Example: selection at 0, usetime[1] = 50 and usetime[2] = 20
		// gives index 2.
		int currentIndex = grouplist.indexOf(currentselectduijiangroup);
		if(currentIndex == 0){
			if(grouplist.get(1).usetime-grouplist.get(2).usetime>0){
				currentIndex = 2;
			}else{
				currentIndex = 1;
			}
				}else if (currentIndex == 1) {
			if(grouplist.get(0).usetime-grouplist.get(2).usetime>0){
				currentIndex = 2;
			}else{
				currentIndex = 0;
			}
		}else if (currentIndex == 2) {
			if(grouplist.get(0).usetime-grouplist.get(1).usetime>0){
				currentIndex = 1;
			}else{
				currentIndex = 0;
			}
		}
		
		// The chosen group and the target swap places, then the switch runs.
		Group g1 = grouplist.get(position);
		Group g2 = grouplist.get(currentIndex);
		
		grouplist.remove(currentIndex);
		grouplist.add(currentIndex, g1);
		grouplist.remove(position);
		grouplist.add(position, g2);
		grouplisters.onGroupPositionChange(g1);
		
		changeGroup(g1,force);
	}

    private void enterDefaultRoom(boolean relogin){
    	
    	// Does nothing until the context is prepared.
    	if(!contextPrepared()){
    		return;
    	}
    	
    	VedioLiveDebugLog.write("enterDefaultRoom 1");
    	// Module "1" gates the feature; without it a toast is shown and the status set to not
    	// running.
    	if(QavsdkApplication.isHasModule("1")){
    		VedioLiveDebugLog.write("enterDefaultRoom 2");
    		// With no selection, the default group is entered; with a selection and nothing open
    		// or pending, the selection is entered again.
    		if(currentselectduijiangroup==null){
    			VedioLiveDebugLog.write("enterDefaultRoom 3");
    			if(grouplist.size()>0){
    				notifiContent(R.string.duijiang_icon_connection);
    				Group g = LiveServiceUtils.getDefaultEnterGroup(LiveService.this);
    				VedioLiveDebugLog.write("enterDefaultRoom :"+g.getName());
    				changeGroup(g);
    			}else if(!QavsdkApplication.LiveActivityshow){
    				notifiContent(R.string.duijiang_icon_notrun);
    				VedioLiveDebugLog.write("enterDefaultRoom 4");
    			}
    		}else{
    			if(currentgduijiangroup == null && !isEnteringGroup() && !isExitingGroup() && !isRetryEnteringGroup()){
    				VedioLiveDebugLog.write("enterDefaultRoom 5");
    				changeGroup(currentselectduijiangroup);
    			}else if(currentgduijiangroup != null && !isOtherSpeack && !isOwnSpeack){
    				notifiContent(R.string.duijiang_icon_run);
    			}
    		}
    	}else{
    		ToastManager.getInstance().show("您没有使用的权限，请联系管理员");
    		notifiContent(R.string.duijiang_icon_notrun);
    		VedioLiveDebugLog.write("enterDefaultRoom 6");
    		if (!relogin) {
    			lunchLiveActivity();
			}
    	}
    }
    
    private void lunchErrorActivity(LiveService_ERROR error){
    	// Without network, the unavailable path runs instead. An enter failure retries the target
    	// unless the retry was cancelled; other errors skip lunchLiveActivity during a relogin.
    	if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
    		if (LiveService_ERROR.Error_EnterRoom == error) {
				if (!cancleRetry && currentgenterroup != null) {
					retryenterroom.startRetryEnterRoom(currentgenterroup);
				}
			}else{
				VedioLiveDebugLog.write("lunchErrorActivity 1");
				if (!startcontextwithrelogin) {
					lunchLiveActivity();
				}
			}
    		getLister().onError(error);
    	}else{
    		nofityNetWorkCantUse();
    	}
    }

    private void lunchLiveActivity(boolean resume){}
    
    
    private void lunchLoginActivity(){
    	VedioLiveDebugLog.write("LiveService lunchLoginActivity");
    	
    	// Clears login info, raises the login event, stops watching the network and refreshes
    	// float state.
    	QavsdkApplication.clearLoginInfo(); 
 		AndroidEventManager.getInstance().runEvent(WQEventCode.LoginActivityLaunched);
 		
 		unregisterNetReceiver();
 		
    	cleanZuoMianNotify();
 		grouplisters.onGroupFloatChange();
    	
    	if(floatflobe!=null){
    		floatflobe.checkShowPopupWindow();
    	}
    	
    }
    
    public void cleanZuoMianNotify() {
    	if (zuomiannotify != null) {
    		zuomiannotify.clean();
		}
	}
    
    public Group getGroup(String g){
    	// Linear search by id; null when absent.
    	for(Group tempg:grouplist){
    		if(tempg.getId().equals(g)){
    			return tempg;
    		}
    	}
    	return null;
    }
    
    public void changeGroup(Group g){
    	changeGroup(g,false);
    }
    
    
    public void changeGroup(Group g,boolean force){
    	// Ignored during a logout or relogin; any retry stops first.
    	if(exit||relogin){
    		return;
    	}
    	cancleRetry = false;
    	retryenterroom.stopRetryEnterRoom();
		// A null group clears the selection, closes the room and deletes every stored Group row.
		if(g == null){
			currentselectduijiangroup = null;
			
			VedioLiveDebugLog.write("changeGroup 1 currentselectduijiangroup :"+currentselectduijiangroup);
			currentgenterroup = null;
			closeCurrentDuiJiangGroup();
			
			XDB.getInstance().deleteAll(XDB.getTableName(Group.class), true);
			
			getLister().onChangeRoom();
			
			VedioLiveDebugLog.write("changeGroup 1");
			
			notifiContent(R.string.duijiang_icon_notrun);
			
		}else if(currentgenterroup == null&&!g.equals(currentgduijiangroup)){
			if(!force&&this.Haled&&!this.haledgroup.equals(g)){
				VedioLiveDebugLog.write("changeGroup Id:"+haledgroup.getId()+" Name:"+haledgroup.getName());
				
				getLister().EnterRoomErrorTip(getString(this.haletype.equals("1")?R.string.toast_change_group_error_1:R.string.toast_change_group_error_2));
				sound.vibrate();
				return;
			}
			
			VedioLiveDebugLog.write("changeGroup 2");
			this.currentselectduijiangroup = g;
			
			VedioLiveDebugLog.write("changeGroup 2 currentselectduijiangroup :"+currentselectduijiangroup);
			closeCurrentDuiJiangGroup();
			currentgenterroup = g;
			getLister().onChangeRoom();
			notifiContent(R.string.duijiang_icon_connection);
			// With a proxy room open, the exit is started and BD_EXITROOM enters the target;
			// otherwise entry starts at once.
			if(DuijiangProxy.getInstance().isRoom()){
				VedioLiveDebugLog.write("changeGroup 3");
				
				isStartExitRoom = true;
				isStartEnterRoom = false;
				
				getLister().startQuitRoom();
				DuijiangProxy.getInstance().perpareQuitRoom(true);
			}else{
				VedioLiveDebugLog.write("changeGroup 4");

				isStartExitRoom = false;
				isStartEnterRoom = true;
				
				Constants.roomnumber = LiveService.getRoomId(currentgenterroup.room_id);
				getLister().startEnterRoom();
				DuijiangProxy.getInstance().startEnterRoom();
			}
		}
	}

    public static int getRoomId(String room_id){
    	// Integer.valueOf throws NumberFormatException for a non-numeric room_id.
    	return Integer.valueOf(room_id);
    }
    
     public interface QuitChatRoomLister{
    	 void quitChatRoom();
     }

	@Override
	public void onEventRunEnd(Event event) {

		// Foreground and background changes update the shared flag and ask the float ball to
		// re-check.
		if (event.getEventCode() == EventCode.AppForceground){
			VedioLiveDebugLog.write("EventCode.AppForceground");
			QavsdkApplication.sIsInBackground = false;
			floatflobe.checkShowPopupWindow();
		}else if (event.getEventCode() == EventCode.AppBackground){
			VedioLiveDebugLog.write("EventCode.AppBackground");
			QavsdkApplication.sIsInBackground = true;
			floatflobe.checkShowPopupWindow();
		}else if(event.isEventCode(DuijiangURLUtils.GetList)){
			
			// Clearing it lets a new GetList be requested.
			currentevent = null;
			
			 if(event.isSuccess()){
				
				JSONObject obj = event.findReturnParam(JSONObject.class);
				// The return params are found by type: the group list as a List and the broadcast
				// data as a HashMap.
				List<Group> temgrouplist = event.findReturnParam(List.class);
				HashMap map = event.findReturnParam(HashMap.class);
				
				List<BroadCastGroup> broads = null;
				if (map.containsKey("list")) {
					broads = (List<BroadCastGroup>) map.get("list");
				}else{
					broads = new ArrayList<BroadCastGroup>();
				}
				
				Group floatGroup = null;
				if (map.containsKey("broadcast")) {
					setOwnBroadcast((BroadCastGroup) map.get("broadcast"));
					floatGroup = LiveServiceUtils.findToGroup(ownbroadCastGroup, temgrouplist);
				}
				
				// Ordering: top1 is the first group with the most users; top2 is the last invited
				// group seen, or the first command_dispatch one, which ends the loop. Example: A
				// with 3 users, B with 5 and invited nearby, C with 2 gives B as both, and B goes
				// first.
				Group top1 = null;
				Group top2 = null;
				int m = 0;
				waiteDeletegroup.clear();
				for (Group g : temgrouplist) {
					int i_m = g.getUsers().size();
					if (i_m > m) {
						top1 = g;
						m = i_m;
					}
					
					if (g.is_invited) {
						if ("nearby".equals(g.invited_type)) {
							g.haled_type = "2";
						}else if("command_dispatch".equals(g.invited_type)){
							g.haled_type = "1";
							top2 = g;
							break;
						}
						top2 = g;
					}
				}
				
				if (top1 != null) {
					temgrouplist.remove(top1);
        	 		temgrouplist.add(0,top1);
				}
				
				// An invited group wins the front place; otherwise the group holding our own
				// broadcast goes first.
				if (top2 != null) {
        	 		temgrouplist.remove(top2);
					temgrouplist.add(0,top2);
				}else{
					if (floatGroup != null) {
        		 		temgrouplist.remove(floatGroup);
        				temgrouplist.add(0,floatGroup);
					}
				}
				
    			VedioLiveDebugLog.write("URLUtils.GetList grouplist:"+temgrouplist.size());
    			
				GetGroupsAndOnlyJoin(temgrouplist);
				
				// An invited group triggers a hale; otherwise all hale state is cleared.
				if(top2 != null){
					onGroupHaledEnter(top2);
				}else{
					waiteHalegroup = null;
					haledgroup = null;
		    		Haled = false;
		    		halelisters.onHaleChange(null);
				}
				
				List<BroadCastGroup> oldbroads = broadCastGroups;
				if (oldbroads == null) {
					oldbroads = new ArrayList<BroadCastGroup>();
				}
				
				// When the server has broadcasts and some are already known, only an unseen one
				// counts as a change, and it is moved to the front; an empty server list keeps the
				// flag true so ended ones are processed.
				boolean broadcastchange = true;
				if (broads.size()>0) {
					if(broadCastGroups != null && broadCastGroups.size()!=0){
						broadcastchange = false;
						for(BroadCastGroup g:broads){
							if(!broadCastGroups.contains(g)){
								broadcastchange = true;
								// The loop breaks right after moving the entry, so iteration does
								// not continue over the changed list.
								broads.remove(g);
								broads.add(0, g);
								break;
							}
						}
					}
				}
				
				if (broadcastchange) {
					if (oldbroads != null) {
						// Unknown broadcasts are started and missing ones ended through
						// onGroupBroadcastEnter.
						for(BroadCastGroup g:broads){
							if (!oldbroads.contains(g)) {
								g.status = true;
								onGroupBroadcastEnter(g);
							}
						}
						
						// iterate a copy: ending a broadcast removes it from broadCastGroups
						for (BroadCastGroup g : new ArrayList<BroadCastGroup>(oldbroads)) {
							if(!broads.contains(g)){
								g.status = false;
								onGroupBroadcastEnter(g);
							}
						}
					}
					// The first active broadcast is removed and passed through again; if its
					// status is set and its group is still joined, it is added back at the end and
					// the sound plays.
					if (broadCastGroups != null && broadCastGroups.size()>0) {
						onGroupBroadcastEnter(broadCastGroups.remove(0));
					}
				}
			}else{
    			VedioLiveDebugLog.write("URLUtils.GetList false:"+event.getFailMessage());
    			
    		 }
			

		 }
	}
	
	private void onGroupChange(Group g,String type){
		// Edit only renames; add or delete is applied now when a room is open and queued while one
		// is being entered.
		if ("edit".equals(type)) {
			
			VedioLiveDebugLog.write("onGroupChange edit");
			checkWhetherEditGroup(g);
		}else{
			boolean ab = "add".equals(type);
			
			g.change_type = type;
			if (ab) {
				// Added groups get type "2".
				g.type = "2";
			}
			VedioLiveDebugLog.write("onGroupChange 1");
			if(!contextPrepared()){
				return;
			}
			VedioLiveDebugLog.write("onGroupChange 2");
			if (currentgduijiangroup != null) {
				if (currentgduijiangroup.equals(g)) {
					if (!ab) {
						// Removing the open group first releases our talk without messaging
						// others.
						KeyUpHandle(false);
						deleteGroup(g.getId(),"rmv".equals(g.change_type)?getString(R.string.duijiang_group_remove,g.getName()):getString(R.string.duijiang_group_delete,g.getName()), AsyncMediaRecorder.DeleteGroupByManager);
					}
				}else{
					if (!ab) {
						deleteGroup(g.getId(),"rmv".equals(g.change_type)?getString(R.string.duijiang_group_remove,g.getName()):getString(R.string.duijiang_group_delete,g.getName()), AsyncMediaRecorder.DeleteGroupByManager);
					}else{
						checkWhetherAddGroup(g);
					}
				}
			}else if (currentgenterroup != null) {
				if (currentgenterroup.equals(g)) {
					if (!ab) {
						waiteDeletegroup.add(g);
					}
				}else{
					if (!ab) {
						waiteDeletegroup.add(g);
					}else{
						checkWhetherAddGroup(g);
					}
				}
			}else{
				if (currentselectduijiangroup == null) {
					enterDefaultRoom(false);
				}
			}
		}
	}
		
	/**
	 * Deletions queued while entering; replayed after a successful entry and cleared by each
	 * GetList result.
	 */
	private List<Group> waiteDeletegroup = new ArrayList<Group>();

	private Duijiang_FloatGlobe floatflobe;
	
	public boolean canPressDown(){
		// duijiang.startSpeack is evaluated only when a group is open and the context is prepared.
		return currentgduijiangroup!=null && contextPrepared()&&duijiang.startSpeack();
	}
}
