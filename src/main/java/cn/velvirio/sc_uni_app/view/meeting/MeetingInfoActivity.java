/*
 * Shows a past or saved conference: its start time and length, host, audio or video type and a
 * grid of members, built in initView from a MeetingItem passed in the launching Intent. The grid
 * adapter holds the host apart from its items, so every member count adds one for the host. From
 * this screen the user can restart the conference with the current members, copy them into a
 * new-meeting screen, or save the conference and its members to the local database under a chosen
 * name. When the screen was opened from the saved list, members can also be added and removed.
 * Adding goes through a selection screen whose result replaces the whole member grid.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.dao.CollectionMeetDao;
import cn.velvirio.sc_uni_app.dao.CollectionMeetMemberDao;
import cn.velvirio.sc_uni_app.dao.DBManager;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.list.MeetingMemberChooseAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeet;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeetMember;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingItem;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.EditTextDialog;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

/**
 * 会议信息界面
 */
public class MeetingInfoActivity extends BaseActivity implements IAddMemberAction {
    /**
     * Request code for the member-selection screen; onActivityResult only acts on a result
     * carrying this code.
     */
    protected static final int CODE_ADD_MEMBER = 0x01;

    /**
     * The canonical class name is used as the log tag and as the prefix of the Intent extra keys,
     * which keeps those keys distinct from other screens' keys.
     */
    private static final String TAG = MeetingInfoActivity.class.getCanonicalName();

    /**
     * Key for the MeetingItem parcelable that initView requires; without it the screen only shows
     * a load-error message.
     */
    public static final String EXTRA_MEETING_ITEM = TAG + "extra_meeting_item";
    /**
     * Key for a flag set when opened from the saved list; it selects the stored name, enables
     * editing of members, and hides the save action.
     */
    public static final String EXTRA_FROM_COLLECTION = TAG + "extra_collection";

    private ContactManager contactManager;

    // 会议名
    protected LinearLayout nameLayout;
    // 会议名
    protected TextView tvName;
    // 收藏
    protected TextView tvCollection;

    // 会议开始
    protected LinearLayout startLayout;
    /**
     * Filled with the formatted start time and a length text built in initView.
     */
    protected TextView startTextView;

    // 会议主持人
    protected TextView hostTextView;

    // 会议类型，音频或视频
    protected TextView tvType;

    // 成员录入提示：成员（1）,完成，删除
    protected TextView topTextView;
    /**
     * Shown only while the adapter reports delete mode; tapping it calls finishDelete.
     */
    protected TextView finishDeleteTextView;

    // 成员列表
    protected GridView gridView;

    // 底部按钮
    protected Button startButton;
    /**
     * Opens NewMeetingActivity pre-filled with the current members; see renewMeeting.
     */
    protected Button renewButton;


    // 会议成员列表适配器
    private MeetingMemberChooseAdapter gridAdapter;

    // 会议类型是否是视频类型
    private boolean meetTypeVideo = false;

    /**
     * Set once in initView from the Intent; the save methods check it for null before use.
     */
    private MeetingItem meetingItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_meeting_info;
    }

    /**
     * The unchecked findViewById calls rely on the generic return type, so the casts on the other
     * lines have no effect on behaviour.
     */
    private void initBindView() {
        nameLayout = findViewById(R.id.ll_name);
        tvName = findViewById(R.id.tv_name);
        tvCollection = findViewById(R.id.tv_collection);

        startLayout = findViewById(R.id.ll_time_start);
        startTextView = findViewById(R.id.tv_time_start);

        hostTextView = findViewById(R.id.tv_host_name);

        tvType = findViewById(R.id.tv_type);

        topTextView = findViewById(R.id.tv_top);
        finishDeleteTextView = findViewById(R.id.tv_finish_delete);

        gridView = findViewById(R.id.gridView);

        startButton = findViewById(R.id.btn_start_meeting);
        renewButton = findViewById(R.id.btn_new_meeting);
    }

    @Override
    public void initView() {
        // Views must be bound before anything below sets text or listeners on them.
        initBindView();
        contactManager = ContactManager.getInstance(MeetingInfoActivity.this);
        Intent intent = getIntent();
        meetingItem = intent.getParcelableExtra(EXTRA_MEETING_ITEM);
        boolean fromCollection = getIntent().getBooleanExtra(EXTRA_FROM_COLLECTION, false);
        if (null != meetingItem) {
            // With no start time the whole start row is hidden and no length text is built.
            if (meetingItem.start == null) {
                startLayout.setVisibility(View.GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                // The length is in milliseconds and is split into whole hours and leftover whole
                // minutes, dropping seconds. For example, 5,430,000 gives 1 hour, and 1,830,000
                // left over gives 30 minutes. 3,600,000 gives only the hour part because its
                // remainder is 0.
                if (meetingItem.duration > 0l) {
                    if (meetingItem.duration >= 3600000l) {
                        builder.append(meetingItem.duration / 3600000l);
                        builder.append("小时");
                    }
                    if (meetingItem.duration % 3600000l >= 60000l) {
                        builder.append((meetingItem.duration % 3600000l) / 60000l);
                        builder.append("分");
                    }
                    // A positive length under 60,000 ms adds neither part, so the builder is still
                    // empty and falls back to the under-one-minute text, as a zero or negative
                    // length does.
                    if (TextUtils.isEmpty(builder)) {
                        builder.append("小于1分钟");
                    }
                } else {
                    builder.append("小于1分钟");
                }
                startTextView.setText(
                        getString(R.string.meeting_info_time_format
                        , DateUtils.formatDetail2(meetingItem.start)
                        , builder.toString())
                );
            }
            // A saved conference shows the name the user stored; otherwise the title is built from
            // the host name, with null replaced by an empty string.
            if (fromCollection) {
                tvName.setText(meetingItem.name);
            } else {
                String format = meetingItem.host.getName() == null ? "" : meetingItem.host.getName();
                tvName.setText(getString(R.string.meeting_info_name_format, format));
            }
            hostTextView.setText(meetingItem.host.getName());
            // The count adds 1 because the host is passed to the adapter apart from the member
            // items. For example, 3 members show 4.
            topTextView.setText(getString(R.string.meeting_choose_member, meetingItem.members.size() + 1));
            // Kept in a field so startMeeting can choose the video or voice call action later.
            meetTypeVideo = SipCallMediaType.Video == meetingItem.type;
            tvType.setText(meetTypeVideo ? R.string.meeting_video : R.string.meeting_audio);
            // 设置结束删除
            finishDeleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishDelete();
                }
            });
            // 开启会议
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMeeting();
                }
            });

            // 创建新会议
            renewButton.setVisibility(View.VISIBLE);
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renewMeeting();
                }
            });
            // 收藏会议
            tvCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectionMeet();
                }
            });
            // Reads the same extra as fromCollection, so both flags always agree.
            Boolean fromCollection1 = getIntent().getBooleanExtra(EXTRA_FROM_COLLECTION, false);
            // 设置adater会议成员选择
            gridAdapter = new MeetingMemberChooseAdapter(this, meetingItem.host, this);
            // Only saved conferences allow adding members and entering delete mode; history
            // entries stay read-only.
            if (fromCollection1) {
                gridAdapter.setShowAdd(true);
                gridAdapter.setCanDelete(true);
            } else {
                gridAdapter.setShowAdd(false);
                gridAdapter.setCanDelete(false);
            }
            // The adapter reports entering and leaving delete mode, and each removal, so the
            // finish label and the count stay in step with the grid.
            gridAdapter.setDeleteCallback(new MeetingMemberChooseAdapter.DeleteCallback() {
                @Override
                public void stateChange(boolean isDelete) {
                    if (isDelete) {
                        finishDeleteTextView.setVisibility(View.VISIBLE);
                    } else {
                        finishDeleteTextView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDelete() {
                    topTextView.setText(getString(R.string.meeting_choose_member, gridAdapter.getItems().size() + 1));
                }
            });
            gridView.setAdapter(gridAdapter);
            // Items are added after setAdapter, so the grid fills from the adapter's own change
            // handling.
            gridAdapter.addItems(meetingItem.members);
            // Saving is offered only for a history entry whose uuid is not already stored, which
            // stops the same record being saved twice from this screen.
            if (fromCollection || isCollected(meetingItem.uuid)) {
                tvCollection.setVisibility(View.GONE);
            }
        } else {
            topTextView.setText("数据加载错误");
        }
    }

    /**
     * 开启会议
     */
    private void startMeeting() {
        // Items exclude the host, so at least one other member is needed to start.
        if (gridAdapter.getItems().size() < 1) {
            ToastUtil.showToast(MeetingInfoActivity.this, R.string.meeting_create_limit_toast);
        } else {
            // The launch is wrapped in a Runnable and handed to checkUseSimNetMeeting together
            // with sipContext, which decides when it runs.
            checkUseSimNetMeeting(sipContext, new Runnable() {
                @Override
                public void run() {
                    // 开启会议
                    String callAction = meetTypeVideo ? "video_call" : "voice_call";
                    // Copied into an ArrayList because the parcelable-list extra needs that type.
                    ArrayList<MeetingMember> listNew = new ArrayList<>();
                    listNew.addAll(gridAdapter.getItems());
                    Intent meetingIntent = new Intent(MeetingInfoActivity.this, MeetingActivity.class);
                    meetingIntent.setAction(callAction);
                    meetingIntent.putExtra("extra_host", gridAdapter.getHost());
                    meetingIntent.putExtra("extra_is_multi", sipContext.isSupportMultiScreen());
                    meetingIntent.putParcelableArrayListExtra("extra_list", listNew);
                    startActivity(meetingIntent);
                }
            });
        }
    }

    /**
     * Opens the new-meeting screen with copies of the current members and the same media type, so
     * edits there do not touch this grid's objects.
     */
    private void renewMeeting() {
        long userId = DataModel.getInstance().getUserBean().getUserId();
        ArrayList<MeetingMember> listNew = new ArrayList<>();
        for (MeetingMember member : gridAdapter.getItems()) {
            // The signed-in user is left out by id, because they become the host of the new
            // conference.
            if (member.getId() == userId) continue;
            try {
                listNew.add(member.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, NewMeetingActivity.class);
        intent.putParcelableArrayListExtra("extra_meet_members", listNew);
        intent.putExtra("extra_meet_type"
                , meetingItem.type == SipCallMediaType.Video
        );
        startActivity(intent);
    }

    /**
     * Leaves delete mode; the adapter's stateChange callback then hides the finish label.
     */
    private void finishDelete() {
        gridAdapter.setShowDelete(false);
    }

    /**
     * Turns the current grid back into a preselection for SelectMeetMemberActivity. Public and
     * Private members are resolved to contact records, and Dial members are passed as raw numbers.
     */
    @Override
    public void addMember() {
        ArrayList<SelectMember> selectMembers = new ArrayList<SelectMember>();
        ArrayList<String> tels = new ArrayList<String>();
        for (MeetingMember m : gridAdapter.getItems()) {
            if (m.getMemberType() == SipMeetingMemberType.Public) {
                // Public members are looked up by id first and then by mobile number. A member
                // found by neither is left out of the preselection.
                OrgMember orgMember = contactManager.getOrgMemberById(m.getId());
                if (orgMember == null) {
                    // if id not found match tel again
                    orgMember = contactManager.getOrgMemberByMobile(m.getTel());
                }
                if (orgMember != null) {
                    selectMembers.add(new SelectMember(orgMember, m.getTel()));
                }

            } else if (m.getMemberType() == SipMeetingMemberType.Private) {
                // Local contact ids are narrowed to int for this lookup.
                LocalContact contact = contactManager.getLocalContactById((int) m.getId());
                if (contact != null) {
                    selectMembers.add(new SelectMember(contact, m.getTel()));
                }
            } else if (m.getMemberType() == SipMeetingMemberType.Dial) {
                tels.add(m.getTel());
            }
        }
        Intent i = new Intent(this, SelectMeetMemberActivity.class);
        // Each extra is attached only when non-empty, so the selection screen sees a missing extra
        // rather than an empty list.
        if (selectMembers.size() > 0) {
            i.putParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_IN_SELECT_MEMBERS, selectMembers);
        }
        if (tels.size() > 0) {
            i.putStringArrayListExtra(SelectMeetMemberActivity.EXTRA_IN_TELS, tels);
        }
        startActivityForResult(i, CODE_ADD_MEMBER);
    }

    /**
     * 查询会议纪录是否收藏
     */
    public boolean isCollected(String uuid) {
        // Empty or null uuids cannot match a saved record and are treated as not saved.
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        // unique() returns null when no saved row has this record id.
        CollectionMeet CollectionMeet = DBManager.getInstance(context).getDaoSession()
                .getCollectionMeetDao()
                .queryBuilder()
                .where(CollectionMeetDao.Properties.RecordId.eq(uuid))
                .build()
                .unique();
        return CollectionMeet != null;
    }

    /**
     * 弹出名字编辑框
     */
    private EditTextDialog dialog;

    /**
     * The name dialog is built once, on first use, and reused. Each time it opens it is pre-filled
     * with the displayed title. Saving also needs a signed-in user, or an error toast is shown
     * instead.
     */
    public void collectionMeet() {
        if (meetingItem != null && DataModel.getInstance().getUserBean() != null) {
            if (dialog == null) {
                dialog = new EditTextDialog.Builder(context)
                        .setTitle(R.string.meeting_collection_change_name)
                        .setHint(R.string.meeting_collection_change_name_hint)
                        .setOnConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the text through the field, because the listener's own
                                // dialog parameter is the DialogInterface, not the EditTextDialog.
                                String text = MeetingInfoActivity.this.dialog.getText();
                                // An empty name shows a hint toast and saves nothing.
                                if (TextUtils.isEmpty(text)) {
                                    ToastUtil.showToast(context, R.string.meeting_collection_change_name_toast);
                                } else {
                                    handleCollectionMeet(text);
                                }
                            }
                        })
                        .builder();
            }
            dialog.setText(tvName.getText());
            dialog.show();
        } else {
            ToastUtil.showToast(this, R.string.meeting_info_toast_collection_err);
        }
    }

    /**
     * Writes one CollectionMeet row, then its member rows keyed by the generated row id. The host
     * is stored as an extra member because meetingItem.members excludes the host. On success it
     * returns early. A missing item or user, or any exception, falls through to the error toast.
     */
    public void handleCollectionMeet(String name) {
        try {
            Log.i(TAG, "MeetXXX insert 000 ");
            if (meetingItem != null && DataModel.getInstance().getUserBean() != null) {
                long userId = DataModel.getInstance().getUserBean().getUserId();
                CollectionMeetDao collectionMeetDao = DBManager.getInstance(context).getDaoSession().getCollectionMeetDao();
                CollectionMeetMemberDao collectionMeetMemberDao = DBManager.getInstance(context).getDaoSession().getCollectionMeetMemberDao();
                //获取顺序
                int index = (int) collectionMeetDao.count();
                Log.i(TAG, "MeetXXX insert 111 count index=" + index);
                //记录信息
                CollectionMeet collectionMeet = new CollectionMeet();
                collectionMeet.setRecordId(meetingItem.uuid);
                collectionMeet.setMediaType(meetingItem.type);
                collectionMeet.setMeetName(name);
                collectionMeet.setHostTel(meetingItem.host.getTel());
                collectionMeet.setUserId(userId);
                collectionMeet.setIndex(index);
                Log.i(TAG, "MeetXXX insert 111 userId=" + userId);
                //插入数据库
                long id = collectionMeetDao.insert(collectionMeet);
                Log.i(TAG, "MeetXXX insert 222 meetId=" + id);
                List<CollectionMeetMember> members = new ArrayList<>();
                for (MeetingMember i : meetingItem.members) {
                    members.add(new CollectionMeetMember(id, Long.valueOf(i.getId()), i.getName(),
                            i.getMemberType(), i.getTel()));
                }
                //将主持人也加入收藏成员
                members.add(new CollectionMeetMember(id, Long.valueOf(meetingItem.host.getId()),
                        meetingItem.host.getName(), meetingItem.host.getMemberType(),
                        meetingItem.host.getTel()));
                // All member rows go in one transaction. If that throws, the meeting row inserted
                // above stays and the error toast is shown.
                collectionMeetMemberDao.insertInTx(members);

                ToastUtil.showToast(this, R.string.meeting_info_toast_collection);
                // The save action is hidden right away, so the same record cannot be saved again
                // from this screen.
                tvCollection.setVisibility(View.GONE);

                // 广播刷新会议列表
                sendBroadcast(new Intent("action_refresh_meet"));
                return;
            }
        } catch (Exception e) {

        }
        ToastUtil.showToast(this, R.string.meeting_info_toast_collection_err);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code with data is applied; other results go
        // straight to the superclass.
        if (resultCode == RESULT_OK && requestCode == CODE_ADD_MEMBER && data != null) {
            ArrayList<SelectMember> selectMembers = data.getParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_SELECT_MEMBERS);
            ArrayList<String> tels = data.getStringArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_TELS);
            // The grid is cleared and rebuilt from the returned selection, so members left
            // unselected there are removed here. Contacts are inserted before raw numbers.
            gridAdapter.clearItems();
            if (selectMembers != null) {
                for (SelectMember selectMember : selectMembers) {
                    gridAdapter.insertItem(new MeetingMember(selectMember));
                }
            }
            if (tels != null) {
                for (String tel : tels) {
                    gridAdapter.insertItem(new MeetingMember(tel));
                }
            }
            // Count plus 1 for the host, as in initView. notifyDataSetChanged redraws the grid
            // after the batch of inserts.
            topTextView.setText(getString(R.string.meeting_choose_member, gridAdapter.getItems().size() + 1));
            gridAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
