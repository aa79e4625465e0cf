/*
 * Runs the screen for a multi-party video meeting. It picks a portrait or landscape layout from a
 * stored setting and wires up the four-pane grid, the single full-screen pane, the member list,
 * the host control panel and the toolbar. User actions go to MeetingManager and
 * MeetingActionListener. Member state arrives through update, joinMeet and leaveMeet. Members are
 * sorted so working video comes first, the host is put in front, and the result is cut into pages
 * of four that VideoMultiResController binds to panes. Stream and speaking callbacks from
 * VideoMultiManager change pane covers and indicators, and the stream callbacks are posted to the
 * UI thread.
 */
package cn.velvirio.sc_uni_app.view.meeting.multi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.IMeetingView;
import cn.velvirio.sc_uni_app.view.meeting.MeetingActionListener;
import cn.velvirio.sc_uni_app.view.meeting.list.MeetingMemberControlAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.MeetingControlPopupWindow;
import cn.velvirio.sc_uni_app.widget.MeetingVideoMutilScreen;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.VideoMultiManager;
import cn.jaldevel.sc_sip.meeting.MeetingManager;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import velvirio.cn.sc_base.log.SCLog;

/**
 * 视频多方会议
 */
public class VideoMultiMeetingFragment extends BaseFragment implements IMeetingView, View.OnClickListener, MeetingMemberControlAdapter.MemberControlListener, MeetingVideoMutilScreen.OnScreenClickListener, MeetingControlPopupWindow.MemberControlListener, VideoMultiManager.VideoStreamUpdateListener {
    private static final String TAG = "VideoMultiMeetingFragment";
    /**
     * Page size. It is used for the page count, the first index of the selected page and the
     * length of the slice in getCurMemList, and it matches the four panes added to
     * mutilScreenList.
     */
    private static final int  SPLITE_SCREEN_NUM = 4;// 切分屏幕个数


    /** 标题栏 */
    protected RelativeLayout layoutTitleBar;
    /** 列表操作栏 */
    protected LinearLayout layoutControl;
    protected LinearLayout

    tabWidget;

    protected FrameLayout frameLayoutcl_1;
    protected LinearLayout

    /** 成员列表 */
    layoutMembers;

    protected TextView  /** 静音 */
            tvMicAction,
    /** 视频 */
    tvCameraAction,
    /** 扬声器 */
    tvSpeakeronAction,
    /** 控制 */
    tvContrAction,
    /** 成员 */
    tvMembsAction;

    /**
     * getLayoutResource sets this from configuration before initView runs. It chooses the layout,
     * and in landscape the title and tab bars start hidden and are toggled by taps on a pane.
     */
    private boolean landscape;     // 是否是横屏
    protected View                      mtMultiCover,       // 成员列表遮罩层
            mtMultiCoverControl;                            // 控制列表遮罩层

    protected TextView

    countTextView,    // 成员数量
            addTextView,       // 添加成员按钮
            titleTextView,     // 标题

    timeTextView,      // 时间
    speakerIngName,    // 发言人
    speakerIngNameLand,    // 发言人

    allAudienceTextView,     // 全体静音
    allLockedTextView,     // 全体禁视
    allFollowTextView;    // 全体跟随
    protected LinearLayout

    allAudienceLayout,       // 全体静音

    allLockedLayout,           // 全体禁视

    allFollowLayout;           // 全体跟随

    protected ListView listView;
    private MeetingMemberControlAdapter listAdapter;      // 成员列表适配器
    private MeetingMember host;                // 会议主持人
    private boolean isAllAudience;       // 全体静音
    private boolean isAllLocked;       // 全体禁视
    private boolean isAllFollow;       // 全体跟随
    /**
     * Members other than the host. update replaces this list as a whole and swaps a null argument
     * for an empty list, so it is never null afterwards.
     */
    private List<MeetingMember> allOtherMemList = new ArrayList<>();           // 全部其他成员列表

    /**
     * Read only in landscape. onClickScreen flips it on every tap, so it must match the real
     * visibility of the bars.
     */
    private boolean titleBarHidden = true;// 标题栏隐藏

    protected  ImageButton minButton, quitButton;     // 最小化按钮， 结束会议

    private boolean initVideo = true;        // 是否正在初始化启动视频
    /**
     * When true, update applies the local user's mute state from the member data it receives.
     */
    private boolean isCalled = false;          // 是否接入通话

    private SipSession sipSession;
    private MeetingManager meetingManager;
    private MeetingActionListener meetingActionListener;

    List<TextureView> screens;


    /**
     * The four grid panes, in on-screen order. The full-screen pane meetingVideoMutilScreen1_1 is
     * kept out of this list and handled separately.
     */
    private List<MeetingVideoMutilScreen> mutilScreenList = new ArrayList<>(); // 4个屏幕
    /**
     * initPageDots derives this as the ceiling of alive members over four. It is 0 until the first
     * call, which therefore always rebuilds.
     */
    private int pageCount = 0;          //总分页数
    /**
     * Zero-based index of the selected page. Only updatePageDots assigns it; initPageDots also
     * resets it to 0 when one page or fewer remains.
     */
    private int selectedPage = 0;       //选中当前页
    protected LinearLayout llPagerDots;  // 会议成员分页点

    // 全屏显示的成员
    private MeetingMember meetingMemberFull;
    protected MeetingVideoMutilScreen meetingVideoMutilScreen4_1,
    meetingVideoMutilScreen4_2,
    meetingVideoMutilScreen4_3,
    meetingVideoMutilScreen4_4,
    meetingVideoMutilScreen1_1;

    /**
     * The members of the selected page, at most four. getCurMemList rebuilds it on every call.
     */
    private List<MeetingMember> curMemList = new ArrayList<>(); //当前4个数据

    /**
     * The host at index 0, followed by the sorted other members. A null host still takes index 0,
     * which shifts the page start index by one slot.
     */
    private LinkedList<MeetingMember> allMemList = new LinkedList<>();  // 排序后的所有列表
    /**
     * Scratch buffers that sortMembList clears and refills on every call. Their contents are only
     * meaningful right after a sort.
     */
    private List<MeetingMember> aliveMemList = new ArrayList<>(); // 排序且存活列表
    private List<MeetingMember> outMemList = new ArrayList<>();   // 排序退出列表


    VideoMultiManager videoMultiManager;        // 推流管理类
    VideoMultiResController videoMultiResController;     // 分配资源 管理类





    /**
     * Tel of the member whose pane currently shows the speaking indicator. An empty value means
     * none is marked.
     */
    private String speakingMember;  // 发言人的tel


    private void changeStopSendVideo() {
    }

    @Override
    protected int getLayoutResource() {
        // If the key is missing, the default false gives the portrait layout.
        this.landscape = sipContext.getConfigurationService().getBoolean("VIDEO_LANDSCAPE.CallSettingActivity", false);// 是否横屏
        if (landscape) {// 横屏
            return R.layout.fragment_meeting_video_multi_h;
        } else {// 竖屏
            return R.layout.fragment_meeting_video_multi;
        }
    }

    /**
     * Looks up every view, starts VideoMultiManager and registers this fragment for stream
     * callbacks, and gives the four panes to a new VideoMultiResController. It then attaches click
     * listeners and paints the all-mute and all-lock toggles from the stored flags. Finally it
     * builds the member adapter, page dots and title. Fields written by an update that ran before
     * the view existed are applied here.
     */
    @Override
    public void initView() {
        Log.d(TAG, "initView 111");
        layoutTitleBar = rootView.findViewById(R.id.layout_title_bar);

        /** 键盘操作栏*/
        tabWidget = rootView.findViewById(R.id.tabWidget);

        frameLayoutcl_1 = rootView.findViewById(R.id.cl_1);
        meetingVideoMutilScreen1_1 = rootView.findViewById(R.id.mvms1_1);

        meetingVideoMutilScreen4_1 = rootView.findViewById(R.id.mvms4_1);
        meetingVideoMutilScreen4_2 = rootView.findViewById(R.id.mvms4_2);
        meetingVideoMutilScreen4_3 = rootView.findViewById(R.id.mvms4_3);
        meetingVideoMutilScreen4_4 = rootView.findViewById(R.id.mvms4_4);

        llPagerDots = rootView.findViewById(R.id.ll_pager_dots);// 分页

        /** 静音*/
        tvMicAction = (TextView) rootView.findViewById(R.id.tv_mic_action);
        /** 视频*/
        tvCameraAction = (TextView) rootView.findViewById(R.id.tv_camera_action);
        /** 扬声器*/
        tvSpeakeronAction = (TextView) rootView.findViewById(R.id.tv_speakeron_action);
        /** 控制*/
        tvContrAction = (TextView) rootView.findViewById(R.id.tv_contr_action);

        /** 控制列表*/
        layoutControl = rootView.findViewById(R.id.ll_control);
        /** 成员*/
        tvMembsAction = (TextView) rootView.findViewById(R.id.tv_membs_action);

        /** 成员列表*/
        layoutMembers = (LinearLayout) rootView.findViewById(R.id.ll_members);


        mtMultiCover = rootView.findViewById(R.id.mt_multi_cover);// 点击关闭成员列表层
        mtMultiCoverControl = rootView.findViewById(R.id.mt_multi_cover_control);// 点击关闭控制列表层

        Log.d(TAG, "initView 222");

            countTextView = rootView.findViewById(R.id.tv_count);// 数量

            addTextView = (TextView) rootView.findViewById(R.id.tv_add);// 添加成员

            listView = rootView.findViewById(R.id.listView);// 成员listview

            minButton = rootView.findViewById(R.id.btn_min);
            quitButton = rootView.findViewById(R.id.btn_quit);


            titleTextView = (TextView) rootView.findViewById(R.id.tv_title);  // 标题

            timeTextView = (TextView) rootView.findViewById(R.id.tv_time);  // 时间

            speakerIngName = (TextView) rootView.findViewById(R.id.tv_speaker_ing);  // 发言人

            speakerIngNameLand = (TextView) rootView.findViewById(R.id.tv_speaker_ing_land);  // 发言人


            allAudienceLayout = rootView.findViewById(R.id.ll_all_audience); // 全体静音
            allAudienceTextView = (TextView) rootView.findViewById(R.id.tv_all_audience);

            allLockedLayout = (LinearLayout) rootView.findViewById(R.id.ll_all_locked); // 全体禁视
            allLockedTextView = (TextView) rootView.findViewById(R.id.tv_all_locked);

            allFollowLayout = (LinearLayout) rootView.findViewById(R.id.ll_all_follow); // 全部跟随
            allFollowTextView = (TextView) rootView.findViewById(R.id.tv_all_follow);

        Log.d(TAG, "initView 333 landscape=" + landscape);
            // titleBarHidden is set to true here so the first tap on a pane shows the bars instead
            // of hiding them.
            if (landscape) {// 横屏
                tabWidget.setVisibility(View.GONE);
                layoutTitleBar.setVisibility(View.GONE);
                titleBarHidden = true;
                mtMultiCover.setVisibility(View.GONE);
            }

        videoMultiManager = this.sipContext.getVideoMultiManager();

        videoMultiManager.initMulti();

        // After this, onStreamStop, onStreamUpdate and onSpeakingMember are delivered to this
        // fragment.
        videoMultiManager.setVideoStreamUpdateListener(this);


        videoMultiResController = new VideoMultiResController(sipContext);
        // 每页 4个屏幕 显示 推流
        mutilScreenList.add(meetingVideoMutilScreen4_1);
        mutilScreenList.add(meetingVideoMutilScreen4_2);
        mutilScreenList.add(meetingVideoMutilScreen4_3);
        mutilScreenList.add(meetingVideoMutilScreen4_4);

        for (MeetingVideoMutilScreen screen : mutilScreenList) {
            screen.setOnScreenClickListener(this);
        }

        meetingVideoMutilScreen1_1.setOnScreenClickListener(this);   // 全屏监听

        // Only these four panes are handed over as the grid. The full-screen pane is passed
        // separately to showFullScreen and showSmallScreen.
        videoMultiResController.setShowScreens(mutilScreenList);

        Log.d(TAG, "initView 444");

        mtMultiCover.setOnClickListener(this);
        mtMultiCoverControl.setOnClickListener(this);
        tvMicAction.setOnClickListener(this);
        tvCameraAction.setOnClickListener(this);
        tvSpeakeronAction.setOnClickListener(this);
        tvContrAction.setOnClickListener(this);
        tvMembsAction.setOnClickListener(this);

        addTextView.setOnClickListener(this);
        allAudienceLayout.setOnClickListener(this);
        allLockedLayout.setOnClickListener(this);
        allFollowLayout.setOnClickListener(this);
        minButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        Log.d(TAG, "initView 555");
        allAudienceLayout.setSelected(isAllAudience);
        allAudienceTextView.setTextColor(getResources().getColor(
                isAllAudience ? R.color.button_blue : R.color.field_white_text));
        allLockedLayout.setSelected(isAllLocked);
        allLockedTextView.setTextColor(getResources().getColor(
                isAllLocked ? R.color.button_blue : R.color.field_white_text));

        Log.d(TAG, "initView 666");
        // host may still be null here. update later calls setHost and setItems with the real data.
        listAdapter = new MeetingMemberControlAdapter(mContext, host);// 成员列表
        listAdapter.setMemberControlListener(this);// 成员点击监听

        listAdapter.setItems(allOtherMemList);      // 添加成员集合

        listAdapter.setAllAudience(isAllAudience);
        listView.setAdapter(listAdapter);

        // With no member data yet there is one alive member (the local user), so ceil(1/4) = 1
        // page and no dots are drawn.
        initPageDots();

        updateTitle();
        Log.d(TAG, "initView 777");
    }


    /**
     * Page count is ceil(alive / 4). For example, 5 alive gives ceil(1.25) = 2 pages and 4 alive
     * gives 1. When the count is unchanged it returns at once, so the current selection is kept.
     * With one page it clears the dots and resets selectedPage to 0. Otherwise it rebuilds one dot
     * per page, each tagged with its index, and selects page 0. It does not rebind any pane
     * itself.
     */
    private void initPageDots() {    // 每页只显示4个
        int tempPageCount = (int) Math.ceil(getAliveNum() * 1.0 / SPLITE_SCREEN_NUM);
        if (tempPageCount == pageCount) {
            SCLog.e(TAG, "return MultiTest tempPageCount==pageCount=" + pageCount);
            return;
        }
        pageCount = tempPageCount;
        if (pageCount <= 1) {
            llPagerDots.removeAllViews();
            selectedPage = 0;
            return;
        }
        // 页数变化时重建分页点
        llPagerDots.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(llPagerDots.getContext());
            int tempPadding_h = llPagerDots.getContext().getResources().getDimensionPixelOffset(R.dimen.meeting_member_dots_padding_hor);
            int tempPadding_v = llPagerDots.getContext().getResources().getDimensionPixelOffset(R.dimen.meeting_member_dots_padding_ver);
            imageView.setPadding(tempPadding_h, tempPadding_v, tempPadding_h, tempPadding_v);
            imageView.setTag(i);
            imageView.setImageResource(R.drawable.icon_pager_dot);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the page index set when the dot was created.
                    int position = (int) view.getTag();
                    if (position != selectedPage) {
                        View preDotView = llPagerDots.getChildAt(selectedPage);
                        if (preDotView != null) {
                            preDotView.setSelected(false);
                        }
                        view.setSelected(true);
                        // Clicking a dot moves the highlight and selectedPage, and rebinds the
                        // panes for the new page.
                        showPageByIndex(position);

                    }
                }
            });
            llPagerDots.addView(imageView);

        }
        // After a rebuild, selectedPage may point past the new dot count. updatePageDots then gets
        // null for the old index and skips deselecting it.
        updatePageDots(0);

    }


    /**
     * Moves the highlight from selectedPage to position and then records position. The null checks
     * cover indices with no dot, such as when only one page exists, so selectedPage still changes
     * when no dots are drawn.
     */
    private void updatePageDots(int position) {
        View preDotView = llPagerDots.getChildAt(selectedPage);
        if (preDotView != null) {
            preDotView.setSelected(false);
        }
        View curDotView = llPagerDots.getChildAt(position);
        if (curDotView != null) {
            curDotView.setSelected(true);
        }
        selectedPage = position;

    }


    private void startMySelfVideo() {
        String myTel = DataModel.getSipTel();
        if (TextUtils.isEmpty(myTel)) {
            SCLog.e(TAG, "myTel isEmpty return ");
            return;
        }
        MeetingMember mySelfMember = getMembyTel(myTel);
        if (mySelfMember == null) {
            SCLog.e(TAG, "myTel mySelfMember==null return ");
            return;
        }
        videoMultiResController.bindMySelfVideo(mySelfMember);
    }


    /**
     * Linear search by tel, first through the other members and then the host, so a tel present in
     * both resolves to the other-member entry. Returns null when nothing matches.
     */
    private MeetingMember getMembyTel(String myTel) {
        for (int i = 0; i < allOtherMemList.size(); i++) {
            if (allOtherMemList.get(i).getTel().equals(myTel)) {
                return allOtherMemList.get(i);
            }
        }
        if (host != null && host.getTel().equals(myTel)) {
            return host;
        }
        return null;


    }

    /**
     * The local user always counts as alive; each other member adds one unless flagged abnormal.
     * For example, 6 others with 2 abnormal give 1 + 4 = 5.
     */
    private int getAliveNum() {  // 所有其他成员去除非存活数量
        int aliveNum = 1;           // 我自己始终存活
        for (MeetingMember mem : allOtherMemList) {
            if (!mem.isMultiVideoAbnormal()) {
                aliveNum++;
            }
        }
        return aliveNum;

    }

    /**
     * 更新UI显示
     */
    private void updateTitle() {
        // The title shows the host name (blank when there is no host), the alive count and a total
        // of others plus one. The count label uses the same total.
        int aliveNum = getAliveNum();
        titleTextView.setText(getString(R.string.meeting_control_title_multi, host != null ? host.getName() : "", aliveNum, allOtherMemList.size() + 1));
        countTextView.setText(getString(R.string.meeting_choose_member, (allOtherMemList.size() + 1)));
    }

    /**
     * Back closes the member panel first, then the control panel, and consumes the press. It
     * returns false only when neither panel is open, so the host activity handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (tvMembsAction.isSelected()) {
            hideMembersView();
            return true;
        }
        if (tvContrAction.isSelected()) {
            hideContrView();
            return true;
        }
        return false;
    }

    /**
     * A button's selected state doubles as the open flag that onClick and onBackPressed read.
     * INVISIBLE keeps the panel's layout space reserved.
     */
    private void hideMembersView() {
        tvMembsAction.setSelected(false);
        layoutMembers.setVisibility(View.INVISIBLE);
    }


    private void hideContrView() {
        tvContrAction.setSelected(false);
        layoutControl.setVisibility(View.INVISIBLE);
    }

    /**
     * The branches are separate if blocks, not else-if, but each view id matches at most one of
     * them.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_contr_action) {
            // Only the host may open the control panel. isHost prefers the session's flag when a
            // session is set.
            if (!isHost()) {
                ToastUtil.showToast(mContext, "非主持人无该功能");
                return;
            }
             // Opening either panel closes the other, so at most one is visible at a time.
             if (!tvContrAction.isSelected()) {
                tvContrAction.setSelected(true);
                layoutControl.setVisibility(View.VISIBLE);
                hideMembersView();
            } else {
                hideContrView();
            }
        }

        if (v.getId() == R.id.tv_membs_action) {
            if (!tvMembsAction.isSelected()) {
                tvMembsAction.setSelected(true);
                layoutMembers.setVisibility(View.VISIBLE);
            hideContrView();
            } else {
                hideMembersView();
            }
        }

        if (v.getId() == R.id.tv_mic_action) {
            changeVolumeSilent();
        }

        if (v.getId() == R.id.tv_camera_action) {// 执行关闭推流
            // In the selected state the camera is off. The state is flipped first, and the new
            // value is passed as isChecked.
            tvCameraAction.setSelected(!tvCameraAction.isSelected());// 关闭视频
            closeCameraAction(tvCameraAction.isSelected());
        }

        if (v.getId() == R.id.tv_speakeron_action) {
            changeSpeakerphoneOn();
        }

        if (v.getId() == R.id.tv_add) {
            onClickAddMember();
        }

        if (v.getId() == R.id.ll_all_audience) {
            onClickAllAudience();
        }

        if (v.getId() == R.id.ll_all_locked) {
            onClickAllLocked();
        }

        if (v.getId() == R.id.ll_all_follow) {
            onClickAllFollow();
        }
        if (v.getId() == R.id.btn_min) {
            onClickMin();
        }

        if (v.getId() == R.id.btn_quit) {
            onStopMeetingClick();
        }

        if (v.getId() == R.id.mt_multi_cover){
            hideMembersView();
        }

        if (v.getId() == R.id.mt_multi_cover_control){
            hideContrView();
        }

    }

    /**
     * isChecked true means the local camera is off. MeetingManager is told only when a session
     * exists. The own pane, and the big pane if it shows the local user, is covered, and preview
     * sending is set to the opposite of isChecked. closeWebcam for the login user is then sent to
     * VideoMultiManager whatever isChecked is.
     */
    private void closeCameraAction(boolean isChecked) {
        //关闭自己视频内容
        if (sipSession != null) {
            meetingManager.closeWebcam(isChecked);
        }

        if (sipContext != null) {
            closeLocalScreen(isChecked);   // 关闭自己屏幕显示
            sipContext.getVideoMultiManager().sendPreview(!isChecked);
            sipContext.getVideoMultiManager().closeWebcam(sipContext.getLoginUser());
        }
    }

    /**
     * IMeetingView callback that forwards the tel to VideoMultiManager once a context has been
     * set.
     */
    @Override
    public void closeWebcam(String tel) {
        Log.e(TAG, "closeWebcam 555 tel="+tel);
        if (sipContext != null) {
            Log.e(TAG, "closeWebcam 666 tel="+tel);
            sipContext.getVideoMultiManager().closeWebcam(tel);
        }
    }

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

    public void setCalled(boolean called) {
        isCalled = called;
    }



    /**
     * Binds and opens video for every listed member. There is no abnormal-state or page filter at
     * this point.
     */
    @Override
    public void joinMeet(List<MeetingMember> memList) {
        for (int i = 0; i < memList.size(); i++) {
            MeetingMember member = memList.get(i);
            Log.i(TAG, member.isMultiVideoAbnormal() + " ,join  MeetingMember ==>" + member);
            videoMultiResController.bindAndOpenVideo(member);
        }

    }
    /**
     * Releases each leaving member's pane. It then asks VideoMultiManager.handleRun to run
     * checkAfterChange with a 150 ms argument, so gaps left in the grid can be closed up.
     */
    @Override
    public void leaveMeet(List<MeetingMember> memList) {
        for (int i = 0; i < memList.size(); i++) {
            MeetingMember member = memList.get(i);
            Log.i(TAG, "leave  MeetingMember ==>" + member);
            videoMultiResController.releaseBindAction(member);
        }
        sipContext.getVideoMultiManager().handleRun(new Runnable() {
            @Override
            public void run() {
                checkAfterChange();
            }
        }, 150);
    }

    /**
     * Scans the panes in order to find an empty pane followed by an occupied one. For [A, empty,
     * C, D], C comes after the gap, so the current page is redrawn and its members shift up. For
     * [A, B, empty, empty], nothing happens. If all four panes are empty and the page is not 0, it
     * jumps to page 0; an all-empty page 0 is left as is.
     */
    private void checkAfterChange() {
        boolean tempHasEmpty = false;
        boolean nextHasVideo = false;
        int emptyNum = 0;

        for (int k = 0; k < mutilScreenList.size(); k++) {
            MeetingMember mutilMember = mutilScreenList.get(k).getMeetingMember();
            if (mutilMember == null) {
                Log.i(TAG, "showPageByIndex 111" + " k=" + k);
                tempHasEmpty = true;
                emptyNum++;
            } else {
                Log.i(TAG, "showPageByIndex 222" + " k=" + k);
                if (tempHasEmpty) {  //判断后面是否有推流
                    nextHasVideo = true;
                    break;
                }
            }
        }
        Log.i(TAG, "showPageByIndex tempHasEmpty=" + tempHasEmpty + ",nextHasVideo=" + nextHasVideo + ",emptyNum=" + emptyNum);
        if (tempHasEmpty && nextHasVideo) {
            showPageByIndex(selectedPage);// 前面有空的，且后面还有渲染数据 刷新当前页
        } else if (emptyNum == SPLITE_SCREEN_NUM && selectedPage != 0) {
            Log.i(TAG, "showPageByIndex 刷新到第一页" + " tempHasEmpty=" + tempHasEmpty + ",nextHasVideo=" + nextHasVideo);
            showPageByIndex(0);
        }
    }

    /**
     * Before a session exists, it falls back to comparing the host's tel with the login user.
     */
    private boolean isHost() {
        if (null != sipSession) {
            return sipSession.isHost();
        } else {
            return host != null && host.getTel().equals(sipContext.getLoginUser());
        }
    }

    /**
     * Main entry point for member state. It stores the host and flags, replaces the other-member
     * list (null becomes empty), and when the adapter exists sorts the list and recomputes the
     * page count. It then refreshes the title and toggles, applies mic state once the call is
     * connected, binds or releases the selected page's members, and finally gives the controller
     * the member list.
     */
    @Override
    public void update(MeetingMember host,
                       List<MeetingMember> memberList,
                       boolean isAllAudience,
                       boolean isAllLocked,
                       boolean isAllFollow) {
        Log.e(TAG, "update MeetingMember host=" + host
                + " , isAllAudience=" + isAllAudience + ", isAllLocked=" + isAllLocked + ", isAllFollow=" + isAllFollow);
        this.host = host;
        allOtherMemList = memberList;
        this.isAllAudience = isAllAudience;
        this.isAllLocked = isAllLocked;
        this.isAllFollow = isAllFollow;

        // This check comes after the assignment, so allOtherMemList is replaced by an empty list
        // whenever the argument is null.
        if (memberList == null) {
            this.allOtherMemList = new ArrayList<>(0);
        }
        if (listAdapter != null) {
            listAdapter.setHost(this.host);
            listAdapter.setAllAudience(this.isAllAudience);


            // Sorts in place. allOtherMemList is the same object as memberList, so the caller's
            // list is reordered as well.
            sortMembList(allOtherMemList);
            listAdapter.setItems(allOtherMemList);


            Log.d(TAG, ", this.ishost==" + isHost());
            listAdapter.setIsHost(isHost());

            // The member count may have changed. If only one page remains, this resets
            // selectedPage to 0 before getCurMemList slices the list.
            initPageDots();   // 成员数量可能会变化  刷新页码数量
        }

        if (titleTextView != null) {
            updateTitle();

            allAudienceLayout.setSelected(isAllAudience);
            allAudienceTextView.setTextColor(getResources().getColor(
                    isAllAudience ? R.color.button_blue : R.color.field_white_text));
            allLockedLayout.setSelected(isAllLocked);
            allLockedTextView.setTextColor(getResources().getColor(
                    isAllLocked ? R.color.button_blue : R.color.field_white_text));


            // The local user is muted if their own entry is marked as audience or all-mute is on,
            // and the mic button follows the resulting mute state.
            if (isCalled) {  //接通后 更新成员
                for (MeetingMember mem : allOtherMemList) {
                    if (sipContext.getLoginUser().equals(mem.getTel())) {
                        changeVolumeByState(mem);
                    }
                }
            }
        }

        getCurMemList();
                    Log.i(TAG, "showPageByIndex curMemList.size()=" + curMemList.size());
        // For example, with the host plus 6 others, page 1 starts at index 4 and holds 3 members.
        // If members left so that the start index is past the end, the slice is empty and the view
        // falls back to page 0.
        if (curMemList.size() > 0) {


            for (int i = 0; i < curMemList.size(); i++) {
                MeetingMember member = curMemList.get(i);
                Log.i(TAG, member.isMultiVideoAbnormal() + "," + "update MeetingMember ==>" + member);
                handlOpenOrCloseVideo(member);
            }
        } else {
            Log.i(TAG, "showPageByIndex ");
            showPageByIndex(0);
        }

        if (videoMultiResController != null && host != null) {
            videoMultiResController.refreshMultiSceenViews(host, memberList);    // 设置 多屏推流资源
        }
    }

    /**
     * Picks the action by two checks: whether the member's tel equals the login user, and whether
     * the member is flagged abnormal. The local user goes through bindMySelfVideo or
     * releaseMySelfVideo; everyone else goes through bindAndOpenVideo or releaseBindAction. The
     * host branch only logs.
     */
    private void handlOpenOrCloseVideo(MeetingMember member) {
        if (member == null) {
            return;
        }
        if (videoMultiResController == null) {
            return;
        }
        if (member.isHost()) {
            Log.i(TAG, "MeetingMember isHost 111");
        }
        // 获取自己的 tel
        if (member.getTel().equals(sipContext.getLoginUser())) {
            //绑定 打开 或者 关闭
            if (!member.isMultiVideoAbnormal()) {
                videoMultiResController.bindMySelfVideo(member);  // 绑定资源
            } else {
                videoMultiResController.releaseMySelfVideo(member);
            }

        } else {
            if (!member.isMultiVideoAbnormal()) {

                videoMultiResController.bindAndOpenVideo(member);
            } else {
                videoMultiResController.releaseBindAction(member);
            }
        }
    }


    /**
     * 设置会话
     */
    @Override
    public void setSession(SipSession sipSession) {
        this.sipSession = sipSession;
    }

    @Override
    public void setSipContect(SipContext sipContect) {
        this.sipContext = sipContect;
    }


    /**
     * Elapsed time is now minus startTime, or 0 when startTime is 0. For example, a meeting
     * started 90 s ago gives 90000 ms, which DateUtils.reckonByTime formats. When the fragment is
     * detached, the early return also skips checkLastFrameTime.
     */
    @Override
    public void updateTimeView(final long startTime) {
        long durationTemp = 0;
        try {
            durationTemp = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
            if (getActivity() == null) {
                return;
            }
            final long duration = durationTemp;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (timeTextView != null) {
                            timeTextView.setText(DateUtils.reckonByTime(duration));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each call also asks VideoMultiManager to check the time of the last received frame,
        // provided a session and context exist.
        if (sipSession != null && sipContext != null) {
            if (sipContext.getVideoMultiManager() != null) {
                sipContext.getVideoMultiManager().checkLastFrameTime();
            }
        }
    }
    /**
     * titleTextView is assigned in initView, so it serves as a marker that the views are ready. If
     * they are not, the socket start is posted once to the main looper 300 ms later, without
     * checking again.
     */
    @Override
    public void connected() {   // 建立socket 通道
        if (titleTextView != null) {
            sipContext.getVideoMultiManager().startSocket();
        } else {
            Log.e(TAG, "页面还没有初始化好!! " + Log.getStackTraceString(new Throwable("SCEndPoint testsss 777 handleConnected")));
            //页面还没有初始化好，延迟300ms后再建立 socket
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sipContext.getVideoMultiManager().startSocket();// 执行连接 socket
                }
            }, 300);
        }
    }


    /**
     * Posts a toast to the UI thread and does nothing when detached. onChangePages uses it for
     * page-boundary messages.
     */
    @Override
    public void showNotify(final String reason) {
        Log.i(TAG, "showNotify==>" + reason);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(mContext, reason);
            }
        });
    }


    /**
     * Clears the manager and listener references and removes the popup's view. The popup is
     * created again lazily by onClickMore or onClickScreemMore.
     */
    @Override
    public void onDestroy() {
        meetingManager = null;
        meetingActionListener = null;

        if (videoMultiManager != null) {
            videoMultiManager.setVideoStreamUpdateListener(null);
        }

        if (popupWindow != null) {
            popupWindow.deleteView();
            popupWindow = null;
        }

        super.onDestroy();
    }

    /**
     * Sends the member's isAudience flag as it currently stands on the member object.
     */
    @Override
    public void onClickAudience(MeetingMember member) {
        meetingManager.sendAudience(member.getTel(), member.isAudience());
    }

    /**
     * The listener is notified first, then the member's pane binding is released, and finally
     * MeetingManager hangs up using the member's state and tel.
     */
    @Override
    public void onClickLeave(MeetingMember member) {
        if (meetingActionListener != null) {
            meetingActionListener.onClickLeave(member);
        }
        videoMultiResController.releaseBindAction(member);

        meetingManager.hangup(member.getState(), member.getTel());
    }

    /**
     * Created on first use and shared by the list's "more" action and the panes' "more" action.
     * The full-screen and host flags are set again before every show.
     */
    private MeetingControlPopupWindow popupWindow;

    /**
     * The popup gets setFullScreen(true) while a member is enlarged, along with the current host
     * status and the multi-video flag.
     */
    @Override
    public void onClickMore(final View view, final MeetingMember member) {
        if (popupWindow == null) {
            popupWindow = new MeetingControlPopupWindow(mContext);
            popupWindow.setMemberControlListener(this);
        }

        if (meetingMemberFull != null) {
            popupWindow.setFullScreen(true);
        } else {
            popupWindow.setFullScreen(false);
        }

        popupWindow.setHost(isHost());
        popupWindow.setMultiVideo(true);
        popupWindow.show(view, member); // 弹窗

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
        meetingManager.reCall(member.getState(), member.getTel());
    }

    /**
     * Toggles the full-screen view. The first call stores the member and shows the big pane. The
     * next call clears it and hides the pane whichever member is passed, and hands that member to
     * showSmallScreen.
     */
    @Override
    public void onClickVideoFull(MeetingMember member) {
        SCLog.i(TAG, "onClickVideoFull 111");
        if (meetingMemberFull == null) {  //未全屏， 全屏
            SCLog.i(TAG, "onClickVideoFull 222");
            meetingMemberFull = member;

            frameLayoutcl_1.setVisibility(View.VISIBLE);
            meetingVideoMutilScreen1_1.setTvReturnVisible(true);

            videoMultiResController.showFullScreen(member, meetingVideoMutilScreen1_1);
            SCLog.i(TAG, "onClickVideoFull 333");
        } else {  // 恢复小屏
            SCLog.i(TAG, "onClickVideoFull 444");
            meetingMemberFull = null;
            frameLayoutcl_1.setVisibility(View.GONE);
            SCLog.i(TAG, "onClickVideoFull 555");
            videoMultiResController.showSmallScreen(member, meetingVideoMutilScreen1_1);
        }

        SCLog.i(TAG, "onClickVideoFull 666");
        // Applies the camera-off state again after the toggle, so closeLocalScreen covers or
        // uncovers whichever pane now shows the local user. This also sends closeWebcam to
        // MeetingManager again.
        closeCameraAction(tvCameraAction.isSelected());
    }

    /**
     * Started through the activity, so the result with request code 1 goes to the activity's
     * onActivityResult, not to this fragment.
     */
    protected void onClickAddMember() {
        Intent intent = new Intent(getActivity(), SelectMeetMemberActivity.class);
        getActivity().startActivityForResult(intent, 1);
    }

    protected void onClickAllAudience() {
        meetingManager.sendAllAudience();
    }

    protected void onClickAllLocked() {
        meetingManager.sendAllLock();
    }
    protected void onClickAllFollow() {
        meetingManager.sendAllFollow();
    }

    /**
     * Muted when this member or the whole meeting is set to audience. The button then shows the
     * mute state read back from sipContext.
     */
    private void changeVolumeByState(MeetingMember member) {
        if (member.isAudience() || isAllAudience) {
            sipContext.setMicrophoneMute(true);
        } else {
            sipContext.setMicrophoneMute(false);
        }
        tvMicAction.setSelected(sipContext.isMicrophoneMute());
    }

    /**
     * The target is the opposite of the button's state. The button then shows the mute state read
     * back, and MeetingManager is sent the login user with the inverse of that state. Nothing
     * happens without a session.
     */
    private void changeVolumeSilent() {
        SCLog.i(TAG, "changeSilentState 111");

        boolean isMute = !tvMicAction.isSelected();
        if (sipSession != null) {
            sipContext.setMicrophoneMute(isMute);   // 静音
            tvMicAction.setSelected(sipContext.isMicrophoneMute());

            meetingManager.sendAudience(sipContext.getLoginUser(), !sipContext.isMicrophoneMute());
            SCLog.i(TAG, "changeSilentState 222");
        }
    }

    /**
     * In the selected state the earpiece is in use (label 听筒). Pressing while selected turns the
     * speakerphone on, deselects the button and sets the label to 免提. Pressing otherwise does the
     * reverse. Nothing happens without a session.
     */
    private void changeSpeakerphoneOn() {
        SCLog.i(TAG, "changeSpeakerphoneOn");
        boolean isMute = tvSpeakeronAction.isSelected();
        if (sipSession != null) {
            if (isMute) {
                sipContext.setSpeakerphoneOn(true);
                tvSpeakeronAction.setSelected(false);
                tvSpeakeronAction.setText("免提");
            } else {

                sipContext.setSpeakerphoneOn(false);
                tvSpeakeronAction.setSelected(true);
                tvSpeakeronAction.setText("听筒");
            }
        }


    }

    private void onStopMeetingClick() {
        SCLog.i(TAG, "onStopMeetingClick");
        if (meetingActionListener != null) {
            meetingActionListener.onHangUpClick();
        }
    }

    private void onClickMin() {
        SCLog.i(TAG, "onClickMin");
        if (meetingActionListener != null) {
            meetingActionListener.onClickMin();
        }
    }

    /**
     * Same popup flow as onClickMore, but triggered from a video pane.
     */
    @Override
    public void onClickScreemMore(View v, MeetingMember member) {    // 点击推流画面点击更多
        if (popupWindow == null) {
            popupWindow = new MeetingControlPopupWindow(mContext);
            popupWindow.setMemberControlListener(this);
        }

        if (meetingMemberFull != null) {
            popupWindow.setFullScreen(true);
        } else {
            popupWindow.setFullScreen(false);
        }
        popupWindow.setHost(isHost());
        popupWindow.setMultiVideo(true);
        popupWindow.show(v, member);
    }

    /**
     * In landscape, each tap shows or hides both bars and flips titleBarHidden. In either
     * orientation, both panels are closed.
     */
    @Override
    public void onClickScreen() { //点击推流画面 切换标题栏显示并收起列表
        Log.d(TAG, "MultiTest onClickScreen 111");
        if (landscape) {
            if (titleBarHidden) {
                tabWidget.setVisibility(View.VISIBLE);
                layoutTitleBar.setVisibility(View.VISIBLE);
            } else {
                tabWidget.setVisibility(View.GONE);
                layoutTitleBar.setVisibility(View.GONE);
            }
            titleBarHidden = !titleBarHidden;
         }
        hideContrView();
        hideMembersView();

    }

    /**
     * No range check is done on position. The dots move first, and the panes are then rebuilt for
     * the new selectedPage.
     */
    public void showPageByIndex(int position) {
        Log.d(TAG, "showPageByIndex pageIndex=" + position + ", 111 selectedPage=" + selectedPage);

        updatePageDots(position);
        Log.d(TAG, "showPageByIndex pageIndex=" + position + ", 222 selectedPage=" + selectedPage);

        refreshScreenAfterPageChange();    // 页面 切换数据更新

    }

    /**
     * Bounded by page 0 and pageCount - 1. For example, with pageCount 2 and selectedPage 1,
     * "next" only shows the "last page" toast. Otherwise the index moves by one and the panes are
     * rebuilt.
     */
    @Override
    public void onChangePages(boolean isNextPage) {

        Log.d(TAG, "MultiTest next=" + isNextPage + ",selectedPage=" + selectedPage);
        if (isNextPage) {
            if (selectedPage == pageCount - 1) {
                showNotify("已经是最后一页");
                return;
            }
            int index = selectedPage + 1;
            updatePageDots(index);
        } else {
            if (selectedPage == 0) {
                showNotify("已经是第一页");
                return;
            }
            int index = selectedPage - 1;
            updatePageDots(index);
        }

        Log.d(TAG, "MultiTest next=" + isNextPage + ", 222 selectedPage=" + selectedPage);
        refreshScreenAfterPageChange();    // 页面 切换数据更新
    }



    /**
     * Rebuilds allMemList as the host followed by the sorted others, then takes up to four
     * non-null entries starting at selectedPage * 4. Skipped nulls do not count toward the four.
     * Abnormal members are included here; refreshScreenAfterPageChange filters them out. Sorting
     * here also refills the shared aliveMemList and outMemList.
     */
    private void getCurMemList() {
        curMemList.clear();
        allMemList.clear();

        allMemList.addAll(allOtherMemList);
        sortMembList(allMemList);
        allMemList.addFirst(host);

        int index = 0;
        int temp_k = selectedPage * SPLITE_SCREEN_NUM;  // 当前页起始下标
        for (int k = temp_k; k < allMemList.size(); k++) {
            MeetingMember item = allMemList.get(k);
            if (item == null) {
                continue;
            }
            Log.d(TAG, "MultiTest , 222 name=" + item.getName() + ",state=" + item.getState()
                    + " ,alive=" + !item.isMultiVideoAbnormal());
            curMemList.add(item);
            index++;
            if (index == SPLITE_SCREEN_NUM) {
                return;
            }
        }
    }

    /**
     * Every pane's current binding is released before any new bind. The local user goes through
     * releaseMySelfVideo; others go through releaseBindAction. Only members of the slice that are
     * not flagged abnormal are bound again, so abnormal members get no pane.
     */
    public void refreshScreenAfterPageChange() {

        Log.i(TAG, Log.getStackTraceString(new Throwable("showPageByIndex 888")));

        getCurMemList();
        for (MeetingVideoMutilScreen screen : mutilScreenList) {
            MeetingMember meetingMember = screen.getMeetingMember();
            if (meetingMember != null) {
                if (meetingMember.getTel().equals(sipContext.getLoginUser())) {
                    videoMultiResController.releaseMySelfVideo(meetingMember);
                } else {
                    videoMultiResController.releaseBindAction(meetingMember);  // 关闭多屏
                }
            }
        }

        for (MeetingMember meetingMember : curMemList) {
            if (!meetingMember.isMultiVideoAbnormal() ) {
                if (meetingMember.getTel().equals(sipContext.getLoginUser())) {
                    videoMultiResController.bindMySelfVideo(meetingMember);
                } else {
                    videoMultiResController.bindAndOpenVideo(meetingMember);
                }
            }
        }
    }


    /**
     * Sorts by MeetingMember's natural order, then moves alive members ahead of abnormal ones
     * while keeping the sorted order within each group. For example, sorted [A(out), B, C(out), D]
     * becomes [B, D, A, C]. The argument is changed in place, and null is ignored. It must not be
     * called with aliveMemList or outMemList themselves, because the list is cleared before being
     * refilled from them.
     */
    private void sortMembList(List<MeetingMember> memList) {
        if (memList == null) {
            return;
        }
        Collections.sort(memList);
        aliveMemList.clear();
        outMemList.clear();
        for (MeetingMember meetingMember: memList) {
            if (!meetingMember.isMultiVideoAbnormal()) {
                aliveMemList.add(meetingMember);
            } else {
                outMemList.add(meetingMember);
            }
        }
        memList.clear();

        memList.addAll(aliveMemList);
        memList.addAll(outMemList);

    }


    /**
     * isVisible true shows the cover over the local user's pane. The big pane is covered too while
     * it shows the local user. closeCameraAction passes its camera-off flag here.
     */
    public void closeLocalScreen(boolean isVisible) {
        // 我自己 userId 是登录用户Id
        MeetingVideoMutilScreen localScreen = videoMultiResController.getScreenViewByTel(sipContext.getLoginUser());
        if (localScreen != null) {
            localScreen.setFlCoverVisible(isVisible);
        }
        if (meetingMemberFull != null) {
            String tempTel = meetingMemberFull.getTel();
            if (TextUtils.equals(tempTel, sipContext.getLoginUser())) {
                meetingVideoMutilScreen1_1.setFlCoverVisible(isVisible);//大屏
            }
        }
    }

    /**
     * Finds the binding for ttvNum and covers that pane. The big pane follows only when its
     * member's tel matches the bound pane's member.
     */
    @Override
    public void onStreamStop(final int ttvNum) {
        if (getActivity() == null) {
            return;
        }
        //暂停推流
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoMultiResController.BindData bindData = videoMultiResController.getBindDataByNum(ttvNum);
                String tempTel = "";
                if (bindData != null) {
                    MeetingVideoMutilScreen screen = bindData.getScreen();
                    if (screen != null) {
                        tempTel = screen.getMeetingMember().getTel();

                        screen.setFlCoverVisible(true);
                    }
                }
                if (meetingMemberFull != null) {
                    if (TextUtils.equals(meetingMemberFull.getTel(), tempTel)) {
                        meetingVideoMutilScreen1_1.setFlCoverVisible(true);
                    }
                }
            }
        });
    }


    /**
     * Mirror of onStreamStop: hides the cover on the bound pane, and on the big pane when it shows
     * the same tel.
     */
    @Override
    public void onStreamUpdate(final int ttvNum) {
        if (getActivity() == null) {
            return;
        }
       //恢复推流
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoMultiResController.BindData bindData = videoMultiResController.getBindDataByNum(ttvNum);
                String tempTel = "";
                if (bindData != null) {
                    MeetingVideoMutilScreen screen = bindData.getScreen();
                    if (screen != null) {
                        tempTel = screen.getMeetingMember().getTel();

                        screen.setFlCoverVisible(false);
                    }
                }
                if (meetingMemberFull != null) {
                    if (TextUtils.equals(meetingMemberFull.getTel(), tempTel)) {// tel 相同 则说明同一人推流
                        meetingVideoMutilScreen1_1.setFlCoverVisible(false);
                    }
                }
            }
        });

    }


    /**
     * A positive moduleID marks userId as speaking. The name label shows the member's name with a
     * suffix, or is cleared when the member is unknown or moduleID is 0. The landscape label is
     * updated only in landscape.
     */
    @Override
    public void onSpeakingMember(String userId, int moduleID) {// moduleID 0 为空 其他为有声音； userId tel

        MeetingMember memberByTel = getMembyTel(userId);
        if (moduleID > 0 && memberByTel != null) {
            speakerIngName.setText(memberByTel.getName() + "--正在发言");

        } else {
            speakerIngName.setText("");
        }

        if (landscape) { //横屏
            if (moduleID > 0 && memberByTel != null) {
                speakerIngNameLand.setText(memberByTel.getName() + "--正在发言");

            } else {
                speakerIngNameLand.setText("");
            }
        }


        // Repeated events for the same speaker only refresh the labels and keep the pane indicator
        // as it is.
        if (TextUtils.equals(userId, this.speakingMember)  && moduleID >= 1) {
            Log.d(TAG, "MultiTest onSpeakingMember 同一个人说话 return;");
            return;
        }
        // The previous speaker's indicator is cleared first. So a new speaker, or a silence event
        // from anyone, removes the old mark, even if the reporting user has no pane.
        if (!TextUtils.isEmpty(this.speakingMember)) {
            MeetingVideoMutilScreen hsItemView = videoMultiResController.getScreenViewByTel(this.speakingMember);
            if (hsItemView != null) {
                hsItemView.setSpeakingTel("");
                hsItemView.setSpeakingVisible(false);
            }
            speakingMember = "";
        }
        // For example, with speakingMember A, an event (B, 2) clears A's pane, marks B's pane and
        // stores B. speakingMember is set to userId only when userId has a pane, so a speaker who
        // has no pane leaves it empty.
        MeetingVideoMutilScreen hsItemView = videoMultiResController.getScreenViewByTel(userId);
        if (hsItemView != null) {
            if (moduleID == 0) { // 没有人说话
                if (TextUtils.equals(userId, this.speakingMember)) {
                    hsItemView.setSpeakingVisible(false);
                }
                speakingMember = "";
            } else {
                hsItemView.setSpeakingTel(userId);
                hsItemView.setSpeakingVisible(true);
                speakingMember = userId;
            }
        }

    }



}
