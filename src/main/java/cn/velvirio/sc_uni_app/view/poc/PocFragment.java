/*
 * Drives the push-to-talk screen: the user's name, department and talk status, the current group
 * title with its active/maximum count, the current or last speaker, a drop-down group list with
 * swipe actions, a member popup, and the PTT button. Most changes arrive as broadcasts on one
 * receiver, registered in onViewCreated and unregistered in onDestroyView, which sends each action
 * to an update method. Member data is shared state: dispMemberMap maps tel to DispMember for the
 * group named by currentDispMemberGroup, two maps hold per-group lists, and memberAliveMap holds
 * liveness by org member id. getCurrentPocMembers merges these with the PocGroup's members,
 * onlines and speaker. PTT presses go through onTalkDown, which waits 200 ms and allows one
 * request per 2 seconds, and onTalkUp, which releases.
 */
package cn.velvirio.sc_uni_app.view.poc;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.api.AuthManageServiceImpl;
import cn.velvirio.sc_uni_app.api.GisTrailImpl;
import cn.velvirio.sc_uni_app.service.NewPocViewHandleManager;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.utils.AppConfigurationUtils;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.ParamManager;
import cn.velvirio.sc_uni_app.utils.PermissionsUtil;
import cn.velvirio.sc_uni_app.utils.UIUtils;
import cn.velvirio.sc_uni_app.utils.UnifiedDeviceUtils;
import cn.velvirio.sc_uni_app.utils.Util;
import cn.velvirio.sc_uni_app.view.base.Base;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ContactDetailActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.view.msg.ChatRoomActivity;
import cn.velvirio.sc_uni_app.view.poc.list.PocGroupListAdapter;
import cn.velvirio.sc_uni_app.view.poc.list.TempPocMemberEditListAdapter;
import cn.velvirio.sc_uni_app.vo.ActivePush;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MsgItem;
import cn.velvirio.sc_uni_app.vo.PocGroup;
import cn.velvirio.sc_uni_app.vo.PocMember;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.vo.authManage.AuthBaseBean;
import cn.velvirio.sc_uni_app.vo.authManage.UserBean;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.EditTextDialog;
import cn.velvirio.sc_uni_app.widget.PocMemberPopupWindow;
import cn.velvirio.sc_uni_app.widget.SwipeMenuMaxHeightListView;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.ActiveStateBean;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConvrOrg;
import velvirio.cn.sc_base.log.SCLog;

/**
 * Besides handling clicks, the fragment receives the member popup's callbacks (open, delete, add
 * member) and the group adapter's monitor-all request, so those UI pieces route their actions back
 * here.
 */
public class PocFragment extends BaseFragment implements View.OnClickListener,
        PocMemberPopupWindow.PocMemberControlListener, PocGroupListAdapter.MonitorAllGroup {

    private static final String TAG = "PocFragment";

    protected ImageView ivPortrait;
    protected TextView tvName;
    protected TextView tvUserStatus;
    protected TextView tvPost;
    protected TextView tvSpeakerName;
    protected RelativeLayout rlMessage;
    protected View vMsgHasUnread;
    protected LinearLayout llMemberList;
    protected ImageView ivPtt;
    /**
     * When this editor's tag holds a PocGroup, updatePocGroups titles the screen from that group
     * instead of the current one; the group-click and switch handlers clear the tag to leave that
     * mode.
     */
    protected LinearLayout llTempGroupEdit;
    protected TextView tvAddMember;
    protected View vTempPocMemberLoading;
    protected SwipeMenuListView lvTempGroupMember;
    protected Button btnTempPocStart;
    protected Button btnIndoorScenario;
    protected Button btnAppSilent;
    protected Button btn_ddcenter;

    /**
     * POC组成员加载状态
     */
    private AtomicBoolean loadingMembers = new AtomicBoolean(false);
    /**
     * POC组成员映射
     */
    private HashMap<String, DispMember> dispMemberMap = new HashMap<>();

    /**
     * 活跃状态
     */
    private HashMap<Long, Boolean> memberAliveMap = new HashMap<>();

    /**
     * Built lazily and shared by the preset-group and temp-group click paths; each click replaces
     * the message and the positive-button listener before showing it.
     */
    private BaseDialog pocChangeDialog;
    /**
     * Group number whose members dispMemberMap now holds; null or empty means none are loaded.
     * checkAndInitGroupData compares it with the current tel to decide whether to refetch, and
     * loadGroupMembers and handleShowMemberList treat empty as "not ready".
     */
    private volatile String currentDispMemberGroup;
    private EditTextDialog editTextDialog;
    private PocMemberPopupWindow memberPopupWindow;
    /**
     * Delay in ms between a press and the PTT request; the delayed check accepts 190 ms or more to
     * allow for timer slack.
     */
    private static final long TALK_DOWN_DURATION = 200;
    /**
     * Minimum gap in ms between two PTT requests, and separately between two PTT releases.
     */
    private static final long CLICK_TALK_LIMIT = 2000;
    /**
     * Time of the last requestPtt actually sent, used by both throttle checks in onTalkDown.
     */
    private AtomicLong lastOnTalkDownTime = new AtomicLong(0);
    /**
     * Time of the last releasePtt; reset to 0 on each new request so the release after it is never
     * throttled.
     */
    private AtomicLong lastOnTalkUpTime = new AtomicLong(0);
    private ContactManager contactManager;
    private MessageManager messageManager;
    private GisTrailImpl gisTrailApi;

    /**
     * Timestamp of the press still being held, or 0 once released; a delayed talk runnable only
     * acts if its own stamp still equals this value.
     */
    private AtomicLong lastTalkDownPressTime = new AtomicLong(0);
    private TempPocMemberEditListAdapter tempListAdapter;
    /**
     * Last speaker seen; kept after speaking ends and marked old so the label can show who spoke
     * last.
     */
    private SpeakerInfo speakerInfo;

    /**
     * Created in onViewCreated with the no-argument constructor, so it posts to the looper of the
     * thread that created the view; nulled in onDestroyView.
     */
    private Handler talkHandler;


    /**
     * Arguments bundle is empty; nothing reads it back here.
     */
    public static PocFragment newInstance() {

        PocFragment fragment = new PocFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses which swipe actions a group row offers from its adapter view type. For example
     * TempGroup sets only hasDelete, which yields a single delete item; DefaultGroup sets hasBack
     * and hasDefault, which yields only the monitor item because the default and back items both
     * need hasDefault to be false.
     */
    private class PocGroupMenuCreator implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            // An unrecognised view type gives null, the switch is skipped and every flag stays
            // false, so the row gets the default and monitor items.
            PocGroupListAdapter.ViewType viewType = PocGroupListAdapter.ViewType.format(menu.getViewType());
            boolean hasDefault = false, hasDelete = false, hasBack = false, hasMonitor = false;
            if (viewType != null) {
                switch (viewType) {
                    case DefaultGroup:
                        hasBack = true;
                        hasDefault = true;
                        break;
                    case TempGroup:
                        hasDelete = true;
                        break;
                    case NormalGroupAndInner:
                        hasBack = true;
                        break;
                    case TempGroupAndInner:
                        hasBack = true;
                        hasDelete = true;
                        break;
                    case DefaultGroupAndInner:
                        hasBack = true;
                        hasDefault = true;
                        break;
                    // Title rows get no swipe menu at all.
                    case TITLE:
                        return;
                    case MonitorGroup:
                        hasDefault = false;
                        hasBack = false;
                        hasDelete = false;
                        hasMonitor = true;
                        break;
                    case MonitorGroupAndInner:
                        hasBack = true;
                        hasMonitor = true;
                        break;
                    case MonitorGroupAndDefault:
                        hasBack = false;
                        hasDefault = true;
                        hasMonitor = true;
                        break;
                    case MonitorAndDefaultAndInner:
                        hasBack = true;
                        hasDefault = true;
                        hasMonitor = true;

                }
            }
            // The "set as default" action is offered only to rows that are neither the default
            // group nor deletable temp groups.
            if (!hasDefault && !hasDelete) {
                // create "default" item
                SwipeMenuItem defaultItem = new SwipeMenuItem(mContext.getApplicationContext());
                // set item background
                defaultItem.setId(MENU_ID_DEFAULT);
                // Widths are given in dp and converted to pixels so the buttons keep their size
                // across screen densities.
                defaultItem.setWidth(UIUtils.dp2px(mContext, 100));
                defaultItem.setBackground(R.color.bg_set_defaultGroup);
                // set item title
                defaultItem.setTitleColor(mContext.getResources()
                        .getColor(R.color.white));
                defaultItem.setTitleSize(18);
                defaultItem.setTitle(R.string.poc_group_list_default);
                // add to menu
                menu.addMenuItem(defaultItem);
            }

            // Delete and the monitor actions are exclusive: deletable temp rows get delete, every
            // other row gets either set-monitor or cancel-monitor.
            if (hasDelete) {
                // delete
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext.getApplicationContext());
                // set item background
                deleteItem.setId(MENU_ID_DELETE);
                deleteItem.setWidth(UIUtils.dp2px(mContext, 60));
                deleteItem.setBackground(R.color.button_red);
                // set item title
                deleteItem.setTitleColor(mContext.getResources()
                        .getColor(R.color.white));
                deleteItem.setTitleSize(18);
                deleteItem.setTitle(R.string.delete);
                menu.addMenuItem(deleteItem);
            } else {

                // hasMonitor picks the item id, which the click listener maps to opMonitorGroup
                // with true or false.
                if (!hasMonitor) {
                    // MONITOR
                    SwipeMenuItem monitorItem = new SwipeMenuItem(mContext.getApplicationContext());
                    // set item background
                    monitorItem.setId(MENU_ID_MONITOR);
                    monitorItem.setWidth(UIUtils.dp2px(mContext, 100));
                    monitorItem.setBackground(R.color.bg_set_monitorGroup);
                    // set item title
                    monitorItem.setTitleColor(mContext.getResources()
                            .getColor(R.color.white));
                    monitorItem.setTitleSize(18);
                    monitorItem.setTitle(R.string.poc_group_list_monitor);
                    // add to menu
                    menu.addMenuItem(monitorItem);
                } else {
                    // MONITOR
                    SwipeMenuItem monitorItem = new SwipeMenuItem(mContext.getApplicationContext());
                    // set item background
                    monitorItem.setId(MENU_ID_MONITOR_CANCEL);
                    monitorItem.setWidth(UIUtils.dp2px(mContext, 100));
                    monitorItem.setBackground(R.color.button_blue);
                    // set item title
                    monitorItem.setTitleColor(mContext.getResources()
                            .getColor(R.color.white));
                    monitorItem.setTitleSize(18);
                    monitorItem.setTitle(R.string.poc_group_list_monitor_cancel);
                    // add to menu
                    menu.addMenuItem(monitorItem);
                }

            }

            // Back is offered only for rows flagged as inner and not default, so a default group
            // that is also inner gets no back item here.
            if (hasBack && !hasDefault) {
                // back
                SwipeMenuItem backItem = new SwipeMenuItem(mContext.getApplicationContext());
                // set item background
                backItem.setId(MENU_ID_BACK);
                backItem.setWidth(UIUtils.dp2px(mContext, 60));
                backItem.setBackground(R.color.button_red);
                // set item title
                backItem.setTitleColor(mContext.getResources()
                        .getColor(R.color.white));
                backItem.setTitleSize(18);
                backItem.setTitle(R.string.poc_group_list_back);
                menu.addMenuItem(backItem);
            }
        }
    }

    /**
     * Ids carried by swipe items and compared in the group list's menu click listener to choose
     * the action.
     */
    private static final int MENU_ID_DEFAULT = 0x01;
    private static final int MENU_ID_BACK = 0x02;
    private static final int MENU_ID_DELETE = 0x03;
    private static final int MENU_ID_MONITOR = 0x04;
    private static final int MENU_ID_MONITOR_CANCEL = 0x05;

    /**
     * Created on the first foreground updatePocGroups and reused afterwards; the receiver checks
     * it for null before touching it.
     */
    private PocGroupListAdapter listAdapter;

    protected TextView tvTitle;
    protected ImageButton imgBtnAdd;
    protected SwipeMenuMaxHeightListView groupListView;
    protected View vCover;
    protected LinearLayout llCurrentSpeaker;
    protected TextView tvCurrentSpeaker;
    protected LinearLayout ll_name;
    protected LinearLayout ll_speaker;

    @Override
    protected int getLayoutResource() {
        // Layout inflated by the base fragment into rootView, which initBindView searches.
        return R.layout.fragment_poc;
    }

    @Override
    protected void initView() {
    }

    /**
     * Looks up every widget from rootView; must run before initViews and any update method, which
     * use these fields without null checks.
     */
    private void initBindView() {
        tvTitle = rootView.findViewById(R.id.tv_title);
        imgBtnAdd = rootView.findViewById(R.id.img_btn_add);
        ivPortrait = rootView.findViewById(R.id.iv_portrait);
        tvName = rootView.findViewById(R.id.tv_name);
        tvUserStatus = rootView.findViewById(R.id.tv_user_status);
        tvPost = rootView.findViewById(R.id.tv_post);
        tvSpeakerName = rootView.findViewById(R.id.tv_speaker_name);
        rlMessage = rootView.findViewById(R.id.rl_message);
        vMsgHasUnread = rootView.findViewById(R.id.v_message_has_unread);
        llMemberList = rootView.findViewById(R.id.ll_member_list);
        ivPtt = rootView.findViewById(R.id.iv_ptt);
        llTempGroupEdit = rootView.findViewById(R.id.ll_temp_group_edit);
        tvAddMember = rootView.findViewById(R.id.tv_add_member);
        vTempPocMemberLoading = rootView.findViewById(R.id.v_temp_poc_member_loading);
        lvTempGroupMember = rootView.findViewById(R.id.lv_temp_group_member);
        btnTempPocStart = rootView.findViewById(R.id.btn_temp_poc_start);
        vCover = rootView.findViewById(R.id.v_cover);
        groupListView = rootView.findViewById(R.id.listView);
        llCurrentSpeaker = rootView.findViewById(R.id.ll_current_speaker);
        tvCurrentSpeaker = rootView.findViewById(R.id.tv_current_speaker);
        btnIndoorScenario = rootView.findViewById(R.id.btn_indoor_scenario);
        btnAppSilent = rootView.findViewById(R.id.btn_silent);
        btn_ddcenter = rootView.findViewById(R.id.btn_ddcenter);
        ll_name = rootView.findViewById(R.id.ll_name);
        ll_speaker = rootView.findViewById(R.id.ll_speaker);
    }

    /**
     * Order matters: views are bound and the managers fetched before initViews, because initViews
     * goes on to load groups and members through contactManager; the receiver is registered first
     * so broadcasts sent during loading are caught.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBindView();
        talkHandler = new Handler();
        contactManager = ContactManager.getInstance(mContext);
        messageManager = SipManager.getInstance().getMessageManager();
        registerReceiver();

        // The dialog only warns and requests the microphone permission with request code 0x0B; the
        // PTT touch listener checks the permission again on every touch.
        if (!PermissionsUtil.callPermissionAudio(getActivity())) {
            PermissionsUtil.showDialog("麦克风权限未获取到,对讲会出现异常", getContext(), Manifest.permission.RECORD_AUDIO, 0x0B);
        }
        initViews();

    }
    /**
     * Each time the fragment starts, online it refreshes the group list and makes sure the current
     * group's members are loaded; offline it passes false so the list and title refresh without
     * the automatic jump to the default group.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Without a SIP context none of the POC state exists, so the refresh is skipped, as in
        // most methods here.
        if (SipManager.sipContext == null) {
            return;
        }
        if (Base.POC_DELEGATE.isPocOnLine()) {
            updatePocGroups();
            checkAndInitGroupData();
            SCLog.i(TAG, "onStart updatePocGroups true");
        } else {
            updatePocGroups(false);
            SCLog.i(TAG, "onStart updatePocGroups false");
        }
    }

    /**
     * Re-syncs the PTT button's pressed look with the PTT manager, since a press may have started
     * or ended while the screen was away, and re-applies the stored silent flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SipManager.sipContext == null) {
            return;
        }
        updateUserInfo();
        if (Base.POC_DELEGATE.isPocOnLine()) {
            if (Base.PM.isPTTPressed()) {
                ivPtt.setPressed(true);
            } else {
                ivPtt.setPressed(false);
            }
        } else {
            ivPtt.setPressed(false);
        }
        // Reads the stored silent flag (false if unset) and re-applies it, which also writes it
        // back through AppConfigurationUtils when online.
        updateAppSilence(sipContext.getConfigurationService()
                .getBoolean("GENERIC_APP_SILENT.AppConfigurationEntry", false));
    }

    /**
     * Collapses the group drop-down and its cover so the list is closed when the fragment comes
     * back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (groupListView.getVisibility() == View.VISIBLE) {
            groupListView.setVisibility(View.GONE);
            vCover.setVisibility(View.GONE);
        }
    }

    /**
     * Wires listeners and does the first data load; the click listeners are set even without a SIP
     * context, but everything after the first context check needs it.
     */
    private void initViews() {
        ParamManager paramManager = new ParamManager(getContext());
        paramManager.buildParamJudge(ll_name);
        paramManager.buildParamJudge(ll_speaker);

        tvTitle.setOnClickListener(this);
        imgBtnAdd.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        llMemberList.setOnClickListener(this);
        vCover.setOnClickListener(this);
        tvAddMember.setOnClickListener(this);
        llTempGroupEdit.setOnClickListener(this);
        btnTempPocStart.setOnClickListener(this);
        btnIndoorScenario.setOnClickListener(this);
        btnAppSilent.setOnClickListener(this);

        if (SipManager.sipContext == null) {
            return;
        }
        // A click sends one SOS open request with the current coordinates; isSosOpenSending blocks
        // a second request until a long click closes it, and the button's selected state mirrors
        // that flag.
        btn_ddcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Base.POC_DELEGATE.isPocOnLine()) {
                    if (Base.POC_DELEGATE.isSosOpenSending()) {
                        Toast.makeText(mContext, "已经发出呼叫，请不要重复发起", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "发出呼叫", Toast.LENGTH_SHORT).show();
                        Base.PM.requestOpenSos(Base.CURRENT_APP.getLatitude().toString(), Base.CURRENT_APP.getLongitude().toString());
                        Base.POC_DELEGATE.setSosOpenSending(true);
                        btn_ddcenter.setSelected(true);
                    }
                } else {
                    Toast.makeText(mContext, "平台未登录，无法进行上报", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Long click closes the SOS with code 0 and clears the sending flag; returning true
        // consumes the event so the normal click does not also fire.
        btn_ddcenter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Base.POC_DELEGATE.isPocOnLine()) {
                    Toast.makeText(mContext, "关闭呼叫", Toast.LENGTH_SHORT).show();
                    Base.PM.requestCloseSos(0);
                    Base.POC_DELEGATE.setSosOpenSending(false);
                    btn_ddcenter.setSelected(false);
                } else {
                    Toast.makeText(mContext, "平台未登录，无法进行呼叫关闭", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Without the record-audio permission the touch is not consumed and no talk request is
        // made. ACTION_CANCEL is handled like ACTION_UP so an interrupted gesture still releases
        // the PTT.
        ivPtt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!PermissionsUtil.callPermissionAudio(getActivity())) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ivPtt.setPressed(true);
                        onTalkDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ivPtt.setPressed(false);
                        onTalkUp();
                        break;
                }
                return true;
            }
        });

        // Group list rows get the swipe menu built by PocGroupMenuCreator from each row's view
        // type.
        groupListView.setMenuCreator(new PocGroupMenuCreator());
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a row goes to the temp-group or preset-group path, then
                // handleListViewVisible closes the drop-down, which is visible at that point.
                PocGroup group = listAdapter.getItem(position);
                if (group != null) {
                    if (group.isTempGroup()) {
                        clickTempPocGroup(group);
                    } else {
                        clickPresetPocGroup(group);
                    }
                    handleListViewVisible();
                }
            }
        });
        // Maps the swiped item id to an action on that row's group; monitor actions send a
        // one-element id list.
        groupListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                PocGroup group = listAdapter.getItem(position);
                SwipeMenuItem swipeMenuItem = menu.getMenuItem(index);
                if (group != null && swipeMenuItem != null) {
                    if (swipeMenuItem.getId() == MENU_ID_DEFAULT) {
                        setPocGroupTobeDefault(group);
                    } else if (swipeMenuItem.getId() == MENU_ID_BACK) {
                        backFromPocGroup(group);
                    } else if (swipeMenuItem.getId() == MENU_ID_DELETE) {
                        deletePocGroup(group);
                    } else if (swipeMenuItem.getId() == MENU_ID_MONITOR) {
                        opMonitorGroup(Collections.singletonList(group.dispGroup.getId()), true);
                    } else if (swipeMenuItem.getId() == MENU_ID_MONITOR_CANCEL) {
                        opMonitorGroup(Collections.singletonList(group.dispGroup.getId()), false);
                    }
                }
            }
        });

        // Adapter starts empty, so the empty view shows the loading indicator until members
        // arrive; the adapter also builds the row swipe menus.
        tempListAdapter = new TempPocMemberEditListAdapter(mContext, null);
        lvTempGroupMember.setAdapter(tempListAdapter);
        lvTempGroupMember.setMenuCreator(tempListAdapter);
        lvTempGroupMember.setEmptyView(vTempPocMemberLoading);
        // Any swipe item on a temp member row deletes that member on the server.
        lvTempGroupMember.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                final DispMember dispMember = tempListAdapter.getItem(position);
                SwipeMenuItem swipeMenuItem = menu.getMenuItem(index);
                if (dispMember != null && swipeMenuItem != null) {
                    handleDeleteDispMember(dispMember);
                }
            }
        });

        if (SipManager.sipContext == null) {
            return;
        }
        // Initial load: updatePocGroups creates the group adapter, loadGroupMembers fills
        // dispMemberMap for a non-temp current group, and getAliveState fetches liveness for all
        // members.
        updatePocGroups();
        loadGroupMembers();
        getAliveState();

        // The portrait is fetched only when the user, a contact token and an org member record
        // exist and the member has a picture file name; Glide shows icon_portrait on a failed load
        // or null model.
        UserBean userBean = DataModel.getInstance().getUserBean();
        if (userBean != null && contactManager != null && contactManager.hasToken()) {
            OrgMember orgMember = contactManager.getOrgMemberById(userBean.getOrgMemberId());
            if (orgMember == null) {
                return;
            }
            String memPicture = orgMember.getMemPicture();
            if (!TextUtils.isEmpty(memPicture)) {
                StringBuilder imgUrl = new StringBuilder();
                // URL is the base URL, the getImage path, then fileName and token as query
                // parameters.
                imgUrl.append(DataModel.getInstance().getUrl())
                        .append("contacts/orgMemberManage/getImage")
                        .append("?fileName=")
                        .append(memPicture)
                        .append("&token=")
                        .append(DataModel.getInstance().token);
                SCLog.i(TAG, "OrgMember imgurl fileName: " + memPicture);
                Glide.with(getContext()).load(imgUrl.toString())
                        .error(R.drawable.icon_portrait)
                        .fallback(R.drawable.icon_portrait).into(ivPortrait);
            }
        }

    }

    /**
     * Unregisters first so no broadcast reaches the fragment after its managers are nulled; the
     * nulled managers make the guarded paths that check contactManager or messageManager skip
     * their work.
     */
    @Override
    public void onDestroyView() {
        unregisterReceiver();
        contactManager = null;
        messageManager = null;
        talkHandler = null;
        super.onDestroyView();
    }

    /**
     * Show and hide do not run onResume, so when the fragment becomes visible again it refreshes
     * the status and PTT pressed state here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(SipManager.sipContext==null){
            return;
        }
        if (!hidden) {
            updateUserStatus();
            if (Base.POC_DELEGATE.isPocOnLine()) {
                if (Base.PM.isPTTPressed()) {
                    ivPtt.setPressed(true);
                } else {
                    ivPtt.setPressed(false);
                }
            } else {
                ivPtt.setPressed(false);
            }
        }
    }

    /**
     * Only updated while online; offline the button keeps its last selected state.
     */
    private void updateCallCenterView() {
        if (Base.POC_DELEGATE.isPocOnLine()) {
            btn_ddcenter.setSelected(Base.POC_DELEGATE.isSosOpenSending());
        }
    }

    /**
     * While this user is the current speaker (isPocNow), every click on the screen is ignored.
     */
    @Override
    public void onClick(View v) {
        if(isPocNow()){
            return;
        }
        switch (v.getId()) {
            case R.id.tv_title:
                handleListViewVisible();
                break;
            case R.id.img_btn_add:
                handleCreateTempGroup();
                break;

            case R.id.rl_message:
                handleShowGroupMessage();
                break;
            case R.id.ll_member_list:
                handleShowMemberList();
                break;
            case R.id.v_cover:
                handleListViewVisible();
                break;
            case R.id.tv_add_member:
                handleAddTempPocMember();
                break;
            case R.id.btn_temp_poc_start:
                break;
            case R.id.btn_indoor_scenario:
                handleClickIndoor();
                break;
            // Toggles silent mode only when a SIP context exists, because the toggle reads and
            // writes its configuration.
            case R.id.btn_silent:
                if (SipManager.sipContext == null) {
                    return;
                }
                handleClickAppSilence();
            default:
                break;
        }
    }

    /**
     * Request codes that tell onActivityResult whether the chosen members create a new temp group
     * or join the current one.
     */
    private static final int REQUEST_CODE_SELECT_TO_CREATE = 0x65;
    private static final int REQUEST_CODE_SELECT_TO_ADD = 0x66;
    /**
     * Name typed in the create dialog, kept while the member selection activity runs and read when
     * its result comes back.
     */
    private String groupName;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed selection with data is handled; a cancelled selection changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_TO_CREATE && data != null) {
                insertGroup2Contact(data.getParcelableArrayListExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_MEMBERS));
            } else if (requestCode == REQUEST_CODE_SELECT_TO_ADD && data != null) {
                handleAddMemberToTempGroup(data.getParcelableArrayListExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_MEMBERS));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleClickAppSilence() {
        // Flips the stored flag (false if unset) and applies the opposite value.
        updateAppSilence(!Base.CS.getBoolean("GENERIC_APP_SILENT.AppConfigurationEntry", false));
    }

    /**
     * The button changes only while in the foreground and the flag is stored only while online; an
     * offline toggle therefore changes just the button, and the next onResume puts back the stored
     * value.
     */
    private void updateAppSilence(boolean value) {
        if (isForeground()) {
            btnAppSilent.setSelected(value);
            btnAppSilent.setText(value ? "静音模式" : "普通模式");
        }
        if (Base.POC_DELEGATE.isPocOnLine()) {
            AppConfigurationUtils.setAppSilent(sipContext, value);
        }
    }

    /**
     * Holds one speaker snapshot. Only speakerName and isOld are read by this class; getInfo gives
     * a short string for logging.
     */
    protected static class SpeakerInfo {
        String groupTel;
        String speaker;
        String speakerName;
        boolean isOld;

        public SpeakerInfo(String groupTel, String speaker, String speakerName) {
            this.groupTel = groupTel;
            this.speaker = speaker;
            this.speakerName = speakerName;
        }

        public boolean isOld() {
            return isOld;
        }

        public void setOld(boolean old) {
            isOld = old;
        }

        public String getInfo() {
            return "{speakerName:'" + speakerName + "', isOld:" + isOld + "}";
        }
    }

    /**
     * Opens the member's contact page only when the DispMember has a positive org member id;
     * otherwise shows an error toast.
     */
    @Override
    public void onClickMember(PocMember pocMember) {
        if (pocMember.dispMember == null || pocMember.dispMember.getOrgMemId() == null ||
                pocMember.dispMember.getOrgMemId() <= 0) {
            ToastUtil.showToast(mContext, R.string.poc_toast_get_poc_member_info_error);
            return;
        }

        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("id", pocMember.dispMember.getOrgMemId().longValue());
        startActivity(intent);
    }

    /**
     * Returns true only when online and the member belongs to the current temp group that is not a
     * cached temp group, and then starts the server delete; any other case returns false without
     * doing anything.
     */
    @Override
    public boolean onDelete(PocMember pocMember) {
        if (Base.POC_DELEGATE.isPocOnLine() && pocMember != null && pocMember.dispMember != null) {
            PocGroup pocGroup = NewPocViewHandleManager.getInstance().getPocGroupById(pocMember.dispMember.getGroupId());
            if (pocGroup != null && pocGroup.isTempGroup()
                    && NewPocViewHandleManager.getInstance().isCurrentPocTel(pocGroup.dispGroup.getGroupNo())
                    && !pocGroup.isCacheTempGroup()) {
                handleDeleteDispMember(pocMember.dispMember);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the same multi-select screen as the add-member button, then dismisses the popup so it
     * does not cover the selection.
     */
    @Override
    public void onClickAdd() {
        Intent intent = new Intent(getActivity(), SelectMemberActivity.class);
        intent.putExtra(SelectMemberActivity.EXTRA_TITLE_NAME, "选择临时组的成员");
        intent.putExtra(SelectMemberActivity.EXTRA_GET_ACC_ID, false);
        intent.putExtra(SelectMemberActivity.EXTRA_IS_SINGLE, false);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TO_ADD);
        if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
            memberPopupWindow.dismiss();
        }
    }

    /**
     * Sends one monitor request for every group that is neither temp nor cached temp; for example
     * three preset groups and one temp group give a three-id list.
     */
    @Override
    public void monitorAll(boolean monitor) {
        List<Long> groupIdList = new ArrayList<>(Base.POC_DELEGATE.getDataSource().size());
        for (PocGroup pocGroup: Base.POC_DELEGATE.getDataSource()) {
            if (!pocGroup.isCacheTempGroup() && !pocGroup.isTempGroup()) {
                groupIdList.add(pocGroup.dispGroup.getId());
            }
        }
        opMonitorGroup(groupIdList, monitor);
    }

    /**
     * Carries the press timestamp into the delayed runnable so it can check whether the same press
     * is still held when it runs.
     */
    public abstract static class TalkDownRunnable implements Runnable {
        protected long lastTalkDownTime;

        public TalkDownRunnable(long lastTalkDownTime) {
            this.lastTalkDownTime = lastTalkDownTime;
        }
    }

    /**
     * Linear search by tel; returns null for a null list, an empty tel or no match.
     */
    private DispMember getDispMembByTel(List<DispMember> members, String tel) {
        if (members == null) {
            return null;
        }
        if (TextUtils.isEmpty(tel)) {
            return null;
        }
        for (DispMember dispMember : members) {
            if (tel.equals(dispMember.getMemTel())) {
                return dispMember;
            }
        }
        return null;
    }

    /**
     * Non-null exactly while registered; registerReceiver and unregisterReceiver test it to avoid
     * registering twice or unregistering an absent receiver.
     */
    private BroadcastReceiver viewUpdateReceiver;

    /**
     * Registers one receiver with two filters. From API 33, app-internal actions are registered as
     * not exported and hardware button and connectivity actions as exported, so other senders can
     * still deliver them. Priority 200 matters only for ordered broadcasts.
     */
    public void registerReceiver() {
        if (viewUpdateReceiver == null) {
            viewUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // An intent without an action cannot be dispatched, so it is dropped.
                    if (action == null) {
                        return;
                    }
                    Log.e("PocFragment", "onReceive: action: " + action);
                    String extraInfo;
                    // SOS state is checked first; everything else goes through the switch, and the
                    // two PahoHepler actions are checked after it.
                    if (TextUtils.equals(SipSession.UPDATE_SOS_STATE, action)) {
                        updateCallCenterView();
                    } else {
                        switch (action) {
                            // The extra is a group tel. The group's active list is rebuilt from
                            // its loaded list plus its current members and onlines, then every tel
                            // in the group's leaves found in the loaded list is marked not alive.
                            case "UPDATE_ON_GROUP_STATUS.NewPocViewHandleManager":
                                extraInfo = intent.getStringExtra("EXTRA_GROUP_BROADCAST_ACTION.NewPocViewHandleManager");
                                Log.d(TAG, "onNotifiedGroupStatus UPDATE_ON_GROUP_STATUS: extraInfo=" + extraInfo);
                                PocGroup myPocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(extraInfo);
                                if (myPocGroup == null || myPocGroup.dispGroup == null) {
                                    Log.d(TAG, "onNotifiedGroupStatus UPDATE_ON_GROUP_STATUS: myPocGroup==null||myPocGroup.dispGroup==null");
                                    break;
                                }
                                if (listAdapter == null) {
                                    Log.d(TAG, "onNotifiedGroupStatus UPDATE_ON_GROUP_STATUS listAdapter==null");
                                    break;
                                }
                                // oldList is null if this group's members were never loaded;
                                // getNewDispMemberListBy then returns an empty list, so the
                                // group's active list becomes empty.
                                List<DispMember> oldList = groupIdMapDispMembList.get(myPocGroup.dispGroup.getId());
                                List<DispMember> newList = getNewDispMemberListBy(myPocGroup, oldList);
                                activeGroupIdMapDispMembList.put(myPocGroup.dispGroup.getId(), newList);
                                listAdapter.setGroupIdMapDispMembList(activeGroupIdMapDispMembList);
                                String[] leaves = myPocGroup.getLeaves();
                                if (leaves != null && leaves.length > 0) {
                                    for (String tel : leaves) {
                                        DispMember dispMember = getDispMembByTel(oldList, tel);
                                        if (dispMember != null) {
                                            Log.d(TAG, "leaves dispMember xxx getMemTel=" + dispMember.getMemTel()
                                                    + ",getOrgMemId=" + dispMember.getOrgMemId());
                                            memberAliveMap.put(dispMember.getOrgMemId(), false);
                                        }
                                    }
                                }
                                break;
                            // Refreshes the title first, then updates liveness for the tel only if
                            // it is in dispMemberMap: pocst_offline sets false, pocst_idle sets
                            // true, and any other state leaves the entry as it was.
                            case "UPDATE_ON_MEMBER_STATUS.NewPocViewHandleManager":
                                PocGroup myPocGroup1 = NewPocViewHandleManager.getInstance().getCurrentGroup();
                                String newGroupName1 = buildGroupName(myPocGroup1);
                                if (!TextUtils.isEmpty(newGroupName1)) {
                                    tvTitle.setText(newGroupName1);
                                }

                                String memberTel = intent.getStringExtra("memberTel");
                                String state = intent.getStringExtra("state");
                                Log.i(TAG, "onNotifiedMemStatus  UPDATE_ON_MEMBER_STATUS: state=" + state + ",memberTel=" + memberTel);
                                //更新活跃成员
                                DispMember dispMember = dispMemberMap.get(memberTel);
                                if (dispMember != null) {
                                    if (TextUtils.equals(state, "pocst_offline")) {
                                        memberAliveMap.put(dispMember.getOrgMemId(), false);
                                    } else if (TextUtils.equals(state, "pocst_idle")) {
                                        memberAliveMap.put(dispMember.getOrgMemId(), true);
                                    }
                                }
                                break;
                            // Group data has been rebuilt, so everything reloads. If
                            // insertGroup2Contact left a newly created temp group id waiting, the
                            // wait is cleared and the switch happens now that the group can be
                            // found by id.
                            case "DATA_SOURCE_UPDATE_COMPLETE_NEW.NewPocViewHandleManager":
                                Log.e(TAG, "PocViewHandleManager.DATA_SOURCE_UPDATE_COMPLETE");
                                updateUserInfo();
                                initGroupSource();
                                Long groupWait2Switch1 = Base.POC_DELEGATE.getGroupIdWait2Switch();
                                if (groupWait2Switch1 != null) {
                                    Base.POC_DELEGATE.setGroupIdWait2Switch(null);
                                    PocGroup wait2SwitchPocGroup1 = Base.POC_DELEGATE.getPocGroupById(groupWait2Switch1);
                                    if (wait2SwitchPocGroup1 != null) {
                                        Base.PM.switchGroup(wait2SwitchPocGroup1.dispGroup.getGroupNo());
                                    }
                                }
                                break;
                            // A general POC change refreshes status, groups and current members;
                            // the popup is refreshed only for poc, ptt or member status extras and
                            // only while it is showing.
                            case "UPDATE_POC_VIEW_NEW.NewPocViewHandleManager":
                                Log.e(TAG, "PocViewHandleManager.UPDATE_POC_VIEW");
                                extraInfo = intent.getStringExtra("EXTRA_POC_BROADCAST_ACTION.NewPocViewHandleManager");
                                updateUserStatus();
                                updatePocGroups();
                                checkAndInitGroupData();
                                if (!TextUtils.isEmpty(extraInfo)
                                        && (TextUtils.equals("on_poc_status", extraInfo)
                                        || TextUtils.equals("on_ptt_status", extraInfo)
                                        || TextUtils.equals("on_member_status", extraInfo))
                                        && memberPopupWindow != null
                                        && memberPopupWindow.isShowing()) {
                                    updateMemberPopupWindow();
                                }

                                break;
                            case "ACTION_MEMBER_JOIN_STATE.NewPocViewHandleManager":
                                Log.e(TAG, "PocViewHandleManager.ACTION_MEMBER_JOIN_STATE");
                                handleMemberJoinState(intent);
                                break;
                            case "ACTION_GROUP_SWITCH.NewPocViewHandleManager":
                                Log.e(TAG, "PocViewHandleManager.ACTION_GROUP_SWITCH");
                                handleGroupSwitch(intent);
                                updateUserStatus();
                                break;
                            case "ACTION_GROUP_SPEAKER_CHANGE.NewPocViewHandleManager":
                                updateUserStatus();
                                break;
                            // A group switch broadcast refreshes the list and title.
                            case "GROUP_SWITCH.NewPocViewHandleManager":
                                updatePocGroups();
                                break;
                            // Hardware keys delivered as a KeyEvent extra go through
                            // activePTThardButton; an intent without the key event is ignored.
                            case "android.intent.action.GLOBAL_BUTTON":
                                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                                if (keyEvent != null) {
                                    activePTThardButton(keyEvent);
                                }
                                break;
                            // Both device PTT-down actions start the talk flow even when the
                            // fragment is not in the foreground; only the button's pressed look
                            // depends on the foreground.
                            case "android.intent.action.PTT.down":
                            case "com.chivin.action.MEDIA_PTT_DOWN":
                                SCLog.e(TAG, "PocReceiver.PTT_BUTTON_DOWN");
                                if (isForeground()) {
                                    ivPtt.setPressed(true);
                                }
                                onTalkDown();
                                break;
                            case "android.intent.action.PTT.up":
                            case "com.chivin.action.MEDIA_PTT_UP":
                                SCLog.e(TAG, "PocReceiver.PTT_BUTTON_UP");
                                if (isForeground()) {
                                    ivPtt.setPressed(false);
                                }
                                onTalkUp();
                                break;
                            // PTT state changes refresh the status and, while it is showing, the
                            // member popup.
                            case "PTT_STATE_CHANGE.PocReceiver":
                                Log.e(TAG, "PocReceiver.PTT_STATE_CHANGE");
                                handlePttStates();
                                if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
                                    updateMemberPopupWindow();
                                }
                                break;
                            // Any contact change can rename the user or members, so the user info
                            // is refreshed and org-member events also refresh the popup.
                            case "velvirio.cn.contact.ContactEventArgs.ACTION_ADD":
                            case "velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE":
                            case "velvirio.cn.contact.ContactEventArgs.ACTION_DEL":
                            case "velvirio.cn.contact.ContactEventArgs.ACTION_RESET":
                            case "velvirio.cn.contact.ContactEventArgs.ACTION_LOADED":
                                updateUserInfo();
                                handleContactEvent(intent);
                                break;
                            case ConnectivityManager.CONNECTIVITY_ACTION:
                                updateUserStatus();
                                break;
                            // The new default group id comes in the "defaultGroup" extra, 0 if
                            // missing, and is stored without pushing the device config.
                            case "ACTION_CHANGE_DEFAULT_GROUP.NewPocViewHandleManager":
                                long defaultGroup = intent.getLongExtra("defaultGroup", 0);
                                setPocGroupTobeDefault(defaultGroup);
                                break;
                        }
                    }

                    // Each pushed entry marks its member alive when getActived() is 1 and not
                    // alive otherwise; the popup then redraws, which also redraws the title.
                    if (TextUtils.equals(PahoHepler.UPDATE_MEMBER_ALIVE, action)) {
                        ArrayList<ActivePush> activePushes = intent.getParcelableArrayListExtra("data");
                        if (activePushes != null && activePushes.size() > 0) {
                            for (ActivePush activePush : activePushes) {
                                memberAliveMap.put(activePush.getMemId(), activePush.getActived() == 1);
                            }
                        }
                        Log.d(TAG, "PahoHepler.UPDATE_MEMBER_ALIVE");
                        updateMemberPopupWindow();
                    } else if (TextUtils.equals(PahoHepler.UPDATE_DIS_POC_MEMBER, action)) {
                        handleDispMemberChange(intent);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SipSession.UPDATE_SOS_STATE);
            intentFilter.addAction("UPDATE_ON_GROUP_STATUS.NewPocViewHandleManager");
            intentFilter.addAction("UPDATE_ON_MEMBER_STATUS.NewPocViewHandleManager");
            intentFilter.addAction("UPDATE_POC_VIEW_NEW.NewPocViewHandleManager");
            intentFilter.addAction("DATA_SOURCE_UPDATE_COMPLETE_NEW.NewPocViewHandleManager");
            intentFilter.addAction("ACTION_MEMBER_JOIN_STATE.NewPocViewHandleManager");
            intentFilter.addAction("ACTION_GROUP_SWITCH.NewPocViewHandleManager");
            intentFilter.addAction("GROUP_SWITCH.NewPocViewHandleManager");
            intentFilter.addAction("ACTION_GROUP_SPEAKER_CHANGE.NewPocViewHandleManager");
            intentFilter.addAction("PTT_STATE_CHANGE.PocReceiver");
            intentFilter.addAction(PahoHepler.UPDATE_MEMBER_ALIVE);
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_ADD");
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE");
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_DEL");
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            intentFilter.addAction(PahoHepler.UPDATE_DIS_POC_MEMBER);
            intentFilter.addAction("ACTION_CHANGE_DEFAULT_GROUP.NewPocViewHandleManager");
            intentFilter.setPriority(200);
            IntentFilter deviceFilter = new IntentFilter();
            deviceFilter.addAction("com.chivin.action.MEDIA_PTT_DOWN");
            deviceFilter.addAction("com.chivin.action.MEDIA_PTT_UP");
            deviceFilter.addAction("android.intent.action.PTT.down");
            deviceFilter.addAction("android.intent.action.PTT.up");
            deviceFilter.addAction("android.intent.action.GLOBAL_BUTTON");
            deviceFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            deviceFilter.setPriority(200);
            // From API 33 a runtime-registered receiver must say whether it is exported, so each
            // filter is registered with its own flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(viewUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                mContext.registerReceiver(viewUpdateReceiver, deviceFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(viewUpdateReceiver, intentFilter);
                mContext.registerReceiver(viewUpdateReceiver, deviceFilter);
            }
            SCLog.e(TAG, "handleInviteEvent registerReceiver");
        }
    }

    /**
     * Nulling the field lets a later registerReceiver register again.
     */
    public void unregisterReceiver() {
        if (viewUpdateReceiver != null) {
            mContext.unregisterReceiver(viewUpdateReceiver);
            viewUpdateReceiver = null;
            SCLog.e(TAG, "handleInviteEvent unregisterReceiver");
        }
    }

    /**
     * Maps a hardware key to the same talk flow as the screen button; key actions other than down
     * and up are ignored.
     */
    private void activePTThardButton(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (isForeground()) {
                ivPtt.setPressed(true);
            }
            onTalkDown();
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (isForeground()) {
                ivPtt.setPressed(false);
            }
            onTalkUp();
        }
    }

    /**
     * Runs only in the foreground with a user, a contact manager and a token; shows the member's
     * name cut to 11 characters and the department as a marquee, then refreshes status.
     */
    private void updateUserInfo() {
        if (!isForeground()) {
            return;
        }
        UserBean userBean = DataModel.getInstance().getUserBean();
        if (userBean == null || contactManager == null || !contactManager.hasToken()) {
            return;
        }
        OrgMember orgMember = contactManager.getOrgMemberById(userBean.getOrgMemberId());
        if (orgMember == null) {
            return;
        }
        // For example a 14-character name shows its first 11 characters followed by "...".
        tvName.setText(ellipsize(orgMember.getMemName(), 11));
        Util.setTextMarquee(tvPost);
        tvPost.setText(orgMember.getDeptName());

        updateUserStatus();
    }

    /**
     * Online, the badge shows idle unless the current group's state is 2 and this user's POC tel
     * is its speaker, which shows talking; offline it shows offline. The speaker part runs even
     * when not in the foreground so speakerInfo stays current.
     */
    private void updateUserStatus() {
        if (SipManager.sipContext == null) {
            return;
        }
        if (isForeground()) {
            if (Base.POC_DELEGATE.isPocOnLine()) {
                tvUserStatus.setText(R.string.poc_user_status_idle);
                tvUserStatus.setBackgroundResource(R.drawable.bg_poc_user_status_idle);
                PocGroup pocGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
                SCLog.e(TAG, "updateUserStatus() currentPoc:"
                                + (pocGroup != null ? pocGroup.toString() : "null")
                );
                if (pocGroup != null && pocGroup.getGroupState() == 2
                        && pocGroup.checkIsSpeaker(Base.PM.getPocTel())) {
                    tvUserStatus.setText(R.string.poc_user_status_talk);
                    tvUserStatus.setBackgroundResource(R.drawable.bg_poc_user_status_talk);
                }
            } else {
                tvUserStatus.setText(R.string.poc_user_status_offline);
                tvUserStatus.setBackgroundResource(R.drawable.bg_poc_user_status_offline);
            }
        }
        updateCurrentSpeaker();
    }

    /**
     * Uses the currently speaking group to build a fresh SpeakerInfo, resolving the speaker tel to
     * a contact name or keeping the raw tel. With no fresh speaker, the previous info is kept and
     * marked old. Example: A speaks and the label shows A with the banner visible; A stops and it
     * shows A(上次) with the banner hidden; B then replaces A.
     */
    private void updateCurrentSpeaker() {
        PocGroup userCurrentGroup = NewPocViewHandleManager.getInstance().getCurrentSpeakingGroup();
        SpeakerInfo currentSpeakerInfo = null;
        if (userCurrentGroup != null) {
            String groupTel = userCurrentGroup.dispGroup.getGroupNo();
            String speaker = userCurrentGroup.getSpeaker();
            if (userCurrentGroup.isSpeaking()) {
                String name = speaker;
                // Falls back to the tel when there is no token, the tel is empty or no contact
                // matches it.
                if (contactManager != null && contactManager.hasToken() && !TextUtils.isEmpty(speaker)) {
                    OrgMember orgMember = contactManager.getOrgMemberByTel(speaker);
                    if (orgMember != null) {
                        name = orgMember.getMemName();
                    } else {
                        SCLog.w(TAG, "updateCurrentSpeaker speaking tel can not find member! speaking=" + speaker);
                    }
                }
                currentSpeakerInfo = new SpeakerInfo(groupTel, speaker, name);
            }
            SCLog.e(TAG, "updateCurrentSpeaker() groupTel:[" + groupTel + "] speaking:[" + speaker + "]"
                            + " info:[" + (currentSpeakerInfo == null ? "" : currentSpeakerInfo.getInfo()) + "]"
            );
        } else {
            SCLog.e(TAG, "updateCurrentSpeaker() current group is null");
        }
        if (currentSpeakerInfo != null) {
            speakerInfo = currentSpeakerInfo;
        } else if (speakerInfo != null) {
            speakerInfo.setOld(true);
        }

        if (isForeground()) {
            if (speakerInfo != null) {
                if (speakerInfo.isOld()) {
                    tvSpeakerName.setText(String.format("%s(上次)", speakerInfo.speakerName));
                } else {
                    tvSpeakerName.setText(speakerInfo.speakerName);
                }
            } else {
                tvSpeakerName.setText("");
            }
        }

        // Banner visibility is updated even in the background, but its text only in the
        // foreground.
        if (llCurrentSpeaker != null) {
            if (speakerInfo != null && !speakerInfo.isOld()) {
                llCurrentSpeaker.setVisibility(View.VISIBLE);
                if (isForeground()) {
                    tvCurrentSpeaker.setText(getString(R.string.poc_group_speaker, speakerInfo.speakerName));
                }
            } else {
                llCurrentSpeaker.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Full reload after group data changes: list and title, members of every group, status of all
     * groups when there is at least one group, then the popup.
     */
    private void initGroupSource() {
        updatePocGroups();
        loadAllGroupMembers();
        Log.e(TAG, "initGroupSource --------------------");
        if (Base.POC_DELEGATE.isPocOnLine() && NewPocViewHandleManager.getInstance().getDataSource().size() > 0) {
            Base.PM.requestAllGroupStatus();
        }
        updateMemberPopupWindow();
    }

    /**
     * Online-only wrapper that passes true, allowing the automatic move to the default group.
     */
    private void updatePocGroups() {
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            return;
        }
        updatePocGroups(true);
    }

    /**
     * Group used when the user is in no current group; it is cleared as soon as a current group
     * exists and is read first by getSelectedDefaultGroupTel.
     */
    private DispGroup selectedDefaultGroup;

    /**
     * Refreshes the adapter (foreground only), works out which group the screen shows, and sets
     * the title. Current group clears the selection; otherwise a selected default group is looked
     * up by tel; if that fails, or nothing is selected, the popup is closed and, when onLine and
     * online, gotoDefaultGroup picks one.
     */
    private void updatePocGroups(boolean onLine) {
        if (mContext == null) {
            return;
        }

        SCLog.i(TAG, "handleInviteEvent updatePocGroups(" + onLine + ")");
        // Configured default group id, 0 when none is stored; the adapter uses it to mark the
        // default row.
        long defaultGpId = sipContext.getConfigurationService().getlong("GENERIC_DEFAULT_POC_GROUP.AppConfigurationEntry", 0);
        PocGroup currentGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        if (isForeground()) {
            // The adapter is created once; later calls swap in the current data source and
            // re-attach it only if the list view holds a different adapter.
            if (listAdapter == null) {
                listAdapter = new PocGroupListAdapter(mContext,
                        NewPocViewHandleManager.getInstance().getDataSource()
                );
                listAdapter.setMonitorAllGroup(this);
                groupListView.setAdapter(listAdapter);
            } else {
                listAdapter.setItems(NewPocViewHandleManager.getInstance().getDataSource());
                if (groupListView.getAdapter() != listAdapter) {
                    groupListView.setAdapter(listAdapter);
                }
            }
            Log.d(TAG, "dispMemberMap memberAliveMap size===" + memberAliveMap.size());
            listAdapter.setGroupIdMapDispMembList(activeGroupIdMapDispMembList);
            // Nothing loaded yet triggers a load of every group's members; the responses fill the
            // maps handed to the adapter here.
            if (groupIdMapDispMembList.size() == 0) {
                loadAllGroupMembers();
            }
            listAdapter.setMemberAliveMap(memberAliveMap);
            listAdapter.setDefaultGroupId(defaultGpId);
            listAdapter.setInPocGroup(currentGroup != null);
            listAdapter.setSelectedGroupTel(getSelectedDefaultGroupTel());
            listAdapter.setHasSpeaker(currentGroup != null && currentGroup.isSpeaking());
        }
        if (currentGroup != null) {
            Log.e(TAG, "handleInviteEvent updatePocGroups(" + onLine + ") current:" + currentGroup.toString());
            setSelectedDefaultGroup(null);
        } else if (getSelectedDefaultGroup() != null) {
            currentGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(getSelectedDefaultGroupTel());
            Log.e(TAG, "handleInviteEvent updatePocGroups(" + onLine + ") selected:" + getSelectedDefaultGroupTel() + " group:" + ((currentGroup == null) ? "null" : currentGroup.toString()));
            if (currentGroup == null) {
                setSelectedDefaultGroup(null);
                if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
                    memberPopupWindow.dismiss();
                }
                if (onLine && Base.POC_DELEGATE.isPocOnLine()) {
                    gotoDefaultGroup();
                }
            }
        } else {
            Log.e(TAG, "handleInviteEvent updatePocGroups(" + onLine + ") default = null");
            if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
                memberPopupWindow.dismiss();
            }
            if (onLine && Base.POC_DELEGATE.isPocOnLine()) {
                gotoDefaultGroup();
            }
            currentGroup = null;
        }
        if (isForeground()) {
            SCLog.i(TAG, "handleInviteEvent updatePocGroups(" + onLine + ") " + (currentGroup != null ? currentGroup.toString() : "null"));
            // The temp-group editor's group takes precedence in the title; otherwise the current
            // group is shown and its unread dot refreshed.
            if (llTempGroupEdit.getTag() instanceof PocGroup) {
                String newTextValue = buildGroupName((PocGroup) llTempGroupEdit.getTag());
                tvTitle.setText(newTextValue);
            } else if (currentGroup != null) {
                String newTextValue = buildGroupName(currentGroup);
                tvTitle.setText(newTextValue);
                updateMsgUnread(currentGroup.dispGroup.getId());
            } else {
                // The "not in a group" text is set only while the counter is below 5: calls one to
                // four set it (count 1..4), and from the fifth call on the title keeps whatever it
                // last showed.
                notGroupCount++;
                Log.e(TAG, "notGroupCount ==" + notGroupCount);
                if (notGroupCount < 5) {
                    tvTitle.setText(R.string.poc_group_not_in_group);
                }
            }
        }
    }

    /**
     * Returns "" for a null group or dispGroup, the bare group name when no members can be built,
     * otherwise "name(active/max)". Example: group "ABCDEFGH" with 3 alive members and a maximum
     * of 10 gives "ABCDEF..(3/10)".
     */
    private String buildGroupName(PocGroup group) {
        if (group == null || group.dispGroup == null) {
            return "";
        }
        String newTextValue = group.dispGroup.getGroupName();
        // getCurrentPocMembers also marks every member with state above 0 as alive, so those
        // members count toward the active total below.
        List<PocMember> currentMembers = getCurrentPocMembers(group);
        if (currentMembers.size() == 0) {
            return TextUtils.isEmpty(group.dispGroup.getGroupName()) ? "" : group.dispGroup.getGroupName();
        }
        // The online set size is only logged; the displayed count comes from memberAliveMap.
        int size = group.getOnlineMembSet().size();
        int activeSize = 0;
        for (PocMember pocMember : currentMembers) {
            // Values stored by autoboxing are the shared Boolean.TRUE and FALSE instances, so this
            // identity check matches true entries, and a missing key (null) counts as not alive.
            if (memberAliveMap.get(pocMember.dispMember.getOrgMemId()) == Boolean.TRUE) {
                activeSize++;
            }
        }
        SCLog.d(TAG, "aliveSize=" + activeSize + " ,memberAliveMap=" + memberAliveMap.size() + " ,getOnlineMembSet=" + size);
        try {
            String groupName = group.dispGroup.getGroupName();
            // Names of 7 or more characters are cut to their first 6 plus "..".
            if (!TextUtils.isEmpty(groupName) && groupName.length() >= 7) {
                groupName = groupName.substring(0, 6) + "..";
            }
            newTextValue = String.format(Locale.getDefault(), "%s(%d/%d)", groupName, activeSize,
                    group.getMaxNumActive());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newTextValue;
    }

    /**
     * Starts one async member request per group that has an id and a center id. Each success
     * stores the raw list and a LinkedList copy as the group's active list, and for the group that
     * was current when the loop started it also rebuilds dispMemberMap. Failures are ignored.
     */
    public void loadAllGroupMembers() {
        // The current group is read once before the loop, so a group switch during the requests
        // does not change which response rebuilds dispMemberMap.
        final PocGroup current = NewPocViewHandleManager.getInstance().getCurrentGroup();
        for (final PocGroup group : NewPocViewHandleManager.getInstance().getDataSource()) {
            if (group == null || group.dispGroup == null) {
                SCLog.e(TAG, "group==null ||group.dispGroup ==null break for");
                continue;
            } else if (group.dispGroup.getId() == null) {
                SCLog.e(TAG, "group==null group.dispGroup.getId() break for");
                continue;
            } else if (group.dispGroup.getCenterId() == null) {
                SCLog.e(TAG, "group.dispGroup.getCenterId()  break for");
                continue;
            }

            contactManager.requestDispGroupMembers(
                    group.dispGroup.getId(),
                    group.dispGroup.getCenterId().intValue(),
                    new ICallBack<List<DispMember>>() {
                        @Override
                        public void onResponseSuccess(List<DispMember> data) {
                            groupIdMapDispMembList.put(group.dispGroup.getId(), data);
                            List<DispMember> queue = new LinkedList<>();
                            queue.addAll(data);
                            activeGroupIdMapDispMembList.put(group.dispGroup.getId(), queue);
                            Log.d(TAG, "getGroupName=" + group.dispGroup.getGroupName() + ",list size=" + data.size());
                            if (current == null) {
                                Log.d(TAG, " current == null");
                                return;
                            } else if (group.dispGroup.getId().equals(current.dispGroup.getId())) {
                                dispMemberMap.clear();
                                for (DispMember dispMember : data) {
                                    dispMemberMap.put(dispMember.getMemTel(), dispMember);
                                }
                            }
                        }

                        @Override
                        public void onResponseFail(int code, String message) {

                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });

        }
        // Runs before any response arrives, so the popup shows the data already present; the
        // responses do not refresh it themselves.
        updateMemberPopupWindow();
    }

    /**
     * Refetches the current group's members into dispMemberMap, but only for a non-temp current
     * group and only once some group's members have been marked loaded.
     */
    public void loadGroupMembers() {
        PocGroup currentGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        if (currentGroup == null || currentGroup.isTempGroup()) {
            return;
        }
        if (!TextUtils.isEmpty(getCurrentDispMemberGroup())) {
            contactManager.requestDispGroupMembers(
                    currentGroup.dispGroup.getId(),
                    currentGroup.dispGroup.getCenterId().intValue(),
                    new ICallBack<List<DispMember>>() {
                        @Override
                        public void onResponseSuccess(List<DispMember> data) {
                            dispMemberMap.clear();
                            for (DispMember dispMember : data) {
                                dispMemberMap.put(dispMember.getMemTel(), dispMember);
                            }
                        }

                        @Override
                        public void onResponseFail(int code, String message) {

                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });

        }
        updateMemberPopupWindow();
    }

    /**
     * Press handler for the screen button and hardware keys. When cloudEyeAudioOpen is set the
     * press takes the mic and stops playback with no PTT request. Online, it checks the throttle,
     * then posts a runnable that requests PTT after 200 ms. Offline, it schedules a re-login on a
     * background thread after 1 s.
     */
    public void onTalkDown() {
        if (Base.CURRENT_APP.cloudEyeAudioOpen) {
            // 对讲
            Base.CURRENT_APP.requestPocMic();
            // 关闭播放
            Base.CURRENT_APP.releasePocPlayer();
            return;
        }
        SCLog.w(TAG, "handleInviteEvent onTalkDown");
        if (Base.POC_DELEGATE.isPocOnLine()) {
            // Example: a request sent at t=0 and a new press at t=1500 ms gives the too-frequent
            // toast and nothing is posted.
            if (System.currentTimeMillis() - lastOnTalkDownTime.get() < CLICK_TALK_LIMIT) {
                ToastUtil.showToast(mContext, "PTT按钮点击太频繁");
            } else {
                final long pressDownTime = System.currentTimeMillis();
                lastTalkDownPressTime.set(pressDownTime);
                // Trace: press at t=0 posts the check for t≈200. A release at t=100 sets the press
                // stamp to 0, which no longer equals the runnable's stamp, so a quick tap sends
                // nothing. If held, the stamps match, the elapsed time is at least 190 ms, and the
                // throttle is checked again before requesting.
                talkHandler.postDelayed(new TalkDownRunnable(pressDownTime) {
                    @Override
                    public void run() {
                        long curTime = System.currentTimeMillis();
                        long duration = curTime - lastTalkDownTime;
                        // the press must still be held for the same touch after the delay
                        if (Base.POC_DELEGATE.isPocOnLine() &&
                                duration >= (TALK_DOWN_DURATION - 10) &&
                                lastTalkDownTime == lastTalkDownPressTime.get()
                        ) {
                            if (curTime - lastOnTalkDownTime.get() < CLICK_TALK_LIMIT) {
                                ToastUtil.showToast(mContext, "PTT按钮点击太频繁");
                            } else {
                                // Talks in the current group; with none, it uses the selected or
                                // configured default group and makes it current. If neither
                                // exists, the empty value is passed to requestPtt as it is.
                                String groupTel = Base.POC_DELEGATE.getCurrentTel();
                                if (TextUtils.isEmpty(groupTel)) {
                                    groupTel = getSelectedDefaultGroupTel();
                                    if (TextUtils.isEmpty(groupTel)) {
                                        SCLog.w(TAG, "handleInviteEvent onTalkDown getSelectedDefaultGroupTel is null");
                                    } else {
                                        Base.POC_DELEGATE.setCurrentTel(groupTel);
                                    }
                                }
                                SCLog.w(TAG, "handleInviteEvent onTalkDown getCurrentGroupTel : " + groupTel);
                                Base.PM.requestPtt(groupTel);
                                // Records the request time for the throttle and clears the release
                                // time so the matching release goes through.
                                lastOnTalkDownTime.set(System.currentTimeMillis());
                                lastOnTalkUpTime.set(0);
                            }
                        } else {
                            SCLog.w(TAG, "handleInviteEvent onTalkDown SipSession == null or SipSession not poc 2");
                        }
                        updateUserStatus();
                    }
                }, TALK_DOWN_DURATION);
            }
        } else {
            SCLog.w(TAG, "handleInviteEvent onTalkDown SipSession == null or SipSession not poc");
            Base.HP.postDelayedOnBg(new Runnable() {
                @Override
                public void run() {
                    Base.PM.reLogin();
                }
            }, 1000);
        }
        updateUserStatus();
    }

    /**
     * Release handler. When cloudEyeAudioOpen is set and online it gives the mic back and restarts
     * playback. The PTT is released only when the manager reports it pressed and at least 2 s have
     * passed since the last release. The press stamp is always cleared, which cancels any talk
     * runnable still waiting.
     */
    public void onTalkUp() {
        SCLog.w(TAG, "handleInviteEvent onTalkUp");
        if (Base.POC_DELEGATE.isPocOnLine()) {
            if (Base.CURRENT_APP.cloudEyeAudioOpen) {
                Base.CURRENT_APP.releasePocMic();
                Base.CURRENT_APP.requestPocPlayer();
            }
            if (System.currentTimeMillis() - lastOnTalkUpTime.get() >= CLICK_TALK_LIMIT && Base.PM.isPTTPressed()) {
                Base.PM.releasePtt();
                lastOnTalkUpTime.set(System.currentTimeMillis());
            }
        }
        lastTalkDownPressTime.set(0);
        updateUserStatus();
    }

    private void handlePttStates() {
        updateUserStatus();
    }

    /**
     * Toggles the group drop-down and its dimming cover together; opening is refused with a toast
     * when there are no groups.
     */
    private void handleListViewVisible() {
        if (groupListView.getVisibility() == View.VISIBLE) {
            groupListView.setVisibility(View.GONE);
            vCover.setVisibility(View.GONE);
        } else {
            if ((listAdapter == null || listAdapter.getCount() == 0) && mContext != null) {
                ToastUtil.showToast(mContext, R.string.poc_list_items_empty);
                return;
            }

            groupListView.setVisibility(View.VISIBLE);
            vCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Multi-select member picker whose result joins the chosen members to the current temp group
     * via onActivityResult.
     */
    private void handleAddTempPocMember() {
        Intent intent = new Intent(getActivity(), SelectMemberActivity.class);
        intent.putExtra(SelectMemberActivity.EXTRA_TITLE_NAME, "选择临时组的成员");
        intent.putExtra(SelectMemberActivity.EXTRA_GET_ACC_ID, false);
        intent.putExtra(SelectMemberActivity.EXTRA_IS_SINGLE, false);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TO_ADD);
    }

    /**
     * Deletes one member on the server. On success the row goes away, the editor hides and drops
     * its group tag once no rows remain, the tel leaves dispMemberMap, and the list and title
     * refresh.
     */
    private void handleDeleteDispMember(final DispMember dispMember) {
        if (contactManager == null || !contactManager.hasToken() || dispMember == null) {
            ToastUtil.showToast(mContext, R.string.poc_toast_delete_poc_member_error);
            return;
        }

        contactManager.requestDeleteDispMember(dispMember.getId(),
                new ICallBack<Void>() {
                    @Override
                    public void onResponseSuccess(Void data) {
                        tempListAdapter.removeItem(dispMember);
                        if (tempListAdapter.getCount() <= 0) {
                            llTempGroupEdit.setTag(null);
                            llTempGroupEdit.setVisibility(View.GONE);
                        }
                        dispMemberMap.remove(dispMember.getMemTel());
                        updatePocGroups();

                    }

                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(mContext, "临时对讲组成员删除失败[" + code + "]，" + message);

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, "临时对讲组成员删除失败！");
                    }
                });
    }

    /**
     * Only org-member events refresh the popup; other contact event types and a missing extra are
     * ignored.
     */
    private void handleContactEvent(Intent intent) {
        ContactEventArgs eventArgs = intent.getParcelableExtra("Extra_AbsEventArgs");
        if (eventArgs == null || eventArgs.getType() != ContactEventArgs.TYPE_ORG_MEMBER) {
            return;
        }
        updateMemberPopupWindow();
    }

    /**
     * The dialog is created once and reused. Its preset text includes a time string from
     * DateUtils.currTimeS3; confirming keeps the typed name in groupName and opens the member
     * picker.
     */
    private void handleCreateTempGroup() {
        if (editTextDialog == null) {
            editTextDialog = new EditTextDialog(mContext);
        }
        editTextDialog.setText(R.string.poc_temp_group_create_dialog_title);
        editTextDialog.setText(mContext.getString(R.string.poc_temp_group_create_dialog_input, DateUtils.currTimeS3()));

        editTextDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        editTextDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                groupName = ((EditTextDialog) dialog).getText();
                getSelectMember();
            }
        });

        editTextDialog.show();
    }

    /**
     * Picker result comes back with the create request code, so onActivityResult creates the
     * group.
     */
    private void getSelectMember() {
        Intent intent = new Intent(getActivity(), SelectMemberActivity.class);
        intent.putExtra(SelectMemberActivity.EXTRA_TITLE_NAME, "选择临时组的成员");
        intent.putExtra(SelectMemberActivity.EXTRA_GET_ACC_ID, false);
        intent.putExtra(SelectMemberActivity.EXTRA_IS_SINGLE, false);
        startActivityForResult(intent, REQUEST_CODE_SELECT_TO_CREATE);
    }

    /**
     * Creates a temp group from the chosen members while online. The current user is always
     * included: added from contacts when not among the chosen. The group number comes from
     * configuration with "998" as fallback. On success the new group id is saved so the
     * data-source-complete broadcast can switch into it once it exists.
     */
    private void insertGroup2Contact(ArrayList<SelectMember> selectMembers) {
        if (selectMembers == null || selectMembers.size() <= 0) {
            return;
        }
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_poc_mode);
        } else {
            final String tempGroupName = groupName;
            long myId = DataModel.getOrgMemberId();
            HashSet<OrgMember> orgMemberHashSet = new HashSet<>(selectMembers.size());
            boolean addMe = false;
            for (SelectMember selectMember : selectMembers) {
                orgMemberHashSet.add((OrgMember) selectMember.getData());
                // The current user's id is compared with each chosen member so the user is not
                // added a second time.
                if (((OrgMember) selectMember.getData()).getId() == myId) {
                    addMe = true;
                }
            }
            if (!addMe) {
                orgMemberHashSet.add(contactManager.getOrgMemberById(myId));
            }
            final String tempCreateGroupNum = Base.CS.getString("DISPATCH_NUMSipConfigurationEntry", "998");
            contactManager.requestAddTempGroup(tempCreateGroupNum, tempGroupName,
                    DataModel.getUserId(), orgMemberHashSet,
                    new ICallBack<Long>() {
                        @Override
                        public void onResponseSuccess(Long data) {
                            Base.POC_DELEGATE.setGroupIdWait2Switch(data);
                        }

                        @Override
                        public void onResponseFail(int code, String message) {
                            Log.d(TAG, "createTempGroup2-onResponseFail: ");

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.w(TAG, t.toString());
                            ToastUtil.showToast(mContext, t.getMessage());
                        }
                    });
        }
    }

    /**
     * Adds the chosen members to the current group on the server. On success the temp member list
     * reloads and, while online, each new member is invited by tel into that group's number; empty
     * input returns quietly and a missing token shows an error.
     */
    public void handleAddMemberToTempGroup(ArrayList<SelectMember> members) {
        if (members == null || members.size() <= 0) {
            return;
        } else if (contactManager == null || !contactManager.hasToken()) {
            ToastUtil.showToast(mContext, R.string.poc_toast_add_poc_member_error);
            return;
        }
        final PocGroup tempPocGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();

        List<OrgMember> addToDbMembers = new ArrayList<>(members.size());
        final List<Long> newMemberIds = new ArrayList<>(members.size());
        for (SelectMember member : members) {
            OrgMember orgMember = (OrgMember) member.getData();
            addToDbMembers.add(orgMember);
            newMemberIds.add(orgMember.getId());
        }

        final List<OrgMember> orgMembers = addToDbMembers;
        contactManager.requestAddDispMembers(
                tempPocGroup.dispGroup.getCenterId().intValue(),
                tempPocGroup.dispGroup.getId(),
                newMemberIds,
                new ICallBack<Void>() {
                    @Override
                    public void onResponseSuccess(Void data) {
                        loadTempGroupMember(tempPocGroup.dispGroup);
                        if (Base.POC_DELEGATE.isPocOnLine()) {
                            for (OrgMember orgMember : orgMembers) {
                                Base.PM.requestJoinTmpGroup(orgMember.getMemTel(),
                                        tempPocGroup.dispGroup.getGroupNo());
                            }
                        } else {
                            ToastUtil.showToast(mContext, R.string.poc_toast_not_poc_mode);

                        }
                    }

                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(mContext, message);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, t.getMessage());
                    }
                });

    }

    /**
     * Clears the list first so the loading empty view shows, then fills it from the server and
     * replaces dispMemberMap with the same members.
     */
    private void loadTempGroupMember(DispGroup dispGroup) {
        if (contactManager == null || !contactManager.hasToken()) {
            ToastUtil.showToast(mContext, R.string.poc_toast_load_temp_members_error);
            return;
        }
        tempListAdapter.setItems(null);
        contactManager.requestDispGroupMembers(dispGroup.getId(),
                dispGroup.getCenterId().intValue(),
                new ICallBack<List<DispMember>>() {

                    @Override
                    public void onResponseSuccess(List<DispMember> data) {
                        tempListAdapter.setItems(data);
                        dispMemberMap.clear();
                        for (DispMember dispMember : data) {
                            dispMemberMap.put(dispMember.getMemTel(), dispMember);
                        }
                    }

                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(mContext, "临时组成员获取失败[" + code + "]，" + message);

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, "临时组成员获取失败！");
                    }
                });
    }

    /**
     * Handles invite results for the current temp group. hasSelectedMember says whether the group
     * already had someone besides this user, counted only when members are loaded. Tels not
     * waiting for an invite are skipped. Example: two invites both fail; the first leaves one
     * pending so nothing happens, the second leaves none, so creation is reported failed and the
     * group is left.
     */
    private void handleMemberJoinState(Intent intent) {
        String[] addMembers = intent.getStringArrayExtra("member");
        boolean state = intent.getBooleanExtra("state", false);
        Log.w(TAG, "handleMemberJoinState join[" + state + "] members " + Arrays.toString(addMembers));
        PocGroup pocGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        if (pocGroup == null || !pocGroup.isTempGroup()) {
            return;
        }
        String localTel = sipContext.getLoginUser();
        boolean hasSelectedMember = false;
        if (!TextUtils.isEmpty(getCurrentDispMemberGroup())) {
            List<String> oldOnlineMembers = pocGroup.getMembers();
            boolean isContainLocalTel = oldOnlineMembers.contains(localTel);
            int oldSize = oldOnlineMembers.size();
            // The local user is not counted: a member list of just the user gives false, the user
            // plus one other gives true.
            hasSelectedMember = isContainLocalTel ? oldSize > 1 : oldSize > 0;
        }

        for (String newMember : addMembers) {
            if (!state) {
                ToastUtil.showToast(mContext, "临时组成员[" + newMember + "]添加失败");
            }
            boolean notJoin = TextUtils.equals(localTel, newMember) || !state;
            // removeWaitTmpGroupInviteTel both removes the tel from the pending set and tells
            // whether it was pending.
            if (!pocGroup.removeWaitTmpGroupInviteTel(newMember)) {
                continue;
            }
            Log.e(TAG, "handleMemberJoinState join[" + state + "] members " + Arrays.toString(addMembers)
                            + " notJoin:" + notJoin
                            + " hasMembers:" + hasSelectedMember
                            + " pocGroup.getWaitTmpGroupInviteTelSize():" + pocGroup.getWaitTmpGroupInviteTelSize()
            );
            if (notJoin && !hasSelectedMember && pocGroup.getWaitTmpGroupInviteTelSize() <= 0) {
                Toast.makeText(mContext, "选择的成员都不在空闲状态，\n临时组创建失败！", Toast.LENGTH_SHORT).show();
                backFromPocGroup(pocGroup);
            }
        }


    }

    /**
     * After switching into a temp group, the editor tag is cleared so the title follows the
     * current group.
     */
    private void handleGroupSwitch(Intent intent) {
        PocGroup pocGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        if (pocGroup == null || !pocGroup.isTempGroup()) {
            return;
        }

        if (llTempGroupEdit != null) {
            llTempGroupEdit.setTag(null);
        }
    }

    /**
     * Opens the chat for the current group, or for the default group when there is none, after the
     * message server is connected and app messaging is available.
     */
    private void handleShowGroupMessage() {
        if (messageManager == null || !messageManager.isConnect() || !DataModel.isAppMsgAvailable()) {
            ToastUtil.showToast(mContext, R.string.message_server_unavailable);
            return;
        }

        PocGroup currentGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        PocGroup defaultPocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(getSelectedDefaultGroupTel());
        if (currentGroup == null && defaultPocGroup == null) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_in_poc_group);
            return;
        }

        // The current group wins; at this point at least one of the two groups is non-null.
        DispGroup dispGroup = currentGroup != null ? currentGroup.dispGroup : defaultPocGroup.dispGroup;

        long groupId = dispGroup.getId();

        messageManager.createGroupConversation(groupId, new velvirio.cn.message.http.ICallBack<Conversation>() {
            @Override
            public void onSuccess(String data, Conversation dataModel) {
                if (mContext != null) {
                    MsgItem msgItem = new MsgItem(dataModel.getName(), "", null);
                    msgItem.convrId = dataModel.getId();
                    ChatRoomActivity.show(mContext, msgItem);
                }
            }

            @Override
            public void onFail(int retCode, String retMsg) {
                ToastUtil.showToast(mContext, getString(R.string.poc_toast_group_message_load_error) + retMsg);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showToast(mContext, R.string.poc_toast_group_message_load_error);
            }
        });
    }

    /**
     * Shows the member popup, or refreshes it if it is already open. The popup is created before
     * the online check so later refreshes have an instance. If the current group's members are not
     * loaded yet, it shows a toast and loads the default group instead.
     */
    private synchronized void handleShowMemberList() {
        if (SipManager.sipContext == null) {
            return;
        }
        SCLog.w(TAG, "handleShowMemberList: " + System.currentTimeMillis());
        if (memberPopupWindow == null) {
            memberPopupWindow = new PocMemberPopupWindow(mContext);
            memberPopupWindow.setPocMemberControlListener(this);
        }
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_poc_mode);
            return;
        }
        PocGroup currentGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        PocGroup defaultPocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(getSelectedDefaultGroupTel());
        if (currentGroup == null && defaultPocGroup == null) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_in_poc_group);
            return;
        }

        PocGroup pocGroup = currentGroup != null ? currentGroup : defaultPocGroup;
        if (currentGroup != null && TextUtils.isEmpty(getCurrentDispMemberGroup())) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_get_poc_member);
            if (defaultPocGroup != null && Base.POC_DELEGATE.isPocOnLine()) {
                requestDefaultPocGroupData(getSelectedDefaultGroup());
            }
            return;
        }


        List<PocMember> pocMembers = getCurrentPocMembers(pocGroup);
        boolean isTempGroup = pocGroup.isTempGroup();
        if (memberPopupWindow.isShowing()) {
            SCLog.w(TAG, "handleShowMemberList.isShowing: " + System.currentTimeMillis());
            memberPopupWindow.setPocMembers(pocMembers, isTempGroup, memberAliveMap);
        } else {
            SCLog.w(TAG, "handleShowMemberList.not show: " + System.currentTimeMillis());
            memberPopupWindow.show(llMemberList, pocMembers,
                    sipContext.getLoginUser(), isTempGroup, memberAliveMap);
        }

        // An empty roster with a default group available triggers a fetch, whose response redraws
        // the open popup.
        if (pocMembers.size() == 0 && defaultPocGroup != null && Base.POC_DELEGATE.isPocOnLine()) {
            requestDefaultPocGroupData(getSelectedDefaultGroup());
        }
        String newTextValue = buildGroupName(currentGroup);
        if (!TextUtils.isEmpty(newTextValue)) {
            tvTitle.setText(newTextValue);
        }

    }

    /**
     * Redraws the popup only while it is showing, for the current group or else the default group;
     * the title is updated from the current group and left as it was when that gives an empty
     * string.
     */
    private void updateMemberPopupWindow() {
        Log.d(TAG, "updateMemberPopupWindow");
        PocGroup currentGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        PocGroup defaultPocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(getSelectedDefaultGroupTel());
        if (currentGroup == null && defaultPocGroup == null) {
            return;
        }

        if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
            List<PocMember> pocMembers = getCurrentPocMembers(currentGroup != null ? currentGroup : defaultPocGroup);
            if (currentGroup != null) {
                memberPopupWindow.setPocMembers(pocMembers, currentGroup.isTempGroup(), memberAliveMap);
            } else {
                memberPopupWindow.setPocMembers(pocMembers, defaultPocGroup.isTempGroup(), memberAliveMap);
            }
        }
        String newTextValue = buildGroupName(currentGroup);
        if (!TextUtils.isEmpty(newTextValue)) {
            tvTitle.setText(newTextValue);
        }
    }

    /**
     * Tapping the current group either closes the temp editor or reports "already in". Otherwise
     * it confirms with a join or switch message, depending on whether the user is in any group. On
     * confirm the group is looked up again by number and switched only when its state is 0 or 1.
     */
    private void clickPresetPocGroup(final PocGroup group) {
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_poc_mode);
        } else {
            final String currentPocTel = NewPocViewHandleManager.getInstance().getCurrentTel();
            if (TextUtils.equals(currentPocTel, group.dispGroup.getGroupNo())) {
                if (llTempGroupEdit.getTag() == null) {
                    ToastUtil.showToast(mContext, R.string.poc_switch_group_toast_already_in);
                } else {
                    llTempGroupEdit.setTag(null);
                    llTempGroupEdit.setVisibility(View.GONE);
                    updatePocGroups();
                }
                return;
            }
            if (pocChangeDialog == null) {
                pocChangeDialog = new BaseDialog(mContext)
                        .builder()
                        .setNegativeButton(R.string.cancel, null);
            }

            if (TextUtils.isEmpty(currentPocTel)) {
                pocChangeDialog.setMessage(mContext.getString(R.string.poc_join_to_group, group.dispGroup.getGroupName()));
            } else {
                pocChangeDialog.setMessage(mContext.getString(R.string.poc_switch_to_group, group.dispGroup.getGroupName()));
            }
            final String switchPocGroupNo = group.dispGroup.getGroupNo();
            pocChangeDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (llTempGroupEdit != null) {
                        llTempGroupEdit.setTag(null);
                        llTempGroupEdit.setVisibility(View.GONE);
                    }
                    if (Base.POC_DELEGATE.isPocOnLine()) {
                        // Looked up again because the group list may have changed while the dialog
                        // was open.
                        PocGroup pocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(switchPocGroupNo);
                        if (pocGroup == null) {
                            ToastUtil.showToast(mContext, R.string.poc_switch_group_toast_group_not_exist);
                        } else if (pocGroup.getGroupState() != 0
                                && pocGroup.getGroupState() != 1) {
                            ToastUtil.showToast(mContext, R.string.poc_switch_group_toast_already_in);
                        } else {
                            Log.d(TAG, "switchGroup:" + switchPocGroupNo);
                            Base.PM.switchGroup(switchPocGroupNo);
                        }
                    }
                }
            });
            if (!pocChangeDialog.isShowing()) {
                pocChangeDialog.show();
            }
        }
    }

    /**
     * Like the preset path, but cached temp groups or a missing token are rejected, and confirming
     * goes through joinToTempGroup, which invites the group's members, instead of a plain switch.
     */
    private void clickTempPocGroup(final PocGroup group) {
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            ToastUtil.showToast(mContext, R.string.poc_toast_not_poc_mode);
        } else {
            final String currentPocTel = NewPocViewHandleManager.getInstance().getCurrentTel();
            if (TextUtils.equals(currentPocTel, group.dispGroup.getGroupNo())) {
                ToastUtil.showToast(mContext, R.string.poc_switch_group_toast_already_in);
                return;
            }
            if (contactManager == null || !contactManager.hasToken() || group.isCacheTempGroup()) {
                ToastUtil.showToast(mContext, R.string.poc_toast_get_poc_member_info_error);
                return;
            }
            if (contactManager == null || !contactManager.hasToken()) {
                ToastUtil.showToast(mContext, R.string.poc_toast_load_temp_members_error);
                return;
            }

            if (pocChangeDialog == null) {
                pocChangeDialog = new BaseDialog(mContext)
                        .builder()
                        .setNegativeButton(R.string.cancel, null);
            }
            pocChangeDialog.setMessage(mContext.getString(R.string.poc_switch_to_group, group.dispGroup.getGroupName()));
            final String switchPocGroupNo = group.dispGroup.getGroupNo();
            pocChangeDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (llTempGroupEdit != null) {
                        llTempGroupEdit.setTag(null);
                        llTempGroupEdit.setVisibility(View.GONE);
                    }
                    if (Base.POC_DELEGATE.isPocOnLine()) {
                        PocGroup pocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(switchPocGroupNo);
                        if (pocGroup == null) {
                            ToastUtil.showToast(mContext, R.string.poc_switch_group_toast_group_not_exist);
                        } else if (pocGroup.getGroupState() != 0
                                && pocGroup.getGroupState() != 1) {
                            ToastUtil.showToast(mContext, R.string.poc_switch_group_toast_already_in);
                        } else {
                            Log.d(TAG, "switchTempGroup:" + switchPocGroupNo);
                            joinToTempGroup(pocGroup);
                        }
                    }
                }
            });
            if (!pocChangeDialog.isShowing()) {
                pocChangeDialog.show();
            }
        }
    }

    /**
     * Sets the title at once, loads the group's members into the temp list and dispMemberMap, then
     * while online invites all of them by tel into the group number in one request.
     */
    private void joinToTempGroup(final PocGroup pocGroup) {
        tvTitle.setText(pocGroup.dispGroup.getGroupName());
        tempListAdapter.setItems(null);
        contactManager.requestDispGroupMembers(
                pocGroup.dispGroup.getId(),
                pocGroup.dispGroup.getCenterId().intValue(),
                new ICallBack<List<DispMember>>() {
                    @Override
                    public void onResponseSuccess(List<DispMember> data) {
                        tempListAdapter.setItems(data);
                        dispMemberMap.clear();
                        List<String> groupMembers = new ArrayList<String>(data.size());
                        for (DispMember dispMember : data) {
                            dispMemberMap.put(dispMember.getMemTel(), dispMember);
                            groupMembers.add(dispMember.getMemTel());
                        }

                        if (Base.POC_DELEGATE.isPocOnLine()) {
                            String[] newGroupMembers = groupMembers.toArray(new String[0]);
                            Base.PM.requestJoinTmpGroup(newGroupMembers,
                                    pocGroup.dispGroup.getGroupNo());
                        }
                    }

                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(mContext, "临时组成员获取失败[" + code + "]，" + message);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, "临时组成员获取失败！");
                    }
                });
    }

    /**
     * Exits only when online and the group's state is 2; in any other case it only logs.
     */
    private void backFromPocGroup(PocGroup pocGroup) {
        Log.w(TAG, "exit poc: " + pocGroup.dispGroup.getGroupNo() + ", groupStatus:" + pocGroup.getGroupState());
        if (Base.POC_DELEGATE.isPocOnLine() && pocGroup.getGroupState() == 2) {
            Base.PM.exitPoc();
        }

    }

    /**
     * Leaves the group first, then deletes it on the server when its id is positive and a token
     * exists; success has no local handling, failures show a toast.
     */
    private void deletePocGroup(PocGroup pocGroup) {
        if (pocGroup == null || pocGroup.dispGroup == null) {
            return;
        }

        backFromPocGroup(pocGroup);
        if (pocGroup.dispGroup.getId() <= 0) {
            return;
        }
        if (contactManager == null || !contactManager.hasToken()) {
            return;
        }
        contactManager.requestDeleteDispGroup(pocGroup.dispGroup.getId(),
                new ICallBack<Void>() {
                    @Override
                    public void onResponseSuccess(Void data) {
                    }

                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(mContext, "临时组删除失败[" + code + "]" + message);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, "临时组删除失败！");
                    }
                });
    }

    /**
     * Stores the group id as the default (the third argument is passed as true), selects it,
     * refreshes the list, then pushes the device configuration.
     */
    private void setPocGroupTobeDefault(PocGroup pocGroup) {
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            return;
        }
        Base.CS.putLong("GENERIC_DEFAULT_POC_GROUP.AppConfigurationEntry", pocGroup.dispGroup.getId(), true);
        setSelectedDefaultGroup(pocGroup.dispGroup);
        updatePocGroups();
        UnifiedDeviceUtils.pushDeviceConfig();
    }
    /**
     * Same as the PocGroup version but driven by a broadcast id and without the device config
     * push; if no group has that id, the id is still stored while the selection is left unchanged.
     */
    private void setPocGroupTobeDefault(long defauleGroupId) {
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            return;
        }
        Base.CS.putLong("GENERIC_DEFAULT_POC_GROUP.AppConfigurationEntry", defauleGroupId, true);
        PocGroup defaultGroup = Base.POC_DELEGATE.getPocGroupById(defauleGroupId);
        if (defaultGroup!=null) {
            setSelectedDefaultGroup(defaultGroup.dispGroup);
        }
        updatePocGroups();
    }

    /**
     * Ensures dispMemberMap holds the members of the group on screen. With no current tel it loads
     * the default group if its number differs from the loaded marker. With a current group it
     * reloads when the marker differs, for example marker "A" and current "B". A load in progress
     * blocks new ones.
     */
    private void checkAndInitGroupData() {
        if (!Base.POC_DELEGATE.isPocOnLine() || !isForeground()) {
            return;
        }
        String groupTel = NewPocViewHandleManager.getInstance().getCurrentTel();
        PocGroup pocGroup = NewPocViewHandleManager.getInstance().getCurrentGroup();
        SCLog.e(TAG, "groupTel:" + groupTel
                + " detailViewElem:[" + getCurrentDispMemberGroup()
                + "] groupName[" + (pocGroup == null ? "" : pocGroup.dispGroup.getGroupName())
                + "]");

        if (TextUtils.isEmpty(groupTel) || pocGroup == null || loadingMembers.get()) {
            if (TextUtils.isEmpty(groupTel)) {
                pocGroup = NewPocViewHandleManager.getInstance().getPocGroupByTel(getSelectedDefaultGroupTel());
                if (pocGroup == null) {
                    setCurrentDispMemberGroup(null);
                } else if (TextUtils.isEmpty(getCurrentDispMemberGroup())
                        || !TextUtils.equals(getCurrentDispMemberGroup(), pocGroup.dispGroup.getGroupNo())) {
                    loadingMembers.set(true);
                    initNormalPocGroupData(pocGroup.dispGroup.getId(),
                            pocGroup.dispGroup.getCenterId().intValue(),
                            pocGroup.dispGroup.getGroupNo());
                }
            }
            return;
        }
        if (TextUtils.isEmpty(getCurrentDispMemberGroup()) ||
                !TextUtils.equals(getCurrentDispMemberGroup(), groupTel)) {
            loadingMembers.set(true);
            // Cached temp groups have no server roster, so only their status is requested and the
            // loading flag clears at once; normal groups clear it in the fetch callbacks.
            if (pocGroup.isCacheTempGroup()) {
                initTempPocGroupData(pocGroup.dispGroup.getGroupNo());
                loadingMembers.set(false);
            } else {
                initNormalPocGroupData(pocGroup.dispGroup.getId(), pocGroup.dispGroup.getCenterId().intValue(),
                        pocGroup.dispGroup.getGroupNo());
            }

        }
    }

    /**
     * Marks the temp group as loaded with an empty roster and asks for its status, from which
     * getCurrentPocMembers takes its members.
     */
    private void initTempPocGroupData(String groupTel) {
        Log.e("PocFragment", "initTempPocGroupData:" + groupTel);
        dispMemberMap.clear();
        setCurrentDispMemberGroup(groupTel);
        if (Base.POC_DELEGATE.isPocOnLine()) {
            SCLog.w(TAG, "initTempPocGroupData requestGroupState:" + groupTel);
            Base.PM.requestGroupStatus(groupTel);
        }
    }

    /**
     * dispMemberMap is emptied before the fetch, so until the response the popup builds members
     * only from the group's own lists. Success, failure and error all set the marker to this group
     * and request its status, so checkAndInitGroupData will not refetch the same group after a
     * failure.
     */
    private void initNormalPocGroupData(long groupId, final long centerId, final String groupTel) {
        dispMemberMap.clear();
        if (mContext == null) {
            return;
        }
        if (contactManager == null || !contactManager.hasToken()) {
            return;
        }

        SCLog.w(TAG, "initNormalPocGroupData(" + System.currentTimeMillis() + ")  requestDispGroupMembers:" + groupTel);
        contactManager.requestDispGroupMembers(groupId, centerId,
                new ICallBack<List<DispMember>>() {
                    @Override
                    public void onResponseSuccess(List<DispMember> data) {
                        SCLog.w(TAG, "initNormalPocGroupData(" + System.currentTimeMillis() + ") onResponseSuccess :" + groupTel + " member[" + data.size() + "]");
                        loadingMembers.set(false);

                        for (DispMember dispMember : data) {
                            dispMemberMap.put(dispMember.getMemTel(), dispMember);
                        }
                        setCurrentDispMemberGroup(groupTel);
                        if (Base.POC_DELEGATE.isPocOnLine()) {
                            Base.PM.requestGroupStatus(groupTel);
                            if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
                                updateMemberPopupWindow();
                            }
                            updateUserStatus();
                        }
                    }

                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(mContext, "获取对讲组成员失败:" + message);
                        setCurrentDispMemberGroup(groupTel);
                        if (Base.POC_DELEGATE.isPocOnLine()) {
                            SCLog.w(TAG, "initNormalPocGroupData onResponseFail requestGroupState:" + groupTel);
                            Base.PM.requestGroupStatus(groupTel);
                        }
                        loadingMembers.set(false);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, "获取对讲组成员失败!");
                        setCurrentDispMemberGroup(groupTel);
                        if (Base.POC_DELEGATE.isPocOnLine()) {
                            SCLog.w(TAG, "initNormalPocGroupData onFailure requestGroupState:" + groupTel);
                            Base.PM.requestGroupStatus(groupTel);
                        }
                        loadingMembers.set(false);
                    }
                });
    }

    /**
     * The marker is set and dispMemberMap cleared before the fetch, so checkAndInitGroupData
     * treats this group as loaded; the group status request goes out while online whatever the
     * fetch result.
     */
    private void requestDefaultPocGroupData(final DispGroup dispGroup) {
        if (dispGroup == null) {
            SCLog.e(TAG, "requestDefaultPocGroupData dispGroup is null");
            return;
        }
        SCLog.e(TAG, "requestDefaultPocGroupData(" + System.currentTimeMillis() + "):" + dispGroup.getGroupNo());
        final String groupTel = dispGroup.getGroupNo();
        setCurrentDispMemberGroup(groupTel);
        dispMemberMap.clear();
        if (mContext != null) {
            contactManager.requestDispGroupMembers(dispGroup.getId(), dispGroup.getCenterId().intValue(),
                    new ICallBack<List<DispMember>>() {
                        @Override
                        public void onResponseSuccess(List<DispMember> data) {
                            SCLog.e(TAG, "requestDefaultPocGroupData(" + System.currentTimeMillis() + "): " + dispGroup.getGroupNo() + " onResponseSuccess[" + data.size() + "]");
                            for (DispMember dispMember : data) {
                                dispMemberMap.put(dispMember.getMemTel(), dispMember);
                            }
                            if (memberPopupWindow != null && memberPopupWindow.isShowing()) {
                                updateMemberPopupWindow();
                            }
                        }

                        @Override
                        public void onResponseFail(int code, String message) {
                            ToastUtil.showToast(mContext, "获取默认组成员失败:" + message);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            ToastUtil.showToast(mContext, "获取默认组成员失败!");
                        }
                    });
        }

        if (Base.POC_DELEGATE.isPocOnLine()) {
            SCLog.w(TAG, "requestDefaultPocGroupData requestGroupState:" + groupTel);
            Base.PM.requestGroupStatus(groupTel);
        }
    }

    /**
     * 设置监听组
     */
    private void opMonitorGroup(List<Long> groupIdList, final boolean monitor) {
        // Ids are joined with commas and the trailing comma dropped: [12, 15] becomes "12,15". For
        // an empty list the substring end is -1, which throws, the catch absorbs it and no request
        // is sent.
        String token = Base.CS.getString("TOKEN.AppConfigurationEntry", "");
        StringBuffer buffer = new StringBuffer();

        for (Long item : groupIdList) {
            buffer.append(item).append(",");
        }
        try {
            AuthManageServiceImpl.getServer().opMonitorGroup(token,
                    buffer.substring(0, buffer.length() - 1), monitor ? 1 : 0)
                    .enqueue(new Callback<AuthBaseBean>() {
                        @Override
                        public void onResponse(Call<AuthBaseBean> call, Response<AuthBaseBean> response) {
                            AuthBaseBean body = response.body();
                            // A body code of 0 counts as success: each listed group's monitor flag
                            // is set locally and the list redrawn. Any other code or an empty body
                            // shows a failure toast naming the ids.
                            if (body != null && body.getCode() == 0) {
                                for (Long groupId: groupIdList) {
                                    PocGroup pocGroup = Base.POC_DELEGATE.getPocGroupById(groupId);

                                    if (pocGroup != null) {
                                        pocGroup.setMonitorGroup(monitor);
                                    }
                                }
                                updatePocGroups();
                                Toast.makeText(mContext, monitor ? "设置监听成功" : "取消监听成功", Toast.LENGTH_SHORT).show();

                            } else if (body != null) {
                                ToastUtil.showToast(mContext, (monitor ? "设置" + groupIdList  + "监听失败" : "取消"
                                        + groupIdList + "监听失败"));
                                Log.d(TAG, "opMonitorGroup-onResponse: " +
                                        (monitor ? "设置" + groupIdList + "监听失败" : "取消" + groupIdList + "监听失败")
                                        + ":" + body.getMessage());
                            } else {
                                ToastUtil.showToast(mContext, (monitor ? "设置" + groupIdList  + "监听失败" : "取消"
                                        + groupIdList + "监听失败") + ":body is null");
                                Log.d(TAG, "opMonitorGroup-onResponse: response.body() is null");
                            }
                        }

                        @Override
                        public void onFailure(Call<AuthBaseBean> call, Throwable t) {
                            ToastUtil.showToast(mContext, (monitor ? "设置" + groupIdList  + "监听失败" : "取消"
                                    + groupIdList + "监听失败") + ":" + t.toString());
                            Log.d(TAG, "opMonitorGroup-onFailure: ");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds popup rows from the union of the loaded roster's tels and the group's member tels.
     * Each tel becomes a PocMember from its DispMember (with memLevel copied from contacts), from
     * a contact found by tel, or from the bare tel. Without a token, reaching a tel outside the
     * roster returns the rows built so far.
     */
    public List<PocMember> getCurrentPocMembers(PocGroup pocGroup) {
        List<PocMember> pocMembers = new ArrayList<>();
        if (pocGroup == null) {
            return pocMembers;
        }
        String speaking = pocGroup.getSpeaker();
        Set<String> currentTels = new HashSet<>(dispMemberMap.keySet());
        if (pocGroup.getMembers() != null && pocGroup.getMembers().size() > 0) {
            currentTels.addAll(pocGroup.getMembers());
        }

        // Set only for cached temp groups, where being online is shown as in-group.
        boolean isTempGroup = pocGroup.isCacheTempGroup();
        List<String> temGroupMembers = pocGroup.getMembers();
        List<String> onlineTels = pocGroup.getOnlines() != null
                ? Arrays.asList(pocGroup.getOnlines())
                : new ArrayList<String>();

        Log.e(TAG, "Poc currentMembers\n"
                + "all:" + currentTels
                + " dispMembers:" + dispMemberMap.keySet()
                + " \ninners:" + temGroupMembers
                + " onlines:" + onlineTels
                + " speaking:[" + speaking + "]"
        );



        for (String tel : currentTels) {
            DispMember dispMember;
            PocMember pocMember;
            if (dispMemberMap.containsKey(tel)) {
                dispMember = dispMemberMap.get(tel);
                if (contactManager != null && contactManager.hasToken()) {
                    OrgMember orgMember = contactManager.getOrgMemberById(dispMember.getOrgMemId());
                    if (orgMember != null) {
                        dispMember.setMemLevel(orgMember.getMemLevel());
                    }
                }
                pocMember = new PocMember(dispMember);
            } else {
                if (contactManager == null || !contactManager.hasToken()) {
                    return pocMembers;
                }
                OrgMember orgMember = contactManager.getOrgMemberByTel(tel);
                if (orgMember != null) {
                    pocMember = new PocMember(orgMember);
                } else {
                    pocMember = new PocMember(tel);
                }
            }
            // states: 0 offline, 1 online, 2 in group, 3 speaking
            pocMember.setState(0);
            if (memberAliveMap.containsKey(pocMember.dispMember.getOrgMemId())
                    && memberAliveMap.get(pocMember.dispMember.getOrgMemId())) {
                pocMember.setState(1);
            }

            if (onlineTels.contains(tel)) {
                pocMember.setState(1);
                if (isTempGroup) {
                    pocMember.setState(2);
                }
            }
            if (temGroupMembers.contains(tel)) {
                pocMember.setState(2);
            }
            if (TextUtils.equals(speaking, tel)) {
                pocMember.setState(3);
            }
            // Any member shown above offline is also recorded as alive, so buildGroupName counts
            // it as active afterwards.
            if (pocMember.getState()>0) {
                memberAliveMap.put(pocMember.dispMember.getOrgMemId(), true);
            }
            pocMembers.add(pocMember);
        }

        return pocMembers;
    }

    //选择的默认组长按设置的默认组
    public DispGroup getSelectedDefaultGroup() {
        return selectedDefaultGroup;
    }

    public void setSelectedDefaultGroup(DispGroup selectedDefaultGroup) {
        this.selectedDefaultGroup = selectedDefaultGroup;
    }

    /**
     * The selected group wins; otherwise the configured default id is looked up among POC groups;
     * null when neither resolves.
     */
    public String getSelectedDefaultGroupTel() {
        if (getSelectedDefaultGroup() != null) {
            return getSelectedDefaultGroup().getGroupNo();
        }

        long defaultGroupId = Base.CS.getlong("GENERIC_DEFAULT_POC_GROUP.AppConfigurationEntry", 0);
        PocGroup defaultPocGroup = Base.POC_DELEGATE.getPocGroupById(defaultGroupId);
        if (defaultPocGroup != null) {
            return defaultPocGroup.dispGroup.getGroupNo();
        }
        Log.d(TAG, "getSelectedDefaultGroupTel: null");
        return null;
    }

    public String getCurrentDispMemberGroup() {
        return currentDispMemberGroup;
    }

    /**
     * Written by the member-load paths and cleared by checkAndInitGroupData when no default group
     * exists.
     */
    public void setCurrentDispMemberGroup(String newVal) {
        currentDispMemberGroup = newVal;
    }


    /**
     * Time of the last reloadData call, used to allow at most one reload per 500 ms.
     */
    long firstLoadTime = 0;

    private long getNowTime() {
        return System.currentTimeMillis();
    }



    /**
     * With no groups loaded it asks for a reload, at most once every 500 ms, and returns.
     * Otherwise it selects the configured default group, or failing that the first POC group with
     * group level 0 and acc id 0, loads its members and refreshes its unread dot.
     */
    private void gotoDefaultGroup() {
        long defaultGroupId = Base.CS.getlong("GENERIC_DEFAULT_POC_GROUP.AppConfigurationEntry", 0);
        if (NewPocViewHandleManager.getInstance().getDataSource().size() == 0) {
            if (getNowTime() - firstLoadTime > 500) {
                Log.e("gotoDefaultGroup", "reloadData");
                NewPocViewHandleManager.getInstance().reloadData();
                firstLoadTime = getNowTime();
            }
            return;
        } else {
            DispGroup defaultPocDispGroup = ContactManager.getInstance(sipContext.getContext()).getDispGroupById(defaultGroupId);

            if (defaultPocDispGroup != null) {
                setSelectedDefaultGroup(defaultPocDispGroup);
                requestDefaultPocGroupData(defaultPocDispGroup);
                updateMsgUnread(defaultPocDispGroup.getId());
            } else {
                List<DispGroup> dispGroupList = ContactManager.getInstance(sipContext.getContext()).getPocDispGroup();
                if (dispGroupList != null && dispGroupList.size() > 0) {
                    for (DispGroup dispGroup : dispGroupList) {
                        if (dispGroup.getGroupLevel() == 0 && dispGroup.getAccId() == 0) {
                            setSelectedDefaultGroup(dispGroup);
                            requestDefaultPocGroupData(dispGroup);
                            updateMsgUnread(dispGroup.getId());
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * The API client is created once, and only when app messaging is available and a token exists.
     * The fetched states set each member alive when getActived() is 1; the popup redraws even for
     * an empty result, and failures are ignored.
     */
    private void getAliveState() {
        if (gisTrailApi == null) {
            String token = Base.CS.getString("TOKEN.AppConfigurationEntry", "");
            if (DataModel.isAppMsgAvailable() && mContext != null && !TextUtils.isEmpty(token)) {
                gisTrailApi = new GisTrailImpl(mContext.getApplicationContext(),
                        DataModel.getGisTrailUrl(Base.CURRENT_APP), token);
            }
        }
        if (gisTrailApi != null) {
            gisTrailApi.getAllActiveState(new velvirio.cn.message.http.ICallBack<List<ActiveStateBean>>() {
                @Override
                public void onSuccess(String data, List<ActiveStateBean> dataModel) {
                    if (dataModel == null || dataModel.size() <= 0) {
                        updateMemberPopupWindow();
                        return;
                    }
                    for (ActiveStateBean bean : dataModel) {
                        memberAliveMap.put(bean.getMemId(), bean.getActived() == 1);
                    }
                    updateMemberPopupWindow();
                }

                @Override
                public void onFail(int retCode, String retMsg) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }

    }

    /**
     * Hides the unread dot, then shows it only when the message manager is connected and the
     * group's conversation has unread messages.
     */
    private void updateMsgUnread(long defaultGroupId) {
        if (!isForeground()) {
            return;
        }
        vMsgHasUnread.setVisibility(View.GONE);
        if (messageManager != null && messageManager.isConnect()) {
            // The conversation is looked up by a type value of 1 and the group id.
            ConvrOrg convrOrg = messageManager.getDaoManager().getConvrOrg(1, defaultGroupId);
            if (convrOrg != null &&
                    messageManager.getDaoManager().getUnreadCountByConvrId(convrOrg.getConversationId()) > 0) {
                vMsgHasUnread.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counts title refreshes made while no group resolves; see updatePocGroups.
     */
    int notGroupCount = 0;
    /**
     * Raw member lists per group id, filled by loadAllGroupMembers; they are the baseline when a
     * group status update rebuilds a group's active list.
     */
    private HashMap<Long, List<DispMember>> groupIdMapDispMembList = new HashMap();

    /**
     * Cuts text longer than max and adds "...": with max 11, a 12-character text keeps 11
     * characters plus the dots.
     */
    private String ellipsize(String text, int max) {
        return text.length() > max ? text.substring(0, max) + "..." : text;
    }

    /**
     * Applies a pushed member change. A delete removes every dispMemberMap entry whose DispMember
     * id is listed; an add fetches each id and keeps the member only if it belongs to the current
     * group, or the default group when none is current, and that group is not temp.
     */
    private void handleDispMemberChange(Intent intent) {
        final boolean isDelete = intent.getBooleanExtra(PahoHepler.KEY_DISP_POC_MEMBER_DELETE, false);
        final long[] memIds = intent.getLongArrayExtra(PahoHepler.KEY_DISP_POC_MEMBER_IDS);
        if (memIds == null) {
            return;
        }
        List<Long> memIdsList = new ArrayList<>(memIds.length);
        for (long memId : memIds) {
            memIdsList.add(memId);
        }
        if (isDelete) {//删除用户
            // Matching tels are collected first and removed afterwards, because removing from the
            // map while iterating its values would throw.
            List<String> changeTelList = new ArrayList<>(memIds.length);
            for (DispMember dispMember : dispMemberMap.values()) {
                if (memIdsList.contains(dispMember.getId())) {
                    changeTelList.add(dispMember.getMemTel());
                }
            }
            for (String groupMemTel : changeTelList) {
                dispMemberMap.remove(groupMemTel);
            }
            updateMemberPopupWindow();
        } else if (mContext != null && contactManager != null && contactManager.hasToken()) {//新增用户
            for (long memId : memIds) {
                contactManager.requestDispGroupMember(memId,
                        new ICallBack<DispMember>() {
                            @Override
                            public void onResponseSuccess(DispMember data) {
                                PocGroup currentPoc = NewPocViewHandleManager.getInstance().getCurrentGroup();
                                if (currentPoc == null) {
                                    currentPoc = NewPocViewHandleManager.getInstance()
                                            .getPocGroupByTel(getSelectedDefaultGroupTel());
                                }
                                if (currentPoc == null
                                        || currentPoc.isTempGroup()
                                        || !currentPoc.dispGroup.getId().equals(data.getGroupId())) {
                                    return;
                                }
                                dispMemberMap.put(data.getMemTel(), data);
                                updateMemberPopupWindow();
                            }

                            @Override
                            public void onResponseFail(int code, String message) {

                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        });
            }
        }
    }


    /**
     * Per-group lists given to the group adapter; each starts as a copy of the loaded list and is
     * replaced by a merged list when that group's status arrives.
     */
    private HashMap<Long, List<DispMember>> activeGroupIdMapDispMembList = new HashMap<Long, List<DispMember>>();

    //获取新增的成员列表  (老旧成员+pocgroup成员 )
    public List<DispMember> getNewDispMemberListBy(PocGroup mypocgroup, List<DispMember> oldOnLineList) {
        // Result is the old list plus a DispMember for every tel in the group's members or onlines
        // that is missing from it and known to contacts; entries are only added. Example: old [A,
        // B], members [B, C], onlines [D] gives [A, B, C, D] when C and D are contacts.
        List<DispMember> dispMemberList = new ArrayList();
        if (mypocgroup == null || oldOnLineList == null) {
            return dispMemberList;
        }
        for (DispMember member : oldOnLineList) {
            dispMemberList.add(member);//添加原始的dispMemberList
        }
        // Collecting into a set means a tel that is both member and online is added once.
        Set<String> newOnlineOrMemberSet = new HashSet<String>();//去除重复
        newOnlineOrMemberSet.addAll(mypocgroup.getMembers());
        newOnlineOrMemberSet.addAll(getListFromArray(mypocgroup.getOnlines()));
        for (String memsTel : newOnlineOrMemberSet) {
            DispMember dispMember1 = getDispMemberFromList(memsTel, oldOnLineList);
            if (dispMember1 == null) {//是新增的成员,则添加PocMember
                OrgMember orgMember = contactManager.getOrgMemberByTel(memsTel);
                if (orgMember != null) {
                    PocMember newMember = new PocMember(orgMember);
                    dispMemberList.add(newMember.dispMember);
                }
            }
        }
        return dispMemberList;
    }

    /**
     * Returns the first member whose tel equals memTel, or null when there is none.
     */
    public DispMember getDispMemberFromList(String memTel, List<DispMember> dispMemberList) {
        DispMember dispMember1 = null;
        for (DispMember member : dispMemberList) {
            if (TextUtils.equals(member.getMemTel(), memTel)) {
                dispMember1 = member;
                break;
            }
        }
        return dispMember1;
    }

    /**
     * Arrays.asList is backed by its array, so cloning keeps the returned fixed-size list separate
     * from the group's array; null gives an empty list.
     */
    public List<String> getListFromArray(String[] memsArray) {
        if (memsArray == null) {
            return new ArrayList<String>();
        }
        return Arrays.asList(memsArray.clone());
    }
    /**
     * True only with a SIP context, online, and a current group whose speaker equals the logged-in
     * user; onClick uses it to ignore clicks while this user talks.
     */
    private boolean isPocNow(){
        if(SipManager.sipContext==null){
            return false;
        }
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            return false;
        }
        if(NewPocViewHandleManager.getInstance().getCurrentGroup()==null){
            return false;
        }
        if(NewPocViewHandleManager.getInstance().getCurrentGroup().getSpeaker()==null){
            return false;
        }
        if (!Base.POC_DELEGATE.isPocOnLine()) {
            return false;
        }
        return NewPocViewHandleManager.getInstance().getCurrentGroup().getSpeaker().equals(sipContext.getLoginUser());
    }

    private void handleClickIndoor() {
    }
}
