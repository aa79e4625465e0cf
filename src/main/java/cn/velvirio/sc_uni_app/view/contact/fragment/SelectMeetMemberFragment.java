/*
 * Shows the user's frequent meeting contacts as a selectable list, plus member, group, and private
 * rows that hand off through OnClickTypeListener. initView wires the rows and then starts
 * initData. initData loads contacts on a pool executor and keeps only member-type entries whose
 * org member resolves, attaching that OrgMember to each. The adapter is then built on the main
 * thread with the listener's current selected map. Checkbox changes flow back through
 * onSelectedChange in the same deselect-then-select order the group picker uses.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.view.contact.list.OftenContactListAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OftenContact;
import velvirio.cn.contact.model.OrgMember;

public class SelectMeetMemberFragment extends BaseFragment implements
        ISelectMember, OftenContactListAdapter.OnNodeSelectedListener {
    protected ListView listView;
    protected LinearLayout llMember;
    protected LinearLayout llGroup;
    protected LinearLayout llPrivate;

    private ContactManager contactManager;
    private MemberActionListener memberActionListener;
    private OftenContactListAdapter listAdapter;
    /**
     * This must be set before any of the three rows is tapped, because the click handlers call it
     * without a null check.
     */
    private OnClickTypeListener onClickTypeListener;

    @Override
    public void setMemberActionListener(MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    public void setOnClickTypeListener(OnClickTypeListener onClickTypeListener) {
        this.onClickTypeListener = onClickTypeListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_select_meet_member;
    }

    @Override
    protected void initView() {
        listView = rootView.findViewById(R.id.listView);
        llMember = rootView.findViewById(R.id.ll_member);
        llGroup = rootView.findViewById(R.id.ll_group);
        llPrivate = rootView.findViewById(R.id.ll_private);

        llMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTypeListener.onClickMember();
            }
        });
        llGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTypeListener.onClickGroup();
            }
        });
        llPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTypeListener.onClickPrivate();
            }
        });

        // The manager is fetched before initData because it is passed to the background task as
        // its parameter.
        contactManager = ContactManager.getInstance(mContext);
        initData();
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter's listener stops late checkbox callbacks into a fragment whose
        // views are gone.
        contactManager = null;
        if (listAdapter != null) {
            listAdapter.setOnNodeSelectedListener(null);
        }
        listAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void changeItemSelected(SelectMember selectMember, boolean select) {
        // Only org members are mirrored, and only while this adapter is installed on the list.
        if (listAdapter != null && listView.getAdapter() == listAdapter) {
            if (selectMember.getType() != SelectMember.TYPE_ORG_MEMBER)
                return;

            listAdapter.setSelected(selectMember.getId(), select, selectMember.getTel());
        }
    }

    @Override
    public void onSelectedChange(OrgMember member, String selectTel, boolean select) {
        int selectTel2 = 0;
        int selectMobile = 0;

        // Both flags stay 0 when deselecting, so both numbers are cleared. When selecting, only
        // the number equal to selectTel is selected, after the other has been cleared.
        if (selectTel.equals(member.getMemTel2()) && select) {
            selectTel2 = 1;
        }
        if (selectTel.equals(member.getMemMobile()) && select) {
            selectMobile = 1;
        }

        if (memberActionListener != null) {
            if (selectTel2 == 0) {
                if (memberActionListener.changeSelect(member.getMemTel2(), member, false)) {
                    // The adapter is keyed by the org member id and updated only when the listener
                    // accepts the change.
                    listAdapter.setSelected(member.getId(), false, member.getMemTel2());
                }
            }
            if (selectMobile == 0) {
                if (memberActionListener.changeSelect(member.getMemMobile(), member, false)) {
                    listAdapter.setSelected(member.getId(), false, member.getMemMobile());
                }
            }
            if (selectTel2 != 0) {
                if (memberActionListener.changeSelect(member.getMemTel2(), member, true)) {
                    listAdapter.setSelected(member.getId(), true, member.getMemTel2());
                }
            }
            if (selectMobile != 0) {
                if (memberActionListener.changeSelect(member.getMemMobile(), member, true)) {
                    listAdapter.setSelected(member.getId(), true, member.getMemMobile());
                }
            }
        }
    }

    private void initData() {
        // Without a context there is nothing to build the adapter with, so the load is skipped
        // entirely.
        if (mContext == null)
            return;

        new AsyncTask<ContactManager, Void, List<OftenContact>>() {

            @Override
            protected List<OftenContact> doInBackground(ContactManager... objects) {
                // Returning null makes onPostExecute do nothing, leaving the list without an
                // adapter.
                if (objects == null || objects.length == 0)
                    return null;

                ContactManager manager = objects[0];

                if (manager == null)
                    return null;

                List<OftenContact> selectList = new ArrayList<>();
                List<OftenContact> contactList = manager.getMeetingOftenContact();

                for (OftenContact contact : contactList) {
                    //只获取人
                    if (contact.getDataType() == OftenContact.DataType.Member) {
                        OrgMember orgMember = manager.getOrgMemberById(contact.getDataId());

                        if (orgMember != null) {
                            contact.setData(orgMember);
                            selectList.add(contact);
                        }
                    }
                }
                return selectList;
            }

            @Override
            protected void onPostExecute(List<OftenContact> contacts) {
                // mContext is checked again here because the load ran on another thread while the
                // fragment could have detached.
                if (contacts == null || mContext == null)
                    return;

                // The map stays null when no listener is set and is passed to the adapter as-is.
                Map selectedMap = null;
                //如果actionListener不为空，则获取已选人员
                if (memberActionListener != null)
                    selectedMap = memberActionListener.getSelectedMap();

                listAdapter = new OftenContactListAdapter(mContext, contacts, selectedMap);
                listAdapter.setOnNodeSelectedListener(SelectMeetMemberFragment.this);
                listView.setAdapter(listAdapter);
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getPageDataLoadExecutor(), contactManager);
    }

    /**
     * Implemented by the host to switch to the member, private, or group picker when the matching
     * row is tapped.
     */
    public interface OnClickTypeListener {
        void onClickMember();

        void onClickPrivate();

        void onClickGroup();
    }
}
