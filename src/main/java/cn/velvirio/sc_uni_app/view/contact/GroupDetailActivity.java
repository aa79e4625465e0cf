/*
 * Shows one dispatch group, found by the id in EXTRA_ID, with a collapsing header, a member count
 * and a member list. From here the user can open a chat or start a voice or video meeting with the
 * members. initView fills the header from the cached DispGroup, then asks ContactManager for the
 * members asynchronously. The success callback replaces memberList and installs a new
 * GroupMemberAdapter. The click handlers read info and memberList, so chats and meetings use
 * whatever members have arrived by the time of the click.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.list.GroupMemberAdapter;
import cn.velvirio.sc_uni_app.view.meeting.MeetingActivity;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.velvirio.sc_uni_app.view.msg.ChatRoomActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.OrgMember;

public class GroupDetailActivity extends BaseActivity {

    private static final String TAG = GroupDetailActivity.class.getName();
    public static final String EXTRA_ID = "id";

    private ContactManager contactManager;
    /**
     * Filled only by the member request's success callback; empty until then.
     */
    private List<DispMember> memberList = new ArrayList<>();
    private GroupMemberAdapter listAdapter;
    /**
     * Null when the intent's id matches no group, which makes every button action on the screen do
     * nothing.
     */
    private DispGroup info;

    // 垂直分割可滚动的头部定义
    protected AppBarLayout appBarLayout;
    // 折叠的工具栏布局(悬浮栏)
    protected CollapsingToolbarLayout toolbarLayout;
    // 工具栏
    protected Toolbar toolbar;
    // 工具栏的标题
    protected TextView toolbarText;
    // 群组类型Image
    protected ImageView typeImageView;
    // 名称文本框
    protected TextView nameLabel;
    // 成员数量文本显示框
    protected TextView countTextView;
    // 成员列表
    protected RecyclerView recyclerView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    private void initBindView() {
        appBarLayout = findViewById(R.id.appbar_layout);
        toolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        toolbar = findViewById(R.id.toolbar);
        typeImageView = findViewById(R.id.img_group_type);
        nameLabel = findViewById(R.id.name_label);
        countTextView = findViewById(R.id.tv_count);
        recyclerView = findViewById(R.id.recyclerView);
        toolbarText = findViewById(R.id.toolbar_title);
    }

    @Override
    public void initView() {
        initBindView();

        contactManager = ContactManager.getInstance(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar title hides when the header is fully expanded and shows when it is
                // fully collapsed. In between, it shows only after scrolling more than 255 pixels.
                // Example: offset -300 gives 255-300 = -45, so visible; offset -100 gives 155, so
                // hidden.
                if (verticalOffset == 0) {
                    // 完全展开状态, 设置工具栏标题不可见
                    toolbarText.setVisibility(View.GONE);
                } else {
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        // 折叠状态, 设置工具栏标题可见
                        toolbarText.setVisibility(View.VISIBLE);
                    } else {
                        int offset = 255 - Math.abs(verticalOffset);
                        if (offset < 0) {
                            // 过渡状态, 设置工具栏标题可见
                            Log.e("alpha", "" + offset);
                            toolbarText.setVisibility(View.VISIBLE);
                        } else {
                            // 过渡状态, 设置工具栏标题不可见
                            toolbarText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // 为RecyclerView设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // A missing extra yields -1. If the lookup returns null, the header stays unfilled and no
        // member request is sent.
        long id = getIntent().getLongExtra(EXTRA_ID, -1);
        info = contactManager.getDispGroupById(id);

        if (null == info) {
            return;
        }

        // 群组类型：0 调度，1 对讲，2 广播
        switch (info.getGroupType()) {
            case 0:
                typeImageView.setImageResource(R.drawable.icon_contact_group_shortcuts);
                break;
            case 1:
                typeImageView.setImageResource(R.drawable.icon_contact_group_talk_back);
                break;
            case 2:
                typeImageView.setImageResource(R.drawable.icon_contact_group_broadcast);
                break;
        }

        // 初始化UI数据
        nameLabel.setText(info.getGroupName());
        toolbarText.setText(info.getGroupName());
        // memberList is still empty here, so the count first shows zero and is rewritten when
        // members arrive.
        countTextView.setText(getString(R.string.contact_group_member_count, memberList.size()));

        getDispGroupMembers(info.getId());
    }

    private void getDispGroupMembers(final long dispGroupId) {
        // Clearing memberList before addAll means a repeated response replaces the members rather
        // than appending them; a new adapter is built each time.
        contactManager.requestDispGroupMembers(dispGroupId, null, new ICallBack<List<DispMember>>() {
            @Override
            public void onResponseSuccess(List<DispMember> list) {

                memberList.clear();
                memberList.addAll(list);

                listAdapter = new GroupMemberAdapter(GroupDetailActivity.this, memberList);

                listAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onMemberClick(listAdapter.getItem(position));
                    }
                });

                recyclerView.setAdapter(listAdapter);
                countTextView.setText(getString(R.string.contact_group_member_count, memberList.size()));
            }

            @Override
            public void onResponseFail(int errCode, String tags) {
                // A refused request shows the returned tags text as a toast. A thrown failure is
                // logged and shows a fixed message instead. In both cases the list keeps its
                // earlier content.
                ToastUtil.showToast(GroupDetailActivity.this, tags);
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, e.toString());
                ToastUtil.showToast(GroupDetailActivity.this, "用户数据加载失败");
            }
        });
    }

    /**
     * Opens the contact screen for the member's org member id, passed as a long under "id".
     */
    public void onMemberClick(DispMember memberInfo) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("id", memberInfo.getOrgMemId().longValue());
        startActivity(intent);
    }

    public void clickMessage(View view) {
        // Chat needs both the group and at least one loaded member, so a tap before the member
        // request succeeds does nothing.
        if (null == info || memberList.size() == 0) {
            return;
        }
        ChatRoomActivity.show(this, info);
    }

    public void clickVoice(View view) {
        // The action string becomes the Intent action for MeetingActivity and is the only
        // difference between a voice and a video start.
        startMeeting("voice_call");
    }


    public void clickVideo(View view) {
        startMeeting("video_call");
    }


    private void startMeeting(final String action) {
        if (null == info) {
            return;
        }
        // The meeting is assembled inside a Runnable handed to checkUseSimNetMeeting with
        // sipContext, not started directly.
        checkUseSimNetMeeting(sipContext, new Runnable() {
            @Override
            public void run() {
                // The host tel is sipContext.getLoginUser(). The host is named from the matching
                // org member when one exists, and by the tel otherwise.
                MeetingMember host = new MeetingMember();
                host.setMemberType(SipMeetingMemberType.Public);
                host.setHost(true);
                String userTel = sipContext.getLoginUser();
                host.setTel(userTel);
                OrgMember user = contactManager.getOrgMemberByTel(userTel);
                if (null != user) {
                    host.setName(user.getMemName());
                } else {
                    host.setName(userTel);
                }

                // This local list shadows the field. Members whose org id equals
                // DataModel.getOrgMemberId() are left out of the participants.
                ArrayList<MeetingMember> memberList = new ArrayList<>();
                for (DispMember member : GroupDetailActivity.this.memberList) {
                    if (DataModel.getOrgMemberId() != member.getOrgMemId().longValue()) {
                        MeetingMember pc = new MeetingMember(member);
                        memberList.add(pc);
                    }
                }

                Intent intent = new Intent(GroupDetailActivity.this, MeetingActivity.class);
                intent.setAction(action);
                // Host and participants travel to MeetingActivity as the extras "extra_host" and
                // "extra_list".
                intent.putExtra("extra_host", host);
                intent.putParcelableArrayListExtra("extra_list", memberList);
                startActivity(intent);

            }
        });
    }

}
