/*
 * Runs the on-screen part of a video call. It binds two TextureViews to the SIP VideoManager,
 * wires the control buttons to the session, microphone, speaker and camera, and mirrors session
 * state back into the views. The hosting activity supplies the SipSession through setSession, and
 * most handlers do nothing to audio or video until it is set. Button and swap states are written
 * into the fragment's arguments under "test", both on save and when the view is destroyed, and
 * initView reapplies them when the view is rebuilt. A broadcast receiver listens for meeting
 * events and forces the microphone mute while the host has this user in the "audience" state.
 */
package cn.velvirio.sc_uni_app.view.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.VersionConfig;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.VideoManager;
import cn.jaldevel.sc_sip.meeting.MeetingMessage;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageArgs;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageOps;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageTypes;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

/**
 * Implementing VideoStreamUpdateListener lets the VideoManager call onStreamStop and
 * onStreamUpdate; onResume registers this fragment as that listener.
 */
public class VideoCallFragment extends BaseFragment implements ICallView, VideoManager.VideoStreamUpdateListener {
    /**
     * Configuration keys that keep the microphone-mute and speaker choices across calls. initView
     * reads them, and the mute and speaker handlers write them.
     */
    public final static String GENERIC_MicrophoneMute = "GENERIC_MicrophoneMute";
    public final static String GENERIC_SpeakerphoneOn = "GENERIC_SpeakerphoneOn";
    private static final String TAG = "VideoCallFragment";
    SipConfigurationService configurationService;
    private TextureView largeVideo;
    private TextureView liteVideo;
    private View videoMuteLayout;
    private View videoChangeLayout;//切换摄像头的布局
    private View videoNoPicLayout;
    private View videoSpeakLayout;
    private View videoHungUp;
    private View rotateButton;//切换摄像头
    private ImageButton videoMute;
    private ImageButton videoSpeaker;
    private ImageButton videoPickUp;
    private ImageButton voiceHungUp;
    private LinearLayout videoPickUpBar;//视频来电显示提示
    private ImageButton minBtn;
    private TextView callTime;
    private TextView callTelLabel;
    private OnChangeFragmentListener mFragmentListener;
    private ImageButton videoNoPic;
    private View vLiteVideoCover;
    private View vLargeVideoCover;
    private Handler mainHandler;
    /**
     * These initial values are only the fallbacks passed to configurationService.getBoolean when
     * nothing has been stored yet.
     */
    private boolean isSpeakerphoneOn = true;
    private boolean isMicrophoneMute = false;
    private SipSession mSession;
    private boolean mSwitch;//是否切换画面大小, false:大画面当画面 true：小画面当画面
    private boolean isFacing;//切换摄像头，是否是前，前 true，后 false；
    /**
     * Set to true each time the view is built and to false only by the no-picture button. It is
     * passed to changeTextureView and decides whether the camera-switch layout is shown.
     */
    private boolean mIsSendVideo;//是否发送视频
    private BroadcastReceiver receiver;
    private boolean landscape = false;//是否横屏布局
    private boolean videoPtt = false;//true 断续视频，false 连续视频
    private boolean pickedUp = false;//被叫视频是否点接听
    private ContactManager contactManager;

    /**
     * Guard so loadRemoteVideoPreview resizes the large view only once per inflated layout.
     * getLayoutResource resets it for each new layout.
     */
    boolean resizeLargeView = false;
    /**
     * Set only from meeting events. While it is true, onVideoMuteClicked refuses to change the
     * mute state.
     */
    private boolean isMuteByDiaodu = false;

    /**
     * An empty arguments bundle is always attached because initView, onSaveInstanceState and
     * onDestroyView call getArguments() without a null check to read or store the "test" bundle.
     */
    public static VideoCallFragment newInstance() {
        VideoCallFragment fragment = new VideoCallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG,"VideoCallFragment.onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // Hands this fragment to the activity only when the activity implements the listener;
        // otherwise mFragmentListener stays null.
        if (getActivity() instanceof OnChangeFragmentListener) {
            mFragmentListener = (OnChangeFragmentListener) getActivity();
            mFragmentListener.setCurrentFragment(VideoCallFragment.this);
        }
        // The stream callbacks post their view changes through this main-thread handler and skip
        // the work while it is null.
        this.mainHandler = new Handler(Looper.getMainLooper());
        //需要监听会议主持人禁言相关得消息
        registerBroadcastReceiver();
    }

    /**
     * 根据 AR 版本和横竖屏选择布局
     */
    @Override
    protected int getLayoutResource() {
        // Besides picking a layout, this assigns configurationService, which initView and the
        // click handlers read, and it copies the static landscape flag from CallActivity.
        Log.i("qqq","VideoCallFragment.onCreateView()");
        setHasOptionsMenu(true);
        configurationService = sipContext.getConfigurationService();
        CallActivity activity = (CallActivity) getActivity();
        landscape = CallActivity.landscape;
        videoPtt = configurationService.getBoolean("VIDEO_PTT.SipConfigurationEntry", false);
        // Resetting the guard lets the newly inflated large view be resized again on the first
        // updateView.
        resizeLargeView = false;

        Log.i(TAG, "AR_EYE " + VersionConfig.getInstance().isAR_EYE());
        // AR_EYE builds and landscape use activity_video_call; every other case uses the portrait
        // activity_video_call_v.
        if (VersionConfig.getInstance().isAR_EYE()) {
            return R.layout.activity_video_call;
        } else if (landscape) {
            return R.layout.activity_video_call;
        } else {
            return R.layout.activity_video_call_v;
        }
    }

    @Override
    protected void initView() {
        // initEvent must run first because every listener below uses the views it finds.
        // rotateButton and videoHungUp are used without null checks, so both layouts must contain
        // them, while the other buttons may be missing.
        initEvent();
        // Each new view starts out sending video. A restored no-picture state changes this only
        // when a session exists.
        mIsSendVideo = true;
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRotateClicked();
            }
        });
        videoHungUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoHungUpClicked();
            }
        });

        if (videoSpeaker!=null){
            videoSpeaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVideoSpeakerClicked();
                }
            });
        }
        if (videoMute!=null){
            videoMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVideoMuteClicked();
                }
            });
        }
        if (videoNoPic!=null){
            videoNoPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVideoNoPicClicked();
                }
            });
        }
        if (videoPickUp!=null){
            videoPickUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoPickUpClicked();
                }
            });
        }
        if (voiceHungUp!=null){
            voiceHungUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoHungUpClicked();
                }
            });
        }
        if (largeVideo!=null){
            largeVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the hang-up button is GONE, all controls are shown; otherwise all are
                    // hidden.
                    showControlButton(videoHungUp.getVisibility() == View.GONE);//控制按钮隐藏时显示，显示时隐藏
                }
            });
        }

        if (liteVideo!=null){
            liteVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the small video swaps which texture shows which stream.
                    onVideoSwitchClick();
                }
            });
        }

        // Stored values override the field defaults, and the microphone state is then pushed to
        // sipContext right away.
        isMicrophoneMute = configurationService.getBoolean(GENERIC_MicrophoneMute, isMicrophoneMute);
        isSpeakerphoneOn = configurationService.getBoolean(GENERIC_SpeakerphoneOn, isSpeakerphoneOn);
        Log.i(TAG, "isMicrophoneMute=" + isMicrophoneMute+"  ,isSpeakerphoneOn="+isSpeakerphoneOn);
        sipContext.setMicrophoneMute(isMicrophoneMute);
        // AR_EYE builds always route audio to the earpiece and hide both the speaker and
        // camera-switch controls.
        if (VersionConfig.getInstance().isAR_EYE()) {
            sipContext.setSpeakerphoneOn(false);
            videoSpeakLayout.setVisibility(View.GONE);
            videoChangeLayout.setVisibility(View.GONE);
        } else {
            sipContext.setSpeakerphoneOn(isSpeakerphoneOn);//默认视频都是需要扬声器的。语音时听筒为主
        }
        // The timer starts at "00:00"; updateTimeView overwrites it on each tick.
        callTime.setText("00:00");
        mSwitch = false;
        pickedUp = false;

        // "test" exists only after onSaveInstanceState or onDestroyView stored it. The videoMute
        // check skips layouts that lack the saved buttons.
        if (getArguments().getBundle("test") != null && videoMute != null) {
            initSavedView(getArguments().getBundle("test"));
        }
        // The minimize button is hidden, and its click does nothing.
        minBtn.setVisibility(View.GONE);
        minBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Looks up every control in rootView. findViewById returns null for ids missing from the
     * chosen layout, which is why later code null-checks many of these fields.
     */
    private void initEvent() {//初始化界面
        largeVideo = rootView.findViewById(R.id.large_video);
        liteVideo = rootView.findViewById(R.id.lite_video);
        callTime = rootView.findViewById(R.id.call_time);
        videoHungUp = rootView.findViewById(R.id.video_hung_up);
        videoChangeLayout = rootView.findViewById(R.id.ll_video_change);
        rotateButton = rootView.findViewById(R.id.video_change);
        videoMuteLayout = rootView.findViewById(R.id.ll_video_mute);
        videoMute = rootView.findViewById(R.id.video_mute);
        videoNoPicLayout = rootView.findViewById(R.id.ll_video_nopic);
        videoNoPic = rootView.findViewById(R.id.video_no_pic);
        videoSpeakLayout = rootView.findViewById(R.id.ll_video_speak);
        videoSpeaker = rootView.findViewById(R.id.video_speaker);
        videoPickUp = rootView.findViewById(R.id.video_pick_up);
        voiceHungUp = rootView.findViewById(R.id.voice_hung_up);
        videoPickUpBar = rootView.findViewById(R.id.video_pick_up_bar);
        minBtn = rootView.findViewById(R.id.btn_min);
        callTelLabel = rootView.findViewById(R.id.call_tel);
        vLiteVideoCover = rootView.findViewById(R.id.v_lite_video_cover);
        vLargeVideoCover = rootView.findViewById(R.id.v_large_video_cover);
        // ZS_PROJ builds hide the stop-sending-video control; showControlButton repeats this so
        // the control stays hidden.
        if (VersionConfig.getInstance().isZS_PROJ()) {//不显示停发视频按钮
            videoNoPicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the textures first so mSwitch and the views agree, then restores the camera icon. The
     * no-picture state is restored through the click handler, which flips the freshly inflated,
     * unselected button to selected. The speaker and mute steps change audio only when a session
     * exists.
     */
    private void initSavedView(Bundle bundle) {
        mSwitch = bundle.getBoolean("switch");
        changePosition(mSwitch);
        isFacing = bundle.getBoolean("isFacing");
        rotateButton.setSelected(isFacing);//切摄像头的按钮状态
        if (bundle.getBoolean("nopic")) {
            onVideoNoPicClicked();
        }
        if (bundle.getBoolean("Speaker")) {//true 扬声器   false 听筒，以mSession做判断
            if (mSession != null) {
                videoSpeaker.setSelected(true);
                sipContext.setSpeakerphoneOn(true);
            }
        } else {//以mSession做判断
            if (mSession != null) {
                videoSpeaker.setSelected(false);
                sipContext.setSpeakerphoneOn(false);
            }
        }
        if (bundle.getBoolean("videoMute")) {
            if (mSession != null) {
                videoMute.setSelected(true);//以mSession做判断
                sipContext.setMicrophoneMute(true);
            } else {
                videoMute.setSelected(true);//以mSession做判断
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the VideoManager is bound to this view's current TextureViews, which are
        // new after the view is recreated. It then starts its socket, registers this fragment for
        // stream callbacks, and the views are refreshed.
        sipContext.getVideoManager().init(largeVideo, liteVideo);// reset surfaceview.
        sipContext.getVideoManager().startSocket();
        sipContext.getVideoManager().setVideoStreamUpdateListener(this);
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        //退到桌面，暂时不做任何状态更新
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The snapshot goes into the fragment's arguments rather than outState, so initView of the
        // same instance finds it when the view is rebuilt.
        Bundle bundle = new Bundle();
        bundle.putBoolean("switch", mSwitch);
        bundle.putBoolean("isFacing", isFacing);
        if (videoMute != null) {//videoMute 为空时，表示下面不存在，所以按钮状态不需要处理。
            bundle.putBoolean("nopic", videoNoPic.isSelected());
            bundle.putBoolean("Speaker", sipContext.isSpeakerOn());
            bundle.putBoolean("videoMute", videoMute.isSelected());
        }
        getArguments().putBundle("test", bundle);
    }

    @Override
    public void onDestroyView() {
        // Takes the same snapshot as onSaveInstanceState before the view goes away, so a rebuilt
        // view can restore the swap, camera, no-picture and mute states. sipContext is
        // null-checked only here.
        Bundle bundle = new Bundle();
        bundle.putBoolean("switch", mSwitch);
        bundle.putBoolean("isFacing", isFacing);
        if (videoMute != null) {//videoMute 为空时，表示下面不存在，所以按钮状态不需要处理。
            bundle.putBoolean("nopic", videoNoPic.isSelected());
            if (sipContext!=null){
                bundle.putBoolean("Speaker", sipContext.isSpeakerOn());
            }
            bundle.putBoolean("videoMute", videoMute.isSelected());
        }
        getArguments().putBundle("test", bundle);
        // Pairs with the registration in onViewCreated. Because the receiver is cleared to null,
        // the next view registers a fresh one.
        unregisterBroadcastReceiver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        contactManager = null;
        mFragmentListener = null;
        super.onDestroy();
        Log.e("VideoCallFragment", "OnDestroy");
    }

    // <!-- Begin callbacks -->

    private void onVideoNoPicClicked() {
        Log.i(TAG, "onVideoNoPicClicked");
        // The button flips even without a session. With a session, selected means the preview is
        // off and mIsSendVideo becomes false, and unselected turns both back on.
        videoNoPic.setSelected(!videoNoPic.isSelected());
        if (mSession != null) {
            sipContext.getVideoManager().sendPreview(!videoNoPic.isSelected());
            mIsSendVideo = !videoNoPic.isSelected();
        }
    }

    private void onVideoMuteClicked() {
        Log.i(TAG, "onVideoMuteClicked");
        // While the host has muted this user, the button is ignored and a toast explains why.
        if (isMuteByDiaodu) {
            showToast("被会议主持人禁言,无法操作发言");
            return;
        }
        // Toggle first, then, when a session exists, apply the change and read the real microphone
        // state back so the button shows what the audio layer accepted. That state is then stored
        // for later calls. Without a session only the button changes.
        videoMute.setSelected(!videoMute.isSelected());
        if (mSession != null) {
            sipContext.setMicrophoneMute(videoMute.isSelected());
            videoMute.setSelected(sipContext.isMicrophoneMute());
            configurationService.putBoolean(GENERIC_MicrophoneMute,videoMute.isSelected(),true);
        }
    }

    private void onVideoSpeakerClicked() {
        Log.i(TAG, "onVideoSpeakerClicked");
        if (mSession != null) {
            // The speaker toggles only with a session. The new route is stored so the next call
            // starts the same way.
            videoSpeaker.setSelected(!videoSpeaker.isSelected());
            sipContext.setSpeakerphoneOn(videoSpeaker.isSelected());
            configurationService.putBoolean(GENERIC_SpeakerphoneOn,videoSpeaker.isSelected(),true);
        }
    }

    private void onVideoSwitchClick() {
        // The flag flips even without a session, but the textures are swapped and the view
        // refreshed only when one exists.
        mSwitch = !mSwitch;//切换画面标识
        if (mSession != null) {
            changePosition(mSwitch);
            updateView();
        }
    }

    /**
     * 切换大小画面
     */
    private void changePosition(boolean mSwitch) {
        // The two states pass largeVideo and liteVideo to changeTextureView in opposite order, and
        // each passes the current mIsSendVideo.
        if (mSwitch) {//显示小画面到大屏幕
            sipContext.getVideoManager().changeTextureView(largeVideo, liteVideo, mIsSendVideo);
        } else {
            sipContext.getVideoManager().changeTextureView(liteVideo, largeVideo, mIsSendVideo);
        }
    }

    private void onVideoHungUpClicked() {
        Log.i(TAG, "onVideoHungUpClicked()");
        // The session is hung up only if one exists. The VideoManager is destroyed and the
        // activity terminated in every case.
        if (mSession != null) {
            mSession.hangUpCall("video click hang up");
        }
        sipContext.getVideoManager().destroy();
        ((CallActivity) getActivity()).doTerminated();
    }

    private void onVideoPickUpClicked() {
        Log.i(TAG, "onVideoPickUpClicked()");
        // pickedUp makes acceptCall run at most once per view; initView resets it.
        if (mSession != null && !pickedUp) {
            pickedUp = true;
            mSession.acceptCall();
        }
    }

    /**
     * 点击切换前后摄像头
     */
    private void onRotateClicked() {
        Log.i(TAG, "onRotateClicked()");
        if (mSession != null) {
            // isFacing and the button state flip together, and isFacing is saved so initSavedView
            // can restore the icon.
            isFacing = !isFacing;//切换图标标志
            sipContext.getVideoManager().toggleCamera();
            rotateButton.setSelected(!rotateButton.isSelected());//切换图标状态
        }
    }

    private void loadRemoteVideoPreview() {
        // Runs only in landscape and only once per layout. It sizes the large view to the full
        // display, for example 1920x1080 layout params on a 1920x1080 display, and needs a
        // RelativeLayout parent for these params.
        if (largeVideo != null && landscape && !resizeLargeView) {
            resizeLargeView = true; //取消重复调用
            Point outSize = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
            int screenWidth = outSize.x;
            int screenHeight = outSize.y;
            RelativeLayout.LayoutParams largeVideoLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            largeVideo.setLayoutParams(largeVideoLayoutParams);
        }
    }
    // <!-- End callbacks -->

    public void updateView(Intent data) {
        updateView();
    }

    /**
     * Returns early until a session, an activity and a view all exist, for example when called
     * before setSession. After that it hides the pick-up bar and syncs the mute and speaker
     * buttons from sipContext.
     */
    public void updateView() {
        if (mSession == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        if (videoPickUpBar != null) {
            videoPickUpBar.setVisibility(View.GONE);
        }
        if (videoMute != null) {
            videoMute.setSelected(sipContext.isMicrophoneMute());
        }
        if (videoSpeaker != null) {
            videoSpeaker.setSelected(sipContext.isSpeakerOn());
        }
        SipInviteEventTypes state = mSession.getState();
        if (state != null) {
            switch (state) {
                // Only an INCOMING session shows the pick-up bar again; every other state leaves
                // it hidden.
                case INCOMING://呼入显示接电话的视频工具条
                    if (videoPickUpBar != null) {
                        videoPickUpBar.setVisibility(View.VISIBLE);//展示视频来电显示提示
                    }
                    break;
                default:
            }
        }

        loadRemoteVideoPreview();

        // The number the call screen was opened with is looked up in the contacts, falling back
        // to itself. Without that number the name is used as the session gives it.
        String remotePartyDisplayName = getActivity() instanceof CallActivity ? ((CallActivity) getActivity()).remote_tel : null;
        if (TextUtils.isEmpty(remotePartyDisplayName)) {
            remotePartyDisplayName = mSession.getRemotePartyDisplayName();
        } else {
            remotePartyDisplayName = getNameByTel(remotePartyDisplayName, remotePartyDisplayName);
        }
        callTelLabel.setText(remotePartyDisplayName);
        // While video is being sent, the camera-switch controls are visible and show the stored
        // facing state. Otherwise they are INVISIBLE, which keeps their space. AR_EYE builds
        // always hide them completely.
        if (mIsSendVideo) {
            rotateButton.setSelected(isFacing);//切换前后摄像头的按钮
            videoChangeLayout.setVisibility(View.VISIBLE);
        } else {
            videoChangeLayout.setVisibility(View.INVISIBLE);
        }
        //AR 不能切换摄像头
        if (VersionConfig.getInstance().isAR_EYE()) {
            videoChangeLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Lookup order is DispGroup name, then OrgMember name, then LocalContact name, where a contact
     * flagged by getNameIsPhone yields the number itself. Any empty result falls back to
     * defaultDisplayName. For example, a number with no DispGroup but an OrgMember named "A"
     * yields "A".
     */
    private String getNameByTel(String number, String defaultDisplayName) {
        String displayName = null;
        contactManager = ContactManager.getInstance(getContext());
        if (contactManager != null) {
            DispGroup dispGroup = contactManager.getDispGroupByTel(number);
            if (dispGroup != null) {
                displayName = dispGroup.getGroupName();
            } else {
                OrgMember orgMember = contactManager.getOrgMemberByAllTel(number);
                if (orgMember != null) {
                    displayName = orgMember.getMemName();
                } else {
                    LocalContact localContact = contactManager.getLocalContactByAllTel(number);
                    if (localContact != null) {
                        if (!localContact.getNameIsPhone()) {
                            displayName = localContact.getName();
                        } else {
                            displayName = number;
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(displayName))
            displayName = defaultDisplayName;
        return displayName;
    }

    public void updateTimeView() {
        // A session must be set. If the session started 65000 ms ago, duration is 65000 and
        // DateUtils.reckonByTime formats it on the UI thread, because this method may be called
        // off that thread. The last-frame check runs on every call.
        long duration = System.currentTimeMillis() - mSession.getStartTime();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callTime.setText(DateUtils.reckonByTime(duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        sipContext.getVideoManager().checkLastFrameTime();
    }

    @Override
    public void setSession(SipSession session) {
        // Stored only. Until it is set, the click handlers and updateView leave audio, video and
        // the views unchanged.
        this.mSession = session;
    }

    @Override
    public void updateSpeakerIcon(boolean isOn) {
        // Null-checked because the chosen layout may have no speaker button.
        if (videoSpeaker != null)
            videoSpeaker.setSelected(isOn);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int TRIGGER_OVERLAY_PERMISSION_FRAGMENT = FloatWindowAuthority.OVERLAY_PERMISSION_FRAGMENT_REQ_CODE;
    }

    /**
     * All controls follow one visibility flag, except that minBtn is always GONE. The ZS_PROJ and
     * AR_EYE overrides run last so they win over the flag.
     */
    private void showControlButton(boolean visiable) {
        int vShow = visiable ? View.VISIBLE : View.GONE;
        if (callTelLabel != null) callTelLabel.setVisibility(vShow);
        if (callTime != null) callTime.setVisibility(vShow);
        if (minBtn != null) minBtn.setVisibility(View.GONE);
        if (videoMuteLayout != null) videoMuteLayout.setVisibility(vShow);
        if (videoChangeLayout != null) videoChangeLayout.setVisibility(vShow);
        if (videoNoPicLayout != null) {
            videoNoPicLayout.setVisibility(vShow);
            if (VersionConfig.getInstance().isZS_PROJ()) {//不显示停发视频按钮
                videoNoPicLayout.setVisibility(View.GONE);
            }
        }
        if (videoSpeakLayout != null) videoSpeakLayout.setVisibility(vShow);
        if (videoHungUp != null) videoHungUp.setVisibility(vShow);
        if (VersionConfig.getInstance().isAR_EYE()) {
            videoSpeakLayout.setVisibility(View.GONE);
            videoChangeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStreamStop(long tsiId) {
        // The view change is posted to the main thread because views may only be touched there.
        // With mSwitch true the cover goes over the small view, otherwise over the large one, and
        // the other cover is hidden.
        Log.i(TAG, "onStreamStop:"+mSwitch);
        if (mainHandler!=null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSwitch){
                        vLiteVideoCover.setVisibility(View.VISIBLE);
                        vLargeVideoCover.setVisibility(View.GONE);
                    } else {
                        vLargeVideoCover.setVisibility(View.VISIBLE);
                        vLiteVideoCover.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onStreamUpdate(long tsiId) {
        // Any stream update removes both covers, on the main thread.
        if (mainHandler!=null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    vLiteVideoCover.setVisibility(View.GONE);
                    vLargeVideoCover.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        // The receiver is created and registered only when none exists, so repeated calls never
        // register it twice.
        Log.e("VideoCallFragment","registerBroadcastReceiver()");
        if (receiver==null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT")) {
                        handleMeetingInfo(intent);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT");
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if (receiver!=null){
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 被主持人设置禁言、解言
     */
    private void handleMeetingInfo(Intent intent) {
        // Each missing piece (args, type, message or its data) is logged and ends handling early.
        SipMeetingMessageArgs meetingMessageArgs = intent.getParcelableExtra("EXTRA_SipEventArgs");
        if (meetingMessageArgs == null) {
            Log.e(TAG, "Invalid event args");
            return;
        }
        SipMeetingMessageOps op = meetingMessageArgs.getOp();
        SipMeetingMessageTypes type = meetingMessageArgs.getType();
        MeetingMessage data = meetingMessageArgs.getMessage();
        if (type == null) {
            Log.e(TAG, "type == null");
            return;
        }
        if (data == null) {
            Log.e(TAG, "data == null");
            return;
        }
        if (data.getData() == null) {
            Log.e(TAG, "data.getData() == null");
            return;
        }
        Log.e(TAG, "meeting meetTest info : " + data.getData().toString());
        //接收会议信息，获得自己是否被禁言
        Log.i(TAG, "meetTest 111 type= " + type + ", member=" + data.optString("member")+", state="+data.optString("state")+
        "  , self tel="+sipContext.getLoginUser());
        // Mute changes only for a NOTIFY op with scope "meeting", type MeetingState, a non-empty
        // state and a member equal to the login user. For example, state "audience" for that user
        // mutes, and any other state unmutes.
        try {
            if (SipMeetingMessageOps.NOTIFY == op) {
                String scope = data.optString("scope");
                if ("meeting".equals(scope)) {//会议通道
                    Log.i(TAG, "meetTest 222 op= " + op);
                    if (SipMeetingMessageTypes.MeetingState == type) {
                        //被禁言：audience  其他状态：被解禁
                        String membTel = data.optString("member");
                        String mState = data.optString("state");
                        Log.i(TAG, "meetTest 444 membTel= " + membTel+" , mState="+mState);
                        if (!TextUtils.isEmpty(mState)&&TextUtils.equals(sipContext.getLoginUser(), membTel)) {
                            Log.i(TAG, "meetTest 555 membTel= " + membTel+" , mState="+mState);
                            setVoiceMuteByDiaodu(mState);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVoiceMuteByDiaodu(String mState){
        // Only the exact state "audience" means muted; every other value releases it, and a toast
        // reports which.
        if ("audience".equals(mState)) {
            isMuteByDiaodu = true;
        }else{
            isMuteByDiaodu = false;
        }
        Log.i(TAG, "meetTest 666 mState=" + mState);
        if (isMuteByDiaodu) showToast("被会议主持人禁言");
        else showToast("被会议主持人允许发言");
        setVoiceMute(isMuteByDiaodu);
    }

    private void setVoiceMute(boolean ismute){
        Log.i(TAG, "meetTest 777 ismute=" + ismute);
        // The button is set first so it shows the requested state even without a session. With a
        // session the real microphone state is read back onto it.
        videoMute.setSelected(ismute);
        if (mSession != null) {
            sipContext.setMicrophoneMute(ismute);
            videoMute.setSelected(sipContext.isMicrophoneMute());//以mSession做判断
        }
    }

    private void gotoMainActivity(){
    }

    /**
     * Key events passed here are ignored, as are key-up events and the white-board call.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    public void onKeyUp(int keyCode, KeyEvent event) {

    }

    @Override
    public void onWhiteBoardCall(){
    }

}
