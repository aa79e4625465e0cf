/*
 * Shows one level of the contact tree, meaning the child departments and members under a parent
 * given either by org code or by numeric id, in a list. It relays clicks and selection changes
 * between the list adapter and two listeners. The caller sets the parent, the flags and the
 * listeners before the view is created, because onViewCreated reads them once to build the
 * adapter. The adapter reports back through OnNodeSelectedListener: department and member clicks
 * go to OnNodeClickListener, and selection changes are confirmed by MemberActionListener, which
 * also supplies the initial selected map. changeItemSelected lets outside code push selection
 * changes back into the list.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.view.contact.list.ContactNodeListAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;

import java.util.List;
import java.util.Map;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;

/**
 * 通讯录树列表页面
 *
 */
public class ContactNodeFragment extends BaseFragment implements ISelectMember,
        ContactNodeListAdapter.OnNodeSelectedListener {

    /**
     * When non-empty this wins over parentId in onViewCreated.
     */
    private String parentOrgCode;       // 父节点组织代码
    private Long parentId;              // 父节点编号

    private ContactNodeListAdapter listAdapter;
    private ContactManager contactManager;

    /**
     * Besides being handed to the adapter, this gates onSingleSelected: while false every single
     * selection is refused.
     */
    private boolean showSelected = false;
    private boolean showMobile = false;

    protected ListView listView;
    protected TextView emptyTextView;

    public void setParentOrgCode(String parentOrgCode) {
        this.parentOrgCode = parentOrgCode;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setShowMobile(boolean showMobile) {
        this.showMobile = showMobile;
    }

    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
    }

    /**
     * When null, department and member clicks are dropped.
     */
    private OnNodeClickListener onNodeClickListener;

    public void setOnNodeClickListener(OnNodeClickListener onNodeClickListener) {
        this.onNodeClickListener = onNodeClickListener;
    }

    /**
     * Must be set before onViewCreated for the adapter to receive the current selected map. When
     * null, single selections are accepted unchecked and telephone changes are ignored.
     */
    private MemberActionListener memberActionListener;

    @Override
    public void setMemberActionListener(MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    @Override
    public void changeItemSelected(SelectMember member, boolean selected) {
        // listAdapter is null if no parent was given or after onDestroyView. Only org members are
        // applied, and only while this adapter is still the one attached to the list.
        if (listAdapter != null && listView.getAdapter() == listAdapter && member.getType() == SelectMember.TYPE_ORG_MEMBER) {
            listAdapter.setSelected(member.getId(), selected, member.getTel());
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact_node;
    }

    @Override
    protected void initView() {
        emptyTextView = rootView.findViewById(R.id.empty);
        listView = rootView.findViewById(R.id.listView);
        // The empty text also shows when no adapter is ever set because neither parent was given.
        listView.setEmptyView(emptyTextView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactManager = ContactManager.getInstance(mContext);

        // With neither parent set no adapter is built and the list stays empty, so
        // changeItemSelected becomes a no-op.
        if (!TextUtils.isEmpty(parentOrgCode) || parentId != null) {

            List<OrgDept> childDeptList;
            List<OrgMember> memberList;

            if (!TextUtils.isEmpty(parentOrgCode)) {
                childDeptList = contactManager.getOrgDeptsByParentOrgCode(parentOrgCode);
                memberList = contactManager.getOrgMembersByParentOrgCode(parentOrgCode);
            } else {
                childDeptList = contactManager.getOrgDeptsByParentId(parentId);
                memberList = contactManager.getOrgMembersByDeptId(parentId);
            }

            // Without a listener the adapter starts with a null map.
            Map selectedMap = null;
            if (memberActionListener != null) {
                selectedMap = memberActionListener.getSelectedMap();
            }

            listAdapter = new ContactNodeListAdapter(mContext, contactManager,
                    childDeptList, memberList, selectedMap);
            listAdapter.setShowSelect(showSelected);
            listAdapter.setShowMobile(showMobile);
            listAdapter.setOnNodeSelectedListener(this);

            listView.setAdapter(listAdapter);
            // The adapter handles row clicks itself and calls back into onClickDept, onClickMember
            // and the selection methods below.
            listView.setOnItemClickListener(listAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        contactManager = null;

        // Null here when no parent was given.
        if (listAdapter != null) {
            listAdapter.destroy();
            listAdapter = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onClickDept(OrgDept orgDept) {
        if (onNodeClickListener != null) {
            onNodeClickListener.onOrgDeptClick(orgDept);
        }
    }

    @Override
    public void onClickMember(OrgMember orgMember) {
        if (onNodeClickListener != null) {
            onNodeClickListener.onOrgMemberClick(orgMember);
        }
    }

    @Override
    public boolean onSingleSelected(OrgMember orgMember, boolean checked) {
        // The adapter is told true when the selection is accepted and false when it is refused.
        if (showSelected) {
            // 没有监听者时直接视为选中成功
            if (memberActionListener == null
                    || memberActionListener.changeSelect(orgMember.getMemTel(), orgMember, checked)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 处理成员达到某个选中电话变化时
     *
     * @param orgMember 成员
     */
    @Override
    public void onTelSelectedChange(OrgMember orgMember, String tel, boolean checked) {
        // Example: with tel equal to memTel2 and checked true, selectedTel2 is true and
        // selectedMobile is false. With checked false both are false, so both numbers get
        // deselected.
        boolean selectedTel2 = tel.equals(orgMember.getMemTel2()) && checked;
        boolean selectedMobile = tel.equals(orgMember.getMemMobile()) && checked;

        if (memberActionListener != null) {

            // Deselections run before the selection, so at most the chosen number stays selected.
            // The adapter is updated only for changes the listener accepts.
            if (!selectedTel2) {
                if (memberActionListener.changeSelect(orgMember.getMemTel2(), orgMember, false)) {
                    listAdapter.setSelected(orgMember.getId(), false, orgMember.getMemTel2());
                }
            }

            if (!selectedMobile) {
                if (memberActionListener.changeSelect(orgMember.getMemMobile(), orgMember, false)) {
                    listAdapter.setSelected(orgMember.getId(), false, orgMember.getMemMobile());
                }
            }

            if (selectedTel2) {

                if (memberActionListener.changeSelect(orgMember.getMemTel2(), orgMember, true)) {
                    listAdapter.setSelected(orgMember.getId(), true, orgMember.getMemTel2());
                }
            }

            if (selectedMobile) {
                if (memberActionListener.changeSelect(orgMember.getMemMobile(), orgMember, true)) {
                    listAdapter.setSelected(orgMember.getId(), true, orgMember.getMemMobile());
                }
            }
        }
    }

    /**
     * Implemented by the host to open a tapped department or member.
     */
    public interface OnNodeClickListener {
        void onOrgDeptClick(OrgDept orgDept);

        void onOrgMemberClick(OrgMember orgMember);
    }
}
