/*
 * Shows the local contacts that have a first phone number in a list and lets the user toggle each
 * one as a selected member through a MemberActionListener. onViewCreated loads the contacts from
 * ContactManager, filters them and builds the adapter, seeding it with the listener's selected
 * map. A contact with one phone is toggled directly. A contact with several phones opens a
 * TelSelectDialog that swaps the old number for the new one. A broadcast receiver registered in
 * initView and unregistered in onDestroyView rebuilds the list on contact event type 4, and
 * changeItemSelected mirrors selection changes made elsewhere into the adapter.
 */
package cn.velvirio.sc_uni_app.view.contact.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.ISelectMember;
import cn.velvirio.sc_uni_app.view.contact.MemberActionListener;
import cn.velvirio.sc_uni_app.view.contact.list.PrivateContactListAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.widget.TelSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.LocalContact;

/**
 * 私人联系人列表
 */
public class PrivateContactFragment extends BaseFragment implements ISelectMember {
    protected ListView listView;
    protected TextView emptyTextView;
    private TelSelectDialog telSelectDialog;
    private MemberActionListener memberActionListener;

    /**
     * Created in onViewCreated, or by the receiver if a broadcast arrives first; stays null until
     * then.
     */
    private PrivateContactListAdapter listAdapter;

    private ContactManager contactManager;
    /**
     * A non-null value means the receiver is registered; initContactReceiver and
     * destroyContactReceiver keep the two in step.
     */
    private BroadcastReceiver contactReceiver;

    public void setMemberActionListener(MemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    @Override
    public void changeItemSelected(SelectMember selectMember, boolean isSelect) {
        // Only touches the adapter while the list actually shows it, which also covers the period
        // before any adapter exists.
        if(listAdapter!=null && listView.getAdapter()==listAdapter){
            if(selectMember.getType() == SelectMember.TYPE_LOCAL_CONTACT){
                // The id goes through its string form into an Integer, so it must be a numeric
                // string; for example an id of 15 becomes the string "15" and then 15, while a
                // non-numeric id throws NumberFormatException.
                listAdapter.setSelected(Integer.valueOf(String.valueOf(selectMember.getId())),isSelect,selectMember.getTel());
            }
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
        listView.setEmptyView(emptyTextView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final LocalContact item = listAdapter.getItem(position);
                // With a single phone, a non-empty selected tel means the row is currently
                // selected, so a click deselects it; otherwise the click selects the first phone.
                // In both cases the adapter changes only if the listener accepts the change.
                if (item.getPhone().size() == 1) {
                    String selectedTel = listAdapter.getSelectedTel(position);
                    if(!TextUtils.isEmpty(selectedTel)) {
                        if (memberActionListener.changeSelect(selectedTel, item,false)) {
                            listAdapter.setSelected(item.getId(),false,selectedTel);
                        }
                    }else {
                        if (memberActionListener.changeSelect(item.getFirstPhone(), item,true)) {
                           listAdapter.setSelected(item.getId(),true,item.getFirstPhone());
                        }
                    }
                } else {
                    // The dialog is created once and reused, but its listener is replaced on every
                    // click so that it captures the contact just tapped.
                    if (telSelectDialog == null) {
                        telSelectDialog = new TelSelectDialog(mContext);
                    }
                    telSelectDialog.setOnSelectTelListener(new TelSelectDialog.OnSelectTelListener() {
                        @Override
                        public void selectTel(String oldTel, String newTel) {
                            if (memberActionListener != null) {
                                // The old number is released before the new one is claimed, so
                                // switching from A to B clears A and then marks B; an empty oldTel
                                // means nothing was selected before.
                                if (!TextUtils.isEmpty(oldTel) && memberActionListener.changeSelect(oldTel, item,false)) {
                                    listAdapter.setSelected(item.getId(),false,null);
                                }
                                if (!TextUtils.isEmpty(newTel) && memberActionListener.changeSelect(newTel, item,true)) {
                                    listAdapter.setSelected(item.getId(),true,newTel);
                                }
                            }
                        }
                    });
                    // Pre-marks in the dialog whichever number the adapter currently holds as
                    // selected for this row.
                    telSelectDialog.setData(item.getPhone(), listAdapter.getSelectedTel(position));
                    telSelectDialog.show();
                }
            }
        });
        initContactReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactManager = ContactManager.getInstance(mContext);
        List<LocalContact> allLocalContacts = contactManager.getAllLocalContacts();

        List<LocalContact> localContacts = new ArrayList<>();
        for (LocalContact contact : allLocalContacts) {
            if (!TextUtils.isEmpty(contact.getFirstPhone())) {
                localContacts.add(contact);
            }
        }
        // Without a listener the adapter receives a null selected map.
        Map<String, SelectMember> selectedMap = null;
        if (memberActionListener != null) {
            selectedMap = memberActionListener.getSelectedMap();
        }
        listAdapter = new PrivateContactListAdapter(mContext, localContacts, selectedMap);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before super tears down the view, so no reload can run
        // against a destroyed list.
        destroyContactReceiver();
        contactManager = null;
        super.onDestroyView();
    }

    protected void initContactReceiver() {
        if (contactReceiver == null) {
            contactReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null)
                        return;
                    ContactEventArgs args = intent.getParcelableExtra("Extra_AbsEventArgs");
                    if (args == null)
                        return;
                    int eventType = args.getType();
                    // Only local contact events trigger a reload; other types arriving on the two
                    // filtered actions are ignored.
                    if (ContactEventArgs.TYPE_LOCAL_CONTACT == eventType) {
                        // Posts to the main looper so the list and adapter are always changed on
                        // the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (contactManager == null) {
                                    return;
                                }
                                List<LocalContact> allLocalContacts = contactManager.getAllLocalContacts();
                                List<LocalContact> localContacts = new ArrayList<>();
                                for (LocalContact contact : allLocalContacts) {
                                    if (!TextUtils.isEmpty(contact.getFirstPhone())) {
                                        localContacts.add(contact);
                                    }
                                }
                                Map<String, SelectMember> selectedMap = null;
                                if (memberActionListener != null) {
                                    selectedMap = memberActionListener.getSelectedMap();
                                }
                                // Reusing the existing adapter through setData keeps the identity
                                // check in changeItemSelected true after a reload.
                                if (listAdapter == null) {
                                    listAdapter = new PrivateContactListAdapter(mContext, localContacts, selectedMap);
                                    listView.setAdapter(listAdapter);
                                } else {
                                    listAdapter.setData(localContacts, selectedMap);
                                }
                            }
                        });
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
            intentFilter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            // Registered on getContext(); destroyContactReceiver unregisters from the same
            // context.
            getContext().registerReceiver(contactReceiver, intentFilter);
        }
    }

    protected void destroyContactReceiver() {
        if (contactReceiver != null) {
            getContext().unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
    }
}
