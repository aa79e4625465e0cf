/*
 * Drives the video-meeting screen: it picks a portrait or landscape layout, wires every button,
 * and renders the host, member list and three meeting-wide flags pushed in through update().
 * Member actions from the list adapter and the popup window land in the same onClick* methods,
 * which forward them to MeetingManager. Audio and camera toggles go to sipContext. Hang-up and
 * minimise go to MeetingActionListener. Callers must set the landscape flag before the view is
 * created and must set the meeting manager before onStart, because onStart reads it when initVideo
 * is true. update() may run before or after the views exist; the stored state is applied in
 * onViewCreated, or straight to the views once they exist.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.list.MeetingMemberControlAdapter;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.MeetingControlPopupWindow;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.meeting.MeetingManager;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.sc_base.log.SCLog;

public class VideoMeetingFragment extends BaseFragment implements IMeetingView, MeetingMemberControlAdapter.MemberControlListener, MeetingControlPopupWindow.MemberControlListener {
    private static final String TAG = VideoMeetingFragment.class.getName();
    /**
     * Cleared in onDestroy. onStart and every member action dereference it, so it must be set
     * before the fragment starts.
     */
    private MeetingManager meetingManager;
    /**
     * Optional. Every call through it is guarded by a null check, so a missing listener just makes
     * hang-up, minimise and leave-notification do nothing.
     */
    private MeetingActionListener meetingActionListener;
    /**
     * Stays null until setSession. The microphone, speaker and send-video toggles do nothing while
     * it is null.
     */
    private SipSession sipSession;
    protected TextureView remoteTextureView;
    protected TextureView localTextureView;
    protected ImageButton controlButton;
    protected ImageButton whiteBoardButton;
    protected ImageButton minButton;
    protected TextView titleTextView;
    protected View moreLayout;

    protected TextView timeTextView;
    protected TextView notifyTextView;

    protected ImageButton silentButton;
    protected View silentLayout;
    protected ImageButton speakerButton;
    protected View speakerLayout;
    protected ImageButton sendVideoButton;
    protected View sendVideoLayout;
    protected ImageButton cameraChangeButton;
    protected View cameraChangeLayout;

    protected LinearLayout stopLayout;

    protected View coverView;
    protected LinearLayout controlLayout;

    protected TextView countTextView;
    protected TextView addTextView;

    protected ListView listView;
    /**
     * Inflated in onViewCreated and added to the list before the adapter is set.
     */
    View footer;

    protected LinearLayout allAudienceLayout;
    protected TextView allAudienceTextView;
    protected LinearLayout allLockedLayout;
    protected TextView allLockedTextView;
    protected LinearLayout allFollowLayout;
    protected TextView allFollowTextView;

    /**
     * Read once by getLayoutResource to choose the layout, and again on each showControl or
     * hideControl call to pick the slide direction. Changing it after the view exists does not
     * swap the layout.
     */
    private boolean landscape = false;

    /**
     * Member state kept here so that an update() arriving before the views exist is still shown
     * when onViewCreated builds the adapter and labels.
     */
    private MeetingMember host;
    /**
     * Never left null by update(), which replaces a null list with an empty one.
     */
    private List<MeetingMember> list = new ArrayList<>();
    private boolean isAllAudience = false;
    private boolean isAllLocked = false;
    private boolean isAllFollow = false;

    private MeetingMemberControlAdapter listAdapter;
    private MeetingControlPopupWindow popupWindow;

    public void setMeetingManager(MeetingManager meetingManager) {
        this.meetingManager = meetingManager;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setMeetingActionListener(MeetingActionListener meetingActionListener) {
        this.meetingActionListener = meetingActionListener;
    }

    /**
     * When true, onStart binds the video textures and onStop detaches them. When false, both are
     * skipped and onStop resets the flag to true, so exactly one start and stop cycle is skipped.
     */
    private boolean initVideo = true;

    public void setInitVideo(boolean initVideo) {
        this.initVideo = initVideo;
    }

    @Override
    protected int getLayoutResource() {
        // Evaluated when the base fragment inflates its root view, so only the value of landscape
        // at that moment matters.
        if (landscape) {
            return R.layout.fragment_meeting_video_h;
        } else {
            return R.layout.fragment_meeting_video_v;
        }
    }

    @Override
    public void initView() {
        // Both layout variants must contain every id looked up here. Each view below gets a click
        // listener without a null check.
        remoteTextureView = rootView.findViewById(R.id.remote_video);
        localTextureView = rootView.findViewById(R.id.local_video);
        minButton = rootView.findViewById(R.id.btn_min);
        titleTextView = rootView.findViewById(R.id.tv_title);
        timeTextView = rootView.findViewById(R.id.tv_time);
        notifyTextView = rootView.findViewById(R.id.tv_notify);

        moreLayout = rootView.findViewById(R.id.ll_more);
        whiteBoardButton = rootView.findViewById(R.id.btn_white_board);
        controlButton = rootView.findViewById(R.id.btn_control);
        silentLayout = rootView.findViewById(R.id.ll_silent);
        silentButton = rootView.findViewById(R.id.btn_silent);
        speakerLayout = rootView.findViewById(R.id.ll_speaker);
        speakerButton = rootView.findViewById(R.id.btn_speaker);
        sendVideoLayout = rootView.findViewById(R.id.ll_stop_video);
        sendVideoButton = rootView.findViewById(R.id.btn_stop_send_video);
        cameraChangeLayout = rootView.findViewById(R.id.ll_camera_change);
        cameraChangeButton = rootView.findViewById(R.id.btn_camera_change);

        stopLayout = rootView.findViewById(R.id.ll_stop);

        coverView = rootView.findViewById(R.id.the_cover);
        controlLayout = rootView.findViewById(R.id.ll_control);

        countTextView = rootView.findViewById(R.id.tv_count);
        addTextView = rootView.findViewById(R.id.tv_add);

        listView = rootView.findViewById(R.id.listView);

        allAudienceLayout = rootView.findViewById(R.id.ll_all_audience);
        allAudienceTextView = rootView.findViewById(R.id.tv_all_audience);
        allLockedLayout = rootView.findViewById(R.id.ll_all_locked);
        allLockedTextView = rootView.findViewById(R.id.tv_all_locked);
        allFollowLayout = rootView.findViewById(R.id.ll_all_follow);
        allFollowTextView = rootView.findViewById(R.id.tv_all_follow);

        minButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMin();
            }
        });
        whiteBoardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWhiteBoard();
            }
        });
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControl();
            }
        });
        silentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVolumeSilent();
            }
        });
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeakerphoneOn();
            }
        });
        sendVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStopSendVideo();
            }
        });
        cameraChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCamera();
            }
        });
        stopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopMeetingClick();
            }
        });

        // Tapping the dimmed cover closes the control panel, just as the back key does in
        // onBackPressed.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControl();
            }
        });
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddMember();
            }
        });
        allAudienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllAudience();
            }
        });
        allLockedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllLocked();
            }
        });
        allFollowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAllFollow();
            }
        });
        // Uses the minimise button's visibility as the toggle state. If it is GONE the overlay
        // controls are shown; otherwise they are hidden.
        remoteTextureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControlButton(minButton.getVisibility() == View.GONE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer is inflated without a parent and attached before setAdapter runs.
        footer = View.inflate(mContext, R.layout.list_footer_popup_view, null);
        // Built from whatever host and list update() stored earlier, or from the defaults if
        // update() has not run yet.
        listAdapter = new MeetingMemberControlAdapter(mContext, host);
        listAdapter.setMemberControlListener(this);
        listAdapter.setItems(list);
        listAdapter.setAllAudience(isAllAudience);
        listView.addFooterView(footer);
        listView.setAdapter(listAdapter);

        // The count shown is one more than the list size. For example, three listed members show
        // 4. update() repeats the same arithmetic.
        titleTextView.setText(getString(R.string.meeting_control_title, host != null ? host.getName() : "", list.size() + 1));
        // Starts in the same state hideControl leaves behind: the panel and cover are GONE and the
        // control button is unselected.
        controlButton.setSelected(false);

        coverView.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);

        countTextView.setText(getString(R.string.meeting_choose_member, list.size() + 1));

        // Each active flag marks its layout as selected and turns its label blue; otherwise the
        // label is white. update() repeats this logic.
        allAudienceLayout.setSelected(isAllAudience);
        allAudienceTextView.setTextColor(getResources().getColor(isAllAudience ? R.color.button_blue : R.color.field_white_text));
        allLockedLayout.setSelected(isAllLocked);
        allLockedTextView.setTextColor(getResources().getColor(isAllLocked ? R.color.button_blue : R.color.field_white_text));
        allFollowLayout.setSelected(isAllFollow);
        allFollowTextView.setTextColor(getResources().getColor(isAllFollow ? R.color.button_blue : R.color.field_white_text));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (initVideo) {
            sipContext.getVideoManager().init(remoteTextureView, localTextureView);
            // When the manager already reports being in a meeting, starts the video socket
            // immediately instead of waiting for a connected() call.
            if (meetingManager.isInMeeting()) {
                connected();
            }
        }
    }

    @Override
    public void onStop() {
        if (initVideo) {
            // Detaches the video output from both textures before the view can go away.
            sipContext.getVideoManager().changeTextureView(null, null, false);
        } else {
            // Re-arms video handling, so the next start and stop cycle binds and unbinds the
            // textures again.
            initVideo = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the manager and listener references and tears down any popup that was created, so
        // none of them outlive the fragment.
        meetingManager = null;
        meetingActionListener = null;

        if (popupWindow != null) {
            popupWindow.deleteView();
            popupWindow = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the state first, then refreshes the adapter if it exists and the labels if the views
     * exist. A non-null titleTextView serves as the sign that initView has run. A null list
     * becomes empty, so the counts then show 1.
     */
    @Override
    public void update(MeetingMember host, List<MeetingMember> list, boolean isAllAudience, boolean isAllLocked, boolean isAllFollow) {
        this.host = host;
        this.list = list;
        this.isAllAudience = isAllAudience;
        this.isAllLocked = isAllLocked;
        this.isAllFollow = isAllFollow;

        if (list == null) {
            this.list = new ArrayList<>(0);
        }
        if (listAdapter != null) {
            listAdapter.setHost(this.host);
            listAdapter.setAllAudience(this.isAllAudience);
            listAdapter.setItems(this.list);
        }
        if (titleTextView != null) {
            // Reads the host parameter rather than the field; both hold the same reference at this
            // point.
            titleTextView.setText(getString(R.string.meeting_control_title, host != null ? host.getName() : "", this.list.size() + 1));

            countTextView.setText(getString(R.string.meeting_choose_member, this.list.size() + 1));

            allAudienceLayout.setSelected(isAllAudience);
            allAudienceTextView.setTextColor(getResources().getColor(isAllAudience ? R.color.button_blue : R.color.field_white_text));
            allLockedLayout.setSelected(isAllLocked);
            allLockedTextView.setTextColor(getResources().getColor(isAllLocked ? R.color.button_blue : R.color.field_white_text));
            allFollowLayout.setSelected(isAllFollow);
            allFollowTextView.setTextColor(getResources().getColor(isAllFollow ? R.color.button_blue : R.color.field_white_text));

            // Re-reads the actual speaker state from sipContext, so the button reflects the device
            // rather than the last tap.
            speakerButton.setSelected(sipContext.isSpeakerOn());
        }
    }

    @Override
    public void closeWebcam(String host) {
    }

    @Override
    public void joinMeet(List<MeetingMember> list) {
    }

    @Override
    public void leaveMeet(List<MeetingMember> list) {
    }

    /**
     * Keeps the session so the audio and video toggles become active. If the session is already
     * CONNECTED, it binds the textures right away. Without that, video would wait for onStart.
     */
    @Override
    public void setSession(SipSession session) {
        sipSession = session;
        if (sipSession.getEventType() == SipInviteEventTypes.CONNECTED) {
            sipContext.getVideoManager().init(remoteTextureView, localTextureView);
        }
    }

    /**
     * Replaces the context used by every audio and video call in this fragment.
     */
    @Override
    public void setSipContect(SipContext sipContect) {
        this.sipContext = sipContect;
    }

    /**
     * time is a start timestamp in milliseconds, and 0 means no start yet, which shows a zero
     * duration. Otherwise the elapsed time is now minus time. For example, a start 90 000 ms ago
     * passes 90000 to DateUtils.reckonByTime. The duration is computed on the caller's thread and
     * the text is set on the UI thread.
     */
    @Override
    public void updateTimeView(final long time) {
        try {
            final long duration = (time == 0 ? 0 : System.currentTimeMillis() - time);

            // Skips the update when the fragment is no longer attached to an activity.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (timeTextView != null) {
                                    timeTextView.setText(DateUtils.reckonByTime(duration));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connected() {
        sipContext.getVideoManager().startSocket();
    }

    @Override
    public void showNotify(final String notify) {
        // Returns quietly when the view has not been created yet, so notices sent that early are
        // dropped.
        if (notifyTextView == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyTextView.setText(notify);
            }
        });
    }

    /**
     * Consumes the back key only while the cover is not GONE, closing the panel. Returning false
     * lets the host activity handle back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (View.GONE != coverView.getVisibility()) {
            hideControl();
            return true;
        }
        return false;
    }

    @Override
    public void onClickAudience(MeetingMember member) {
        // Sends the member's current audience flag as stored on the member. The list does not
        // change here; it refreshes only when the manager pushes a new update().
        meetingManager.sendAudience(member.getTel(), member.isAudience());
    }

    @Override
    public void onClickVideoFull(MeetingMember member) {
    }

    @Override
    public void onClickMore(View view, MeetingMember member) {
        // Created lazily on the first use and reused afterwards. The popup reports back through
        // this fragment, so its actions reach the same onClick* handlers as the list rows.
        if (popupWindow == null) {
            popupWindow = new MeetingControlPopupWindow(mContext);
            popupWindow.setMemberControlListener(this);
        }
        popupWindow.show(view, member);
    }

    @Override
    public void onClickLookVideo(MeetingMember member) {
        meetingManager.sendLookVideo(member.getTel(), member.isLookVideo());
    }

    @Override
    public void onClickFollow(MeetingMember member) {
        meetingManager.sendFollow(member.getTel(), member.isFollow());
    }

    @Override
    public void onClickAlong(MeetingMember member) {
        meetingManager.alongCall(member.getTel(), member.isAlong());
    }

    @Override
    public void onClickRecall(MeetingMember member) {
        // reCall takes the member's state first and the number second, the same argument order
        // hangup uses.
        meetingManager.reCall(member.getState(), member.getTel());
    }

    @Override
    public void onClickLeave(MeetingMember member) {
        // The listener is told about the leave before the manager hangs the member up.
        if (meetingActionListener != null) {
            meetingActionListener.onClickLeave(member);
        }
        meetingManager.hangup(member.getState(), member.getTel());

    }

    protected void onClickAddMember() {
        // Started through the hosting activity with request code 1, so the selection result
        // arrives in that activity's onActivityResult, not in this fragment.
        Intent contactItent = new Intent(getActivity(), SelectMeetMemberActivity.class);
        getActivity().startActivityForResult(contactItent, 1);
    }

    protected void onClickAllAudience() {
        // Only sends the command. The local isAllAudience flag and its highlight change when the
        // next update() arrives.
        meetingManager.sendAllAudience();
    }

    protected void onClickAllLocked() {
        meetingManager.sendAllLock();
    }

    protected void onClickAllFollow() {
        meetingManager.sendAllFollow();
    }

    protected void onClickWhiteBoard() {
    }

    /**
     * Slides in from the right in landscape and from the bottom in portrait. The views become
     * visible in onAnimationStart so the slide is seen. The same Animation instance drives both
     * the cover and the panel, so they move together.
     */
    private void showControl() {
        Animation slideAnimation;
        if (landscape) {
            slideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        } else {
            slideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        }
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                controlButton.setSelected(true);
                coverView.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coverView.startAnimation(slideAnimation);
        controlLayout.startAnimation(slideAnimation);
    }

    /**
     * The views stay visible while sliding out and are set to GONE only in onAnimationEnd. Until
     * then onBackPressed still sees the cover as visible.
     */
    private void hideControl() {
        Animation slideAnimation;
        if (landscape) {
            slideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
        } else {
            slideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        }
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverView.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                controlButton.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coverView.startAnimation(slideAnimation);
        controlLayout.startAnimation(slideAnimation);
    }

    /**
     * Toggles the overlay controls as a group. The send-video layout is always set to GONE
     * whatever isShow is.
     */
    private void showControlButton(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        if (minButton != null) {
            minButton.setVisibility(visibility);
        }
        if (titleTextView != null) {
            titleTextView.setVisibility(visibility);
        }
        if (timeTextView != null) {
            timeTextView.setVisibility(visibility);
        }
        if (notifyTextView != null) {
            notifyTextView.setVisibility(visibility);
        }
        if (stopLayout != null) {
            stopLayout.setVisibility(visibility);
        }
        if (moreLayout != null) {
            moreLayout.setVisibility(visibility);
        }
        if (silentLayout != null) {
            silentLayout.setVisibility(visibility);
        }
        if (speakerLayout != null) {
            speakerLayout.setVisibility(visibility);
        }
        if (sendVideoLayout != null) {
            sendVideoLayout.setVisibility(View.GONE);
        }
        if (cameraChangeLayout != null) {
            cameraChangeLayout.setVisibility(visibility);
        }
    }

    private void changeVolumeSilent() {
        SCLog.i(TAG, "changeSilentState");

        // The requested state is the opposite of the button's current selection. The button is
        // then reset from sipContext, so it shows the real mute state even if the request did not
        // take effect.
        boolean isMute = !silentButton.isSelected();
        if (null != sipSession) {
            sipContext.setMicrophoneMute(isMute);
            silentButton.setSelected(sipContext.isMicrophoneMute());
        }
    }

    private void changeSpeakerphoneOn() {
        SCLog.i(TAG, "changeSpeakerphoneOn");

        // Same pattern as the mute toggle: it asks for the opposite of the button state, then
        // reads back the actual speaker state. Nothing changes while sipSession is null.
        boolean isSpeakerphoneOn = !speakerButton.isSelected();
        if (null != sipSession) {
            sipContext.setSpeakerphoneOn(isSpeakerphoneOn);
            speakerButton.setSelected(sipContext.isSpeakerOn());
        }
    }

    private void changeStopSendVideo() {
        SCLog.i(TAG, "changeStopSendVideo");

        // A selected button means video is not being sent, so both the request and the read-back
        // are inverted. For example, tapping an unselected button asks for sendPreview(false), and
        // the button ends up selected if preview is then off.
        boolean isStopSend = !sendVideoButton.isSelected();
        if (null != sipSession) {
            sipContext.getVideoManager().sendPreview(!isStopSend);
            sendVideoButton.setSelected(!sipContext.getVideoManager().isSendPreview());
        }

    }

    private void changeCamera() {
        SCLog.i(TAG, "changeCamera");
        // Unlike the other toggles, this one ignores whether a session exists and flips the button
        // locally without reading the camera state back.
        cameraChangeButton.setSelected(!cameraChangeButton.isSelected());
        sipContext.getVideoManager().toggleCamera();
    }

    private void onStopMeetingClick() {
        SCLog.i(TAG, "onStopMeetingClick");
        // Only forwards the click. Ending the meeting is left to the listener, and nothing happens
        // when none is set.
        if (meetingActionListener != null) {
            meetingActionListener.onHangUpClick();
        }
    }

    private void onClickMin() {
        // Forwards the minimise request to the listener. The fragment itself changes nothing.
        SCLog.i(TAG, "onClickMin");
        if (meetingActionListener != null) {
            meetingActionListener.onClickMin();
        }
    }
}
