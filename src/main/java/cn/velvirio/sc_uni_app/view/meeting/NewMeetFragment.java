/*
 * Sets up a new meeting: audio or video, the logged-in user as host and the members chosen in
 * SelectMeetMemberActivity (the grid's add cell); "start" opens MeetingActivity with them.
 * NewMeetingActivity passes preset members and type in the arguments.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;

import java.util.ArrayList;

import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.list.MeetingMemberChooseAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

public class NewMeetFragment extends BaseFragment implements IAddMemberAction {
    public static final String ARG_MEMBERS = "extra_meet_members";
    public static final String ARG_VIDEO = "extra_meet_type";
    private static final int CODE_ADD_MEMBER = 301;

    private MeetingMemberChooseAdapter gridAdapter;
    private RadioButton rbVideo;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_new_meet;
    }

    @Override
    protected void initView() {
        GridView gridView = rootView.findViewById(R.id.gridView);
        RadioButton rbVoice = rootView.findViewById(R.id.meeting_voice);
        rbVideo = rootView.findViewById(R.id.meeting_video);
        MeetingMember host = new MeetingMember(DataModel.getSipTel());
        host.setHost(true);
        host.setMemberType(SipMeetingMemberType.Public);
        String name = DataModel.getShowName();
        if (name != null) host.setName(name);
        gridAdapter = new MeetingMemberChooseAdapter(mContext, host, this);
        gridAdapter.setShowAdd(true);
        gridAdapter.setCanDelete(true);
        gridView.setAdapter(gridAdapter);
        Bundle args = getArguments();
        boolean video = args != null && args.getBoolean(ARG_VIDEO, false);
        rbVideo.setChecked(video);
        rbVoice.setChecked(!video);
        if (args != null) {
            ArrayList<MeetingMember> preset = args.getParcelableArrayList(ARG_MEMBERS);
            if (preset != null) gridAdapter.addItems(preset);
        }
        rootView.findViewById(R.id.btn_start_meeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeeting();
            }
        });
    }

    @Override
    public void addMember() {
        // Every member in the grid goes to the picker as chosen (numbers typed in as tels, the
        // others as directory or phone-book rows), since its answer replaces the whole grid.
        ArrayList<String> tels = new ArrayList<>();
        ArrayList<SelectMember> members = new ArrayList<>();
        for (MeetingMember m : gridAdapter.getItems()) {
            if (m.getMemberType() == SipMeetingMemberType.Dial) {
                tels.add(m.getTel());
            } else {
                SelectMember s = new SelectMember(m.getTel());
                s.setId(m.getId());
                s.setName(m.getName());
                s.setType(m.getMemberType() == SipMeetingMemberType.Private ? SelectMember.TYPE_LOCAL_CONTACT : SelectMember.TYPE_ORG_MEMBER);
                members.add(s);
            }
        }
        Intent intent = new Intent(mContext, SelectMeetMemberActivity.class);
        intent.putParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_IN_SELECT_MEMBERS, members);
        intent.putStringArrayListExtra(SelectMeetMemberActivity.EXTRA_IN_TELS, tels);
        startActivityForResult(intent, CODE_ADD_MEMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CODE_ADD_MEMBER || resultCode != Activity.RESULT_OK || data == null) return;
        ArrayList<SelectMember> members = data.getParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_SELECT_MEMBERS);
        ArrayList<String> tels = data.getStringArrayListExtra(SelectMeetMemberActivity.EXTRA_ARGS_TELS);
        gridAdapter.clearItems();
        if (members != null) for (SelectMember m : members) gridAdapter.insertItem(new MeetingMember(m));
        if (tels != null) for (String tel : tels) gridAdapter.insertItem(new MeetingMember(tel));
        gridAdapter.notifyDataSetChanged();
    }

    private void startMeeting() {
        if (gridAdapter.getItems().size() < 1) {
            ToastUtil.showToast(mContext, R.string.meeting_create_limit_toast);
            return;
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, MeetingActivity.class);
                intent.setAction(rbVideo.isChecked() ? MeetingActivity.ACTION_VIDEO : MeetingActivity.ACTION_VOICE);
                intent.putExtra(MeetingActivity.EXTRA_HOST, gridAdapter.getHost());
                intent.putExtra("extra_is_multi", sipContext != null && sipContext.isSupportMultiScreen());
                intent.putParcelableArrayListExtra(MeetingActivity.EXTRA_LIST, new ArrayList<>(gridAdapter.getItems()));
                startActivity(intent);
            }
        };
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).checkUseSimNetMeeting(sipContext, start);
        } else {
            start.run();
        }
    }
}
