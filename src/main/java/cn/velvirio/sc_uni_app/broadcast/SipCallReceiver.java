/*
 * Turns SIP registration, invite and media broadcasts into call screens, ring-back control and
 * call-history entries, and watches the device's cellular calls so they can interrupt a SIP call.
 * onReceive sends each action to its handler. onInviteEvent reads the current session from the
 * shared SipContext and moves it through INCOMING or INPROGRESS, then CONNECTED, then TERMINATED.
 * historyEvent, incall and realTel carry state from one broadcast to the next. register must run
 * before events can arrive, and unregister undoes it. A wake lock exists only after
 * setPowerManager has been given a non-null manager.
 */
package cn.velvirio.sc_uni_app.broadcast;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.service.CallNotificationService;
import cn.velvirio.sc_uni_app.utils.AppActivities;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.call.CallActivity;
import cn.velvirio.sc_uni_app.view.meeting.multi.IncomingMeetingActivity;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipHistoryEvent;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.event.SipRegEvent;
import cn.jaldevel.sc_sip.utils.BluetoothStateManager;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.google.gson.Gson;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.task.WriteOftenContactTask;
import velvirio.cn.sc_base.log.SCLog;

/**
 * One instance holds the state of one call at a time. A second session's INCOMING or INPROGRESS
 * would overwrite the fields of the first.
 */
public class SipCallReceiver extends BroadcastReceiver {

    private static final String TAG = SipCallReceiver.class.getName();

    /**
     * This single history record is reused for every call. INCOMING or INPROGRESS overwrite its
     * start time, status, remote party and media type, and TERMINATED adds the end time and
     * display name before storing it.
     */
    private SipHistoryEvent historyEvent = new SipHistoryEvent();
    /**
     * Becomes true only on CONNECTED. At TERMINATED it decides whether the call is recorded as
     * Missed or Failed.
     */
    private boolean incall = false;
    /**
     * Remote display name taken at INCOMING or INPROGRESS and cleared at TERMINATED. While it is
     * empty, the contact lookup and history storage are skipped.
     */
    private String realTel = "";
    Context context;
    /**
     * Read once when the instance is created, so a later change to SipManager.sipContext is not
     * seen here.
     */
    SipContext sipContext = SipManager.sipContext;
    private CustomPhoneStateListener phoneStateListener;
    private BaseDialog inComingDialog;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    public SipCallReceiver(SipManager sipManager){
        this.context = sipManager.getContext();
        phoneStateListener = new CustomPhoneStateListener();
    }

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * A null manager clears both fields. Otherwise the wake lock is built only when none exists,
     * so a later call with another manager keeps the first lock.
     */
    public void setPowerManager(PowerManager powerManager){
        if (powerManager == null){
            this.wakeLock = null;
            this.powerManager = null;
        }else {
            this.powerManager = powerManager;
            if (this.wakeLock == null){
                this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
            }
        }
    }
    /**
     * Subscribes to the three SIP actions and also starts the cellular call-state listener, so
     * cellular calls are tracked exactly while SIP events are.
     */
    public static void register(Context context, SipCallReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_REGISTRATION_CHANGED");
        filter.addAction("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT");
        filter.addAction("cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT");

        // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away
        // from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        receiver.phoneStateListener.registerListener(context.getApplicationContext());
    }

    public static void unregister(Context context, SipCallReceiver receiver) {

        if (context != null && receiver != null) {
            // Both steps share one try. If unregisterReceiver throws, for example because the
            // receiver was already unregistered, the listener step is skipped and the exception is
            // only printed.
            try {
                context.unregisterReceiver(receiver);

                receiver.phoneStateListener.unregisterListener(context.getApplicationContext());
            } catch (Exception exce) {
                exce.printStackTrace();
            }
        }
    }

    /**
     * Registration changes are logged only. Nothing else in this class reacts to them.
     */
    private void onRegistrationEvent(Intent intent) {
        SipRegEvent args = intent.getParcelableExtra("EXTRA_SipEventArgsREG_ARGS");
        SCLog.e(TAG, "registration event code " + args.code + ", event reason " + args.reason);
    }

    private void sendBroadcast(String broadcastName){
        Intent intent = new Intent();
        intent.setAction(broadcastName);
        context.sendBroadcast(intent);
    }

    /**
     * Drives the call lifecycle from invite broadcasts. The event's sessionId is only logged, and
     * every step acts on sipContext's current session instead.
     */
    private void onInviteEvent(Intent intent) {
    	SipInviteEvent args = intent.getParcelableExtra("EXTRA_SipEventArgsINVITE_ARGS");
        android.util.Log.e(TAG, "" + Thread.currentThread().getName());
        if (args == null) {
            Log.e(TAG, "Invalid event args");
            return;
        }
        int sessionId = args.sessionId;
        Log.e(TAG, "sessionId " + sessionId);

        // With no current session the event is dropped, and ring-back is left untouched.
        SipSession call = sipContext.getCurrentSession();
        if (call == null) {
            return;
        }
        SipCallMediaType mediaType = call.getMediaType();

        SipInviteEventTypes eventType = args.eventType;
        // Ring-back plays only while the far end rings on an outgoing call. Any other event stops
        // it. For example, an outgoing CONNECTED with ringing 0 silences it.
        if (args.ringing == 1 && call.isOutgoing()) {
            sipContext.startRingBackTone();
        }else{
            sipContext.stopRingBackTone();
        }
        switch (eventType) {
            case INCOMING:
                // Each new incoming call starts as unanswered until CONNECTED arrives.
                incall = false;
                // 历史记录开始
                historyEvent.setStartTime(System.currentTimeMillis());
                historyEvent.setStatus(SipHistoryEvent.StatusType.Incoming);
                historyEvent.setRemoteParty(call.getRemotePartyDisplayName());
                historyEvent.setMediaType(call.getMediaType());
                realTel = call.getRemotePartyDisplayName();
                // 勿扰模式
                Boolean notDisturb = Boolean.valueOf(sipContext.getConfigurationService().getBoolean("not_disturbSipConfigurationEntry", false));
                // 如果设置是勿扰模式 拒绝任何来电
                if (notDisturb) {
                    // In do-not-disturb mode the call is rejected with no screen shown. The
                    // history record keeps status Incoming and turns into Missed at TERMINATED,
                    // because incall stays false.
                    sipContext.getCurrentSession().hangUpCall("NOT DISTURB");
                } else {
                    // The call screen is started first, then the screen is woken.
                    onReceiveCall(call, mediaType, args);
                    if (wakeLock!=null && !wakeLock.isHeld()) {
                        wakeLock.acquire(10);
                    }
                    KeyguardManager km = (KeyguardManager) context
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    mKeyguardLock = km
                            .newKeyguardLock("unLock");
                    // Each incoming call disables the keyguard through a newly created
                    // KeyguardLock.
                    mKeyguardLock.disableKeyguard();
                }
                break;

            case INPROGRESS:
                realTel = call.getRemotePartyDisplayName();
                incall = false;
                // Meeting sessions get no call screen, and their history fields are not set here.
                if (!sipContext.getCurrentSession().isMeeting()) {
                    onOutgoingCall(call, mediaType, args);
                    if (wakeLock !=null && !wakeLock.isHeld()) {
                        wakeLock.acquire(10);
                    }
                    historyEvent.setStartTime(System.currentTimeMillis());
                    historyEvent.setStatus(SipHistoryEvent.StatusType.Outgoing);
                    historyEvent.setRemoteParty(call.getRemotePartyDisplayName());
                    historyEvent.setMediaType(call.getMediaType());
                }
                break;

            case CONNECTED:

                // Marks the call as answered, then applies the configured mic gain. The setting
                // "1.5" gives adjustMic(1.5f). A value that cannot be parsed, such as "abc", is
                // caught, and the mic is left unchanged.
                incall = true;
                call.setStartTime(System.currentTimeMillis());
                String scale = sipContext.getConfigurationService().getString("GENERIC_AUDIO_RECORD_SCALESipConfigurationEntry",  "1");
                try {
                    float value = Float.parseFloat(scale);
                    sipContext.adjustMic(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TERMINATED:
                Log.i(TAG, "onInviteEvent : " + "TERMINATED");
                sipContext.stopRing();
                sipContext.stopVibrator();
                //停止回铃声音
                sipContext.stopRingBackTone();
                // Meeting sessions skip all history work but still go through the cleanup below.
                if (sipContext.getCurrentSession().isMeeting())
                {

                }else{
                    historyEvent.setEndTime(System.currentTimeMillis());
                    // Status mapping: an incoming call that never connected becomes Missed, and an
                    // outgoing one becomes Failed. A call that did connect keeps Incoming or
                    // Outgoing.
                    if (historyEvent.getStatus() == SipHistoryEvent.StatusType.Incoming) {
                        if (!incall) {
                            historyEvent.setStatus(SipHistoryEvent.StatusType.Missed);
                        }
                    } else if (historyEvent.getStatus() == SipHistoryEvent.StatusType.Outgoing) {
                        if (!incall) {
                            historyEvent.setStatus(SipHistoryEvent.StatusType.Failed);
                        }
                    }
                    OrgMember member = null;
                    if (!TextUtils.isEmpty(realTel)){
                        ContactManager manager = ContactManager.getInstance(context);
                        member = manager.getOrgMemberByTel(realTel);
                    }
                    // When the number matches an org member, the member's telephone from the
                    // contact store is stored. Otherwise the raw realTel is used.
                    if (member != null)
                        historyEvent.setDisplayName(member.getMemTel());
                    else
                        historyEvent.setDisplayName(realTel);
                    if (!sipContext.getCurrentSession().isSurveillance())
                    {
                        SCLog.i(TAG, "realTel="+realTel+" historyEvent="+(new Gson().toJson(historyEvent)));
                    }
                    // A record is stored only when a remote number is known and the session is not
                    // surveillance.
                    if (!TextUtils.isEmpty(realTel)&&!sipContext.getCurrentSession().isSurveillance() ) {
                        sipContext.getSipHistoryService().addEvent(historyEvent);
                    }

                    // The frequent-contact update runs on the shared executor, even when realTel
                    // is empty.
                    WriteOftenContactTask task = new WriteOftenContactTask(ContactManager.getInstance(context), realTel);
                    task.executeOnExecutor(ThreadPoolManager.getInstance().getCommonExecutor());
                }

                // This must come after the history block, which still calls getCurrentSession()
                // for isMeeting and isSurveillance. Removing the session earlier would make those
                // calls run on null.
                sipContext.removeCurrentSession();
                incall = false;
                realTel = "";
                if (mKeyguardLock != null) {
                    mKeyguardLock.reenableKeyguard();
                    mKeyguardLock = null;
                }
                // Ends the ongoing-call notification service after every termination, meeting or
                // not.
                context.stopService(new Intent(context, CallNotificationService.class));
        }
    }

    /**
     * Differs from onReceiveCall only in the direction flag passed on. mediaType is not used.
     */
    private void onOutgoingCall(SipSession call, SipCallMediaType mediaType,
                                SipInviteEvent inviteEvent) {
        showCallActivity(call, inviteEvent, true);
    }

    private void onReceiveCall(SipSession call, SipCallMediaType mediaType,
                               SipInviteEvent inviteEvent) {
        showCallActivity(call, inviteEvent, false);
    }

    /**
     * Chooses the screen for a session. Multi-video meetings get meeting handling, surveillance
     * sessions get no screen, and every other call opens CallActivity.
     */
    private void showCallActivity(SipSession call, SipInviteEvent event, boolean out_going) {
        int callId = call.getId();
        String tel = call.getRemotePartyDisplayName();
        int picId;

        if (call.isOutgoing() == true) {
            picId = R.drawable.icon_call_out;
        } else {
            picId = R.drawable.icon_call_in;
        }

        String name = tel;
        ContactManager contactManager = ContactManager.getInstance(context);
        // 先组再人
        DispGroup group = contactManager.getDispGroupByTel(tel);
        if (group != null ){
            name = group.getGroupName();
        }else{
            OrgMember member = contactManager.getOrgMemberByTel(tel);
            if (member != null){
                name = member.getMemName();
            }
        }

        // A multi-video meeting never reaches CallActivity. An outgoing one shows only a toast,
        // and an incoming one opens the meeting screen.
        if (call.isMeeting() && call.isMultiVideo()) {
            if (out_going) {
                ToastUtil.showToast(context, "正在创建会场");
            }
            else {
                openMeetingActivity(call);
            }

            return;
        }
        if (!call.isSurveillance())
        {
            // CallActivity receives the session id, remote number, direction and the raw invite
            // event. FLAG_ACTIVITY_NEW_TASK is required because the start comes from a
            // non-activity context.
            Intent intent = new Intent(context, CallActivity.class);
            intent.setAction("video_call");
            intent.putExtra("id", callId);
            intent.putExtra("make_call_tel", tel);
            intent.putExtra("out_going", out_going);
            intent.putExtra("args", event);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    /**
     * Opens the incoming-meeting screen with no extras, so that screen must find the session on
     * its own.
     */
    private void openMeetingActivity(SipSession call) {
        sipContext.getConfigurationService().getBoolean("auto_answer.SipConfigurationEntry", false);
        Intent intent = new Intent(this.context, IncomingMeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_REGISTRATION_CHANGED".equals(action)) {
            onRegistrationEvent(intent);
        } else if ("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT".equals(action)) {
            onInviteEvent(intent);
        } else if ("cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT".equals(action)) {
            onMediaEvent(intent);
        }
    }

    private void onMediaEvent(Intent intent) {
    }


    /**
     * Inner, non-static class, so its callbacks reach the outer receiver's sipContext and dialog
     * field.
     */
    public class CustomPhoneStateListener extends PhoneStateListener {

        public void registerListener(Context context) {

            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                // Clearing the subscription first means repeated registration leaves exactly one
                // call-state subscription for this listener.
                telManager.listen(this, PhoneStateListener.LISTEN_NONE);
                telManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        public void unregisterListener(Context context) {

            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null)
                telManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Each cellular state goes to a handler in the outer class. Any other state value is
            // ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    SCLog.i(TAG, "CALL_STATE_IDLE : " + incomingNumber);
                    onCallStateIdle(incomingNumber);
                    break;

                case TelephonyManager.CALL_STATE_RINGING:

                    SCLog.i(TAG, "CALL_STATE_RINGING : " + incomingNumber);
                    onCallStateRinging(incomingNumber);

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    SCLog.i(TAG, "CALL_STATE_OFFHOOK : " + incomingNumber);
                    onCallStateOffHook(incomingNumber);
                    break;
            }
        }
    }

    /**
     * Runs when cellular calls end. It sets the speakerphone to the opposite value and then back,
     * so the current setting is applied again. Bluetooth SCO is turned back on only if a SIP
     * session exists and the headset status is 1.
     */
    private void onCallStateIdle(String incomingNumber) {
        AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        SCLog.e(TAG, "onCallStateIdle state: "+sipContext.getBluetoothManager().getHeadsetStatus() +" ScoOn: "+audioMgr.isBluetoothScoOn());
        boolean speaker = sipContext.isSpeakerOn();
        sipContext.setSpeakerphoneOn(!speaker);
        sipContext.setSpeakerphoneOn(speaker);
        // 1: headset connected
        if (sipContext.getCurrentSession()!= null && sipContext.getBluetoothManager().getHeadsetStatus() == BluetoothStateManager.HEADSET_STATUS_CONNECTED) {
            sipContext.getBluetoothManager().setBluetoothSco(true);
        }
    }
    /**
     * 来电监听
     * @param incomingNumber
     */
    private void onCallStateRinging(String incomingNumber) {
        // Warns about a cellular call arriving during a SIP session. One dialog is built against
        // the activity that is current at that moment and then reused. Either button clears the
        // field, so the next ring builds a new dialog.
        if (sipContext.getCurrentSession()!=null) {
            if (inComingDialog == null){
                inComingDialog = new BaseDialog(AppActivities.instance().current()).builder()
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inComingDialog = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inComingDialog = null;
                            }
                        });
            }
            // The message is reset on every ring, so it always matches whether the current session
            // is a meeting.
            if (sipContext.getCurrentSession().isMeeting()){
                inComingDialog.setMessage(R.string.call_incoming_message_meet);
            }else{
                inComingDialog.setMessage(R.string.call_incoming_message_call);
            }
            // Repeated RINGING callbacks do not stack dialogs while one is still showing.
            if (!inComingDialog.isShowing()){
                inComingDialog.show();
            }
        }
    }

    /**
     * 本地电话接通监听
     * @param incomingNumber
     */
    private void onCallStateOffHook(String incomingNumber) {
        // Answering or dialing a cellular call hangs up the active SIP session. The toast names
        // the cellular number and wording chosen by whether the session was a meeting.
        if (sipContext.getCurrentSession()!= null){
            sipContext.getCurrentSession().hangUpCall("sim card call connected, sip call hang up!");
            if (!sipContext.getCurrentSession().isMeeting()){
                ToastUtil.showToast(sipContext.getContext(), sipContext.getContext().getString(R.string.sip_call_has_hungup, incomingNumber));
            }else{
                ToastUtil.showToast(sipContext.getContext(), sipContext.getContext().getString(R.string.sip_meeting_has_hungup, incomingNumber));
            }
        }
    }
}
