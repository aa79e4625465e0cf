/*
 * Shows the organisation's departments in an expandable list and opens the next screen when a
 * department, the search bar, the private-contacts tile or the group tile is tapped. onViewCreated
 * gets the ContactManager, registers a broadcast receiver and builds the list through initData,
 * and onDestroyView unregisters that receiver again. Each matching contact broadcast makes
 * initData run again on the main thread, which throws away the list adapter and builds a new one.
 * The private-contacts and group tiles work only while sipContext exists and is registered, and
 * the title's visibility follows the hideTitle flag.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.list.DepartmentListAdapter;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.sc_base.CharacterParser;
import velvirio.cn.sc_base.log.SCLog;

/**
 * 通讯录页面
 *
 */
public class ContactFragment extends BaseFragment {
    /**
     * An empty Bundle is set so the fragment always has a non-null arguments object.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact;
    }


    protected View searchBtnView;
    protected LinearLayout privateContactLayout;
    protected LinearLayout groupLayout;
    protected TextView emptyTextView;
    protected ExpandableListView expandableListView;
    protected View title;

    private ContactManager contactManager;
    private CharacterParser characterParser;
    private BroadcastReceiver contactReceiver;
    private ExpandableListAdapter expandableListAdapter;

    private void initBindView() {
        searchBtnView = rootView.findViewById(R.id.rl_search_btn);
        privateContactLayout = rootView.findViewById(R.id.ll_private);
        groupLayout = rootView.findViewById(R.id.ll_group);
        emptyTextView = rootView.findViewById(R.id.empty);
        expandableListView = rootView.findViewById(R.id.expandableListView);
        title=rootView.findViewById(R.id.rl_title);

    }

    @Override
    protected void initView(){
        initBindView();

        // Search needs no SIP connection, unlike the two tiles below.
        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
                startActivity(intent);
            }
        });

        privateContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tiles check for a missing sipContext first and then for a missing
                // registration, showing a different toast for each and staying on this page.
                if(sipContext == null){
                    ToastUtil.showToast(mContext,"sip服务没有连接");
                    return;
                }
                if (!sipContext.isRegistered()){
                    ToastUtil.showToast(mContext,"sip服务没有连接注册");
                    return;
                }
                Intent intent = new Intent(getActivity(), ContactPrivateActivity.class);
                startActivity(intent);
            }
        });

        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sipContext == null){
                    ToastUtil.showToast(mContext,"sip服务没有连接");
                    return;
                }
                if (!sipContext.isRegistered()){
                    ToastUtil.showToast(mContext,"sip服务没有连接注册");
                    return;
                }
                Intent intent = new Intent(getActivity(), GroupActivity.class);
                startActivity(intent);
            }
        });

        // The empty view is shown instead of the list while the adapter has no groups, including
        // before initData has set any adapter.
        expandableListView.setEmptyView(emptyTextView);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int gPos, int cPos, long id) {
                // The child is fetched from the adapter the list holds at click time, so it is
                // always the latest one built by initData.
                Object obj = parent.getExpandableListAdapter().getChild(gPos, cPos);

                // Only OrgDept children open a node page and consume the click; any other child
                // returns false and gets the list's default handling.
                if (obj instanceof OrgDept) {
                    Intent intent = new Intent(getActivity(), ContactNodeActivity.class);
                    intent.putExtra(ContactNodeActivity.EXTRA_ORG_CODE, ((OrgDept) obj).getOrgCode());
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPos, long id) {
                // A group with no children cannot expand, so tapping it opens its own node page
                // and returns true to consume the click; a group with children returns false so
                // the list expands or collapses it as usual.
                int count = expandableListAdapter.getChildrenCount(groupPos);

                if (count == 0) {
                    // The cast assumes every group of DepartmentListAdapter is an OrgDept.
                    OrgDept orgDept = (OrgDept) expandableListAdapter.getGroup(groupPos);
                    Intent intent = new Intent(getActivity(), ContactNodeActivity.class);
                    intent.putExtra(ContactNodeActivity.EXTRA_ORG_CODE, orgDept.getOrgCode());
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });

         // The flag is applied here because setHideTitle may have run before the views existed,
         // when title was still null.
         title.setVisibility( hideTitle ?View.GONE:View.VISIBLE);
    }


    /**
     * The flag is kept separately so a value set before initView still takes effect once the views
     * are bound.
     */
    private boolean hideTitle =false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactManager = ContactManager.getInstance(mContext);
        characterParser = CharacterParser.getInstance();
        // The receiver is registered before the first load, so a reset or load broadcast sent
        // during or after initData still triggers a rebuild.
        initContactReceiver();
        SCLog.e("TAG", "通讯录加载不出来怎么回事 0");
        initData();
    }

    @Override
    public void onDestroyView() {
        destroyContactReceiver();

        super.onDestroyView();
    }

    /**
     * The receiver is created only when the field is null; destroyContactReceiver clears the
     * field, so each view creation gets a new receiver and each registration is paired with one
     * unregistration.
     */
    protected void initContactReceiver() {
        if (contactReceiver == null) {
            contactReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    // Broadcasts without a ContactEventArgs under this extra key are ignored.
                    ContactEventArgs args = intent.getParcelableExtra("Extra_AbsEventArgs");
                    if (args == null) {
                        return;
                    }
                    // Only member, department and corp events reload the list; every other
                    // type is ignored.
                    if (ContactEventArgs.TYPE_ORG_MEMBER ==args.getType()
                            || ContactEventArgs.TYPE_ORG_DEPARTMENT ==args.getType()
                            || ContactEventArgs.TYPE_ORG_CORP ==args.getType()
                    ) {
                        // initData is posted to the main looper so that it changes the views on
                        // the UI thread, after the current broadcast has been delivered.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }

                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
        filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
        mContext.registerReceiver(contactReceiver, filter);
    }

    protected void destroyContactReceiver() {
        if (contactReceiver != null) {
            mContext.unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
    }

    /**
     * Returns without doing anything while there is no SIP context or no context, so the list
     * stays empty until a later broadcast calls this method again.
     */
    private void initData() {
        if (sipContext == null) {
            return;
        }
        if (mContext == null) {
            return;
        }

        SCLog.e("TAG", "通讯录加载不出来怎么回事 1");
        // A new adapter is built on every call and replaces the old one, so the list always shows
        // the ContactManager's current data.
        expandableListAdapter = new DepartmentListAdapter(mContext, contactManager);
        expandableListView.setAdapter(expandableListAdapter);
        // Only the first group is expanded, and only if the list has at least one group.
        if (expandableListAdapter.getGroupCount() > 0) {
            expandableListView.expandGroup(0); // default expand first.
        }
    }

    /**
     * If the views are not yet bound, only the flag is stored, and initView applies it later.
     */
    public void setHideTitle(boolean isHideTitle) {
        if (title != null) {
            if (isHideTitle) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
            }
        }
        hideTitle = isHideTitle;
    }
}
