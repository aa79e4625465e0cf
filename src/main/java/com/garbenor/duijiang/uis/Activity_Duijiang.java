/*
 * Main intercom screen: it asks for record-audio permission, starts and binds the live service in
 * the foreground, and wires the create-group, broadcast and nearby-person buttons. When the
 * service connects, it registers itself and an InterPhone built from the speak button, voice
 * light, screen, dialog, menu and notify plugins as service listeners, then fetches the group list
 * unless the context failed to start. Group-list and module requests go through the event manager,
 * and the fields listevnt and runevent keep only one of each pending. Hale changes can open the
 * dispatch screen.
 */
package com.garbenor.duijiang.uis;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.XDialog;
import com.tencent.qcloud.suixinbo.views.LoginActivity;
import com.x.security.IntentUtils;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.duijiang.checkupdate.CheckUpdate;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.GetMdules;
import com.garbenor.duijiang.http.GetOwnAuthority;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.service.LiveServiceUtils;
import com.garbenor.duijiang.service.listener.HaleChangeListener;
import com.garbenor.duijiang.service.listener.SatusChangeListener;
import com.garbenor.duijiang.uis.plugin.InterPhone;
import com.garbenor.duijiang.uis.plugin.InterPhoneDialog;
import com.garbenor.duijiang.uis.plugin.InterPhoneMoreMenuPlugin;
import com.garbenor.duijiang.uis.plugin.InterPhoneNotifyPlugin;
import com.garbenor.duijiang.uis.plugin.InterPhoneScreenPlugin;
import com.garbenor.duijiang.uis.plugin.InterPhoneSpeakButton;
import com.garbenor.duijiang.uis.plugin.InterPhoneVoiceRateLight;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

/**
 * Implements the service's status and hale listener interfaces, but most status callbacks below
 * are empty; only onAvContextInitResult and onHaleChange act.
 */
public class Activity_Duijiang extends BaseActivity implements SatusChangeListener,HaleChangeListener {

    /**
     * Handed to the base class through BaseAttribute in onInitAttribute as this screen's layout.
     */
    private final int layout_id = R.layout.duijiang_activity;

    /**
     * View that the speak button plugin is attached to once the service connects.
     */
    private final int speackview_id = R.id.imspeackview;

	private InterPhone mInterPhone;

	/**
	 * Pending modules request; while non-null, requestModules pushes nothing, and it is cleared
	 * only when the no-authorization dialog's button is pressed.
	 */
	private Event runevent;

	/**
	 * Pending group-list request; cleared in onEventRunEnd when GetList finishes, so the next
	 * requestGetList can push again.
	 */
	private Event listevnt;

	/**
	 * Assigned only in onServiceConnected, so it is null until the bind completes.
	 */
	protected LiveService liveservice;

	private ServiceConnection connetion;

	/**
	 * Static flag that is true from onCreate until onDestroy of this activity.
	 */
	public static boolean create = false;
	/**
	 * Containers whose visibility is set at the end of onCreate from isBroadnotify and
	 * isAroundperson.
	 */
	View layoutBroadnotify;
	View layoutAroundperson;

	@Override
    protected void onInitAttribute(BaseAttribute attribute) {
        super.onInitAttribute(attribute);
        attribute.mActivityLayoutId = layout_id;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		mDestroyWhenLoginActivityLaunch = true;
		VedioLiveDebugLog.write("Activity_Duijiang onCreate");
		super.onCreate(savedInstanceState);
		
		// The live service is started only once record-audio permission is granted; the explicit
		// start and bind further down run regardless.
		PermissionManager.getInstance().checkRecordAudio(this, new PermissionManager.SimpleRequestPermissionsListener(){
			@Override
			protected void onRequestPermissionsResultOk(BaseActivity activity, String permissions) {
				super.onRequestPermissionsResultOk(activity, permissions);
				LiveService.start();
			}
		});

		create = true;
		
		
		// The update check runs only when the application-wide flag asks for it.
		if(QavsdkApplication.mNeedCheckUp){
			new CheckUpdate(this).check();
		}
		
		((TextView)findViewById(R.id.tvV)).setText("v"+SystemUtils.getVersionName(this));
		
		
		((TextView)findViewById(R.id.tvV)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});


		// A successful "/intercom/phone/edit2" event may change groups, so the list is fetched
		// again.
		this.registerActivityEventHandlerEx("/intercom/phone/edit2", new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				if(event.isSuccess()){
					pushGetGroupList();
				}
			}
		});
		
		// Temporary mode shows layoutTemp and hides layoutCreate; layoutTemp may be absent from
		// the layout, hence the null checks on it only.
		if(QavsdkApplication.getInstance().isTempDuijiang()){
			findViewById(R.id.layoutCreate).setVisibility(View.GONE);
			View view = findViewById(R.id.layoutTemp);
			if(view!=null){
				view.setVisibility(View.VISIBLE);
			}
			((TextView) findViewById(R.id.createTemp)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QavsdkApplication.getAppContext().launchDuijiangTransienceActivity(Activity_Duijiang.this, null);
                }
            });
		}else{
			View view = findViewById(R.id.layoutTemp);
			if(view!=null){
				view.setVisibility(View.GONE);
			}
			findViewById(R.id.layoutCreate).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.creategroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The button is disabled for 500 ms so a quick double tap cannot launch the
                    // next screen twice.
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 500);


                    // Request code 1 is matched in onActivityResult, where RESULT_OK triggers a
                    // new group-list fetch.
                    if (QavsdkApplication.isCanCreateGroup()) {
                        QavsdkApplication.getAppContext().launchGroupListActivityForResult(Activity_Duijiang.this, null,
                                1);
                    } else {
                        ToastManager.getInstance().show(R.string.duijiang_nopermission);
                    }
                }
            });
		}
		
		
		((TextView) findViewById(R.id.broadnotify)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 500);
			    
			    // Checks run in order: a bound service, voice permission, broadcast right, network, a non-empty
			    // group list, then a prepared context; the first one that fails shows its own
			    // toast and nothing is launched.
			    if(liveservice == null){
					ToastManager.getInstance().show(R.string.duijiang_error_tip2);
					return;
				}
			    if(!liveservice.HaseVoicePermission){
					ToastManager.getInstance().show(R.string.duijiang_tip_initcontext4);
					return;
				}
			    
				if (QavsdkApplication.isCanBroadcast()) {
					if (!SystemUtils.isNetworkAvailable(getBaseContext())) {
						ToastManager.getInstance().show(R.string.duijiang_error_tip3);
					} else if (liveservice.getGrouplist().size() == 0) {
						ToastManager.getInstance().show(R.string.duijiang_error_tip1);
					} else if (liveservice.contextPrepared()) {
                        QavsdkApplication.getAppContext().launchBroadCastActivity(Activity_Duijiang.this, null);
					} else {
						ToastManager.getInstance().show(R.string.duijiang_error_tip2);
					}

				} else {
					ToastManager.getInstance().show(R.string.duijiang_nopermission);
				}
			}
		});
		
		((TextView) findViewById(R.id.aroundperson)).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(final View v) {

                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 500);

                // The nearby map needs a bound service, voice permission and the same create-group right as the
                // create button.
                if(liveservice == null){
					ToastManager.getInstance().show(R.string.duijiang_error_tip2);
					return;
				}
                if(!liveservice.HaseVoicePermission){
					ToastManager.getInstance().show(R.string.duijiang_tip_initcontext4);
					return;
				}
			    
				if (QavsdkApplication.isCanCreateGroup()) {
                    QavsdkApplication.getAppContext().launchNearbyMapActivity(Activity_Duijiang.this, null);
				} else {
					ToastManager.getInstance().show(R.string.duijiang_nopermission);
				}
			}
		});
		
		// All service-dependent setup is done here because liveservice exists only after the bind
		// completes.
		connetion = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LiveIBinder binder = (LiveIBinder) service;
				liveservice = binder.getService();
				// Asks the lock-screen side to unlock by broadcasting its action through the
				// service.
				liveservice.sendBroadcast(new Intent("com.garbenor.xlockscreen.broadcast.try_unlock_screen"));
				liveservice.addLister(Activity_Duijiang.this);
				liveservice.cleanZuoMianNotify();

				// Called with an empty uid; the method is empty in this class, so it has an effect
				// only when a subclass overrides it.
				onOutRoomUserStartSpeack("");
				
				VedioLiveDebugLog.write("Activity_Duijiang onServiceConnected 1");
				// A failed context start is handled by IntentUtils.initContext instead of fetching
				// groups; otherwise the group list is requested.
				if(liveservice.isStartContextFailed()){
					VedioLiveDebugLog.write("Activity_Duijiang onServiceConnected 2");
					IntentUtils.initContext(Activity_Duijiang.this);
				}else{
					pushGetGroupList();
				}
				// The InterPhone is created only now because every plugin takes the bound service
				// as an argument.
				mInterPhone = new InterPhone.InterPhoneBuilder()
						.setSpeakbutton(
								new InterPhoneSpeakButton(liveservice, findViewById(speackview_id)).setProgressView(
										findViewById(R.id.imspeackprogress)).setSpeaktip((TextView) findViewById(R.id.tvStatus)))
						.setVoiceRateLight(new InterPhoneVoiceRateLight(liveservice, findViewById(R.id.voiceratelight)))
						.setScreen(new InterPhoneScreenPlugin(Activity_Duijiang.this,liveservice,findViewById(R.id.screen)))
						.setDialog(new InterPhoneDialog(liveservice, getWindow().getDecorView())).buildInterPhone();
				
				mInterPhone.addOtherPlugin(new InterPhoneMoreMenuPlugin(liveservice, findViewById(R.id.moremenu)));
				mInterPhone.addOtherPlugin(new InterPhoneNotifyPlugin(liveservice, findViewById(R.id.broadcasttip)));
				
				// Plugins are prepared before the InterPhone starts receiving service callbacks
				// and is registered as an activity plugin.
				mInterPhone.perpareAllPlugin();
				liveservice.addLister(mInterPhone);
				Activity_Duijiang.this.registerPlugin(mInterPhone);
				
				// When offline with a prepared context, the service is told at once so listeners
				// show the no-network state.
				if(!SystemUtils.isNetworkAvailable(liveservice)){
					if(liveservice.contextPrepared()){
						liveservice.nofityNetWorkCantUse();
					}
				}
				
				// If the service is already haled at bind time, the dispatch screen opens here
				// rather than waiting for onHaleChange.
				checkNeedLunchDuijiangDispatch();
				
				liveservice.addHaleLister(Activity_Duijiang.this);
			}

		};

		VedioLiveDebugLog.write("Activity_Duijiang bindService");
        Intent intent = new Intent(this, QavsdkApplication.service);
        // The service is started in the foreground and then bound with BIND_AUTO_CREATE, so it
        // runs on even after unbindService in onDestroy.
        ServiceCompat.startForegroundService(this, intent);
		bindService(intent, connetion, Context.BIND_AUTO_CREATE);
		
		// Runners are registered before requestAuth and requestModules push these events later in
		// onCreate.
		mEventManager.registerEventRunner(DuijiangURLUtils.GetMdules, new GetMdules());
		mEventManager.registerEventRunner(DuijiangURLUtils.GetOwnAuthority, new GetOwnAuthority());
		
		addAndManageEventListener(DuijiangURLUtils.GetMdules);
		// Without a uid the start screen is launched unless hasLunchSetActivity is set, and the
		// activity finishes; finish does not return, so the rest of onCreate still runs.
		if(TextUtils.isEmpty(QavsdkApplication.getUid())){
			if(!LoginActivity.hasLunchSetActivity){
				QavsdkApplication.launchStartActivity();
			}
			finish();
		}
		
		this.addAndManageEventListener(EventCode.AppForceground);
        this.addAndManageEventListener(EventCode.IM_Conflict);

        
        checkAndRequestAuth();
        checkAndRequestModules();
        layoutBroadnotify = findViewById(R.id.layoutBroadnotify);
        if(layoutBroadnotify != null){
            layoutBroadnotify.setVisibility(isBroadnotify() ? View.VISIBLE : View.GONE);
        }
        layoutAroundperson = findViewById(R.id.layoutAroundperson);
        if(layoutAroundperson != null){
        	layoutAroundperson.setVisibility(!isAroundperson() ? View.GONE : View.VISIBLE);
        }
	}

	/**
	 * Fetches groups only when bound, the context did not fail to start, and the service is not in
	 * a room.
	 */
	protected void checkGroupList() {
		if (liveservice != null) {
			if (liveservice.isStartContextFailed()){
			} else if(!liveservice.isInRoom()){
				pushGetGroupList();
			}
		}
	}

    public boolean isBroadnotify() {
        return QavsdkApplication.isRecord();
    }
    public boolean isAroundperson() {
        return QavsdkApplication.isAuth();
    }
	/**
	 * Own authority is requested only when QavsdkApplication.isAuth is true.
	 */
	private void checkAndRequestAuth(){
        if(QavsdkApplication.isAuth()){
            requestAuth();
        }
	}
	private void requestAuth(){
		AndroidEventManager.getInstance().pushEvent(DuijiangURLUtils.GetOwnAuthority
				,new Object[]{});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1: group created, 2: group chosen
		if (requestCode == 1 && resultCode == RESULT_OK) {
			pushGetGroupList();
		
		}else if(requestCode ==2 && resultCode == RESULT_OK){
			// Request code 2 carries the chosen group as the serializable extra "group", which is
			// passed to LiveServiceUtils.changeGroup.
			Group group = (Group) data.getSerializableExtra("group");
			LiveServiceUtils.changeGroup(liveservice, group);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Modules are asked for again unless module "1" is present on an X1 phone; requestModules
		// still pushes nothing while runevent is set.
		if(!QavsdkApplication.isHasModule("1") || !QavsdkApplication.mIsX1Phone){
		    checkAndRequestModules();
		}
		
		// Intents can arrive before the bind completes, so everything service-related is skipped
		// then.
		if(liveservice == null){
			return;
		}
		if(liveservice.isStartContextFailed()){
		}else{
			pushGetGroupList();
		}
	}

	private void checkAndRequestModules(){
	    
	    if(QavsdkApplication.isModules()){
	        requestModules(); 
	    }
	}
	
	private void requestModules(){
		if(runevent == null){
			runevent = pushEventNoProgress(DuijiangURLUtils.GetMdules, new Object[] {});
		}
	}
	
	private void pushGetGroupList() {
		// No fetch while the context is starting or after logout, and only for a logged-in user;
		// liveservice must already be bound here.
		if(liveservice.isStartingContext() || liveservice.isLogout()){
			return;
		}
		VedioLiveDebugLog.write("pushGetGroupList");
		if(XApplication.IsLogined()){
			requestGetList();
		}
	}

	private void requestGetList() {
		if(listevnt == null){
			listevnt = pushEventNoProgress(DuijiangURLUtils.GetList, new Object[] {});
		}
	}

	/**
	 * Opens dispatch only when haled and the current group type is "2"; the flag passed is false
	 * when this uid equals haledgroup.allpowerful_uid, true for anyone else.
	 */
	private void checkNeedLunchDuijiangDispatch(){
		if(liveservice.Haled){
			if("2".equals(liveservice.currentGroupType()) ){
				if(QavsdkApplication.getUid().equals(liveservice.haledgroup.allpowerful_uid)){
					Activity_DuijiangDispatch.launchActivity(this, liveservice.haledgroup, false);
				}else{
					Activity_DuijiangDispatch.launchActivity(this, liveservice.haledgroup, true);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkGroupList();
		// Set true on resume and false on pause so other code can tell whether this screen is in
		// front.
		QavsdkApplication.LiveActivityshow = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		QavsdkApplication.LiveActivityshow = false;
	}

	@Override
	public void onHaleChange(Group group) {
		checkNeedLunchDuijiangDispatch();
	}
    
	@Override
	public void onAvContextInitResult(boolean bSuccess) {
		if(bSuccess){
			requestGetList();
		}
	}

	@Override
	public void startEnterRoom() {

	}

	@Override
	public void endEnterRoom(boolean bsuccess) {

	}

	@Override
	public void EnterRoomErrorTip(String tip) {

	}

	@Override
	public void EnterRoomNumberChanged(int number) {

	}

	@Override
	public void startWaitRetryEnterRoom() {

	}

	@Override
	public void waitRetryEnterRoom_Clock(int second) {

	}

	@Override
	public void startQuitRoom() {

	}

	@Override
	public void endQuitRoom(boolean bsuccess) {

	}

	@Override
	public void onChangeRoom() {

	}

	@Override
	public void onDecibelChange(int decibel) {

	}

	@Override
	public void onNetWorkCanAvailable() {

	}

	@Override
	public void onNetWorkUnAvailable() {

	}

	@Override
	public void onAvContextStartInit() {

	}

	@Override
	public void onAvContextStartClose() {
		
	}

	@Override
	public void onAvContextEndClose() {
		
	}

	
	@Override
	public void onSpeackTimeOut() {
		
	}

	@Override
	public void onSpeackTimeOutkeyUp() {
		
	}

	@Override
	public void onSpeackTimeDown(int t) {
		
	}

	@Override
	public void onOutRoomUserStartSpeack(String uid) {
		
	}

	@Override
	public void onSpeackStatusChange() {
		
	}

	@Override
	public void onError(LiveService.LiveService_ERROR error) {
		
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Clearing listevnt lets the next requestGetList push a new GetList event.
		if(event.isEventCode(DuijiangURLUtils.GetList)){
			listevnt = null;
		}else if(event.isEventCode(DuijiangURLUtils.GetMdules)){
			// Without module "1", a dialog that cannot be cancelled or dismissed by touch is
			// shown, and its only button ends the process with System.exit.
			if(!QavsdkApplication.isHasModule("1")){
				XDialog xDialog = new XDialog(this);
				xDialog.setMessage(getString(R.string.duijiang_authorization_tip));
				xDialog.setPositiveButton(getString(R.string.duijiang_good), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runevent = null;
						System.exit(0);
					}
				});
				xDialog.setCancelable(false);
				xDialog.setCanceledOnTouchOutside(false);
				xDialog.show();
			}
		}else if(event.getEventCode() == EventCode.AppForceground){
			if(liveservice != null){ pushGetGroupList(); }
			VedioLiveDebugLog.write("Activity_Duijiang EventCode.AppForceground");
		}else if(event.getEventCode() == EventCode.IM_Conflict){
            VedioLiveDebugLog.write("Activity_Duijiang EventCode.IM_Conflict");
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VedioLiveDebugLog.write("Activity_Duijiang onDestroy()");
		create = false;
		// The connection is unbound and both this activity and mInterPhone are removed as
		// listeners, so the service keeps no reference to a destroyed screen.
		if(connetion!=null){
			unbindService(connetion);
		}
		if(liveservice != null){
			liveservice.removeLister(this);
			liveservice.removeLister(mInterPhone);
		}
		// LiveActivityshow is set to true here, as in onResume, not false as in onPause.
		QavsdkApplication.LiveActivityshow = true;
		if(liveservice != null){
			liveservice.removeHaleLister(this);
		}
	}

	@Override
    public void onXBackPressed() {
        // ask the other activities of the app to finish, then move to background
        Intent intent =new Intent("com.garbenor.waiqing_application.finish");
        // FLAG_EXCLUDE_STOPPED_PACKAGES keeps stopped packages from receiving the broadcast;
        // moveTaskToBack(true) moves the whole task back even when this activity is not the task
        // root, so it is not finished.
        intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
        this.moveTaskToBack(true);
    }
}
