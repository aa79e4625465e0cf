/*
 * Lets the user pick organisation members, either one member that is returned at once or several
 * up to a limit that are returned together with optional account ids. Department levels form a
 * stack: each level is a fragment in fragmentList, and each has a matching breadcrumb view in
 * deptLinearLayout whose tag is that fragment's index. A search fragment can be pushed on top of
 * this stack. Selections are kept in selectedMemberMap, keyed by phone number, and mirrored into
 * listAdapter and every open fragment. When account ids are wanted, accIdMap stores the result of
 * each request and loadCount counts the requests still pending. Contact reset or loaded broadcasts
 * rebuild the whole page through initData.
 */
package cn.velvirio.sc_uni_app.view.contact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.CharacterParser;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.fragment.ContactNodeFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.PrivateContactFragment;
import cn.velvirio.sc_uni_app.view.contact.fragment.SearchMemberFragment;
import cn.velvirio.sc_uni_app.view.contact.list.SelectedMemberAdapter;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.OrgMemberAccount;

/**
 * Listens for node clicks from the tree fragments, handles member select and deselect calls from
 * them, and handles removals made in the selected-members list.
 */
public class SelectMemberActivity extends BaseActivity implements ContactNodeFragment.OnNodeClickListener,
        MemberActionListener, SelectedMemberAdapter.RemoveMemberListener {
    /**
     * Used as the selection limit when the caller does not pass EXTRA_LIMIT_COUNT.
     */
    public static final int DEFAULT_LIMIT_COUNT = 16;
    private static final String TAG = SelectMemberActivity.class.getCanonicalName();
    /**
     * Input extras are keyed by the canonical class name plus a suffix, so the caller must build
     * its Intent with these same constants.
     */
    public static final String EXTRA_TITLE_NAME = SelectMemberActivity.class.getCanonicalName() + ".extra_title_name";
    public static final String EXTRA_IS_SINGLE = SelectMemberActivity.class.getCanonicalName() + ".extra_is_single";
    public static final String EXTRA_GET_ACC_ID = SelectMemberActivity.class.getCanonicalName() + ".extra_get_acc_id";
    public static final String EXTRA_LIMIT_COUNT = SelectMemberActivity.class.getCanonicalName() + ".extra_limit_count";
    public static final String EXTRA_DIAL = SelectMemberActivity.class.getCanonicalName() + "extra_dial";
    /**
     * Result extras: the selected member list, and when account ids were requested, a long array
     * of account ids and an account-id to member-id map.
     */
    public static final String EXTRA_ARGS_SELECT_MEMBERS = SelectMemberActivity.class.getCanonicalName() + ".extra_args_select_members";
    public static final String EXTRA_ARGS_SELECT_ACC_IDS = SelectMemberActivity.class.getCanonicalName() + ".extra_args_select_acc_id";
    public static final String EXTRA_ARGS_SELECT_ACC_MEMBER_MAP = SelectMemberActivity.class.getCanonicalName() + ".extra_args_select_acc_member_map";
    public static final String EXTRA_SINGLE_MEMBER = SelectMemberActivity.class.getCanonicalName() + ".extra_single_member";
    /**
     * 当前页面标题文本框
     */
    protected TextView tvTitle;
    /**
     * 当前页面标题搜索框所在布局
     */
    protected RelativeLayout topRelativeLayout;
    /**
     * 当前页面标题搜索按钮
     */
    protected View searchBtnView;
    /**
     * 当前页面标题搜索所在布局
     */
    protected LinearLayout searchLayout;
    /**
     * 当前页面标题搜索编辑框
     */
    protected ClearEditText searchEditText;
    /**
     * 当前页面标题搜索取消按钮
     */
    protected View cancelView;
    /**
     * 部门文本框所在的滚动条
     */
    protected HorizontalScrollView scrollView;
    /**
     * 部门文本框布局
     */
    protected LinearLayout deptLinearLayout;
    /**
     * 部门文本框
     */
    protected TextView corpTextView;
    /**
     * 主页面容器
     */
    protected FrameLayout pageContainer;
    /**
     * 点击展开时遮罩的半透明view。或者是全屏view
     */
    protected View coverView;
    /**
     * 添加选中人员的提示文本框
     */
    protected TextView chooseTextView;
    /**
     * 选择人员的点击提示信息
     */
    protected TextView chooseHintTextView;
    /**
     * 点击添加按钮
     */
    protected Button addButton;
    /**
     * 已经选择的人员列表
     */
    protected ListView selectListView;
    /**
     * 主页面底部下拉框的布局文件
     */
    protected LinearLayout bottomLayout;
    /**
     * 联系人管理类
     */
    protected ContactManager contactManager;
    /**
     * 联系人字符转换类
     */
    protected CharacterParser characterParser;
    /**
     * 部门列表
     */
    protected List<OrgDept> orgDeptList = new ArrayList<>();
    /**
     * 主页面fragment列表
     */
    protected List<Fragment> fragmentList = new ArrayList<>();
    /**
     * 已经选择的联系人列表的适配器
     */
    protected SelectedMemberAdapter listAdapter;
    /**
     * 已经选择的联系人 未获取accid
     */
    protected Map<String, SelectMember> selectedMemberMap = new HashMap<>();
    /**
     * 联系人id 与 accid 的对应
     */
    private Map<Long, Long> accIdMap = new HashMap<>();
    /**
     * 是否正在运行动画标志
     */
    protected boolean runAnimation = false;
    /**
     * 是否 是 单选联系人的页面
     */
    private boolean isSingle = false;
    /**
     * 是否要获取联系人账号id
     */
    private boolean getAccId = false;
    /**
     * 最大选择人员个数
     */
    private int limitCount = DEFAULT_LIMIT_COUNT;
    /**
     * 联系人网络请求个数计数器
     */
    private AtomicInteger loadCount = new AtomicInteger();
    /**
     * 联系人广播接收器
     */
    private BroadcastReceiver contactReceiver;
    /**
     * 是否改变了联系人选择列表
     */
    private boolean isSelectChange = false;

    /**
     * Layout inflated by the base activity for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_select_member;
    }

    /**
     * Binds the views, reads the intent options and then builds the page; isSingle must be read
     * before initData runs, because buildContactNode uses it to decide whether the root fragment
     * shows selection state.
     */
    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_title);
        topRelativeLayout = findViewById(R.id.rl_top);
        searchBtnView = findViewById(R.id.rl_search_btn);
        searchLayout = findViewById(R.id.ll_search);
        searchEditText = findViewById(R.id.search_edit);
        cancelView = findViewById(R.id.tv_cancel);
        scrollView = findViewById(R.id.scrollView);
        deptLinearLayout = findViewById(R.id.ll_dept);
        corpTextView = findViewById(R.id.tv_corp);
        pageContainer = findViewById(R.id.pager);
        coverView = findViewById(R.id.view);
        chooseTextView = findViewById(R.id.tv_choose);
        chooseHintTextView = findViewById(R.id.tv_choose_hint);
        addButton = findViewById(R.id.btn_add);
        selectListView = findViewById(R.id.lv_selected);
        bottomLayout = findViewById(R.id.bottom_ll);
        // Starts with no pending account requests, so a fresh page does not block confirmAdd.
        loadCount.set(0);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE_NAME);
        // A missing or empty title falls back to the default string resource.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(getResources().getString(R.string.meeting_audio));
        }
        isSingle = intent.getBooleanExtra(EXTRA_IS_SINGLE, false);
        // Single mode finishes as soon as a member is tapped, so the bottom bar with the selected
        // list and the confirm button is hidden.
        if (isSingle) {
            bottomLayout.setVisibility(View.GONE);
        }
        getAccId = intent.getBooleanExtra(EXTRA_GET_ACC_ID, false);
        // Upper bound enforced in changeSelect against the number of entries in selectedMemberMap
        // plus the account requests still pending.
        limitCount = intent.getIntExtra(EXTRA_LIMIT_COUNT, DEFAULT_LIMIT_COUNT);
        contactManager = ContactManager.getInstance(this);
        characterParser = CharacterParser.getInstance();
        // Enters search mode; checkBack treats a GONE title bar as meaning search is active.
        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topRelativeLayout.setVisibility(View.GONE);
                searchBtnView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, 1);
            }
        });
        // Drives search from the edit box: text goes to the search fragment on top of the stack,
        // or a new one is pushed for the first non-empty text.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The breadcrumb row is hidden while search results are shown; cancelSearch and
                // onOrgDeptClick bring it back.
                if (scrollView.getVisibility() == View.VISIBLE) {
                    scrollView.setVisibility(View.GONE);
                }
                // Reuses the search fragment when it is on top of the stack, so typing further
                // characters never stacks a second one.
                if (fragmentList.size() > 0
                        && fragmentList.get(fragmentList.size() - 1) instanceof SearchMemberFragment) {
                    ((SearchMemberFragment) fragmentList.get(fragmentList.size() - 1)).setSearch(s.toString());
                } else {
                    // Empty text with no search fragment on top does nothing; this is the path
                    // taken when cleanSearch clears the box.
                    if (s.length() > 0) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        SearchMemberFragment frag = new SearchMemberFragment();
                        frag.setMemberActionListener(SelectMemberActivity.this);
                        frag.setOnNodeClickListener(SelectMemberActivity.this);
                        frag.setSearch(s.toString());
                        frag.setSelect(true);
                        fragmentList.add(frag);
                        ft.add(R.id.pager, frag);
                        ft.show(frag);
                        ft.commit();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The cancel view leaves search mode through the same path as the back key.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch(null);
            }
        });
        // The receiver is registered only after the first build, so a reload from a broadcast
        // always finds the views and adapter ready.
        initData();
        initContactReceiver();
    }

    /**
     * Unregisters before the base class tears down, so no broadcast reaches initData on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        destroyContactReceiver();
        super.onDestroy();
    }

    /**
     * Rebuilds the page from scratch: it drops every selection, gives the selected list a new
     * empty adapter, resets the fragment stack to the root, and refreshes the counter and button
     * text.
     */
    private void initData() {
        selectedMemberMap.clear();
        accIdMap.clear();
        listAdapter = new SelectedMemberAdapter(this, null, null);
        listAdapter.setRemoveMemberListener(this);
        selectListView.setAdapter(listAdapter);
        buildContactNode();
        updateStateView();
    }

    /**
     * 初始化联系人加载广播
     */
    protected void initContactReceiver() {
        // The receiver object is created once and reused, so destroyContactReceiver can unregister
        // the same instance.
        if (contactReceiver == null) {
            contactReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    // Broadcasts that carry no event arguments are ignored.
                    ContactEventArgs args = intent.getParcelableExtra("Extra_AbsEventArgs");
                    if (args == null) {
                        return;
                    }
                    // Only member, department and corp events trigger a reload; all other types
                    // leave the current selection alone.
                    if (ContactEventArgs.TYPE_ORG_MEMBER == args.getType() || ContactEventArgs.TYPE_ORG_DEPARTMENT == args.getType()
                            || ContactEventArgs.TYPE_ORG_CORP == args.getType()) {
                        // Posted to the main looper because initData changes views and commits
                        // fragment transactions.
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
        // Listens only to the contact reset and loaded actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
        filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
        context.registerReceiver(contactReceiver, filter);
    }

    /**
     * 销毁联系人广播
     */
    protected void destroyContactReceiver() {
        // The null check and the reset make repeated calls harmless; a second call never
        // unregisters twice.
        if (contactReceiver != null) {
            context.unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
    }

    /**
     * Back is handled in steps by checkBack, and the activity only closes when it returns true.
     */
    @Override
    public void onBackPressed() {
        if (!checkBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The title-bar back button goes through the same steps as the hardware back key.
     */
    @Override
    public void onBack(View view) {
        if (!checkBack()) {
            return;
        }
        super.onBack(view);
    }

    /**
     * 检查是否能够返回
     *
     * @return true 可以返回， false 不可以返回
     */
    protected boolean checkBack() {
        if (topRelativeLayout.getVisibility() == View.GONE) {
            cancelSearch(null);
            return false;
        }
        // Clicks the second-to-last breadcrumb to move up one level. Example: breadcrumbs root, A,
        // B have tags 0, 1, 2; the click on A (tag 1) removes B and its fragment and shows A's
        // list.
        if (deptLinearLayout.getChildCount() > 1) {
            deptSelectListener.onClick(deptLinearLayout.getChildAt(deptLinearLayout.getChildCount() - 2));
            return false;
        }
        // Set by any changeSelect call, so even an add that was rejected for the limit leads to
        // this prompt.
        if (isSelectChange) {
            BaseDialog dialog = new BaseDialog(context);
            dialog.builder().setMessage(R.string.select_member_change)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves without a result by calling the base onBack directly, which
                            // skips checkBack and so does not show this prompt again.
                            SelectMemberActivity.super.onBack(null);
                        }
                    }).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save goes through confirmAdd, which can still refuse while account
                            // requests are pending or when nothing is selected; in that case the
                            // page stays open.
                            confirmAdd(null);
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * Restores the normal title bar and breadcrumbs, clears the text and closes the keyboard;
     * clearing the text first passes an empty query to any search fragment still on top.
     */
    public void cancelSearch(View view) {
        topRelativeLayout.setVisibility(View.VISIBLE);
        searchBtnView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        searchEditText.setText("");
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 2);

        if (scrollView.getVisibility() == View.GONE) {
            scrollView.setVisibility(View.VISIBLE);
        }
        // Pops the search fragment only when it is on top and is not the only entry, so the root
        // fragment is never removed; the new top is then shown.
        if (fragmentList.size() > 1
                && fragmentList.get(fragmentList.size() - 1) instanceof SearchMemberFragment) {
            SearchMemberFragment memberFrag = (SearchMemberFragment) fragmentList.get(fragmentList.size() - 1);
            fragmentList.remove(memberFrag);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(memberFrag);
            ft.show(fragmentList.get(fragmentList.size() - 1));
            ft.commit();
        }
    }

    /**
     * Opens a department: it pushes a child-level fragment with the department id as parent and
     * adds a breadcrumb whose tag is the new fragment's index. Example: with only the root in
     * fragmentList, the new fragment takes index 1, so the breadcrumb gets tag 1. The method also
     * leaves the search UI, but it does not clear the text.
     */
    @Override
    public void onOrgDeptClick(OrgDept orgTreeNode) {
        if (orgTreeNode == null)
            return;
        topRelativeLayout.setVisibility(View.VISIBLE);
        searchBtnView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        if (scrollView.getVisibility() == View.GONE) {
            scrollView.setVisibility(View.VISIBLE);
        }
        orgDeptList.add(orgTreeNode);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragmentList.size() > 1
                && fragmentList.get(fragmentList.size() - 1) instanceof SearchMemberFragment) {
            ft.remove(fragmentList.remove(fragmentList.size() - 1));
        }
        ContactNodeFragment frag = new ContactNodeFragment();
        frag.setParentId(orgTreeNode.getId());
        frag.setShowSelected(!isSingle);
        frag.setOnNodeClickListener(this);
        frag.setMemberActionListener(SelectMemberActivity.this);
        fragmentList.add(frag);
        // Animations set here apply to the operations added after this call, so the add slides in.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.add(R.id.pager, frag);
        ft.show(fragmentList.get(fragmentList.size() - 1));
        ft.commit();
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_contact_node, deptLinearLayout, false);
        deptLinearLayout.addView(textView);
        textView.setOnClickListener(deptSelectListener);
        textView.setTag(Integer.valueOf(fragmentList.size() - 1));
        textView.setText(orgTreeNode.getDeptName());
        // Scrolls the breadcrumb row to its end after a 200 ms delay, so the newly added view has
        // been laid out first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 200L);
    }

    /**
     * Member taps only matter in single mode; in multi-select mode selection comes through
     * changeSelect.
     */
    @Override
    public void onOrgMemberClick(OrgMember orgTreeNode) {
        if (isSingle) {
            singleConfirmAdd(orgTreeNode);
        }
    }

    /**
     * Adds or removes a member keyed by phone number. It returns false only when an add would
     * exceed limitCount; every other call returns true, including repeated selects, deselects of
     * unknown numbers, and adds that are still waiting for an account id. Example: with limitCount
     * 16 and 16 members in the map, a 17th add shows a toast and returns false.
     */
    @Override
    public boolean changeSelect(final String tel, Object object, boolean isSelect) {
        isSelectChange = true;
        if (isSelect && !selectedMemberMap.containsKey(tel)) {
            if (selectedMemberMap.size() + loadCount.get() >= limitCount) {
                ToastUtil.showToast(this, R.string.meeting_limit_toast);
                return false;
            }
            final OrgMember orgMember = (OrgMember) object;
            final SelectMember selectMember = new SelectMember(orgMember, tel);
            // In account-id mode the member goes into the map, the list and the fragments only
            // after its account id arrives; loadCount stays raised until the request finishes,
            // either way.
            if (getAccId) {
                loadCount.getAndIncrement();
                contactManager.requestAccountIdByOrgMemberId(orgMember.getId(), new ICallBack<OrgMemberAccount>() {
                    @Override
                    public void onResponseSuccess(OrgMemberAccount rep) {
                        loadCount.decrementAndGet();
                        if (selectedMemberMap.containsKey(tel)) {
                            return;
                        }
                        long accId = rep.getAccId();
                        accIdMap.put(orgMember.getId(), accId);
                        selectedMemberMap.put(tel, selectMember);
                        listAdapter.addMember(selectMember);
                        updateFragments(selectMember, true);
                        updateStateView();
                    }

                    // On failure the member is never added and loadCount is lowered, so confirmAdd
                    // is not blocked; the user has to select the member again.
                    @Override
                    public void onResponseFail(int code, String message) {
                        ToastUtil.showToast(context, "获取联系人" + orgMember.getMemName() + "的账号失败: " + message);
                        loadCount.decrementAndGet();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showToast(context, "获取联系人" + orgMember.getMemName() + "的账号失败!");
                        loadCount.decrementAndGet();
                    }
                });
            } else {
                selectedMemberMap.put(tel, selectMember);
                listAdapter.addMember(selectMember);
                updateFragments(selectMember, true);
            }
        } else if (!isSelect && selectedMemberMap.containsKey(tel)) {
            selectedMemberMap.remove(tel);
            accIdMap.remove(((OrgMember) object).getId());
            SelectMember sMember = new SelectMember((OrgMember) object, tel);
            listAdapter.removeMember(sMember);
            updateFragments(sMember, false);
        }
        // Refreshes the counter after every call, using the adapter count.
        updateStateView();
        return true;
    }

    /**
     * Returns the live map rather than a copy, so fragments see selections at once and any change
     * they make affects this activity.
     */
    @Override
    public Map<String, SelectMember> getSelectedMap() {
        return selectedMemberMap;
    }

    /**
     * Clearing the text goes through the text watcher, which passes an empty query to a search
     * fragment that is on top of the stack.
     */
    @Override
    public void cleanSearch() {
        searchEditText.setText("");
    }

    /**
     * Handles breadcrumb taps by moving back to the tapped level. The root breadcrumb corpTextView
     * means level 0, and the other breadcrumbs carry their fragment index as tag. Example:
     * fragmentList root, A, B, C and a tap on A (tag 1) removes breadcrumbs 2 and 3 and fragments
     * C and B, then shows A.
     */
    private View.OnClickListener deptSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = 0;
            if (v == corpTextView) {
                position = 0;
            } else {
                position = (Integer) v.getTag();
            }
            deptLinearLayout.removeViews(position + 1, deptLinearLayout.getChildCount() - 1 - position);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            // A PrivateContactFragment on top is always removed first, apart from the index-based
            // trimming below.
            if (fragmentList.size() > 0
                    && fragmentList.get(fragmentList.size() - 1) instanceof PrivateContactFragment) {
                ft.remove(fragmentList.get(fragmentList.size() - 1));
                fragmentList.remove(fragmentList.size() - 1);
            }
            // Removes from the end toward position, so the indices of the entries still to be
            // removed stay valid.
            for (int i = fragmentList.size() - 1; i > position; i--) {
                ft.remove(fragmentList.get(i));
                fragmentList.remove(i);
            }
            ft.show(fragmentList.get(position));
            ft.commit();
        }
    };

    @Override
    public void remove(String telNumber) {

    }

    /**
     * Called from the selected-members list; it drops the map entry and unchecks the member in
     * every fragment, and it does not touch listAdapter itself.
     */
    @Override
    public void remove(SelectMember selectedMember) {
        if (selectedMemberMap.containsKey(selectedMember.getTel())) {
            selectedMemberMap.remove(selectedMember.getTel());
        }
        accIdMap.remove(selectedMember.getId());
        updateFragments(selectedMember, false);
        updateStateView();
    }

    /**
     * Resets the stack to one root fragment with parent id 0, linked to the fixed corpTextView
     * breadcrumb that deptSelectListener treats as position 0.
     */
    private void buildContactNode() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment old : fragmentList) {
            ft.remove(old);
        }
        fragmentList.clear();
        deptLinearLayout.removeViews(1, deptLinearLayout.getChildCount() - 1);
        ContactNodeFragment frag = new ContactNodeFragment();
        frag.setParentId(0L);
        frag.setShowSelected(!isSingle);
        frag.setOnNodeClickListener(this);
        frag.setMemberActionListener(this);
        fragmentList.add(frag);
        ft.add(R.id.pager, frag);
        ft.show(fragmentList.get(fragmentList.size() - 1));
        ft.commit();
        corpTextView.setText(R.string.contact_member_tree);
        corpTextView.setOnClickListener(deptSelectListener);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 200L);
    }

    /**
     * Returns the tapped member as EXTRA_SINGLE_MEMBER and closes through the base onBack,
     * skipping checkBack. In account-id mode it closes only after the account request succeeds; on
     * failure it shows a toast and stays open.
     */
    public void singleConfirmAdd(final OrgMember o) {
        if (getAccId) {
            contactManager.requestAccountIdByOrgMemberId(o.getId(), new ICallBack<OrgMemberAccount>() {
                @Override
                public void onResponseSuccess(OrgMemberAccount rep) {
                    long accId = rep.getAccId();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SINGLE_MEMBER, o);
                    setResult(RESULT_OK, intent);
                    SelectMemberActivity.super.onBack(null);
                }

                @Override
                public void onResponseFail(int code, String message) {
                    ToastUtil.showToast(context, message);
                }

                @Override
                public void onFailure(Throwable t) {
                    ToastUtil.showToast(context, "获取联系人账号失败");
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SINGLE_MEMBER, o);
            setResult(RESULT_OK, intent);
            super.onBack(null);
        }
    }

    /**
     * Finishes multi-select. It refuses while any account request is still pending or when nothing
     * is selected, and otherwise returns the selected members and closes through the base onBack,
     * skipping checkBack.
     */
    public void confirmAdd(View view) {
        if (getAccId) {
            if (loadCount.get() != 0) {
                ToastUtil.showToast(context, "未获取到所有选择的人员的账号");
                return;
            }
        }
        ArrayList<SelectMember> selectedList = new ArrayList<>();
        selectedList.addAll(selectedMemberMap.values());
        if (selectedList.size() == 0) {
            ToastUtil.showToast(context, "选择的人员为空");
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXTRA_ARGS_SELECT_MEMBERS, selectedList);
        // Builds a parallel id array and a reversed map. Example: accIdMap {7→101, 9→205} gives
        // ids [101, 205] in the map's iteration order and a map {101→7, 205→9}. If two members
        // share an account id, the array keeps both entries but the reversed map keeps only one.
        if (getAccId) {
            Map<Long, Long> accIdMemberIdMap = new HashMap<>();
            long[] ids = new long[accIdMap.size()];
            int i = 0;
            for (Map.Entry<Long, Long> entry : accIdMap.entrySet()) {
                ids[i] = entry.getValue();
                accIdMemberIdMap.put(entry.getValue(), entry.getKey());
                i++;
            }
            // Converted to HashMap so the Serializable overload of putExtra is used.
            intent.putExtra(EXTRA_ARGS_SELECT_ACC_MEMBER_MAP, (HashMap<Long,Long>)accIdMemberIdMap);
            intent.putExtra(EXTRA_ARGS_SELECT_ACC_IDS, ids);
        }
        setResult(RESULT_OK, intent);
        super.onBack(null);
    }

    /**
     * Tapping outside the list collapses it; taps during a running animation are ignored so the
     * two animations never overlap.
     */
    public void touchOutSide(View view) {
        if (runAnimation) {
            return;
        }
        if (selectListView.getVisibility() == View.VISIBLE) {
            hideList();
        }
    }

    /**
     * Toggles the selected list; runAnimation blocks toggling while a show or hide animation is
     * running.
     */
    public void clickChoose(View view) {
        Log.w(TAG, "clickChoose");
        if (runAnimation) {
            return;
        }
        if (selectListView.getVisibility() != View.VISIBLE) {
            showList();
        } else {
            hideList();
        }
    }


    /**
     * Expands the list from 0 to the height in its layout params, shows the dim cover, and hides
     * the hint. When the animation ends, updateStateView switches the button to the confirm text
     * because the list is now visible.
     */
    private void showList() {
        Log.w(TAG, "init show height:");
        runAnimation = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, selectListView.getLayoutParams().height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                selectListView.getLayoutParams().height = value;
                selectListView.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.w(TAG, "start anim");
                chooseHintTextView.setVisibility(View.GONE);
                Log.w(TAG, "start anim done");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.w(TAG, "end anim");
                coverView.clearAnimation();
                selectListView.clearAnimation();
                updateStateView();
                runAnimation = false;
                Log.w(TAG, "end anim done");
            }
        });
        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
        Log.w(TAG, "start show");
        coverView.setVisibility(View.VISIBLE);
        selectListView.setVisibility(View.VISIBLE);
        animator.start();
        coverView.startAnimation(alphaAnim);
        Log.w(TAG, "start show done");
    }

    private void hideList() {
        Log.w(TAG, "init hide");
        runAnimation = true;
        // The height is saved because the animation reduces the layout height to 0; it is restored
        // when the animation ends, so the next showList expands to the full height again.
        final int orignalHeight = selectListView.getLayoutParams().height;
        ValueAnimator animator = ValueAnimator.ofInt(selectListView.getLayoutParams().height, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                selectListView.getLayoutParams().height = value;
                selectListView.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.w(TAG, "end anim");
                chooseHintTextView.setVisibility(View.VISIBLE);
                // The list is set to GONE only when the animation ends; updateStateView then
                // switches the button back to the complete text.
                coverView.setVisibility(View.GONE);
                selectListView.getLayoutParams().height = orignalHeight;
                selectListView.setVisibility(View.GONE);
                selectListView.clearAnimation();
                updateStateView();
                runAnimation = false;
                Log.w(TAG, "end anim done");
            }
        });
        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
        Log.w(TAG, "start hide");
        animator.start();
        coverView.startAnimation(alphaAnim);
    }

    /**
     * Sends the change to every fragment in the stack that implements ISelectMember, including
     * hidden lower levels, so they match when the user goes back to them.
     */
    private void updateFragments(SelectMember selectMember, boolean isSelect) {
        if (selectMember == null)
            return;
        for (Fragment frag : fragmentList) {
            if (frag instanceof ISelectMember) {
                ((ISelectMember) frag).changeItemSelected(selectMember, isSelect);
            }
        }
    }

    /**
     * The counter reads the adapter count, not the map size, and the button text follows whether
     * the selected list is open.
     */
    private void updateStateView() {
        chooseTextView
                .setText(getResources().getString(R.string.meeting_added_count, listAdapter.getCount()));
        if (selectListView.getVisibility() == View.GONE) {
            addButton.setText(getResources().getString(R.string.complete));
        } else {
            addButton.setText(getResources().getString(R.string.confirm));
        }
    }
}
