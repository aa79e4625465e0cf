/*
 * Shows the user's messages as tabs in a ViewPager, one page per message type, and lets the user
 * page through, refresh, load more and delete them. Each page is a ViewSwitcher that holds a list
 * and a fail/empty layout. onCreateView asks the presenter for the tabs. onGetMessageTab builds
 * the pages and loads the first one, and selecting a page loads it the first time its type code is
 * seen. List results come back through onGetMessageListData, which uses mIfPull to decide whether
 * to replace or append. Delete actions go to the current tab's adapter, which calls back
 * onItemsDelete. Activity and permission results are passed on to a web view inside the current
 * list.
 */
package com.caldanor.icity.message.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.ib.HintTitleDialog;
import com.caldanor.icity.ib.IcityBaseFragment;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.NotificationHelper;
import com.caldanor.icity.message.R;
import com.caldanor.icity.message.contract.BackPress;
import com.caldanor.icity.message.contract.MessageCenterContract;
import com.caldanor.icity.message.manager.MessageManager;
import com.caldanor.comp_user_center.model.MessageBean;
import com.caldanor.icity.message.model.MessageListBean;
import com.caldanor.icity.message.presenter.MessageListPresenterImpl;
import com.caldanor.icity.message.view.adapter.MessageListAdapter;
import com.caldanor.icity.message.view.adapter.MessageViewPagerAdapter;
import com.caldanor.icity.web.NewBridgeWebview;
import com.caldanor.icity.web.view.IcityInterceptRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, the refresh layout's pull/push listener and scroll callback, the
 * list adapter's delete listener, a web-bridge container, a login watcher and a back-press
 * handler, so most of its public methods are callbacks from those collaborators.
 */
public class MessageFragment extends IcityBaseFragment implements ICitySwipeRefreshLayout.PullRefreshListener,
        ICitySwipeRefreshLayout.OnChildScrollUpCallback, MessageCenterContract.MessageListView,
        MessageListAdapter.ItemsDeleteListener, IBridgeWebViewContainer, LoginUtil.LoginStateWatcher,
        BackPress {

    /**
     * Keys under which newInstance stores its two string arguments in the fragment's argument
     * bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "NewMessageFragment";
    /**
     * Returned when no reminder time is stored yet; handleNotificationWithServerTime treats this
     * case as the first reminder and shows the popup at once.
     */
    private static final String DEFAULT_LAST_SERVER_TIME = "";
    /**
     * Reminder interval in days, used when the server sends no interval; 10 days is 10 ×
     * 86,400,000 = 864,000,000 ms of server-time difference.
     */
    private static final int DEFAULT_NOTIFICATION_REMIND_TIME_LAG = 10;

    private Button mBtnLoadAgain;
    // View
    private ViewPager mVpNewsPage;
    // data
    private MessageCenterContract.MessageListPresenter presenter;
    private ICitySwipeRefreshLayout mPullRefreshView;
    /**
     * One flag per tab position saying whether load-more may fetch another page; set false once a
     * page reports no next page, set true again on a page-1 reload.
     */
    private boolean[] canPushRefresh;
    /**
     * Controls whether refreshMessageBadgeView shows the progress dialog; updateUnReadCount clears
     * it so reloads triggered by unread counts run without a dialog.
     */
    private boolean isNeedShowLoading = true;
    private ViewGroup rootView;
    /**
     * Index of the visible page, used to index mRecycleViews, canPushRefresh, adapterArrayList and
     * the tab type list, so it must stay below the number of built pages.
     */
    private int mCurrentPosition = 0;
    /**
     * True when the next list result should replace the list (page 1), false when it should be
     * appended (load-more); onGetMessageListData sets it back to true after a full pass.
     */
    private boolean mIfPull = true;
    /**
     * Posts the delayed reveal of a page's fail layout; onDestroy removes pending posts and clears
     * the field.
     */
    private Handler handler = new Handler();
    /**
     * Inflated pages in tab order; each is cast to ViewSwitcher, whose list child comes first and
     * whose fail/empty layout comes second.
     */
    private ArrayList<View> mRecycleViews;
    private View loadFailLayout;
    private View mTabDivider;
    private View mBottomController;
    /**
     * Tab definitions from the last successful tab load; getCurType reads it, so no list request
     * can be built before it is set.
     */
    private MessageBean messageBean;
    /**
     * Type codes of tabs already loaded, each mapped to its position; onPageSelected loads a tab
     * only when its code is missing. initRecycleTab and onLoginStateChanged clear it.
     */
    private final Map<String, Integer> mTabSelectedPosition = new ArrayMap<>();
    /**
     * Adapters keyed by tab position, added when a tab's first successful result creates its
     * adapter; the delete, cancel and reset methods look up the current tab's adapter here.
     */
    private final Map<Integer, MessageListAdapter> adapterArrayList = new ArrayMap<>();
    /**
     * Once set, further tab or list results are ignored only while skipCache is false; skipCache
     * starts true and onReceiverPush sets it true again, so results keep being applied.
     */
    private boolean isTabLoadSuccess = false;
    private boolean isMsgLoadSuccess = false;
    /**
     * Created on the first showMsgDeleteConfirmPopup call and reused afterwards.
     */
    private BasePopupWindow deleteConfirmPopupWindow;
    private boolean skipCache = true;

    @Override
    public String getTitle() {
        return getString(R.string.message_tab);
    }

    /**
     * Stores both strings in the argument bundle before returning, so the arguments survive
     * fragment re-creation by the framework.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; the watcher clears the loaded-tab map on
        // login changes.
        LoginUtil.getInstance().registerLoginStateWatcher(this);
        // The presenter holds this view and reports results through the onGet… and onDelete…
        // callbacks below.
        presenter = new MessageListPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before setListener, because setListener uses mVpNewsPage and
        // mBtnLoadAgain, which initView looks up. The tab request is made last so that its result
        // finds the views ready.
        rootView = (ViewGroup) inflater.inflate(R.layout.message_fragment, container, false);
        initView(rootView);
        setListener();
        showLoading();
        presenter.getMessageTab();
        return rootView;
    }

    private void initView(View view) {
        loadFailLayout = view.findViewById(R.id.web_fail_view_ll);
        mBtnLoadAgain = view.findViewById(R.id.web_fail_loadingTv);
        mVpNewsPage = view.findViewById(R.id.news_viewpager);
        // Two entries, both allowing load-more at start.
        canPushRefresh = new boolean[]{true, true};
        mTabDivider = view.findViewById(R.id.tab_divider);

        mPullRefreshView = view.findViewById(R.id.news_refresh_layout);
        mPullRefreshView.setPullRefreshListener(this);
        mPullRefreshView.setChildScrollUpCallback(this);
        // Load-more handler: onStartPush tells the layout whether the end is reached, and
        // onRefresh requests the next page.
        mPullRefreshView.setPushRefreshListener(new ICitySwipeRefreshLayout.PushRefreshListener() {
            @Override
            public void onStartPush() {
                // setEnd(true) marks the end of the list for the current tab once a load reported
                // no next page.
                if (canPushRefresh[mCurrentPosition]) {
                    if (mPullRefreshView != null) {
                        mPullRefreshView.setEnd(false);
                    }
                } else {
                    if (mPullRefreshView != null) {
                        mPullRefreshView.setEnd(true);
                    }
                }
            }

            @Override
            public void onRefresh() {
                if (canPushRefresh[mCurrentPosition]) {
                    isMsgLoadSuccess = false;
                    // Requests the page after the adapter's current one; for example, with page 2
                    // shown it asks for page 3. The tab's adapter must already exist for the cast
                    // and getCurPage call.
                    presenter.getMessageListData(mCurrentPosition
                            , ((MessageListAdapter)(getCurrentRecyclerView(mCurrentPosition).getAdapter())).getCurPage() + 1
                            , getCurType(mCurrentPosition));
                    // The result for this request is appended instead of replacing the list.
                    mIfPull = false;
                } else {
                    // When no page is left, the spinner the gesture started is stopped without a
                    // request.
                    if (mPullRefreshView.isRefreshing()) {
                        mPullRefreshView.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onRefreshEnd() {
            }
        });

        mRecycleViews = new ArrayList<>();

        // The back arrow closes the hosting activity instead of popping the fragment.
        view.findViewById(R.id.iv_common_back).setOnClickListener(v -> getFragmentActivity().finish());
        // The three bottom-bar actions share one click dispatcher, noBottomClick, which tells them
        // apart by view id.
        view.findViewById(R.id.ll_del_all).setOnClickListener(noBottomClick);
        view.findViewById(R.id.ll_del_chosen).setOnClickListener(noBottomClick);
        view.findViewById(R.id.ll_msg_cancel).setOnClickListener(noBottomClick);

        mBottomController = view.findViewById(R.id.message_bottom_controller);
    }

    /**
     * Rebuilds all pages from messageBean and then loads tab 0. The old pages and the set of seen
     * types are dropped first, so stale views are never mixed with new tabs.
     */
    private void initRecycleTab() {
        mRecycleViews.clear();
        mTabSelectedPosition.clear();
        // With no tab list, the pages stay empty and the ViewPager keeps its previous adapter.
        if (messageBean == null || messageBean.getCityMsgTypeList() == null) {
            return;
        }
        for (int i = 0; i < messageBean.getCityMsgTypeList().size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_page_layout, mVpNewsPage, false);
            // Copied into a final local so each page's reload lambda asks for its own tab
            // position.
            int finalPosition = i;
            TextView mBtnReLoad = view.findViewById(R.id.web_fail_loadingTv);
            // Per-page reload: hides this page, shows loading and requests page 1 of that page's
            // type.
            mBtnReLoad.setOnClickListener(v -> {
                showLoading();
                view.setVisibility(View.GONE);
                presenter.getMessageListData(finalPosition, 1, getCurType(finalPosition));
            });
            mRecycleViews.add(view);
        }

        canPushRefresh = new boolean[mRecycleViews.size()];
        Arrays.fill(canPushRefresh, true);
        MessageViewPagerAdapter viewPagerAdapter = new MessageViewPagerAdapter(mRecycleViews, messageBean);
        mVpNewsPage.setAdapter(viewPagerAdapter);
        mCurrentPosition = 0;
        mVpNewsPage.setCurrentItem(0);
        // Loads tab 0 directly; onGetMessageTab then marks the current tab as seen.
        initRecycleView(0);
    }

    /**
     * The tab's module code is both the request type sent to the presenter and the key in
     * mTabSelectedPosition; the list element is cast to MessageTypeBean.
     */
    private String getCurType(int position) {
        return messageBean.getCityMsgTypeList().get(position).getNotice_module_code();
    }

    /**
     * Reloads page 1 of the current tab, replacing its list; it does nothing when needUpdate is
     * false.
     */
    private void refreshMessageBadgeView(boolean needUpdate) {
        if (!needUpdate) {
            return;
        }
        mIfPull = true;
        if (isNeedShowLoading) {
            showLoading();
            isNeedShowLoading = true;
        }
        // Page 1 together with mIfPull true means the result goes through the replace path in
        // onGetMessageListData.
        presenter.getMessageListData(mCurrentPosition, 1, getCurType(mCurrentPosition));
    }

    private void setListener() {
        mVpNewsPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets the tab being left, before mCurrentPosition moves on, so a selection mode
                // does not stay active on a page that is no longer visible.
                MessageListAdapter adapter = (MessageListAdapter) getCurrentRecyclerView(mCurrentPosition).getAdapter();
                if (adapter != null) {
                    adapter.resetState();
                }
                mCurrentPosition = position;
                // Lazy load happens once per type code. For example, swiping to tab 1 loads it;
                // swiping back to tab 0 and then to tab 1 again makes no request.
                if (!mTabSelectedPosition.containsKey(getCurType(mCurrentPosition))) {
                    isMsgLoadSuccess = false;
                    initRecycleView(mCurrentPosition);
                    mTabSelectedPosition.put(getCurType(mCurrentPosition), mCurrentPosition);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Retry after a failed tab load: hides the failure layout, shows the tab divider again and
        // asks for the tabs again.
        mBtnLoadAgain.setOnClickListener(v -> {
            loadFailLayout.setVisibility(View.GONE);
            mTabDivider.setVisibility(View.VISIBLE);
            showLoading();
            if (presenter != null) {
                presenter.getMessageTab();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the progress dialog is closed and the analytics duration event ends. When
        // shown, the event starts again; the refresh call passes false, so it returns without a
        // request.
        if (hidden) {
            hideLoading();
            CountlyUtil.getInstance().endEvent("Countly_NotificationDuration", new ArrayMap<>());
        } else {
            refreshMessageBadgeView(false);
            CountlyUtil.getInstance().startEvent("Countly_NotificationDuration");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Duration tracking starts on resume and ends on stop or hide, so each visible stretch is
        // timed separately.
        CountlyUtil.getInstance().startEvent("Countly_NotificationDuration");
    }

    @Override
    public void onStop() {
        super.onStop();
        CountlyUtil.getInstance().endEvent("Countly_NotificationDuration", new ArrayMap<>());
    }

    /**
     * Makes sure the list has a layout manager and then reloads page 1 of the current tab through
     * refreshMessageBadgeView. The position argument only selects the list to prepare.
     */
    private void initRecycleView(int position) {
        RecyclerView recyclerView = getCurrentRecyclerView(position);
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
        }
        mIfPull = true;
        refreshMessageBadgeView(true);
    }

    /**
     * Finds the list inside the page at position and attaches a LinearLayoutManager on first use,
     * so callers can cast getLayoutManager. position must be below the number of built pages, or
     * the list lookup throws.
     */
    private RecyclerView getCurrentRecyclerView(int position) {
        RecyclerView recyclerView = mRecycleViews.get(position).findViewById(R.id.recycler_news_list);
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
        }
        return recyclerView;
    }

    /**
     * Pull-down refresh: clears the loaded flag and reloads page 1 of the current tab, replacing
     * the list.
     */
    @Override
    public void onRefresh() {
        mIfPull = true;
        isMsgLoadSuccess = false;
        presenter.getMessageListData(mCurrentPosition, 1, getCurType(mCurrentPosition));
    }

    @Override
    public void onRefreshEnd() {

    }

    @Override
    public void onStartPull() {

    }

    @Override
    public void setChangedUrl(String url) {

    }

    /**
     * Returns false only when a manager and an adapter exist, the last item is fully visible and
     * there are child views. For example, with 20 items and item 19 fully visible it returns
     * false; with item 17 last fully visible it returns true.
     */
    @Override
    public boolean canChildScrollUp() {
        RecyclerView recyclerView = getCurrentRecyclerView(mCurrentPosition);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return layoutManager == null || recyclerView.getAdapter() == null || layoutManager.findLastCompletelyVisibleItemPosition() !=
                recyclerView.getAdapter().getItemCount() - 1 || layoutManager.getChildCount() == 0;
    }

    /**
     * Returns true only when the first item is not fully visible and there are child views; with
     * item 0 fully visible it returns false.
     */
    @Override
    public boolean canChildScrollDown() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getCurrentRecyclerView(mCurrentPosition).getLayoutManager();
        return layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() != 0 && layoutManager.getChildCount() != 0;
    }

    /**
     * Handles every list result for the given tab: a null result means failure, a non-null result
     * fills or extends the tab's adapter and switches between the list and the empty layout.
     */
    @Override
    public void onGetMessageListData(MessageListBean.ResultBean resultBean, int position) {
        hideLoading();
        // Any list result resets the unread count to zero, including a failed one.
        MessageManager.updateUnReadMsgCount(0);
        if (mPullRefreshView.isRefreshing()) {
            mPullRefreshView.setRefreshing(false);
        }
        if (isMsgLoadSuccess && !skipCache) {
            return;
        }
        // Failure: if the tab has never shown data, it switches to the fail layout and reveals it
        // one second later; if data is already shown, only a toast appears and the old list stays.
        if (resultBean == null) {
            RecyclerView recyclerView = getCurrentRecyclerView(position);
            ViewSwitcher viewSwitcher = (ViewSwitcher) mRecycleViews.get(position);
            if (recyclerView.getAdapter() == null) {
                // Flips only when the list child is showing, because ViewSwitcher.showNext wraps
                // around and would otherwise go back to the list.
                if (viewSwitcher.getCurrentView().getId() == R.id.recycler_news_list) {
                    viewSwitcher.showNext();
                    viewSwitcher.setVisibility(View.GONE);
                    ImageView imageView = viewSwitcher.getCurrentView().findViewById(R.id.web_fail_iv);
                    imageView.setImageResource(R.drawable.web_fail_loading);
                    TextView mBtnReLoad = viewSwitcher.getCurrentView().findViewById(R.id.web_fail_loadingTv);
                    TextView reloadTitle = viewSwitcher.getCurrentView().findViewById(R.id.title_message_tv);
                    TextView reloadDesc = viewSwitcher.getCurrentView().findViewById(R.id.desc_message_tv);
                    mBtnReLoad.setText("重新加载");
                    reloadTitle.setText("加载失败");
                    reloadDesc.setText("请稍后重新加载");
                    mBtnReLoad.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            showLoading();
                            viewSwitcher.setVisibility(View.GONE);
                            // This reload requests the tab at mCurrentPosition when tapped, not
                            // the position it was built for.
                            presenter.getMessageListData(mCurrentPosition, 1, getCurType(mCurrentPosition));
                        }
                    });
                }
                // Reveals the fail layout after a one-second delay and hides loading; the posted
                // runnable is cancelled in onDestroy.
                handler.postDelayed(() -> {
                    hideLoading();
                    if (viewSwitcher.getVisibility() != View.VISIBLE) {
                        viewSwitcher.setVisibility(View.VISIBLE);
                    }
                }, 1000L);
            } else {
                IcityToast.getInstance().showToastShort(getActivity(), getString(R.string.common_error_server));
            }
        } else {
            // Success: the page is made visible again, since a reload button may have hidden it.
            isMsgLoadSuccess = true;
            ViewSwitcher viewSwitcher = (ViewSwitcher) mRecycleViews.get(position);
            if (viewSwitcher.getVisibility() != View.VISIBLE) {
                viewSwitcher.setVisibility(View.VISIBLE);
            }
            // A null item list renders nothing. During load-more it stops further pages for this
            // tab, and it skips the mIfPull reset at the end.
            if (resultBean.getItems() == null) {
                if (!mIfPull) {
                    canPushRefresh[position] = false;
                }
                return;
            }
            if (resultBean.getItems().size() > 0) {
                // Data came in while the fail layout is shown: the switcher goes back to the list
                // and both loaded flags are cleared.
                if (viewSwitcher.getCurrentView().getId() == R.id.fail_layout) {
                    isTabLoadSuccess = false;
                    isMsgLoadSuccess = false;
                    viewSwitcher.showPrevious();
                }
            } else {
                // Only an empty page-1 result shows the empty state; an empty appended page leaves
                // the list as it is.
                if (mIfPull) {
                    if (viewSwitcher.getCurrentView().getId() != R.id.fail_layout) {
                        viewSwitcher.showNext();
                    }
                    ImageView imageView = viewSwitcher.getCurrentView().findViewById(R.id.web_fail_iv);
                    imageView.setImageResource(R.drawable.msg_no_msg);
                    TextView mBtnReLoad = viewSwitcher.getCurrentView().findViewById(R.id.web_fail_loadingTv);
                    TextView reloadTitle = viewSwitcher.getCurrentView().findViewById(R.id.title_message_tv);
                    TextView reloadDesc = viewSwitcher.getCurrentView().findViewById(R.id.desc_message_tv);
                    mBtnReLoad.setText("返回");
                    reloadTitle.setText("您暂未收到任何消息");
                    reloadDesc.setText("去看看其他内容吧");
                    // The button on the empty state closes the host only when it is a
                    // MessageActivity; with any other host it does nothing.
                    mBtnReLoad.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof MessageActivity) {
                                ((MessageActivity) activity).finish();
                            }
                        }
                    });
                }
            }
            boolean hasNextPage = resultBean.isHasNextPage();
            RecyclerView recyclerView = getCurrentRecyclerView(position);
            if (recyclerView.getAdapter() == null) {
                // The tab's first data creates its adapter with this fragment as host and
                // listeners, and registers it in adapterArrayList so delete actions can reach it.
                MessageListAdapter messageListAdapter = new MessageListAdapter(
                        this
                        , getFragmentActivity()
                        , resultBean.getItems()
                        , this
                        , this
                        , position);
                recyclerView.setAdapter(messageListAdapter);
                messageListAdapter.setData(resultBean.getItems());
                adapterArrayList.put(position, messageListAdapter);
            } else {
                MessageListAdapter messageListAdapter = (MessageListAdapter) recyclerView.getAdapter();
                // A page-1 result replaces the data and allows load-more again. An appended page
                // turns load-more off when hasNextPage is false, for example after the last page
                // 3, so the next onStartPush calls setEnd(true).
                if (mIfPull) {
                    canPushRefresh[position] = true;
                    messageListAdapter.setData(resultBean.getItems());
                } else {
                    if (!hasNextPage) {
                        canPushRefresh[position] = false;
                    }
                    messageListAdapter.addItems(resultBean.getItems(),
                            hasNextPage);
                }
            }
        }
        // Restores the replace default; the early return for null items skips this line.
        mIfPull = true;
    }

    /**
     * Tab result: null shows the full-screen failure layout. Otherwise the tabs are stored, the
     * pages rebuilt, and the current tab marked as seen so onPageSelected does not load it again.
     */
    @Override
    public void onGetMessageTab(MessageBean messageBean) {
        hideLoading();
        if (isTabLoadSuccess && !skipCache) {
            return;
        }
        if (messageBean == null) {
            loadFailLayout.setVisibility(View.VISIBLE);
        } else {
            isTabLoadSuccess = true;
            this.messageBean = messageBean;
            // Adapters belonged to the lists of the old pages, so they are dropped before new
            // pages are inflated.
            adapterArrayList.clear();
            initRecycleTab();
            mTabSelectedPosition.put(getCurType(mCurrentPosition), mCurrentPosition);
        }
    }

    /**
     * After deleting chosen items succeeds, the presenter refreshes its local copy of the current
     * tab; a failure only shows a toast.
     */
    @Override
    public void onDeleteItemsResult(boolean isDelSuccess) {
        if (!isDelSuccess) {
            IcityToast.getInstance().showToastShort(getActivity(), getString(R.string.message_common_error));
        } else {
            presenter.refreshLocalMessage(mCurrentPosition, getCurType(mCurrentPosition));
        }
    }

    @Override
    public void onDeleteAllMsgResult(boolean isDelSuccess) {
        if (isDelSuccess) {
            // Cache key joined from a fixed prefix, the tab position, the literal page "1", the
            // type code, the user's city code and the user's customer id; for example, position 0
            // with code T gives prefix + "01" + T + city + id. The presenter removes local
            // messages stored under it.
            String key = "https://www.citymessage.example:8443/message/notif/showMsgNew" +
                    mCurrentPosition +
                    "1" + getCurType(mCurrentPosition) +
                    SpHelper.getInstance().getUserInfoBean().getCityCode() +
                    SpHelper.getInstance().getUserInfoBean().getCustId();
            presenter.removeMsgAllLocal(key);
            IcityToast.getInstance().showToastShort(getActivity(), getString(R.string.message_delete_success));
        } else {
            IcityToast.getInstance().showToastShort(getActivity(), getString(R.string.message_common_error));
        }
    }

    /**
     * Shared click dispatcher for the bottom bar and the confirm popup; it tells the views apart
     * by id, and NoDoubleClickListener filters out repeated taps.
     */
    NoDoubleClickListener noBottomClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_del_all) {
                deleteChosePreCheck(true);
            } else if (id == R.id.ll_del_chosen) {
                deleteChosePreCheck(false);
            } else if (id == R.id.ll_msg_cancel) {
                cancel();
                showMsgBottomController(false);
            } else if (id == R.id.tv_popup_delete_chosen_confirm) {
                if (isDeleteAllMsg) {
                    onDeleteAllClick();
                } else {
                    onDeleteChosenClick();
                }
                hideAndResetState();
                if (deleteConfirmPopupWindow != null) {
                    deleteConfirmPopupWindow.dismiss();
                }
            } else if (id == R.id.tv_popup_delete_cancel) {
                // Cancel has an effect only once the popup has been created; it also hides the
                // bottom bar.
                if (deleteConfirmPopupWindow != null) {
                    hideAndResetState();
                    deleteConfirmPopupWindow.dismiss();
                    showMsgBottomController(false);
                }
            }
        }
    };

    /**
     * This method and the four after it forward to the current tab's adapter and do nothing before
     * any adapter has been created.
     */
    @Override
    public void deleteChosePreCheck(boolean isDeleteAll) {
        if (adapterArrayList == null || adapterArrayList.size() == 0) {
            return;
        }
        MessageListAdapter adapter = adapterArrayList.get(mCurrentPosition);
        if (adapter != null) {
            adapter.deleteChosePreCheck(isDeleteAll);
        }
    }

    @Override
    public void cancel() {
        if (adapterArrayList == null || adapterArrayList.size() == 0) {
            return;
        }
        MessageListAdapter adapter = adapterArrayList.get(mCurrentPosition);
        if (adapter != null) {
            adapter.cancle();
        }
    }

    @Override
    public void onDeleteAllClick() {
        if (adapterArrayList == null || adapterArrayList.size() == 0) {
            return;
        }
        MessageListAdapter adapter = adapterArrayList.get(mCurrentPosition);
        if (adapter != null) {
            adapter.onDeleteAllClick();
        }
    }

    @Override
    public void onDeleteChosenClick() {
        if (adapterArrayList == null || adapterArrayList.size() == 0) {
            return;
        }
        MessageListAdapter adapter = adapterArrayList.get(mCurrentPosition);
        if (adapter != null) {
            adapter.onDeleteChosenClick();
        }
    }

    @Override
    public void hideAndResetState() {
        if (adapterArrayList == null || adapterArrayList.size() == 0) {
            return;
        }
        MessageListAdapter adapter = adapterArrayList.get(mCurrentPosition);
        if (adapter != null) {
            adapter.hideAndResetState();
        }
    }

    /**
     * Called by the adapter with its chosen ids. Delete-all sends the tab's module code to the
     * presenter and shows the empty state at once, without waiting for the result. Otherwise each
     * id is reported to analytics and the ids are joined with commas, so ["a","b","c"] becomes
     * "a,b,c". A null or empty list sends nothing.
     */
    @Override
    public void onItemsDelete(ArrayList<String> ids, boolean isDeleteAll) {
        if (isDeleteAll) {
            presenter.deleteAllMsg(messageBean.getCityMsgTypeList().get(mCurrentPosition).getNotice_module_code());
            ViewSwitcher switcher = (ViewSwitcher) mRecycleViews.get(mCurrentPosition);
            // Moves the switcher to its second child, the empty layout, which is then filled with
            // the no-message texts.
            switcher.showNext();
            ImageView imageView = switcher.getCurrentView().findViewById(R.id.web_fail_iv);
            imageView.setImageResource(R.drawable.msg_no_msg);
            TextView mBtnReLoad = switcher.getCurrentView().findViewById(R.id.web_fail_loadingTv);
            TextView reloadTitle = switcher.getCurrentView().findViewById(R.id.title_message_tv);
            TextView reloadDesc = switcher.getCurrentView().findViewById(R.id.desc_message_tv);
            mBtnReLoad.setText("返回");
            reloadTitle.setText("您暂未收到任何消息");
            reloadDesc.setText("去看看其他内容吧");
            mBtnReLoad.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MessageActivity) {
                        ((MessageActivity) activity).finish();
                    }
                }
            });
        } else {
            if (ids != null && ids.size() > 0) {
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    CountlyUtil.getInstance().markMsgCenterPoint("delete", ids.get(i));
                    if (i == ids.size() - 1) {
                        buffer.append(ids.get(i));
                    } else {
                        buffer.append(ids.get(i)).append(",");
                    }
                }
                String idStr = buffer.toString();
                presenter.deleteMsgItems(idStr);
            }
        }
    }

    /**
     * Resets the current tab's adapter state, looked up through its list rather than
     * adapterArrayList.
     */
    @Override
    public void resetState() {
        MessageListAdapter adapter = (MessageListAdapter) getCurrentRecyclerView(mCurrentPosition).getAdapter();
        if (adapter != null) {
            adapter.resetState();
        }
    }

    // ------ Toast or Dialog ------
    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
    }

    // ------ WebView container -----
    @Override
    public View getRootView() {
        // The web bridge uses the activity's content view as its root, not this fragment's layout.
        return getFragmentActivity().findViewById(android.R.id.content);
    }

    /**
     * Only the "openWebView" action is handled: it shows loading, reads "url" from the nested
     * "data" object and asks the presenter for the matching application; the answer arrives in
     * onGetApplicationInfo. It always returns null.
     */
    @Override
    public Object dispatch2NativeMsg(String action, JSONObject data) {
        if ("openWebView".equals(action)) {
            showLoading();
            JSONObject dataObject = data.optJSONObject("data");
            String url = dataObject.optString("url");
            presenter.getApplicationByGotoUrl(url, dataObject);
        }
        return null;
    }

    @Override
    public void doOnPageStarted() {
        // Page start shows the progress dialog; page finish and both error callbacks hide it, so a
        // failed load does not leave it showing.
        showProgressDialog();
    }

    @Override
    public void doOnPageFinished() {
        hideProgressDialog();
    }

    @Override
    public void doOnReceivedError(int errorCode) {
        hideProgressDialog();
    }

    @Override
    public void doOnReceivedSslError() {
        hideProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the web view held by the current tab's list.
        onWebViewActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        NewBridgeWebview bridgeWebview = null;
        // The target web view comes from the current page's intercepting list; when there is none,
        // the result is dropped.
        IcityInterceptRecyclerView recyclerView = mRecycleViews.get(mCurrentPosition).findViewById(R.id.recycler_news_list);
        if (recyclerView != null) {
            bridgeWebview = recyclerView.getTargetWebView();
        }
        if (bridgeWebview != null) {
            bridgeWebview.onWebViewActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWebViewRequestPermissionResult(int requestCode, String[] permission, int[] grantRes) {
        NewBridgeWebview bridgeWebview = null;
        IcityInterceptRecyclerView recyclerView = mRecycleViews.get(mCurrentPosition).findViewById(R.id.recycler_news_list);
        if (recyclerView != null) {
            bridgeWebview = recyclerView.getTargetWebView();
        }
        if (bridgeWebview != null) {
            bridgeWebview.onWebViewRequestPermissionResult(requestCode, permission, grantRes);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantRes) {
        // Permission results take the same route as activity results, to the current tab's web
        // view.
        onWebViewRequestPermissionResult(requestCode, permission, grantRes);
    }

    /**
     * Stops presenter work, removes the pending delayed reveal and unregisters the login watcher,
     * pairing with onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unSubscribe();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
    }

    /**
     * The counts in listData are not read: any update silently reloads page 1 of the current tab.
     * Because isNeedShowLoading stays false afterwards, later badge refreshes also run without a
     * dialog.
     */
    @Override
    public void updateUnReadCount(int[] listData) {
        LogProxy.i(TAG, "updateUnReadCount");
        isNeedShowLoading = false;
        refreshMessageBadgeView(true);
    }

    @Override
    public String getViewName() {
        return "MessageFragment";
    }

    @Override
    public void onGetNotificationRemindTime(String currentServerTime, String hintNotificationEveryCount) {
        handleNotificationWithServerTime(currentServerTime, hintNotificationEveryCount);
    }

    /**
     * Builds an app entry from the bridge data and then overrides the image, id, name and the
     * level and hint JSON from the app JSON returned by the presenter. It then opens the entry
     * through ClickHelperUtil. A JSONException is logged and nothing is opened.
     */
    @Override
    public void onGetApplicationInfo(String appJson, JSONObject dataObject) {
        try {
            IcityBean mIcityBean = new IcityBean();
            mIcityBean.setType("app");
            mIcityBean.setComefrom("Message");
            mIcityBean.setGotoUrl(dataObject.optString("url"));
            mIcityBean.setLevel(2);
            mIcityBean.setIsShare(dataObject.optString("isShare"));
            mIcityBean.setCode("H_cloudchain");
            mIcityBean.setId(dataObject.optInt("id"));
            mIcityBean.setImgUrl(dataObject.optString("imgUrl"));
            mIcityBean.setName(dataObject.optString("title"));
            mIcityBean.setDescription(dataObject.optString("description"));
            mIcityBean.setContent(dataObject.optString("content"));
            mIcityBean.setFromPage("Message");
            mIcityBean.setSecurity(dataObject.optString("security"));
            mIcityBean.isSupportShortcut = dataObject.optString("isSupportShortcut");
            mIcityBean.isShowTopTitle = dataObject.optString("isShowTopTitle");
            if (!StringUtil.isValidate(appJson)) {
                JSONObject object = new JSONObject(appJson);
                if (!StringUtil.isValidate(object.optString("imgUrl"))) {
                    mIcityBean.setImgUrl(object.optString("imgUrl"));
                }
                if (!StringUtil.isValidate(object.optString("id"))) {
                    mIcityBean.setId(Integer.parseInt(object.optString("id")));
                }
                if (!StringUtil.isValidate(object.optString("name"))) {
                    mIcityBean.setName(object.optString("name"));
                }
                mIcityBean.setLevelJson(object.optString("levelJson"));
                mIcityBean.setHintJson(object.optString("hintJson"));
            }
            ClickHelperUtil.getInstance().doJumpWithCheck(mIcityBean, "", false);
        } catch (JSONException e) {
            LogProxy.w(TAG, "onGetApplicationInfo:" + e.getMessage());
        }
    }

    /**
     * A login change forgets which tabs were loaded, so each tab loads again the next time it is
     * selected.
     */
    @Override
    public void onLoginStateChanged(boolean b) {
        LogProxy.i(TAG, "onLoginStateChanged=" + b);
        if (mTabSelectedPosition != null) {
            mTabSelectedPosition.clear();
        }
    }

    // 重写onReceiverPush要处理的事件
    @Override
    public void onReceiverPush() {
        super.onReceiverPush();
        LogProxy.d(TAG, "onReceiverPush");
        skipCache = true;
        presenter.getMessageTab();
    }

    /**
     * After a location change, returns to the first tab, hides the failure layout and shows
     * loading; no request is made here.
     */
    @Override
    public void onLocationChange() {
        super.onLocationChange();
        LogProxy.d(TAG, "onLocationChange");
        mCurrentPosition = 0;
        mVpNewsPage.setCurrentItem(0);
        loadFailLayout.setVisibility(View.GONE);
        mTabDivider.setVisibility(View.VISIBLE);
        showLoading();
    }

    /**
     * Shows the notification-permission reminder at most once per interval while notifications are
     * off. The first time it shows at once and stores serverTime. Later, it shows only when the
     * stored time is at least interval days older; for example, an interval of "10" needs
     * 864,000,000 ms or more. A parse failure clears the stored time, so the next call counts as
     * the first. When notifications are on, the stored time is cleared, and an empty serverTime
     * does nothing.
     */
    private void handleNotificationWithServerTime(String serverTime, String notificationHintInterval) {
        if (!TextUtils.isEmpty(serverTime)) {
            SpHelper spHelper = SpHelper.getInstance();
            String lastServerTime = spHelper.readStringPreference("last_server_time_for_notification", DEFAULT_LAST_SERVER_TIME);
            if (!NotificationHelper.isNotificationEnable(getActivity())) { // 通知栏权限关闭，显示通知消息提示弹窗
                if (TextUtils.isEmpty(lastServerTime)) { // 初始化第一次发送通知，直接显示提示弹窗并记录当前服务器时间
                    showNotificationRemindPopup();
                    spHelper.writeToPreferences("last_server_time_for_notification", serverTime);
                } else { // 距离上次显示弹窗的时长是否大于设定的间隔值
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Both times must match yyyy-MM-dd HH:mm:ss; any parse failure ends in the
                        // catch below.
                        long diffTime = format.parse(serverTime).getTime() - format.parse(lastServerTime).getTime();
                        int interval = DEFAULT_NOTIFICATION_REMIND_TIME_LAG;
                        if (!TextUtils.isEmpty(notificationHintInterval)) {
                            interval = Integer.parseInt(notificationHintInterval);
                        }
                        long dayTime = 86400000; // 换算成一天的毫秒数
                        // interval is promoted to long when multiplied by dayTime, so large
                        // intervals do not overflow int.
                        if (diffTime >= interval * dayTime) {
                            showNotificationRemindPopup();
                            spHelper.writeToPreferences("last_server_time_for_notification", serverTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        spHelper.writeToPreferences("last_server_time_for_notification", "");
                    }
                }
            } else { // 通知栏权限开启，清除旧的弹窗记录数据
                if (!TextUtils.isEmpty(lastServerTime)) {
                    spHelper.writeToPreferences("last_server_time_for_notification", "");
                }
            }
        }
    }

    /**
     * The second button opens the system notification settings and closes the dialog; the first
     * only closes it.
     */
    private void showNotificationRemindPopup() {
        new HintTitleDialog.HintTitleDialogBuilder(getActivity())
                .title("友情提示")
                .titleBold()
                .content("您关闭了推送通知功能，需要打开相关设置以便及时接收最新便民服务和资讯信息吗？")
                .textColor(R.color.color_666666, R.color.color_FE952C)
                .button1("取消", DialogFragment::dismiss)
                .button2("确定", dialog -> {
                    NotificationHelper.toNotificationSetting(getActivity());
                    dialog.dismiss();
                }).build()
                .show(getFragmentManager(), "notification_remind");
    }

    /**
     * The bottom bar holds the delete-all, delete-chosen and cancel actions; its visibility is
     * also what onBackPress checks.
     */
    public void showMsgBottomController(boolean show) {
        mBottomController.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Set by showMsgDeleteConfirmPopup and read when the confirm button is clicked.
     */
    private boolean isDeleteAllMsg;

    /**
     * Records the delete mode and shows the confirm popup at the bottom of rootView. The popup is
     * built once; later calls only update the confirm label to match the mode. Dark mode is
     * applied on every show.
     */
    public void showMsgDeleteConfirmPopup(boolean deleteAll) {
        this.isDeleteAllMsg = deleteAll;
        if (deleteConfirmPopupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.message_pop_delete_confirm, null, false);
            TextView confirm = view.findViewById(R.id.tv_popup_delete_chosen_confirm);
            confirm.setText(getString(deleteAll ? R.string.message_config_del : R.string.message_confirm_part));
            confirm.setOnClickListener(noBottomClick);
            view.findViewById(R.id.tv_popup_delete_cancel).setOnClickListener(noBottomClick);
            deleteConfirmPopupWindow = new BasePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ColorDrawable cd = new ColorDrawable(0x4D000000);
            deleteConfirmPopupWindow.setBackgroundDrawable(cd);
            deleteConfirmPopupWindow.setSoftInputMode(16);
            deleteConfirmPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            deleteConfirmPopupWindow.setFocusable(false);
            deleteConfirmPopupWindow.setTouchable(true);
            deleteConfirmPopupWindow.setOutsideTouchable(true);
        } else {
            TextView temp = deleteConfirmPopupWindow.getContentView().findViewById(R.id.tv_popup_delete_chosen_confirm);
            if (temp != null) {
                temp.setText(getString(deleteAll ? R.string.message_config_del : R.string.message_confirm_part));
            }
        }
        deleteConfirmPopupWindow.setDark(deleteConfirmPopupWindow.getContentView(), SpHelper.getInstance().isDarkMode());
        deleteConfirmPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * While the bottom bar is visible, back hides it, resets the adapter state and consumes the
     * press; otherwise the press is left to the host.
     */
    @Override
    public boolean onBackPress() {
        if (mBottomController == null) {
            return false;
        }
        if (mBottomController.getVisibility() == View.VISIBLE) {
            showMsgBottomController(false);
            hideAndResetState();
            return true;
        }
        return false;
    }
}
