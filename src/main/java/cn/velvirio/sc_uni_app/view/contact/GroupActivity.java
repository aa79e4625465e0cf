/*
 * Shows the dispatch groups known to ContactManager as a searchable list and opens a detail screen
 * when a group is tapped. initView binds the views, wires the search bar, registers a broadcast
 * receiver and calls initData. initData builds the items on a pool thread through buildAllGroups.
 * Back on the UI thread it installs a new GroupListAdapter and copies its items into originalList.
 * originalList is the unfiltered source for onSearchEditChanged, which pushes each filtered subset
 * into the adapter. A contact broadcast of type 1 reruns initData, and onDestroy unregisters the
 * receiver.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CharacterParser;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.list.BaseContactListAdapter;
import cn.velvirio.sc_uni_app.view.contact.list.GroupListAdapter;
import cn.velvirio.sc_uni_app.vo.ContactItem_jwj;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import cn.velvirio.sc_uni_app.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;

public class GroupActivity extends BaseActivity {

    private static final String TAG = GroupActivity.class.getName();

    protected CharacterParser characterParser;
    protected ContactManager contactManager;
    protected RelativeLayout topRelativeLayout;

    protected View cancelView;
    protected ClearEditText searchEditText;

    protected LinearLayout searchLayout;
    protected ListView listView;
    protected SideBar sideBar;
    protected TextView dialog;
    protected View searchBtnView;
    protected TextView empty;
    protected TextView titleTextView;

    /**
     * Unfiltered copy of the last loaded items; it is replaced wholesale after every load and
     * never changed by searching, so clearing the keyword can restore everything.
     */
    protected List<ContactItem_jwj> originalList = new ArrayList<>();
    /**
     * Null until the first load finishes; each reload swaps in a new instance.
     */
    protected GroupListAdapter listAdapter;

    /**
     * Created once and reused across registrations; set back to null when unregistered.
     */
    private BroadcastReceiver contactReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_contact;
    }

    private void initBindView() {
        topRelativeLayout = findViewById(R.id.rl_top);
        titleTextView = findViewById(R.id.title);
        searchBtnView = findViewById(R.id.rl_search_btn);
        searchLayout = findViewById(R.id.ll_search);
        searchEditText = findViewById(R.id.search_edit);
        cancelView = findViewById(R.id.tv_cancel);

        listView = findViewById(R.id.listView);
        dialog = findViewById(R.id.dialog);
        sideBar = findViewById(R.id.sideBar);
        empty = findViewById(R.id.empty);
    }

    @Override
    public void initView() {
        initBindView();

        contactManager = ContactManager.getInstance(context);
        characterParser = CharacterParser.getInstance();
        titleTextView.setText("我的群组");
        // 隐藏字母提示组件和滚动条组件
        dialog.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);

        // Entering search mode hides the title bar and search button, shows the input row and
        // gives it focus, so the implicit soft-keyboard request has a target.
        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topRelativeLayout.setVisibility(View.GONE);
                searchBtnView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters synchronously against originalList on the UI thread.
                onSearchEditChanged(s.toString(), listAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topRelativeLayout.setVisibility(View.VISIBLE);
                searchBtnView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Clearing the text fires onTextChanged with an empty keyword, which puts the full
                // originalList back into the adapter as the search row is hidden.
                searchEditText.setText("");

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from whatever adapter is currently set, so a filtered list still maps
                // a position to the right group.
                ContactItem_jwj itemData = (ContactItem_jwj) parent.getAdapter().getItem(position);
                DispGroup info = contactManager.getDispGroupById(itemData.id);
                // A group that has vanished since loading, or that has no group number, is ignored
                // without feedback.
                if (info == null || info.getGroupNo() == null) return;
                Intent intent = new Intent(context, GroupDetailActivity.class);
                // GroupDetailActivity reads this id back with getLongExtra under EXTRA_ID.
                intent.putExtra(GroupDetailActivity.EXTRA_ID, itemData.id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // 设置没有数据时显示的视图
        listView.setEmptyView(empty);
        // The receiver is registered before the first load starts, so a reset or load event that
        // arrives during it also triggers a reload.
        initContactReceiver();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity; the
        // null check in destroyContactReceiver makes repeat calls harmless.
        destroyContactReceiver();
        super.onDestroy();
    }

    protected void initContactReceiver() {
        if (contactReceiver == null) {
            contactReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver listens for ACTION_RESET and ACTION_LOADED and reads a
                    // ContactEventArgs from "Extra_AbsEventArgs". Only type 1 causes a reload;
                    // other types and missing extras are dropped.
                    if (intent == null) return;
                    ContactEventArgs eventArgs = intent.getParcelableExtra("Extra_AbsEventArgs");
                    if (eventArgs == null) return;
                    if (ContactEventArgs.TYPE_DISP_GROUP == eventArgs.getType()) {
                        // The reload is posted to the main looper, so initData, which creates the
                        // AsyncTask and later sets the list adapter, starts from the UI thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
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
        registerReceiver(contactReceiver, filter);
    }

    protected void destroyContactReceiver() {
        if (contactReceiver != null) {
            // Clearing the field lets a later initContactReceiver build a fresh receiver.
            unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
    }

    /**
     * 根据关键字搜索结果更新列表数据
     */
    protected void onSearchEditChanged(String keyword, BaseContactListAdapter adapter) {
        Log.i(TAG, "onSearchEditChanged()");
        // Before the first load completes, originalList is empty, so this early return also keeps
        // the still-null adapter from being used.
        if (originalList.size() == 0) return;
        List<ContactItem_jwj> searchResult = new ArrayList<>();
        // The keyword is trimmed and lower-cased. An item matches if its lower-cased name, the
        // pinyin characterParser gives for that name, or its firstLetters contains the keyword.
        // Example: " Ab " becomes "ab" and matches a group named "LAB". Items with a null name
        // never match.
        if (!TextUtils.isEmpty(keyword)) {
            for (ContactItem_jwj item : originalList) {
                // 过滤条件：1、名称中包含关键字 2、名称的拼音包含关键字 3、首字母包含关键字
                if (item.text != null && (
                        item.text.toLowerCase().contains(keyword.trim().toLowerCase())
                                || characterParser.getStringPinYin(item.text.toLowerCase()).contains(keyword.trim().toLowerCase())
                                || (!TextUtils.isEmpty(item.firstLetters) && item.firstLetters.toLowerCase().contains(keyword.trim().toLowerCase())))) {
                    searchResult.add(item);
                }
            }
        } else {
            // 如果关键字为空，显示所有的群组
            for (ContactItem_jwj item : originalList) {
                // A new list is built even here, so the adapter never shares originalList and
                // filtering cannot alter it.
                searchResult.add(item);
            }
        }
        // 更新列表UI数据
        adapter.setItems(searchResult);
    }

    /**
     * Loads asynchronously on ThreadPoolManager's page-data executor. Each call starts another
     * load, and whichever finishes last decides the list shown.
     */
    protected void initData() {
        // 在后台线程加载群组
        new AsyncTask<Context, Void, BaseContactListAdapter>() {

            @Override
            protected BaseContactListAdapter doInBackground(Context... contexts) {

                // The background step registers this pool thread's name with sipContext, builds
                // the items and creates the adapter off the UI thread; the activity passed to
                // executeOnExecutor arrives as contexts[0].
                Log.d(TAG, "load data use AsyncTask");
                sipContext.libRegisterThread(Thread.currentThread().getName());
                List<ContactItem_jwj> itemList = buildAllGroups();
                return new GroupListAdapter(contexts[0], itemList);
            }

            @Override
            protected void onPostExecute(BaseContactListAdapter result) {

                // 设置搜索列表的适配器
                listView.setAdapter(listAdapter = (GroupListAdapter) result);
                // originalList is refilled from the new adapter's items, so the next search
                // filters the fresh data.
                originalList.clear();
                originalList.addAll(listAdapter.getItems());
                onSearchEditChanged(searchEditText.getText().toString(), listAdapter);
                Log.d(TAG, "load data use AsyncTask done");
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getPageDataLoadExecutor(), this);
    }

    /**
     * Converts every DispGroup into a ContactItem_jwj carrying its name, a type icon, its id and
     * its sort index; this runs on initData's background thread.
     */
    protected List<ContactItem_jwj> buildAllGroups() {
        Log.d(TAG, "buildAllGroups...");
        List<ContactItem_jwj> itemList = new ArrayList<>();
        List<DispGroup> allGroups = contactManager.getAllDispGroup();
        for (DispGroup group : allGroups) {
            // Group types other than 0, 1 and 2 match no case and leave iconResId at its initial
            // value.
            ContactItem_jwj item = new ContactItem_jwj(1, group.getGroupName());
            // 群组类型：0 调度，1 对讲，2 广播
            switch (group.getGroupType()) {
                case 0:
                    item.iconResId = R.drawable.icon_group_dispatch;
                    break;
                case 1:
                    item.iconResId = R.drawable.icon_group_talkback;
                    break;
                case 2:
                    item.iconResId = R.drawable.icon_group_broadcast;
                    break;
            }
            item.id = group.getId();
            item.index = group.getSortIndex();
            itemList.add(item);
        }
        Log.d(TAG, "buildAllGroups done");
        return itemList;
    }
}
