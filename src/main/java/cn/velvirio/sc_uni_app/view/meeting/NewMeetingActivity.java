/*
 * The new-meeting set-up as a screen of its own, opened with preset members
 * ("extra_meet_members") and media type ("extra_meet_type" true = video).
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.os.Bundle;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;

public class NewMeetingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_meeting;
    }

    @Override
    public void initView() {
        NewMeetFragment fragment = new NewMeetFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(NewMeetFragment.ARG_MEMBERS, getIntent().getParcelableArrayListExtra(NewMeetFragment.ARG_MEMBERS));
        args.putBoolean(NewMeetFragment.ARG_VIDEO, getIntent().getBooleanExtra(NewMeetFragment.ARG_VIDEO, false));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }
}
