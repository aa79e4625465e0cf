/*
 * Picks the members of a meeting from several sources: often-used contacts (first page), the
 * directory tree, dispatch groups, the phone book and the dial pad. Every page ticks numbers
 * through changeSelect; the chosen ones (keyed by number, at most 16) are listed at the bottom.
 * Confirm returns the directory/phone-book picks as SelectMember rows (EXTRA_ARGS_SELECT_MEMBERS)
 * and the dialled numbers (EXTRA_ARGS_TELS); the caller may preselect both (EXTRA_IN_*).
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.fragment.DialSelectFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.PrivateContactFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.SelectGroupNodeFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.SelectMeetMemberFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.SelectMemberNodeFragment;
import cn.velvirio.sc_uni_app.view.contact.list.SelectedMemberAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class SelectMeetMemberActivity extends BaseActivity implements MemberActionListener,
        SelectedMemberAdapter.RemoveMemberListener, SelectMeetMemberFragment.OnClickTypeListener,
        DialSelectFragment.OnDialClickListener {
    private static final String TAG = SelectMeetMemberActivity.class.getCanonicalName();
    public static final String EXTRA_IN_SELECT_MEMBERS = TAG + ".extra_in_select_members";
    public static final String EXTRA_IN_TELS = TAG + ".extra_in_tels";
    public static final String EXTRA_ARGS_SELECT_MEMBERS = TAG + ".extra_args_select_members";
    public static final String EXTRA_ARGS_TELS = TAG + ".extra_args_tels";
    public static final int LIMIT_COUNT = 16;

    private final Map<String, SelectMember> selectedMap = new LinkedHashMap<>();
    private SelectedMemberAdapter selectedAdapter;
    private TextView tvCount;
    private Fragment current;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_meet_member;
    }

    @Override
    public void initView() {
        ListView lvSelected = findViewById(R.id.lv_selected);
        tvCount = findViewById(R.id.tv_count);
        selectedAdapter = new SelectedMemberAdapter(this, null, null);
        selectedAdapter.setRemoveMemberListener(this);
        lvSelected.setAdapter(selectedAdapter);
        ArrayList<SelectMember> inMembers = getIntent().getParcelableArrayListExtra(EXTRA_IN_SELECT_MEMBERS);
        ArrayList<String> inTels = getIntent().getStringArrayListExtra(EXTRA_IN_TELS);
        if (inMembers != null) for (SelectMember m : inMembers) add(m);
        if (inTels != null) for (String tel : inTels) add(new SelectMember(tel));
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.tv_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialSelectFragment dial = new DialSelectFragment();
                dial.setMemberActionListener(SelectMeetMemberActivity.this);
                dial.setOnDialClickListener(SelectMeetMemberActivity.this);
                show(dial, true);
            }
        });
        // The back key and the dial pad's cancel pop a page; current then follows to the page shown again.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> current = getSupportFragmentManager().findFragmentById(R.id.fl_container));
        SelectMeetMemberFragment home = new SelectMeetMemberFragment();
        home.setMemberActionListener(this);
        home.setOnClickTypeListener(this);
        show(home, false);
        updateCount();
    }

    private void show(Fragment fragment, boolean stack) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment);
        if (stack) ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        current = fragment;
    }

    @Override
    public void onClickMember() {
        SelectMemberNodeFragment f = new SelectMemberNodeFragment();
        f.setMemberActionListener(this);
        show(f, true);
    }

    @Override
    public void onClickPrivate() {
        PrivateContactFragment f = new PrivateContactFragment();
        f.setMemberActionListener(this);
        show(f, true);
    }

    @Override
    public void onClickGroup() {
        SelectGroupNodeFragment f = new SelectGroupNodeFragment();
        f.setMemberActionListener(this);
        show(f, true);
    }

    @Override
    public void onConfirm(String tel) {
        if (tel != null && !tel.isEmpty() && !selectedMap.containsKey(tel)) {
            changeSelect(tel, null, true);
        }
    }

    @Override
    public void onCancel() {
        getSupportFragmentManager().popBackStack();
    }

    private boolean add(SelectMember member) {
        if (member.getTel() == null || selectedMap.containsKey(member.getTel())) return false;
        selectedMap.put(member.getTel(), member);
        selectedAdapter.addMember(member);
        return true;
    }

    private SelectMember toSelectMember(String tel, Object object) {
        if (object instanceof OrgMember) return new SelectMember((OrgMember) object, tel);
        if (object instanceof LocalContact) return new SelectMember((LocalContact) object, tel);
        SelectMember m = new SelectMember(tel);
        if (object instanceof DispMember) {
            DispMember d = (DispMember) object;
            m.setName(d.getMemName());
            if (d.getOrgMemId() != null) {
                m.setId(d.getOrgMemId());
                m.setType(SelectMember.TYPE_ORG_MEMBER);
            }
        }
        return m;
    }

    @Override
    public boolean changeSelect(String tel, Object object, boolean isSelect) {
        if (tel == null || tel.isEmpty()) return false;
        if (isSelect) {
            if (selectedMap.containsKey(tel)) return true;
            if (selectedMap.size() >= LIMIT_COUNT) {
                ToastUtil.showToast(this, R.string.meeting_limit_toast);
                return false;
            }
            add(toSelectMember(tel, object));
        } else {
            SelectMember m = selectedMap.remove(tel);
            if (m != null) selectedAdapter.removeMember(m);
        }
        updateCount();
        return true;
    }

    @Override
    public Map<String, SelectMember> getSelectedMap() {
        return selectedMap;
    }

    @Override
    public void cleanSearch() {
    }

    @Override
    public void remove(String telNumber) {
        selectedMap.remove(telNumber);
        refreshPage(new SelectMember(telNumber));
    }

    @Override
    public void remove(SelectMember member) {
        selectedMap.remove(member.getTel());
        refreshPage(member);
    }

    private void refreshPage(SelectMember member) {
        updateCount();
        if (current instanceof ISelectMember) ((ISelectMember) current).changeItemSelected(member, false);
    }

    private void updateCount() {
        tvCount.setText(getString(R.string.select_meet_member_count, selectedMap.size(), LIMIT_COUNT));
    }

    private void confirm() {
        ArrayList<SelectMember> members = new ArrayList<>();
        ArrayList<String> tels = new ArrayList<>();
        for (SelectMember m : selectedMap.values()) {
            if (m.getType() == SelectMember.TYPE_DIAL) tels.add(m.getTel());
            else members.add(m);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_ARGS_SELECT_MEMBERS, members);
        data.putStringArrayListExtra(EXTRA_ARGS_TELS, tels);
        setResult(RESULT_OK, data);
        finish();
    }
}
