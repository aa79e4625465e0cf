/*
 * Lets the user pick dispatch members in two steps: first a sorted list of all dispatch groups,
 * then the members of the tapped group. Tapping a group does three things: it slides the member
 * list in, requests that group's members asynchronously, and appends a breadcrumb label to
 * llGroup. Tapping the root label or calling backToGroup undoes all three. Checkbox changes from
 * the member adapter arrive in onSelectedChange and are forwarded to the MemberActionListener one
 * phone number at a time; they are echoed back to the adapter only when the listener accepts them.
 * Selection changes made elsewhere arrive through changeItemSelected.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.view.contact.list.SelectDispMemberListAdapter;
import cn.velvirio.sc_uni_app.view.contact.list.SelectGroupListAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.DispMember;

/**
 * The fragment is its own member adapter's selection listener. That adapter is created on the
 * first successful member load and then reused for every later group.
 */
public class SelectGroupNodeFragment extends BaseFragment implements ISelectMember, SelectDispMemberListAdapter.OnNodeSelectedListener {
    protected HorizontalScrollView scrollView;
    protected LinearLayout llGroup;
    protected TextView tvRoot;
    protected ListView lvGroup;
    protected ListView lvDispMember;

    private SelectGroupListAdapter groupListAdapter;
    private SelectDispMemberListAdapter memberListAdapter;

    private ContactManager contactManager;
    private List<DispGroup> groupList;
    private List<DispMember> memberList;
    private long currentGroupId;
    private MemberActionListener memberActionListener;
    /**
     * Orders members by ascending sort index, then by name. For example, indexes 2 and 5 give -3,
     * so the index-2 member comes first.
     */
    private static final Comparator<DispMember> memberComparator = new Comparator<DispMember>() {
        @Override
        public int compare(DispMember o1, DispMember o2) {
            int ret = o1.getSortIndex() - o2.getSortIndex();

            if (ret == 0)
                ret = o1.getMemName().compareTo(o2.getMemName());

            return ret;
        }
    };

    @Override
    public void setMemberActionListener(MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_select_group_node;
    }

    @Override
    protected void initView() {
        scrollView = rootView.findViewById(R.id.scrollView);
        llGroup = rootView.findViewById(R.id.ll_group);
        tvRoot = rootView.findViewById(R.id.tv_root);
        lvGroup = rootView.findViewById(R.id.lv_group);
        lvDispMember = rootView.findViewById(R.id.lv_disp_member);

        // The manager is needed before buildGroupList runs at the end of initView.
        contactManager = ContactManager.getInstance(mContext);

        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DispGroup dispGroup = groupListAdapter.getItem(position);

                // The member list is shown before the request finishes; loadDispMember clears the
                // previous group's rows so stale members are not displayed meanwhile.
                showMemberList();
                loadDispMember(dispGroup.getId());

                // Inflated with attachToRoot false and then added explicitly. The label lands
                // after index 0, which is the slot the root click and backToGroup remove.
                TextView tvNode = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_contact_node, llGroup, false);
                llGroup.addView(tvNode);
                tvNode.setText(dispGroup.getGroupName());
            }
        });

        tvRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the root hides the members, empties the adapter, and drops the
                // single group label.
                hideMemberList();
                if (memberListAdapter != null) {
                    memberListAdapter.clearList();
                }
                // The guard leaves the bar untouched when no group label has been added yet, for
                // example on a second tap of the root.
                if (llGroup.getChildCount() > 1) {
                    llGroup.removeViews(1, 1);
                }
            }
        });
        buildGroupList();
    }

    @Override
    public void onDestroy() {
        // Clearing the adapter's listener keeps it from calling back into this fragment after
        // destruction.
        contactManager = null;

        if (memberListAdapter != null) {
            memberListAdapter.setOnNodeSelectedListener(null);
            memberListAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void changeItemSelected(SelectMember member, boolean select) {
        // Selections are mirrored only while the member adapter is actually installed on the list,
        // and only for org members.
        if (memberListAdapter != null && memberListAdapter == lvDispMember.getAdapter()) {
            if (member.getType() != SelectMember.TYPE_ORG_MEMBER) {
                return;
            }

            memberListAdapter.setSelected(member.getId(), select, member.getTel());
        }
    }

    private void buildGroupList() {
        // The list returned by the manager is sorted in place before the adapter wraps it.
        groupList = contactManager.getAllDispGroup();
        Collections.sort(groupList, groupComparator);
        groupListAdapter = new SelectGroupListAdapter(mContext, groupList);
        lvGroup.setAdapter(groupListAdapter);
    }

    @Override
    public void onSelectedChange(DispMember member, String selectTel, boolean select) {
        // Each flag becomes 1 only when selecting and selectTel matches that number. All unmatched
        // numbers are deselected first, then the matched ones are selected. Example: select=true
        // with selectTel equal to the mobile clears tel2 and selects the mobile; select=false
        // clears both. If tel2 and the mobile are equal, both are selected.
        int selectTel2 = 0;
        int selectMobile = 0;

        // selectTel must be non-null, because equals is called on it.
        if (selectTel.equals(member.getMemTel2()) && select) {
            selectTel2 = 1;
        }
        if (selectTel.equals(member.getMemMobile()) && select) {
            selectMobile = 1;
        }

        if (memberActionListener != null) {
            if (selectTel2 == 0) {
                if (memberActionListener.changeSelect(member.getMemTel2(), member, false)) {
                    // The adapter is updated, keyed by org member id, only when the listener
                    // reports that the change took effect.
                    memberListAdapter.setSelected(member.getOrgMemId(), false, member.getMemTel2());
                }
            }
            if (selectMobile == 0) {
                if (memberActionListener.changeSelect(member.getMemMobile(), member, false)) {
                    memberListAdapter.setSelected(member.getOrgMemId(), false, member.getMemMobile());
                }
            }
            if (selectTel2 != 0) {
                if (memberActionListener.changeSelect(member.getMemTel2(), member, true)) {
                    memberListAdapter.setSelected(member.getOrgMemId(), true, member.getMemTel2());
                }
            }
            if (selectMobile != 0) {
                if (memberActionListener.changeSelect(member.getMemMobile(), member, true)) {
                    memberListAdapter.setSelected(member.getOrgMemId(), true, member.getMemMobile());
                }
            }
        }
    }

    private void loadDispMember(final long groupId) {
        currentGroupId = groupId;
        // Old rows are cleared immediately so that a slow response never shows the previous group
        // under the new label.
        if (memberListAdapter != null) {
            memberListAdapter.clearList();
        }
        contactManager.requestDispGroupMembers(groupId
                , null, new ICallBack<List<DispMember>>() {
                    @Override
                    public void onResponseSuccess(List<DispMember> dispMemberList) {
                        if (groupId != currentGroupId) {
                            return;
                        }
                        // The first response creates and installs the adapter. Later responses
                        // replace its data. Both pass the listener's current selected map so
                        // existing selections show as checked.
                        if (memberListAdapter == null) {
                            memberListAdapter = new SelectDispMemberListAdapter(mContext, dispMemberList, memberActionListener.getSelectedMap());
                            memberListAdapter.setOnNodeSelectedListener(SelectGroupNodeFragment.this);
                            lvDispMember.setAdapter(memberListAdapter);
                        } else {
                            memberListAdapter.setData(dispMemberList, memberActionListener.getSelectedMap());
                        }
                    }

                    @Override
                    public void onResponseFail(int code, String msg) {
                        ToastUtil.showToast(mContext, msg);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(mContext, "加载群组成员错误");
                    }
                });
    }

    /**
     * Higher group level sorts first, then ascending sort index. Example: levels 3 and 1 give 1 -
     * 3 = -2, so the level-3 group precedes.
     */
    private final Comparator<DispGroup> groupComparator = new Comparator<DispGroup>() {
        @Override
        public int compare(DispGroup o1, DispGroup o2) {
            int ret = o2.getGroupLevel() - o1.getGroupLevel();

            if (ret == 0) {
                ret = o1.getSortIndex() - o2.getSortIndex();
            }

            return ret;
        }
    };

    private void showMemberList() {
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        Animation alphaIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_show);
        // The true argument makes the slide and fade share one interpolator so they move in step.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideIn);
        animationSet.addAnimation(alphaIn);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lvDispMember.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The group list is hidden only after the slide completes, so it stays underneath
                // during the transition.
                lvGroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lvDispMember.setVisibility(View.INVISIBLE);
        lvDispMember.startAnimation(animationSet);
    }

    private void hideMemberList() {
        Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
        Animation alphaOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_hide);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideOut);
        animationSet.addAnimation(alphaOut);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lvDispMember.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The group list reappears at once beneath the outgoing member list, which is marked GONE
        // only when its animation ends.
        lvGroup.setVisibility(View.VISIBLE);
        lvDispMember.startAnimation(animationSet);
    }

    /**
     * Returns true when a group's member list was open and has been closed, meaning the back step
     * was consumed here; returns false otherwise.
     */
    public boolean backToGroup() {
        if (lvDispMember.getVisibility() == View.VISIBLE && llGroup.getChildCount() > 1) {
            hideMemberList();
            if (memberListAdapter != null) {
                memberListAdapter.clearList();
            }

            llGroup.removeViews(1, 1);

            return true;
        }

        return false;
    }
}
