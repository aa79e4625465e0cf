/*
 * Runs the screen for one SIP meeting. It reads the members, the host and the call flags from the
 * launching Intent, picks one of three meeting fragments, and pushes the member model into that
 * fragment through IMeetingView.update. MeetingManager events (join, leave, member lists, video
 * source, state changes, connect, terminate) change a shared model: the ordered list, telMap keyed
 * by normalized number, and historyMemberMap holding clones for the history record. Each of these
 * handlers ends in updateView. Control runs from initView to onResume, which asks the manager to
 * create the meeting unless one already exists, then to handleConnected, which binds the session
 * and starts the one-second timer. Hang-up paths or handleTerminated then tear down media and
 * finish, and onDestroy writes a history row on a background executor.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.broadcast.HomeKeyReceiver;
import cn.velvirio.sc_uni_app.service.CallNotificationService;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.call.FloatWindowAuthority;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.multi.VideoMultiMeetingFragment;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.WindowService;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.meeting.MeetingManager;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageState;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageTypes;
import cn.jaldevel.sc_sip.utils.BluetoothStateManager;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.sc_base.log.SCLog;

/**
 * Serves as MeetingActionListener for clicks coming from the fragments and as MeetingEventListener
 * for signalling events. It registers itself with meetingManager in initView and unregisters in
 * onDestroy.
 */
public class MeetingActivity extends BaseActivity implements MeetingActionListener, MeetingManager.MeetingEventListener {

    private static final String TAG = MeetingActivity.class.getName();

    /**
     * Built once, when the class loads, by the static block below from the canonical class name.
     */
    private static String WINDOW_HANGUP;
    static {
        WINDOW_HANGUP = "WINDOW_HANGUP." + MeetingActivity.class.getCanonicalName();
    }
    private ContactManager contactManager;
    /**
     * The active meeting view. It is held through IMeetingView but cast to the concrete fragment
     * type to configure it. openWhiteBoard may swap it for a new instance.
     */
    private IMeetingView fragment;

    /**
     * Request codes that onActivityResult tells apart; only a RESULT_OK result with one of these
     * codes is acted on.
     */
    public static final int CODE_ADD_MEMBER = 1;
    public static final int CODE_WHITE_BOARD = 2;
    /**
     * Intent actions. callAction is compared against ACTION_VIDEO to choose the video or audio
     * fragment, the media manager, the history row type and whether the proximity lock is used.
     */
    public static final String ACTION_VOICE = "voice_call";
    public static final String ACTION_VIDEO = "video_call";

    // ========== used for incall ============
    private boolean isMultiVideo = false;
    /**
     * Taken from EXTRA_IS_CALLED. When it is false, handleMembers ignores member-list events
     * entirely.
     */
    private boolean isCalled = false;
    private MeetingManager meetingManager;
    /**
     * Null until buildMeeting runs. Several methods treat null as "no live meeting": onHangUpClick
     * finishes without a dialog, onKeyDown and onBackPressed fall through, and callOther and
     * moveOut only toast. hangUpMeeting sets it back to null.
     */
    private SipSession sipSession;

    private PowerManager powerManager;
    /**
     * Proximity screen-off lock. handleConnected acquires it only for voice meetings;
     * handleTerminated and onDestroy release it if it is held.
     */
    private PowerManager.WakeLock wakeLock;
    // 与电话渲染有关的定时器
    private Timer mTimerInCall = new Timer();
    // 与电话相关的称时间
    private TimerTask callTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (fragment != null) {
                fragment.updateTimeView(startTime);
            }
        }
    };
    /**
     * Set to the current wall-clock time in initView. processInCall replaces it with the session's
     * start time, and onDestroy stores it as the history row's "start".
     */
    private long startTime = 0;
    private String callAction;
    private boolean landscape = false;

    /**
     * Extra keys shared by initView, openMeetingActivity and openFloatWindow, which forwards the
     * same host and list to the floating-window service.
     */
    public static final String EXTRA_LIST = "extra_list"; //会议成员列表
    public static final String EXTRA_HOST = "extra_host";
    public static final String EXTRA_MEETING_HAS_BUILD = "extra_meeting_has_build";
    public static final String EXTRA_IS_LANDSCAPE = "extra_is_landscape";
    public static final String EXTRA_IS_MULTI = "extra_is_multi";
    public static final String EXTRA_IS_CALLED = "extra_is_called";
    //====
    private Map<String, MeetingMember> telMap = new HashMap<>(); //去掉电话号码中的空格，Key作为MAP的key
    /**
     * The ordered members handed to the fragment. Members added through putToMap and list together
     * are the same objects in both. The host goes into telMap but is never added here, so the
     * fragment receives the host separately.
     */
    private ArrayList<MeetingMember> list = new ArrayList<>();
    /**
     * The member currently marked SENDVIDEO. Whenever it changes, the previous holder is set back
     * to Speaking and has cancelSendVideo called.
     */
    private MeetingMember mainSend;
    private MeetingMember host;

    /**
     * Clones keyed by the raw tel, without filterNumber. Members later removed from list and
     * telMap are still written to history, and a later clone for the same tel replaces the earlier
     * one.
     */
    private Map<String,MeetingMember> historyMemberMap = new HashMap<>();

    /**
     * handleJoin skips this configured number, so it gets neither a join notice nor a model entry.
     */
    private String pstnNum = "";

    //===
    private HomeKeyReceiver homeKeyReceiver;
    private boolean startWhiteBoard = false;

    //===========floating window============
    public int floatWindowType = 0;  //0 直接浮窗  1由浮窗权限引导进来
    /**
     * Set only by openFloatWindow and never cleared here. Once it is true, member state changes
     * and removals are also broadcast to the window service.
     */
    private boolean hasFloatWindow = false;
    public static final String EXTRA_IS_WHITEBOARD = "extra_is_whiteboard";
    /**
     * Records that the user left before any session existed. handleConnected checks it and hangs
     * up as soon as the late session connects.
     */
    private boolean meetingHungup = false;
    //====

    public boolean receiverHasHandle = false;

    //解决快速点击开启两个悬浮窗的情况 防抖动
    private long lastClickTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void initView() {

        SCLog.d(TAG, "onCreate");

        // 防止黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        meetingHungup = false;
        initRxSubscribe();
        pstnNum = sipContext.getConfigurationService().getString("PSTNNUMSipConfigurationEntry", "");
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        // With reference counting off, repeated acquire calls in handleConnected are undone by a
        // single release.
        wakeLock.setReferenceCounted(false);
        contactManager = ContactManager.getInstance(this);
        meetingManager = sipContext.getMeetingManager(this);
        meetingManager.registerReceiver(this);
        Intent intent = getIntent();
        landscape = intent.getBooleanExtra(EXTRA_IS_LANDSCAPE, false);
        if (landscape == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//调用横屏  ,方法在Activity显示之前执行
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//调用竖屏
        }
        boolean isBuild = intent.getBooleanExtra(EXTRA_MEETING_HAS_BUILD, false);
        callAction = intent.getAction();

        host = intent.getParcelableExtra(EXTRA_HOST);
        // This local shadows the field, which is why the loop below writes to this.list. It can be
        // null when the extra is absent.
        ArrayList<MeetingMember> list = intent.getParcelableArrayListExtra(EXTRA_LIST);

        Log.d(TAG,"onCreate 222 isBuild="+isBuild+" callAction="+callAction+" host="+host);
        isMultiVideo = intent.getBooleanExtra(EXTRA_IS_MULTI,false);
        isCalled = intent.getBooleanExtra(EXTRA_IS_CALLED,false);
        //===========================================
        //初始化列表
        this.list.clear();  // 先清空一遍
        if (list != null) {
            for (MeetingMember memberInfo : list) {
                putToMap(memberInfo.getTel(), memberInfo);
                this.list.add(memberInfo);
                addHistoryMember(memberInfo);
                // The last member in the Intent list wins; for members A, B, C, mainSend ends as C
                // unless a host is present and replaces it.
                mainSend = memberInfo;
            }
        }

        // The host is mapped by number so lookups find it, but it is left out of list.
        if (host != null) {
            putToMap(host.getTel(), host);
            host.setState(SipMeetingMessageState.SENDVIDEO);
            mainSend = host;
        }

        if (mainSend != null) {
            // When a host exists, mainSend is the host here. The host is therefore set to
            // SENDVIDEO above and immediately to Speaking with sending cancelled, and Speaking is
            // what the first update shows.
            mainSend.setState(SipMeetingMessageState.Speaking);
            mainSend.cancelSendVideo();
        }
        //============================================


        Log.d(TAG, "onCreate 333 isMultiVideo="+isMultiVideo+" isCalled="+isCalled+" callAction="+callAction);
        // Video action with the multi flag gives VideoMultiMeetingFragment. Video action alone
        // gives VideoMeetingFragment, which takes the landscape setting. Any other action,
        // including none, gives AudioMeetingFragment.
        if (isMultiVideo && ACTION_VIDEO.equals(callAction)) {
            fragment = new VideoMultiMeetingFragment();
            ((VideoMultiMeetingFragment)fragment).setMeetingManager(meetingManager);
            ((VideoMultiMeetingFragment)fragment).setMeetingActionListener(this);
            ((VideoMultiMeetingFragment)fragment).setCalled(isCalled);
            Log.d(TAG, "onCreate 444 ");
        } else {
            if (ACTION_VIDEO.equals(callAction)) {
                //视频会议
                fragment = new VideoMeetingFragment();
                ((VideoMeetingFragment)fragment).setMeetingManager(meetingManager);
                ((VideoMeetingFragment)fragment).setLandscape(landscape);
                ((VideoMeetingFragment)fragment).setMeetingActionListener(this);
                Log.d(TAG, "onCreate 555 ");
            } else {
                //语音会议
                fragment = new AudioMeetingFragment();
                ((AudioMeetingFragment)fragment).setMeetingManager(meetingManager);
                ((AudioMeetingFragment)fragment).setMeetingActionListener(this);
                Log.d(TAG, "onCreate 666 ");
            }
        }
        fragment.setSipContect(sipContext);

        // 初始化UI的状态
        fragment.update(host, this.list, meetingManager.isAllAudience(), meetingManager.isAllLocked(), meetingManager.isAllFollow());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pager, (Fragment) fragment);
        transaction.commit();

        Log.d(TAG, "onCreate 777 isBuild="+isBuild);
        // 如果已经创建会议，不需要发起会话
        if (isBuild) {
            meetingManager.setIsInMeeting(true);

            // 初始化音视频
            fragment.setSipContect(sipContext);

            buildMeeting(sipContext.getCurrentSession());
        } else {
            // 初始化音视频
            sipContext.setSpeakerphoneOn(true);
        }
        // 初始化计时变量的值
        startTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate 888 startTime="+startTime);

        //蓝牙耳机
        if (sipContext.getBluetoothManager().getHeadsetStatus() == BluetoothStateManager.HEADSET_STATUS_CONNECTED) {
            sipContext.getBluetoothManager().setBluetoothSco(true);
            sipContext.setSpeakerphoneOn(false);
        }
    }

    /**
     * 打开会议界面
     */
    public static void openMeetingActivity(Context context, SipSession sipSession, ArrayList<MeetingMember> list) {
        Intent intent = new Intent(context, MeetingActivity.class);
        if (sipSession.getMediaType() == SipCallMediaType.Video) {
            intent.setAction(ACTION_VIDEO);
        } else {
            intent.setAction(ACTION_VOICE);
        }
        intent.putExtra(MeetingActivity.EXTRA_MEETING_HAS_BUILD, true);
        intent.putExtra(MeetingActivity.EXTRA_IS_MULTI, true);
        intent.putExtra(MeetingActivity.EXTRA_IS_CALLED, true);
        intent.putParcelableArrayListExtra(MeetingActivity.EXTRA_LIST, list);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        SCLog.d(TAG, "onStart");
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        SCLog.d(TAG, "onResume");
        super.onResume();
        homeKeyReceiver = new HomeKeyReceiver() {
            @Override
            public void run(Context context, String reason, String intentAction) {
            }
        };
        homeKeyReceiver.register(this);

        if (!meetingManager.isInMeeting()) {
            meetingManager.createMeeting(ACTION_VIDEO.equals(callAction), isMultiVideo);
        }
        receiverHasHandle = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(homeKeyReceiver != null) {
            homeKeyReceiver.unregister(this);
        }
    }


    @Override
    protected void onStop() {
        SCLog.d(TAG, "onStop");
        super.onStop();

    }



    @Override
    protected void onDestroy() {
        SCLog.d(TAG, "onDestroy");
        if (isMultiVideo && ACTION_VIDEO.equals(callAction)) {
            sipContext.getVideoMultiManager().destroy();
        } else {
            sipContext.getVideoManager().destroy();
        }
        // 写历史会议
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Fields are comma-joined with the host first. For host tel 100 and history
                // members 101 and 102, remote_tel becomes "100,101,102", with the others in
                // HashMap iteration order. Without a host, no row is written.
                MeetingMember _S = host;
                Collection<MeetingMember> members = historyMemberMap.values();
                StringBuilder members_name = new StringBuilder();
                StringBuilder members_tel = new StringBuilder();
                StringBuilder members_type = new StringBuilder();
                if (_S == null) {
                    SCLog.e(TAG, "host==null return");
                    return null;
                }
                members_name.append(_S.getName());
                members_tel.append(_S.getTel());
                members_type.append(_S.getMemberType().toString());
                for (MeetingMember m : members) {
                    members_name.append(",");
                    members_name.append(m.getName());
                    members_tel.append(",");
                    members_tel.append(m.getTel());
                    members_type.append(",");
                    members_type.append(m.getMemberType().toString());
                }
                ContentValues values = new ContentValues();
                if (ACTION_VIDEO.equals(callAction)) {
                    values.put("type", SipCallMediaType.Video.toString());
                } else {
                    values.put("type", SipCallMediaType.Audio.toString());
                }
                // The status is Outgoing whether or not isCalled is set.
                values.put("status", SipCallStatusType.Outgoing.toString());
                long endTiem = new Date().getTime();
                values.put("start", startTime);
                values.put("end", endTiem);
                values.put("host_tel", _S.getTel());
                values.put("remote", members_name.toString());
                values.put("remote_tel", members_tel.toString());
                values.put("remote_type", members_type.toString());
                sipContext.getMeetingHistoryManager().insert(values);
                return null;
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getCommonExecutor());

        // Timer and listener are stopped before the lock check. handleTerminated may already have
        // released the lock, hence the isHeld test.
        cancelTimer();
        meetingManager.unregisterReceiver(this);
        // 强迫释放电源锁

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SCLog.e(TAG, "ORIENTATION_LANDSCAPE");
        } else {
            SCLog.e(TAG, "ORIENTATION_PORTRAIT");
        }
        if (ACTION_VIDEO.equals(callAction)) {
            if (startWhiteBoard) {
                startWhiteBoard = false;
            }
        }
        updateView();
    }
    //====================


    @Override
    public void onClickLeave(MeetingMember member) {
        removeMember(member);
        updateView();
    }


    @Override
    public void onClickMin() {
        // 最小化：有悬浮窗权限直接开浮窗，否则去授权，授权结果在 onActivityResult 中开浮窗
        floatWindowType = 0;
        if (FloatWindowAuthority.startupNormal(this, 0, true) == FloatWindowAuthority.HAS_AUTHORITY) {
            openFloatWindow(false, false);
            moveTaskToBack(true);
        }
    }

    /**
     * Picks the service: a direct open uses WindowService; from the permission flow,
     * needToOpenPermission chooses CallNotificationService and otherwise WindowService. Each gets
     * the call type, action, host and current list. Trace from lastClickTime 0: a tap at 5000
     * opens; taps at 5600 and 6500 are ignored because each gap is at most 1000; a tap at 7600
     * (gap 1100) opens.
     */
    private void openFloatWindow(boolean fromPermissionActivity, boolean needToOpenPermission) {

        long curTime = System.currentTimeMillis();
        long time =  curTime - lastClickTime;
        if(time>1000) {
            hasFloatWindow = true;
            Intent intent;
            if (!fromPermissionActivity) {
                intent = new Intent(getApplicationContext(), WindowService.class);
            } else {
                if (needToOpenPermission) {
                    intent = new Intent(getApplicationContext(), CallNotificationService.class);
                } else {
                    intent = new Intent(getApplicationContext(), WindowService.class);
                }
            }

            intent.putExtra(WindowService.CALLTYPE, "MEETING");
            intent.setAction(callAction);
            intent.putExtra(EXTRA_HOST, host);
            intent.putParcelableArrayListExtra(EXTRA_LIST, list);

            startService(intent);

        }
        lastClickTime = curTime;

    }

    @Override
    public void openWhiteBoard() {
        if (!landscape) {
            landscape = true;

            if (ACTION_VIDEO.equals(callAction)) {
                if (((VideoMeetingFragment)fragment).isLandscape() != landscape) {
                    VideoMeetingFragment newFragment = new VideoMeetingFragment();
                    newFragment.setMeetingManager(meetingManager);
                    newFragment.setLandscape(landscape);
                    newFragment.setMeetingActionListener(this);
                    newFragment.setSession(sipSession);
                    newFragment.setInitVideo(false);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove((VideoMeetingFragment)fragment);
                    transaction.replace(R.id.pager, newFragment);
                    transaction.commit();
                    // Reassigned after the commit so that later updateView and event calls reach
                    // the new fragment.
                    fragment = newFragment;
                }
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startWhiteBoard = true;
        } else {
            if (ACTION_VIDEO.equals(callAction)) {
                ((VideoMeetingFragment)fragment).setInitVideo(false);
                startWhiteBoard = false;
            }
        }

    }

    //===========================================================================
    @Override
    public void onHangUpClick() {
        SCLog.i(TAG, "onHangUpClicked()");

        if (sipSession == null) {
            meetingHungup = true;
            hangUpMeeting();
            finish();
            return;
        }
        if (sipSession.isHost()) {
            // 如果是主持人，会议全部结束
            new BaseDialog(context).builder().setMessage("确定结束会议？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hangUpMeeting();
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (!meetingManager.isAllLocked()){
            new BaseDialog(context).builder().setMessage("确定离开会场？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hangUpMeeting();
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            ToastUtil.showToast(MeetingActivity.this,"会控已被锁定无法离开");
        }
    }

    /**
     * Sends CloseVideo for each member in list, not the host, while the session exists. It then
     * hangs up through the manager, stops the timer, the video manager and the meeting. Clearing
     * sipSession makes later calls skip the loop. cancelTimer null-checks, so running this a
     * second time does not fail there.
     */
    private void hangUpMeeting() {
        if (sipSession != null) {
            for (MeetingMember memberInfo : list) {
                Log.i(TAG, "VideoMultiManager sendCloseInfo CloseVideo tel="+memberInfo.getTel());
                sipSession.sendMeetingMultiReq(SipMeetingMessageTypes.CloseVideo, memberInfo.getTel());
            }
        }
        meetingManager.hangUpMeeting();
        cancelTimer();
        sipContext.getVideoManager().destroy();
        sipContext.meetingStop();
        sipSession = null;
    }

    // 处理蓝牙耳机等事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (sipSession == null) {
            return super.onKeyDown(keyCode, event);
        }
        if ((KeyEvent.KEYCODE_MEDIA_PLAY == keyCode ||
                KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) &&
                event.getAction() == KeyEvent.ACTION_DOWN) { //play or pause button
            if (sipContext.getBluetoothManager().getHeadsetStatus() == BluetoothStateManager.HEADSET_STATUS_CONNECTED) { // bluetooth headset is connected
                if (sipSession.getEventType() != SipInviteEventTypes.CONNECTED) { // not connected
                    this.sipSession.acceptCall();
                }
                sipContext.getBluetoothManager().setBluetoothSco(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    //===========================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_ADD_MEMBER) {
                ArrayList<SelectMember> members = data.getParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_SELECT_MEMBERS);
                ArrayList<String> tels = data.getStringArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_TELS);
                List<MeetingMember> list = new ArrayList<>();
                if (members != null) {
                    for (SelectMember selectMember : members) {
                        list.add(new MeetingMember(selectMember));
                    }
                }
                if (tels != null) {
                    for (String tel : tels) {
                        list.add(new MeetingMember(tel));
                    }
                }
                addMembersToMeeting(list);
                return;
            } else if (requestCode == CODE_WHITE_BOARD) {
                if (sipSession == null) {
                    finish();
                } else {
                    cancelTimer();
                    finish();
                }
                return;
            }
        }

        // Checked whatever resultCode is. startupNormal re-checks the permission, and
        // HAS_AUTHORITY_WITHOUT_OPEN counts as a failure.
        if (requestCode == FloatWindowAuthority.OVERLAY_PERMISSION_REQ_CODE) {
            int hasAuthority = FloatWindowAuthority.startupNormal(this, 0, false);
            if (hasAuthority == FloatWindowAuthority.HAS_AUTHORITY_WITHOUT_OPEN) {
                Toast.makeText(this,"权限授予失败，无法开启悬浮窗",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                //具备权限
                if (floatWindowType == 0) {
                    openFloatWindow(false,false);
                } else if(floatWindowType == 1) {
                    // For type 1, full authority goes to WindowService. Any other granted result
                    // goes to CallNotificationService through needToOpenPermission.
                    if (hasAuthority == FloatWindowAuthority.HAS_AUTHORITY) {
                        openFloatWindow(true,false);
                    } else {
                        openFloatWindow(true,true);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //===========================================================================

    private void addMembersToMeeting(final List<MeetingMember> members) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MeetingMember m : members) {
                    MeetingMember m_c = getMemberByTel(m.getTel());

                    if (m_c == null || m_c.isLeave() || m_c.isCallstFail()) {
                        updateMember(m);
                        meetingManager.addMeetingMember(m.getTel());
                    }
                }
            }
        });
    }

    //===========================================================================

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        if (sipSession != null) {
            onHangUpClick();
        } else {
            meetingHungup = true;
            super.onBackPressed();
        }
    }

    //===========================================================================
    @Override
    public void handleJoin(List<String> list) {
        List<MeetingMember> joinList = new ArrayList<>();
        for (String tel : list) {
            if (tel.equals(pstnNum)) {
                continue;
            }

            String notifyStr;
            if (!mapContainsKey(tel)) {
                OrgMember orgMember = contactManager.getOrgMemberByTel(tel);
                joinMeeting(tel, orgMember);
                notifyStr = orgMember != null ? orgMember.getMemName() : null;
            } else {
                MeetingMember member = getMemberByTel(tel);
                notifyStr = member.getName();
                joinList.add(member);
            }

            StringBuilder builder = new StringBuilder();
            // With no name, the notice falls back to the last five digits: tel "1234567890" gives
            // "67890". Numbers of five characters or fewer are shown whole.
            if (notifyStr == null) {
                if (tel.length() > 5) {
                    builder.append(tel.substring(tel.length() - 5));
                } else {
                    builder.append(tel);
                }
            } else {
                builder.append(notifyStr);
            }
            builder.append("加入会场");
            fragment.showNotify(builder.toString());
        }
        fragment.joinMeet(joinList);
        updateView();
    }

    @Override
    public void handleLeave(List<String> list) {
        List<MeetingMember> leaveList = new ArrayList<>();
        for (String tel : list) {
            if (TextUtils.isEmpty(tel)) {
                continue;
            }
            MeetingMember member = getMemberByTel(tel);

            if (member != null) {
                leaveList.add(member);
                member.setState(SipMeetingMessageState.Leave);
                StringBuilder builder = new StringBuilder();
                if (member.getMemberType() == SipMeetingMemberType.Dial) {
                    if (tel.length() > 5) {
                        builder.append(tel.substring(tel.length() - 5));
                    } else {
                        builder.append(tel);
                    }
                } else {
                    builder.append(member.getName());
                }
                builder.append("离开会场");
                fragment.showNotify(builder.toString());
                updateMember(member);
                if (hasFloatWindow) {
                    Intent intent = new Intent("action_member_update_state");
                    intent.putExtra(WindowService.EXTRA_MUPDATE_STATE, member);
                    sendBroadcast(intent);
                }
            }
        }
        fragment.leaveMeet(leaveList);
        updateView();
    }

    @Override
    public void handleMembers(List<String> joinList, List<String> leftList, List<String> offlineList) {
        if (isCalled) {
            for (String tel : joinList) {
                Log.d(TAG, "MultiTest getHostTel=="+meetingManager.getHostTel());
                if (TextUtils.equals(meetingManager.getHostTel(), tel)) { //hostTel
                    // 处理主持人
                    if (host == null) {
                        OrgMember orgMember = contactManager.getOrgMemberByAllTel(tel);
                        if (orgMember == null) {
                            SCLog.e(TAG, "orgMember==null continue return");
                            continue;
                        }
                        MeetingMember member = new MeetingMember(orgMember);
                        member.setTel(tel);
                        member.setState(SipMeetingMessageState.MeetTalk);
                        member.setHost(true);
                        if (!mapContainsKey(member.getTel())) {
                            putToMap(member.getTel(), member);
                        }
                        host = member;
                    }
                    continue;
                }
                if (mapContainsKey(tel)) {
                    continue;
                }
                OrgMember orgMember = contactManager.getOrgMemberByAllTel(tel);
                if (orgMember == null) {
                    continue;
                }
                MeetingMember member = new MeetingMember(orgMember);
                member.setTel(tel);
                if (leftList.contains(tel)) {
                    // 有可能在右边显示该电话离开
                    member.setState(SipMeetingMessageState.Leave);
                } else {
                    member.setState(SipMeetingMessageState.MeetTalk);
                }
                if (!mapContainsKey(member.getTel())) {
                    putToMap(member.getTel(), member);
                    list.add(member);
                    addHistoryMember(member);
                }
            }

            // Every mapped number absent from joinList is appended to the caller's offlineList,
            // and that includes the host's entry. telMap keys are filtered numbers, while joinList
            // holds the raw strings.
            for (String tel : telMap.keySet()) {
                if (!joinList.contains(tel)) {
                    offlineList.add(tel);
                }
            }
            Log.e(TAG, "-------videomulti------leaveList=" + offlineList);
            if (offlineList.size() > 0) {
                for (String tel : offlineList) {
                    if (TextUtils.isEmpty(tel)) {
                        continue;
                    }
                    MeetingMember member = getMemberByTel(tel);

                    // Members still ringing are kept, so a pending invite is not dropped. All
                    // others are marked Leave and removed from list and telMap.
                    if (member != null) {
                        //邀请期间不移除
                        if(member.getState() == SipMeetingMessageState.CallstRing) {
                            continue;
                        }
                        member.setState(SipMeetingMessageState.Leave);
                        removeMember(member);
                        if (hasFloatWindow) {
                            Intent intent = new Intent("action_member_update_state");
                            intent.putExtra(WindowService.EXTRA_MUPDATE_STATE, member);
                            sendBroadcast(intent);
                        }
                    }
                }
            }
            updateView();
        }
    }

    @Override
    public void handleSource(String tel) {
        MeetingMember member = getMemberByTel(tel);

        if (member != null) {
            if (mainSend != null) {
                mainSend.setState(SipMeetingMessageState.Speaking);
                mainSend.cancelSendVideo();
            }
            member.setState(SipMeetingMessageState.SENDVIDEO);
            mainSend = member;
        } else {
            if (host != null && host.getTel().equals(tel)) {
                if (mainSend != null) {
                    mainSend.setState(SipMeetingMessageState.Speaking);
                    mainSend.cancelSendVideo();
                }
                host.setState(SipMeetingMessageState.SENDVIDEO);
                mainSend = host;
            }
        }
        updateView();
    }

    @Override
    public void handleAllLocked(boolean isAllLocked) {
        updateView();
    }

    @Override
    public void handleAllAudience(boolean isAllAudience, List<String> members) {
        updateView();
    }

    @Override
    public void handleLookVideo(String fromTel, String toTel) {
        MeetingMember fromMem = getMemberByTel(fromTel);

        if (fromMem != null) {
            fromMem.cancelLookVideo();
        }
        MeetingMember toMem = getMemberByTel(toTel);

        if (toMem != null) {
            if (toMem == mainSend) {
                toMem.setState(SipMeetingMessageState.SENDVIDEO);
            } else {
                toMem.setState(SipMeetingMessageState.LOOKVIDEO);
            }
        }
        updateView();
    }

    @Override
    public void handleMemberStateChange(String tel, boolean enableVideo, Integer vLevel, SipMeetingMessageState state) {
        if (tel != null && !TextUtils.isEmpty(tel)) {
            MeetingMember member = getMemberByTel(tel);

            if (member == null) {
                OrgMember orgMember = contactManager.getOrgMemberByTel(tel);
                member = joinMeeting(tel, orgMember);
            }

            member.setVideo(enableVideo);
            if (vLevel != null) {
                member.setvLevel(vLevel);
            }
            member.setState(state);
            if (hasFloatWindow) {
                Intent intent = new Intent("action_member_update_state");
                intent.putExtra(WindowService.EXTRA_MUPDATE_STATE, member);
                sendBroadcast(intent);
            }
        }
        updateView();
    }

    @Override
    public void handleConnected(SipSession session) {
        buildMeeting(session);
        if (session != null) {
            //语音会议开启距离感应熄屏
            if (wakeLock != null && ACTION_VOICE.equals(callAction)) {
                try {
                    wakeLock.acquire();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            for (MeetingMember memberInfo : list) {
                meetingManager.addMeetingMember(memberInfo.getTel());
            }
        } else {
            ToastUtil.showToast(MeetingActivity.this,"会场建立失败");
        }
        if (meetingHungup == true) {
            hangUpMeeting();
        }
    }

    @Override
    public void handleTerminated() {
        SCLog.d(TAG, "handleTerminated");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hangUpMeeting();
                finish();
            }
        });
    }

    @Override
    public void closeWebcam(String tel) {
        Log.d(TAG, "closeWebcam 333 tel="+tel);
        if (fragment != null) {
            Log.d(TAG, "closeWebcam 444 tel="+tel);
            fragment.closeWebcam(tel);
        }
    }

    //===========================================================================
    // 处理过程
    //===========================================================================

    private void buildMeeting(SipSession session) {

        this.sipSession = session;
        Log.d(TAG, "SCEndPoint testsss 222 handleConnected");
        processInCall(); // 开启渲染时间
        if (fragment != null) {
            fragment.setSession(session);
            Log.d(TAG, "SCEndPoint testsss 333 handleConnected");
            fragment.connected();
        }
        Log.d(TAG, "SCEndPoint testsss 444 handleConnected");
        if (host != null && fragment != null) {
            fragment.showNotify((host.getName() == null ? "" : host.getName()) + " 成功建立会场");
        }
    }

    // 在会话连接之后处理
    private void processInCall() {
        if (sipSession != null) {
            sipContext.setMicrophoneMute(false);
            startTime = sipSession.getStartTime();
            try {
                // If the timer or task was already cancelled, cancelTimer has nulled them.
                // schedule then throws, either IllegalStateException or a null-pointer error, and
                // the catch only logs it, so timing cannot restart after cancelTimer.
                mTimerInCall.schedule(callTimerTask, 0, 1000);
            } catch (Exception e) {
                SCLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Nulling both makes repeated calls no-ops. Timer.cancel stops future runs of the tick.
     */
    private void cancelTimer() {
        if (callTimerTask != null) {
            callTimerTask.cancel();
            callTimerTask = null;
        }
        if (mTimerInCall != null) {
            mTimerInCall.cancel();
            mTimerInCall = null;
        }
    }
    //===========================================================================

    public MeetingMember joinMeeting(String tel, OrgMember orgMember) {
        MeetingMember member;
        if (orgMember != null) {
            member = new MeetingMember(orgMember);
            member.setTel(tel);
            member.setState(SipMeetingMessageState.MeetTalk);
            updateMember(member);
        } else {
            member = new MeetingMember(tel);
            member.setState(SipMeetingMessageState.MeetTalk);
            updateMember(member);
        }
        return member;
    }

    /**
     * A member whose call failed is re-invited on the org record's mobile number, or told there is
     * none. A ringing member only gets a wait toast, and other states do nothing.
     */
    private void callOther(MeetingMember member) {
        if (sipSession == null) {
            ToastUtil.showToast(MeetingActivity.this,"会议异常");
            return;
        }
        if (member.getState().equals(SipMeetingMessageState.CallstFail)) {
            // 邀请失败 重新邀请
            OrgMember orgMember = contactManager.getOrgMemberByTel(member.getTel());
            if (orgMember != null) {
                String mobileTel = orgMember.getMemMobile();
                if (mobileTel != null && !TextUtils.isEmpty(mobileTel)) {
                    meetingManager.addMeetingMember(mobileTel);
                } else {
                    ToastUtil.showToast(MeetingActivity.this, "该用户没有其他号码");
                }
            }
        }

        if (member.getState().equals(SipMeetingMessageState.CallstRing)) {
            ToastUtil.showToast(MeetingActivity.this, "正在拨通中，请稍等...");
        }
    }

    /**
     * Only members already marked as left are removed; others stay.
     */
    private void moveOut(MeetingMember member) {
        if (sipSession == null) {
            ToastUtil.showToast(MeetingActivity.this,"会议异常");
            return;
        }
        if (member.isLeave()) {
            removeMember(member);
        }
    }

    //===============================================
    // 数据集合操作
    //===============================================

    private void putToMap(String tel, MeetingMember member) {
        telMap.put(StringUtils.filterNumber(tel), member);
    }

    private boolean mapContainsKey(String tel) {
        return telMap.containsKey(StringUtils.filterNumber(tel));
    }

    private MeetingMember removeByTel(String tel) {
        return telMap.remove(StringUtils.filterNumber(tel));
    }

    private MeetingMember getMemberByTel(String tel) {
        return telMap.get(StringUtils.filterNumber(tel));
    }

    //======

    public void addMember(MeetingMember member) {
        if (member == null) {
            return;
        }
        // 号码已存在时，只用非拨号类型的成员替换拨号类型的成员
        if (mapContainsKey(member.getTel())) {
            MeetingMember m = getMemberByTel(member.getTel());

            if (m.getMemberType() == SipMeetingMemberType.Dial && member.getMemberType() != SipMeetingMemberType.Dial) {
                list.remove(m);
            } else {
                return;
            }
        }
        putToMap(member.getTel(), member);
        list.add(member);
        addHistoryMember(member);
    }

    /**
     * For a known number, only the state is copied onto the stored member; all other fields of the
     * argument are ignored.
     */
    public void updateMember(MeetingMember member) {
        if (member == null) {
            return;
        }
        if (mapContainsKey(member.getTel())) {
            MeetingMember mm = getMemberByTel(member.getTel());
            mm.setState(member.getState());
        } else {
            addMember(member);
        }
    }

    /**
     * Looks up the stored instance by number, so a different object with the same tel still
     * removes the right entry. Unknown numbers do nothing.
     */
    public void removeMember(MeetingMember member) {
        if (mapContainsKey(member.getTel())) {
            MeetingMember m = getMemberByTel(member.getTel());
            list.remove(m);
            removeByTel(member.getTel());
            if (hasFloatWindow) {
                Intent intent = new Intent("action_member_leave");
                intent.putExtra(WindowService.EXTRA_MEMBER_LEAVE, member.getTel());
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Pushes host, list and the manager's all-audience, all-locked and all-follow flags; every
     * event handler ends here so the fragment redraws.
     */
    public void updateView() {
        if (fragment != null) {
            fragment.update(host, this.list, meetingManager.isAllAudience(), meetingManager.isAllLocked(), meetingManager.isAllFollow());
        }
    }

    /**
     * Stores a clone instead of the live object. Remove-then-put leaves the latest clone for a
     * tel. Any exception from clone is printed, and the member is simply not recorded.
     */
    private void addHistoryMember(MeetingMember member) {
        if (member == null) {
            return;
        }
        try {
            MeetingMember member_clone = member.clone();
            if (!historyMemberMap.containsKey(member.getTel())) {
                historyMemberMap.put(member_clone.getTel(),member_clone);
            } else {
                historyMemberMap.remove(member_clone.getTel());
                historyMemberMap.put(member_clone.getTel(),member_clone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initRxSubscribe() {
    }

}
