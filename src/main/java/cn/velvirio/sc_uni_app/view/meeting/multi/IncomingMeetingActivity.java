/*
 * Shows an incoming video-meeting invitation for the current SIP session, resolves the caller's
 * display name through the contact lookups, and keeps the screen awake while it is open. Setup
 * follows the lifecycle order: onCreate gets the power service and registers a broadcast receiver
 * for INVITE events, onStart acquires a wake lock, and initView binds the buttons and labels and
 * may schedule an automatic answer after 2.5 seconds. Answering accepts the call and hands the
 * session and a one-entry member list to MeetingActivity; hanging up or a TERMINATED event closes
 * the screen. The hasPickUped and isTerminated flags stop a manual answer, the delayed answer and
 * termination from acting twice.
 */
package cn.velvirio.sc_uni_app.view.meeting.multi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.meeting.MeetingActivity;
import cn.velvirio.sc_uni_app.vo.PhoneInfo;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageState;
import cn.jaldevel.sc_sip.utils.BluetoothStateManager;
import cn.jaldevel.utils.StringUtils;

import java.util.ArrayList;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.sc_base.log.SCLog;

public class IncomingMeetingActivity extends BaseActivity {
    /**
     * 来电提醒窗口
     */
    private static final String TAG =  IncomingMeetingActivity.class.getCanonicalName();
    View pickUpButton;
    View hungUpButton;

    protected TextView callTelLabel;
    protected TextView tvTelArea;

    protected TextView callInfoLabel;

    protected Activity mContext;
    private BroadcastReceiver mBroadCastRecv;

    private PowerManager powerManager;

    private PowerManager.WakeLock mWakeLock;

    private SipSession mSession;
    private ContactManager contactManager;
    private final Handler mAutoAnswerHandler = new Handler();


    /**
     * Runs on the main thread once the 2.5 second delay set in initView has passed. It reads the
     * auto-answer setting again, so it answers only if the setting is still on and a session
     * exists. The flags checked in onPickUpClicked stop it if the user already answered or the
     * call has ended.
     */
    private Runnable autoAnswerTask = new Runnable() {
        @Override
        public void run() {
            //如果系统配置中设置了自动接听，则自动接听
            boolean autoAnswer = sipContext.getConfigurationService().getBoolean("auto_answer.SipConfigurationEntry", false);
            if (autoAnswer && mSession!=null){
                onPickUpClicked();
            }
        }
    };

    /**
     * Set only after the call is accepted and MeetingActivity is opened; isTerminated is set only
     * by doTerminated. Either flag makes onPickUpClicked return without touching the session.
     */
    private boolean hasPickUped=false;
    private boolean isTerminated=false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_incoming_meet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.initReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
         Log.i(TAG," onStart");
        // The lock is created only while mWakeLock is null, so repeated onStart calls do not stack
        // acquisitions; onDestroy releases it and clears the field.
        if (powerManager != null && mWakeLock == null) {
               mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
            try {
                mWakeLock.acquire();
            } catch (Exception e) {
                Log.e(TAG, "onStart - mWakeLock.acquire() " + e.getMessage());
            }
        }
    }

    @Override
    public void initView() {
        mContext = this;
        // The session is read once here, and answering, hanging up and auto answer all act on this
        // same instance.
        mSession = sipContext.getCurrentSession();
       contactManager= ContactManager.getInstance(mContext);
        hungUpButton = findViewById(R.id.voice_hung_up);
        pickUpButton = findViewById(R.id.voice_pick_up);
        callTelLabel =  findViewById(R.id.call_tel);
        tvTelArea =  findViewById(R.id.tel_area);
        callInfoLabel =  findViewById(R.id.call_info);

        hungUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onHungUpClicked();
            }
        });

        pickUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPickUpClicked();
            }
        });

        callInfoLabel.setText("邀请您进行视频会议");

        // A non-empty display name is used as the telephone key for getNameByTel and also as its
        // fallback, so an unmatched number keeps showing as received; an empty name is shown
        // unchanged.
        String remoteName=mSession.getRemotePartyDisplayName();
        if(TextUtils.isEmpty(remoteName)) {
            remoteName = mSession.getRemotePartyDisplayName();
        }else {
            try {
                remoteName = getNameByTel(remoteName, remoteName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callTelLabel.setText(remoteName);

        //如果系统配置中设置了自动接听，则2.5秒后自动接听
       if(mSession!= null && !mSession.isOutgoing()){
           boolean autoAnswer =sipContext.getConfigurationService().getBoolean("auto_answer.SipConfigurationEntry", false);
            if(autoAnswer){
                mAutoAnswerHandler.postDelayed(autoAnswerTask, 2500);
            }
        }
    }

    private void onHungUpClicked() {
        Log.i(TAG, "hungUpButton clicked");
        mAutoAnswerHandler.removeCallbacks(autoAnswerTask);
        if (mSession != null) {
            // Ends the call on the SIP side with a reason string before the screen closes, so
            // closing the screen does not leave the invitation pending.
            mSession.hangUpCall("meet click hang up");
        }
        finish();
    }

    private void onPickUpClicked() {
        Log.i(TAG, "pickUpButton clicked" + " hasPickUped=" + hasPickUped);
        if (hasPickUped) {
            SCLog.e(TAG, "pickUpButton clicked" + " hasPickUped=" + hasPickUped + "  return");
            return;
        }
        // Stops an answer on a session that a TERMINATED event has already ended, for example when
        // the delayed auto-answer fires late.
        if (isTerminated) {
            SCLog.e(TAG, "pickUpButton 已经挂断了 isTerminated=" + isTerminated + "  return");
            return;
        }
        if (mSession != null) {
            //获取自己的信息
            String myTel = sipContext.getLoginUser();
            // Looks up the logged-in user's own number in the organisation directory. If no member
            // matches, the call is not accepted, MeetingActivity is not opened, hasPickUped
            // stays false and this screen remains.
            OrgMember orgMember = ContactManager.getInstance(this).getOrgMemberByAllTel(myTel);
            if (orgMember==null){
                SCLog.e(IncomingMeetingActivity.class.getCanonicalName(),"onPickUpClick() orgMember=null, tel="+myTel);
                return;
            }

            mSession.acceptCall();

            //若之前有选择使用蓝牙设备，则此处进行启用，进行音频路由切换
            if (sipContext.getBluetoothManager().getHeadsetStatus() == BluetoothStateManager.HEADSET_STATUS_CONNECTED) {
                sipContext.getBluetoothManager().setBluetoothSco(true);
            }

            MeetingMember meetingMember=new MeetingMember(orgMember);
            meetingMember.setTel(myTel);
            meetingMember.setState(SipMeetingMessageState.MeetTalk);

            //成员列表
            ArrayList<MeetingMember> inviteMembers= new ArrayList<>();
            inviteMembers.add(meetingMember);

            MeetingActivity.openMeetingActivity(this,mSession,inviteMembers);

            // The flag is set before finish, so an auto-answer task or a double tap that arrives
            // before the activity is gone returns early.
            hasPickUped = true;
            finish();
        }
    }

    /**
     * Resolves a name in this order: dispatch group name, then organisation member name, then
     * local contact name, or the number itself when the contact's name is a phone number. When
     * nothing matches and the number is a cell phone with a record in the phone info database, no
     * name is produced, but the record's detail is shown in tvTelArea. An empty result falls back
     * to fromDispName, so an unmatched number returns the caller's own display string.
     */
    private String getNameByTel(String from, String fromDispName) {
        String display = null;
        String name = null;
        if (contactManager != null) {
            DispGroup group = contactManager.getDispGroupByTel(from);
            // 先从群中找
            if (group != null) {
                name = group.getGroupName();
            } else {
                // 在从组织通讯录中找
                OrgMember member = contactManager.getOrgMemberByAllTel(from);
                if (member != null) {
                    name = member.getMemName();
                } else {
                    //本地联系人找
                    LocalContact contact = contactManager.getLocalContactByAllTel(from);
                    if (contact != null) {
                        //如果名称为电话号码则显示号码
                        if (!contact.getNameIsPhone()) {
                            name = contact.getName();
                        } else {
                            name = from;
                        }
                    } else {
                        if (StringUtils.isCellPhone(from)) {
                            if (PhoneInfoDBManager.getInstance(mContext).getPhoneInfoDao() != null) {
                                PhoneInfo phoneInfo = PhoneInfoDBManager.getInstance(mContext).getPhoneInfoDao().findFirst(from);
                                if (phoneInfo != null) {
                                    String detail = phoneInfo.getDetail();
                                    tvTelArea.setText(detail);
                                    tvTelArea.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            display = fromDispName;
        } else {
            display = name;
        }
        return display;
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "CallActivity onDestroy");
        destroyReceiver();

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        super.onDestroy();
    }

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy. Media events are
     * accepted by the filter but ignored, and only INVITE events reach handleSipEvent.
     */
    private void initReceiver() {
        mBroadCastRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // handle INVITE event
                if ("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT".equals(intent.getAction())) {
                    handleSipEvent(intent);
                }

                // 媒体事件不处理
                else if ("cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT".equals(intent.getAction())) {

                }
            }
        };
        //注册BroadListener
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT");
        filter.addAction("cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT");
        // For ordered broadcasts, a higher priority is delivered earlier; 1 puts this receiver
        // ahead of receivers left at the default of 0.
        filter.setPriority(1);
        registerReceiver(mBroadCastRecv, filter);
    }

    private void destroyReceiver() {
        // Clearing the field makes a second call do nothing rather than unregister twice.
        if (mBroadCastRecv != null) {
            this.unregisterReceiver(mBroadCastRecv);
            mBroadCastRecv = null;
        }
    }

    private void handleSipEvent(Intent intent) {
        SipInviteEvent sipMediaEvent = intent.getParcelableExtra("EXTRA_SipEventArgsINVITE_ARGS");
        if (sipMediaEvent == null) {
            Log.e(TAG, "Invalid event args");
            return;
        }

        SipInviteEventTypes eventType = sipMediaEvent.eventType;
        // A missing event type is treated the same as TERMINATED; all other types are ignored.
        if (eventType == null) {
            doTerminated();
            return;
        }
        switch (eventType) {
            case TERMINATED: {
                doTerminated();
                break;
            }
        }
    }

    /**
     * Reached from the broadcast receiver. isTerminated is set first, which blocks any later
     * answer attempt, and finish is posted through runOnUiThread so it runs on the main thread.
     */
    public void doTerminated() {
        isTerminated=true;
        boolean autoAnswer = sipContext.getConfigurationService().getBoolean("auto_answer.SipConfigurationEntry", false);
        if (autoAnswer){
            mAutoAnswerHandler.removeCallbacks(autoAnswerTask);
        }

        // The Throwable is only built to log the current call stack at info level, which shows
        // what triggered termination; it is never thrown.
        Log.i(TAG, Log.getStackTraceString(new Throwable("doTerminated xxx"+ " isTerminated="+isTerminated)));

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    Log.e(TAG, "finish 调用");
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "doTerminated() " + e.getMessage());
        }
    }
}
