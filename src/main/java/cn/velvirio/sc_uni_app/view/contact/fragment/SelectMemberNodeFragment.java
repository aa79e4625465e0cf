/*
 * Builds a department drill-down as a stack of child ContactNodeFragment pages in R.id.pager,
 * paired with a breadcrumb row in llDepartment. Each department tap pushes a page and a label
 * tagged with that page's stack index. deptSelectListener pops every page and label above the
 * tapped one. Every page gets the same MemberActionListener. Selection changes from outside are
 * broadcast to all pages still on the stack.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.SelectMember;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;

/**
 * 按部门节点逐级选择成员
 */
public class SelectMemberNodeFragment extends BaseFragment implements ISelectMember, ContactNodeFragment.OnNodeClickListener {
    protected HorizontalScrollView scrollView;
    protected LinearLayout llDepartment;
    protected TextView tvRoot;

    private ContactManager contactManager;
    private MemberActionListener memberActionListener;
    /**
     * Records each department opened by a tap. It is cleared on a root tap and trimmed when an
     * earlier breadcrumb is tapped.
     */
    private List<OrgDept> orgDeptList = new ArrayList<>();

    /**
     * Index 0 is the root page. A breadcrumb's tag is the index of its page here.
     */
    private List<ContactNodeFragment> fragmentList = new ArrayList<>();

    @Override
    public void setMemberActionListener(MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_select_member_node;
    }

    @Override
    protected void initView() {
        scrollView = rootView.findViewById(R.id.scrollView);
        llDepartment = rootView.findViewById(R.id.ll_dept);
        tvRoot = rootView.findViewById(R.id.tv_corp);

        contactManager = ContactManager.getInstance(mContext);
        buildContactNode();
    }

    @Override
    public void onDestroy() {
        contactManager = null;
        super.onDestroy();
    }

    @Override
    public void changeItemSelected(SelectMember selectMember, boolean select) {
        // Every open level gets the change, not just the visible one, so pages revealed later
        // already show the right state.
        for (ContactNodeFragment fragment : fragmentList) {
            fragment.changeItemSelected(selectMember, select);
        }
    }

    private void buildContactNode() {
        // 0 is used as the parent id of top-level departments.
        Long departId = 0L;

        List<OrgDept> orgDeptList = contactManager.getOrgDeptsByParentId(departId);

        // When nothing sits under 0, the root page opens at the user's own department. It uses the
        // found department's id, or the member's dept id when that department is missing.
        if (orgDeptList.size() == 0) {
            //如果没有根查看用户所在节点信息
            long memberId = DataModel.getInstance().getUserBean().getOrgMemberId();
            OrgMember orgMember = contactManager.getOrgMemberById(memberId);
            OrgDept orgDept = contactManager.getOrgDeptById(orgMember.getDeptId());
            if (orgDept == null) {
                departId = orgMember.getDeptId();
            } else {
                departId = orgDept.getId();
            }
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ContactNodeFragment nodeFragment = new ContactNodeFragment();
        nodeFragment.setParentId(departId);
        nodeFragment.setOnNodeClickListener(this);
        nodeFragment.setMemberActionListener(memberActionListener);
        nodeFragment.setShowMobile(true);
        nodeFragment.setShowSelected(true);
        fragmentList.add(nodeFragment);
        transaction.add(R.id.pager, nodeFragment);
        transaction.show(nodeFragment);
        transaction.commit();

        tvRoot.setOnClickListener(deptSelectListener);
        // The 200 ms delay lets the row lay out before it scrolls so the newest label is in view.
        new Handler()
                .postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);// 滚动到最右侧
                    }
                }, 200);

    }

    @Override
    public void onOrgDeptClick(OrgDept dept) {
        if (dept == null)
            return;

        orgDeptList.add(dept);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ContactNodeFragment nodeFragment = new ContactNodeFragment();
        nodeFragment.setParentId(dept.getId());
        nodeFragment.setOnNodeClickListener(this);
        nodeFragment.setMemberActionListener(memberActionListener);
        nodeFragment.setShowMobile(true);
        nodeFragment.setShowSelected(true);
        fragmentList.add(nodeFragment);
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.add(R.id.pager, nodeFragment);
        transaction.show(nodeFragment);
        transaction.commit();

        TextView nodeView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_contact_node, llDepartment, false);
        llDepartment.addView(nodeView);
        nodeView.setOnClickListener(deptSelectListener);
        // The tag is the new page's index, so tapping this label returns to exactly this level.
        nodeView.setTag(fragmentList.size() - 1);
        nodeView.setText(dept.getDeptName());
        new Handler()
                .postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);// 滚动到最右侧
                    }
                }, 200);
    }

    @Override
    public void onOrgMemberClick(OrgMember member) {

    }

    private View.OnClickListener deptSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position;

            // The root resets to page 0 and forgets every opened department.
            if (v == tvRoot) {
                position = 0;
                orgDeptList.clear();
            } else {
                position = (int) v.getTag();
                for (int i = orgDeptList.size() - 1; i >= position; i--) {
                    orgDeptList.remove(i);
                }
            }

            // This assumes the label tagged k sits at child index k, with the root at 0. Example:
            // root plus 3 labels gives 4 children; tapping tag 1 removes 4 - 1 - 1 = 2 views
            // starting at index 2.
            llDepartment.removeViews(position + 1, llDepartment.getChildCount() - 1 - position);


            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            // Pages above the target are removed from newest to oldest. Their listeners are nulled
            // so a removed page cannot push new levels or change selections.
            for (int i = fragmentList.size() - 1; i > position; i--) {
                ContactNodeFragment fragment = fragmentList.get(i);
                transaction.remove(fragment);
                fragment.setOnNodeClickListener(null);
                fragment.setMemberActionListener(null);
                fragmentList.remove(i);
            }

            transaction.show((Fragment) fragmentList.get(position));
            transaction.commit();
        }
    };

    /**
     * Tapping the second-to-last child returns one level up. With only the root and one label
     * present, that child is the root, so the stack resets to page 0. Returns false when already
     * at the root.
     */
    public boolean backToLastDepartment() {
        if (llDepartment.getChildCount() > 1) {
            deptSelectListener.onClick(llDepartment.getChildAt(llDepartment.getChildCount() - 2));
            return true;
        }

        return false;
    }
}
