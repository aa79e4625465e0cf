/*
 * Runs the in-call screen for a SIP call: it binds the layout's buttons and dial pad, mirrors the
 * current SipSession's state into labels and button selection, and forwards user actions (mute,
 * speaker, DTMF tones, answer, hang up) to the session and to the shared sipContext. The host
 * CallActivity hands over the session through setSession, then calls updateView as call events
 * arrive and updateTimeView as the timer ticks. initView casts the host to CallActivity to read
 * outGoing and remote_tel, so the fragment must live in that activity. A broadcast receiver
 * registered in onCreate and removed in onDestroy handles call transfer requests and the reply to
 * a REFER.
 */
package cn.velvirio.sc_uni_app.view.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.VersionConfig;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.sipmessage.SipMessageArgs;
import cn.jaldevel.sc_sip.utils.BluetoothStateManager;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.StringUtils;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class VoiceCallFragment extends BaseFragment implements ICallView {
    private TextView callTelLabel;
    private TextView tvTelArea;
    private TextView callInfoLabel;
    private TextView transText;
    private TextView meetingText;
    private TextView tvRecord;

    private ImageButton muteButton;
    private View pickUpButton;
    private View dialButton;
    private View spkrButton;
    private LinearLayout layoutSpkrOn;
    private View hungUpButton;
    private View dialTable;
    private View handleView;
    private TextView hideDialTable;
    private TextView callTime;
    private View dial0;
    private View dial1;
    private View dial2;
    private View dial3;
    private View dial4;
    private View dial5;
    private View dial6;
    private View dial7;
    private View dial8;
    private View dial9;
    private View dialStar;
    private View dialSharp;
    private LinearLayout callLinearLayout;
    private LinearLayout optLinearLayout;
    private LinearLayout meetingLayout;
    private View mTvTrant;
    private View imgBtnRecord;
    private View createMeeting;
    private LinearLayout whiteBoardLayout;
    /**
     * Set through setSession; onDialKeyPressed and updateTimeView use it without a null check, so
     * they need it set first.
     */
    private SipSession mSession;
    private OrgMember msgMember;
    private OrgMember info;
    private ContactManager contactManager;
    private BroadcastReceiver mJoinMeetingReceiver;
    private OnChangeFragmentListener mFragmentListener;
    private boolean isJoinMeeting = false;
    private boolean isFirst = true;
    private int floatWindowType = 0;

    private static final String TAG = "VoiceCallFragment";
    /**
     * Set only by onWhiteBoardCall and never cleared here, so every later updateView reapplies the
     * white-board styling after its state switch.
     */
    private boolean isJoinWhiteBoard = false;
    /**
     * Reset to false in initView and set true only in updateView's CONNECTED case; the speaker
     * click handler reads it.
     */
    private boolean isConnected = false; //是否已经建立了语音连接
    /**
     * Used as the broadcast action that the receiver in initBrocast listens for.
     */
    public static final String EXRT_TRANSTANT = "ACTION_TRANSTANT.VoiceCallFragment";
    /**
     * Used in handleTranstan as the extra key holding the transfer target number; its value is the
     * same string as EXRT_TRANSTANT.
     */
    public static final String ACTION_TRANSTANT = "ACTION_TRANSTANT.VoiceCallFragment";
    public static final String EXTRA_DATA = "_data";
    public static int MEMBER_REQ_CODE = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here on the host activity so transfer broadcasts arrive for the fragment's
        // whole life; onDestroy unregisters it from the same activity.
        initBrocast();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_voice_call;
    }

    @Override
    protected void initView() {
        // Every view field used below is filled by initEvent, so it has to run before any listener
        // is attached.
        initEvent();

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMuteClicked();
            }
        });

        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialClicked();
            }
        });
        // The speaker can be toggled once the call has connected, or at any time on an outgoing
        // current session, so an incoming call that is still ringing cannot change the audio route
        // from this button.
        spkrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //建立连接后可操作扬声器按钮
                if (isConnected || (sipContext != null && sipContext.getCurrentSession() != null && sipContext.getCurrentSession().isOutgoing())) {
                    onSpkrClicked();
                }
            }
        });
        hungUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHungUpClicked();
            }
        });

        pickUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickUpClicked();
            }
        });

        // Stays hidden until showDialTable reveals it together with the dial pad.
        hideDialTable.setVisibility(View.GONE);
        hideDialTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHideDialTableClicked();
            }
        });

        // Shared by all twelve dial keys; the clicked view's tag is passed on and its string form
        // is the DTMF digit sent, so each key view must carry a tag.
        View.OnClickListener dialKeyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialKeyPressed(v.getTag());
            }
        };
        // The transfer, record and meeting buttons ignore clicks until updateView selects them on
        // CONNECTED; onWhiteBoardCall deselects them again.
        mTvTrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTvTrant.isSelected()) {
                    return;
                }
                //下面功能暂未开发，直接提示
                ToastUtil.showToast(mContext, R.string.feature_not_implemented);
            }
        });
        imgBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imgBtnRecord.isSelected()) {
                    return;
                }
                //下面功能暂未开发，直接提示
                ToastUtil.showToast(mContext, R.string.feature_not_implemented);
            }
        });
        createMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(createMeeting.isSelected())) {
                    return;
                }
                //下面功能暂未开发，直接提示
                ToastUtil.showToast(mContext, R.string.feature_not_implemented);
            }
        });

        dial0.setOnClickListener(dialKeyListener);
        dial1.setOnClickListener(dialKeyListener);
        dial2.setOnClickListener(dialKeyListener);
        dial3.setOnClickListener(dialKeyListener);
        dial4.setOnClickListener(dialKeyListener);
        dial5.setOnClickListener(dialKeyListener);
        dial6.setOnClickListener(dialKeyListener);
        dial7.setOnClickListener(dialKeyListener);
        dial8.setOnClickListener(dialKeyListener);
        dial9.setOnClickListener(dialKeyListener);
        dialStar.setOnClickListener(dialKeyListener);
        dialSharp.setOnClickListener(dialKeyListener);
        // Reset on each view build so speaker control waits for a fresh CONNECTED state from
        // updateView.
        isConnected = false; //默认连接尚未建立
        sipContext.setMicrophoneMute(false); //打开麦克风
        // Outgoing calls hide the answer button and pick the speaker by media type; incoming calls
        // turn the speaker on (unless isAR_EYE) and may be auto-answered.
        if (((CallActivity) getActivity()).outGoing) {//呼出
            if (pickUpButton != null) {
                pickUpButton.setVisibility(View.GONE);
            }
            if (mSession != null) {
                if (mSession.isVideoCall()) {
                    // 视频通话开启扬声器（AR-EYE 设备除外）
                    if (!VersionConfig.getInstance().isAR_EYE()) {
                        sipContext.setSpeakerphoneOn(true);
                    }
                } else {
                    // 语音通话关闭扬声器
                    sipContext.setSpeakerphoneOn(false);
                }
            }
            if (callInfoLabel != null) {
                if (mSession != null && mSession.isVideoCall()) {
                    callInfoLabel.setText(R.string.waiting_for_video_call_answer);
                    // For a video call both option rows are hidden while the label reports the
                    // wait.
                    callLinearLayout.setVisibility(View.GONE);
                    optLinearLayout.setVisibility(View.GONE);
                } else {
                    callInfoLabel.setText(R.string.audio_call_out);
                }
            }
        } else {//呼入
            // AR-EYE 设备不在此处开启扬声器
            if (!VersionConfig.getInstance().isAR_EYE()) {
                sipContext.setSpeakerphoneOn(true);
            }
            if (callInfoLabel != null) {
                if (mSession != null) {
                    if (mSession.isVideoCall()) {
                        callInfoLabel.setText(R.string.invite_you_video_call);
                        callLinearLayout.setVisibility(View.GONE);
                        optLinearLayout.setVisibility(View.GONE);
                    } else {
                        callInfoLabel.setText(R.string.audio_call_in);
                    }

                    // 开启自动应答时，延时接听来电
                    new Handler().postDelayed(new Runnable() {
                        // Runs 2500 ms after view setup on the thread that built the view, and
                        // rechecks everything at that moment: the auto_answer setting, that the
                        // fragment is still attached, that the call is incoming, and that the
                        // session has neither connected nor terminated, so a call answered or
                        // dropped during the delay is not answered a second time.
                        public void run() {
                            if (sipContext.getConfigurationService().getBoolean("auto_answer.SipConfigurationEntry", false)) {
                                if (getActivity() == null || ((CallActivity) getActivity()).outGoing || mSession == null) {
                                    return;
                                }
                                if (mSession.getState() != SipInviteEventTypes.CONNECTED &&
                                        mSession.getState() != SipInviteEventTypes.TERMINATED) {
                                    onPickUpClicked();
                                }
                            }
                        }
                    }, 2500);
                }
            }
        }

        // Shows the raw number first; updateView just below may replace it with a name found by
        // getNameByTel.
        if (((CallActivity) getActivity()).remote_tel != null) {
            if (callTelLabel != null) {
                callTelLabel.setText(((CallActivity) getActivity()).remote_tel);
            }
        }

        // Brings labels and buttons in line with the session's current state, which may already be
        // past ringing when the view is built.
        updateView();

        // AR-EYE 设备没有扬声器按钮
        if (VersionConfig.getInstance().isAR_EYE()) {
            // Applied after the choices above and after updateView, so on these devices the
            // speaker ends up off whatever branch ran earlier.
            layoutSpkrOn.setVisibility(View.GONE);
            sipContext.setSpeakerphoneOn(false); // 不使用扬声器
        }
    }

    /**
     * Looks up every view from rootView, so it must run after the layout is inflated and before
     * any of these fields is used. It also hides the transfer, record and meeting rows;
     * optLinearLayout stays hidden until updateView reaches CONNECTED.
     */
    private void initEvent() {
        callTelLabel = rootView.findViewById(R.id.call_tel);
        tvTelArea = rootView.findViewById(R.id.tel_area);
        callInfoLabel = rootView.findViewById(R.id.call_info);

        muteButton = rootView.findViewById(R.id.mute);
        dialButton = rootView.findViewById(R.id.keys);
        spkrButton = rootView.findViewById(R.id.spkr);
        layoutSpkrOn = rootView.findViewById(R.id.ll_spkr_on);
        hungUpButton = rootView.findViewById(R.id.voice_hung_up);
        pickUpButton = rootView.findViewById(R.id.voice_pick_up);
        dialTable = rootView.findViewById(R.id.dial_table);
        handleView = rootView.findViewById(R.id.linearLayout);
        hideDialTable = rootView.findViewById(R.id.hide_dial_table);
        callTime = rootView.findViewById(R.id.call_time);

        dial0 = rootView.findViewById(R.id.dial_0);
        dial1 = rootView.findViewById(R.id.dial_1);
        dial2 = rootView.findViewById(R.id.dial_2);
        dial3 = rootView.findViewById(R.id.dial_3);
        dial4 = rootView.findViewById(R.id.dial_4);
        dial5 = rootView.findViewById(R.id.dial_5);
        dial6 = rootView.findViewById(R.id.dial_6);
        dial7 = rootView.findViewById(R.id.dial_7);
        dial8 = rootView.findViewById(R.id.dial_8);
        dial9 = rootView.findViewById(R.id.dial_9);
        dialStar = rootView.findViewById(R.id.dial_star);
        dialSharp = rootView.findViewById(R.id.dial_sharp);

        callLinearLayout = rootView.findViewById(R.id.call_opt);
        optLinearLayout = rootView.findViewById(R.id.ll_opt2);
        mTvTrant = rootView.findViewById(R.id.tv_trant);
        imgBtnRecord = rootView.findViewById(R.id.img_btn_record);
        createMeeting = rootView.findViewById(R.id.create_meeting);
        meetingLayout = rootView.findViewById(R.id.ll_meeting);
        whiteBoardLayout = rootView.findViewById(R.id.ll_white_board);
        //隐藏转让 录音 会议相关按钮
        optLinearLayout.setVisibility(View.GONE);
        LinearLayout llTrant = rootView.findViewById(R.id.ll_trant);
        llTrant.setVisibility(View.GONE);
        LinearLayout llRecord = rootView.findViewById(R.id.ll_record);
        llRecord.setVisibility(View.GONE);
        meetingLayout.setVisibility(View.GONE);
        transText = rootView.findViewById(R.id.trans_text);
        meetingText = rootView.findViewById(R.id.meeting_text);
        tvRecord = rootView.findViewById(R.id.tv_record);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //获取FragmentListener
        if (getActivity() instanceof OnChangeFragmentListener) {
            // Registers this fragment with the host activity, which lets the activity route call
            // updates to it.
            mFragmentListener = (OnChangeFragmentListener) getActivity();
            mFragmentListener.setCurrentFragment(this);
        }
        // While contactManager is null, getNameByTel skips every lookup and returns the default
        // name.
        contactManager = ContactManager.getInstance(mContext);
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unregistering keeps a repeated onDestroy from unregistering
        // twice.
        if (mJoinMeetingReceiver != null) {
            getActivity().unregisterReceiver(mJoinMeetingReceiver);
            mJoinMeetingReceiver = null;
        }
        // Dropping the manager here sends any later getNameByTel call to its default-name
        // fallback.
        contactManager = null;
        mFragmentListener = null;
        super.onDestroy();
    }

    /**
     * One receiver handles three actions: meeting events, local transfer requests that carry the
     * target number, and session-info events that answer a REFER. From API 33 on it is registered
     * with RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it.
     */
    private void initBrocast() {
        mJoinMeetingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT")) {
                    handleCall2Meet(intent);
                } else if (intent.getAction().equals(EXRT_TRANSTANT)) {
                    handleTranstan(intent);
                } else if (intent.getAction().equals("cn.jaldevel.sip.SipMessageArgs.ACTION_SESSION_INFO_EVENT")) {
                    handleReffer(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT");
        filter.addAction("cn.jaldevel.sip.SipMessageArgs.ACTION_SESSION_INFO_EVENT");
        filter.addAction(EXRT_TRANSTANT);
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mJoinMeetingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mJoinMeetingReceiver, filter);
        }
    }

    private void handleCall2Meet(Intent intent) {
    }

    /**
     * 处理转接通话
     *
     * @param intent
     */
    private void handleTranstan(Intent intent) {
        // The target number is read from the extra named by ACTION_TRANSTANT; with no session or
        // an empty or absent number, no REFER is sent.
        String tel = intent.getStringExtra(ACTION_TRANSTANT);
        if (mSession != null && !TextUtils.isEmpty(tel)) {
            mSession.sendRefer(tel);
        }
    }

    /**
     * 处理转接通话返回消息
     *
     * @param intent
     */
    private void handleReffer(Intent intent) {
        // Reacts to the SIP response code carried in the event: 200 means the transfer was
        // accepted, so this leg ends through CallActivity.doTerminated or, under another host, by
        // finishing the activity; 603 shows a failure toast and keeps the call. Other codes and a
        // missing extra change nothing.
        SipMessageArgs args = intent.getParcelableExtra("EXTRA_SipEventArgsSIP_MESSAGE_ARGS");
        if (args != null) {
            int code = args.getCode();
            switch (code) {
                case 200:
                    if (getActivity() instanceof CallActivity) {
                        ((CallActivity) getActivity()).doTerminated();
                        Log.e(TAG, "call back");
                    } else {
                        getActivity().finish();
                        Log.e(TAG, "call finish");
                    }
                    break;
                case 603:
                    ToastUtil.showToast(getActivity(), "转接失败，对方未接听");
                    break;
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void onMuteClicked() {
        Log.i(TAG, "muteButton clicked");
        //先切换按钮状态，再以实际静音状态为准
        muteButton.setSelected(!muteButton.isSelected());
        if (sipContext != null) {
            sipContext.setMicrophoneMute(muteButton.isSelected());
            muteButton.setSelected(sipContext.isMicrophoneMute());
        }
    }

    private void onDialClicked() {
        Log.i(TAG, "dialButton clicked");
        // Stays selected while the dial pad is shown; hideDialTable clears it.
        dialButton.setSelected(true);
        showDialTable();
    }

    private void onSpkrClicked() {
        Log.i(TAG, "spkrButton clicked");
        //先切换按钮状态，再以实际扬声器状态为准
        spkrButton.setSelected(!spkrButton.isSelected());
        if (sipContext != null) {
            sipContext.setSpeakerphoneOn(spkrButton.isSelected());
            // As with mute, the final selection comes from isSpeakerOn(), so a route change that
            // did not take leaves the icon matching the real output.
            spkrButton.setSelected(sipContext.isSpeakerOn());
        }
    }


    private void onHungUpClicked() {
        Log.i(TAG, "hungUpButton clicked");
        // doTerminated is called in both branches, so the screen is torn down even when no session
        // was set.
        if (mSession != null) {
            mSession.hangUpCall("voice click hang up");
            ((CallActivity) getActivity()).doTerminated();
        } else {
            ((CallActivity) getActivity()).doTerminated();
        }
    }

    /**
     * Reached from the answer button and from the auto-answer timer. Accepting shows the control
     * row again, which updateView hid while INCOMING, and the Bluetooth SCO route is turned on
     * only when a headset is already connected at answer time.
     */
    private void onPickUpClicked() {
        Log.i(TAG, "pickUpButton clicked");
        if (mSession != null) {
            mSession.acceptCall();
            handleView.setVisibility(View.VISIBLE);
            //接通后，判断是否有蓝牙，有的话自动切换到蓝牙
            if (sipContext.getBluetoothManager().getHeadsetStatus() == BluetoothStateManager.HEADSET_STATUS_CONNECTED) {
                sipContext.getBluetoothManager().setBluetoothSco(true);
            }
        }
    }

    private void onHideDialTableClicked() {
        Log.i(TAG, "dialButton clicked");
        hideDialTable();
    }

    /**
     * Swaps the control row for the dial pad with a fade out and a fade in; the hide link becomes
     * visible and is the way back to the controls.
     */
    private void showDialTable() {
        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.gradual_hide);
        handleView.startAnimation(an);
        handleView.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.gradual_show);
        dialTable.startAnimation(animation);
        dialTable.setVisibility(View.VISIBLE);
        hideDialTable.setText("隐藏");
        hideDialTable.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showDialTable: the pad fades out, the control row fades in, and the dial button
     * and hide link are reset.
     */
    private void hideDialTable() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.gradual_hide);
        dialTable.startAnimation(animation);
        dialTable.setVisibility(View.GONE);

        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.gradual_show);
        handleView.startAnimation(an);
        handleView.setVisibility(View.VISIBLE);
        dialButton.setSelected(false);
        hideDialTable.setText("收起");
        hideDialTable.setVisibility(View.GONE);
    }

    public void onDialKeyPressed(Object tag) {
        // Each key press sends one DTMF tone on the current session.
        mSession.sendDTMF(tag.toString());
    }


    @Override
    public void updateView(Intent intent) {
        updateView();
    }

    /**
     * Update the view based on session state
     */
    @Override
    public void updateView() {
        // These early returns make calls before initView, without a session or after detach do
        // nothing.
        if (mSession == null)
            return;

        if (getActivity() == null)
            return;

        if (pickUpButton == null)
            return;

        if (mSession.isOutgoing()) {
            pickUpButton.setVisibility(View.GONE);
        } else {
            pickUpButton.setVisibility(View.VISIBLE);
        }
        if (muteButton != null) {
            muteButton.setSelected(sipContext.isMicrophoneMute());
        }

        tvTelArea.setVisibility(View.GONE); // 位置信息暂不显示
        // The label comes from the host's remote_tel when present, looked up through getNameByTel
        // with the number itself as fallback; otherwise the session's remote display name is used.
        // Example: remote_tel 1001 with no matching group, member or contact shows 1001.
        String tel = getActivity() instanceof CallActivity ? ((CallActivity) getActivity()).remote_tel : null;
        String names;
        if (TextUtils.isEmpty(tel)) {
            names = mSession.getRemotePartyDisplayName();
        } else {
            names = getNameByTel(tel, tel);
        }

        callTelLabel.setText(names);

        SipInviteEventTypes state = mSession.getState();
        // A null state also skips the speaker and white-board handling after the switch.
        if (state == null)
            return;
        switch (state) {
            // The control row stays hidden until the call is answered; onPickUpClicked shows it
            // again.
            case INCOMING:
                if (callInfoLabel != null) {
                    if (mSession.getMediaType() == SipCallMediaType.Video) {
                        callInfoLabel.setText(getActivity().getString(R.string.voice_video_call_incoming));
                    } else {
                        callInfoLabel.setText(getActivity().getString(R.string.voice_call_incoming));
                    }
                }
                handleView.setVisibility(View.GONE);
                pickUpButton.setVisibility(View.VISIBLE);
                break;
            // Ringing and early media keep whatever label initView or an earlier update set.
            case INPROGRESS:
            case EARLY_MEDIA:
                break;
            // Connecting enables the call options: isConnected unlocks the speaker button, the
            // transfer, record and meeting buttons are selected so their clicks pass the selected
            // check, the timer is shown and the status label is hidden.
            case CONNECTED:
                isConnected = true; //建立了语音连接
                pickUpButton.setVisibility(View.GONE);
                optLinearLayout.setVisibility(View.VISIBLE);

                if (callInfoLabel != null) {
                    callInfoLabel.setText(getActivity().getString(R.string.voice_call_talking));
                    callInfoLabel.setVisibility(View.GONE);
                }

                if (callTime != null) {
                    callTime.setVisibility(View.VISIBLE);
                }

                createMeeting.setSelected(true);
                imgBtnRecord.setSelected(true);
                mTvTrant.setSelected(true);

                tvRecord.setTextColor(Color.rgb(255, 255, 255));
                transText.setTextColor(Color.rgb(255, 255, 255));
                meetingText.setTextColor(Color.rgb(255, 255, 255));
                break;
            case TERMINATED:
                if (callInfoLabel != null) {
                    callInfoLabel.setText(getActivity().getString(R.string.voice_call_terminated));
                }
                break;
            default:
                // Any other state shows the dialing label.
                if (callInfoLabel != null) {
                    callInfoLabel.setText(getActivity().getString(R.string.voice_call_dialing));
                }
        }

        // The speaker icon is re-read from sipContext on every refresh, since the route may have
        // changed outside this fragment's buttons.
        if (spkrButton != null) {
            spkrButton.setSelected(sipContext.isSpeakerOn());
        }
        // Runs after the switch, so a white-board call overrides the CONNECTED styling: option
        // buttons are deselected, their labels recolored, and the meeting layout gives way to the
        // white-board layout.
        if (isJoinWhiteBoard) {
            createMeeting.setSelected(false);
            imgBtnRecord.setSelected(false);
            mTvTrant.setSelected(false);
            tvRecord.setTextColor(-12954525);
            transText.setTextColor(-12954525);
            meetingText.setTextColor(-12954525);
            meetingLayout.setVisibility(View.GONE); //只隐藏了会议布局
            whiteBoardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按号码查找显示名称：先查调度组，再查组织成员，最后查本地联系人
     *
     * @param tel         要查找的号码
     * @param defaultName 找不到名称时返回的默认值
     * @return
     */
    private String getNameByTel(String tel, String defaultName) {
        // Returns at the first source holding the number; an entry found with an empty name
        // returns defaultName instead of searching the next source.
        String name = null;
        if (contactManager != null) {
            //先查找group
            DispGroup group = contactManager.getDispGroupByTel(tel);
            if (null != group) {
                name = group.getGroupName();
                return TextUtils.isEmpty(name) ? defaultName : name;
            }
            //如果没找到，则找是否有对应联系人（通讯录）
            OrgMember orgMember = contactManager.getOrgMemberByAllTel(tel);
            if (null != orgMember) {
                name = orgMember.getMemName();
                return TextUtils.isEmpty(name) ? defaultName : name;
            }
            //如果没找到，则找是否有对应联系人（编辑联系人）
            LocalContact localContact = contactManager.getLocalContactByAllTel(tel);
            if (null != localContact) {
                // Starts from the number itself, so a local contact whose name is just its number
                // shows the number.
                name = tel;
                if (!localContact.getNameIsPhone()) {   //联系人不是电话本身
                    name = localContact.getName();
                }
                return TextUtils.isEmpty(name) ? defaultName : name;
            }

            if (StringUtils.isCellPhone(tel)
                    && PhoneInfoDBManager.getInstance(mContext).getPhoneInfoDao() != null
                    && ((CallActivity) getActivity()).outGoing) {
                mSession.isVideoCall();
            }
        }

        // Reached when contactManager is null or no source matched the number.
        if (TextUtils.isEmpty(name)) {
            name = defaultName;
        }
        return name;
    }

    @Override
    public void updateTimeView() {
        // The duration is taken from the session start time on the calling thread, then the label
        // is set on the UI thread, so this may be called from any thread; with no host activity
        // the tick is dropped. Example: a start time 90 000 ms ago passes 90 000 to
        // DateUtils.reckonByTime.
        final long duration = System.currentTimeMillis() - mSession.getStartTime();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callTime.setText(DateUtils.reckonByTime(duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "updateTimeView : " + e.getMessage());
                    }
                }
            });
        }

    }

    @Override
    public void setSession(SipSession session) {
        // initView reads mSession to choose labels, speaker and auto-answer, so a session set
        // before the view is built drives that setup; one set later only reaches updateView and
        // the click handlers.
        this.mSession = session;
    }

    @Override
    public void updateSpeakerIcon(boolean isOn) {
        // Lets the activity show a speaker change made elsewhere without touching the audio route.
        if (spkrButton != null) {
            spkrButton.setSelected(isOn);
        }
    }

    @Override
    public void onWhiteBoardCall() {
        // Set so that every later updateView reapplies the same white-board styling applied right
        // here.
        isJoinWhiteBoard = true;
        createMeeting.setSelected(false);
        imgBtnRecord.setSelected(false);
        mTvTrant.setSelected(false);
        tvRecord.setTextColor(-12954525);
        transText.setTextColor(-12954525);
        meetingText.setTextColor(-12954525);
        meetingLayout.setVisibility(View.GONE); //只隐藏了会议布局
        whiteBoardLayout.setVisibility(View.VISIBLE);
    }

    private void addMember() {
    }

    private void getData(String phone) {
    }

    private void gotoMainActivity() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FloatWindowAuthority.OVERLAY_PERMISSION_FRAGMENT_REQ_CODE) {
            // 悬浮框
        }
    }


}
