/*
 * Shows the call history as a list, newest first, and keeps it current. A cursor loader queries
 * all calls through the SIP context's call history manager. Each row becomes a CallItem whose name
 * and department are looked up in the contact manager. Every reload goes through initData, which
 * does nothing until the SIP context exists and is registered. Reloads come from view creation,
 * onResume, a content observer on the calls URI, and contact loaded/reset broadcasts. Tapping a
 * row dials the number, the row's next button opens a detail activity, and onDestroyView removes
 * the receiver, the observer and the loader.
 */
package cn.velvirio.sc_uni_app.view.recent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.utils.CustomCursorLoader;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.vo.CallItem;
import cn.velvirio.sc_uni_app.widget.ScrollListenerLinearLayout;
import cn.velvirio.sc_uni_app.widget.ScrollListenerListView;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;
import cn.jaldevel.sc_sip.storage.SipContentProvider;
import cn.jaldevel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.sc_base.log.SCLog;

/**
 * 最近通话
 */
public class RecentAllFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRecentCallItemAction {
    private static final String TAG = RecentAllFragment.class.getName();
    protected ScrollListenerListView listView;
    protected ScrollListenerLinearLayout noList;//空记录
    protected View loadingView;
    protected TextView tvEmpty;
    protected RecentCallAdapter listAdapter;
    protected ScrollListenerListView.OnListScrollListener onListScrollListener;
    private BroadcastReceiver contactReceiver;//通讯录更新的广播
    private ContentObserver contentObserver;//数据库变化触发加载
    /**
     * Default loader id returned by getLoaderId; onCreateLoader builds a loader only for this id
     * and returns null for any other.
     */
    public static final int LOADER_CALLS = 1002;

    /**
     * The argument bundle is left empty, so the scroll listener has to be passed through
     * setOnListScrollListener.
     */
    public static RecentAllFragment getInstance() {
        RecentAllFragment fragment = new RecentAllFragment();
        Bundle argus = new Bundle();
        fragment.setArguments(argus);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_recent_call_list;
    }

    @Override
    protected void initView() {
        listView = rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.ll_loading);
        noList = rootView.findViewById(R.id.noList);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        listView.setEmptyView(noList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row tag is the CallItem that RecentCallAdapter.setupView attached, so the
                // item comes from the view rather than from the adapter position.
                CallItem item = (CallItem) view.getTag();
                handleItemClicked(item);
            }
        });
        // The field is read once here, so a listener set after initView never reaches the list
        // view.
        listView.setOnListScrollListener(onListScrollListener);
        noList.setOnLayoutMoveListener(new ScrollListenerLinearLayout.OnLayoutMoveListener() {
            @Override
            public void onVerticalMove(boolean isDown) {
                // Vertical drags on the empty-state layout go to the same listener, so the tab
                // view still reacts when there are no rows; the field is read on every move.
                if (onListScrollListener != null) {
                    onListScrollListener.onScroll(isDown, false);
                }
            }

            @Override
            public void onHorizontalMove(boolean isRight) {
            }
        });

        // Both the observer and the receiver call initData, so every call-table change or contact
        // reload restarts the loader.
        initDataObserver();
        //初始化数据
        initData();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView has already loaded once; this reload refreshes the list each time the screen
        // comes back to the front.
        initData();
    }

    @Override
    public void onDestroyView() {
        unregisterReceiver();
        destroyDataObserver();
        // Destroying the loader here keeps it from delivering a cursor after the views are gone.
        getLoaderManager().destroyLoader(LOADER_CALLS);
        super.onDestroyView();
    }

    protected void registerReceiver() {
        // The null check prevents a second registration; unregisterReceiver clears the field, so a
        // new view can register again.
        if (contactReceiver == null) {
            contactReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    initData();
                }
            };
            IntentFilter filter = new IntentFilter();
            // Names and departments are resolved while rows are built, so the list is rebuilt when
            // the contact data is loaded or reset.
            filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_LOADED");
            filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_RESET");
            mContext.registerReceiver(contactReceiver, filter);
        }
    }

    protected void unregisterReceiver() {
        if (contactReceiver != null) {
            mContext.unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
    }



    private void initDataObserver() {
        // Handler() binds to the looper of the thread that runs initView, and onChange is
        // delivered there; the true flag below also reports changes on child URIs of URI_CALLS.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                initData();
            }
        };
        mContext.getContentResolver().registerContentObserver(SipContentProvider.URI_CALLS, true, contentObserver);
    }

    private void destroyDataObserver() {
        if (contentObserver != null)
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
    }


    /**
     * Turns the cursor's current row into a CallItem. If the type string cannot be parsed,
     * including a null string, the type falls back to None. An unparseable status likewise becomes
     * Missed, so such a row is drawn in red.
     */
    protected CallItem buildItem(Cursor c) {
        String callTypeStr = c.getString(c.getColumnIndex("type"));
        SipCallMediaType callType = SipCallMediaType.None;
        try {
            callType = SipCallMediaType.valueOf(callTypeStr);
        } catch (Exception ex) {
            SCLog.e(TAG, ex.getMessage());
        }
        String callStatusStr = c.getString(c.getColumnIndex("status"));
        SipCallStatusType status = SipCallStatusType.Missed;
        try {
            status = SipCallStatusType.valueOf(callStatusStr);
        } catch (Exception ex) {
            SCLog.e(TAG, ex.getMessage());
        }
        String tel = c.getString(c.getColumnIndex("remote"));
        long callTime = c.getLong(c.getColumnIndex("start"));
        long endTime = 0;

        // getColumnIndex returns -1 for a column missing from the projection, so end, count and
        // running_num default to 0 instead of throwing.
        if (c.getColumnIndex("end") >= 0)
            endTime = c.getLong(c.getColumnIndex("end"));
        int count = 0;
        if (c.getColumnIndex("count") >= 0)
            count = c.getInt(c.getColumnIndex("count"));
        long running_num = 0;
        if (c.getColumnIndex("running_num") >= 0)
            running_num = c.getLong(c.getColumnIndex("running_num"));
        int dataType = 0;
        // Lookup order decides the label. A number matching a dispatch group is shown as the group
        // (dataType 1) even if it is also a member's number. Otherwise the order is org member
        // (2), then local contact (3), then the bare number (4).
        DispGroup group = ContactManager.getInstance(mContext).getDispGroupByTel(tel);
        String name = "";
        String dept = "";

        if (group != null) {
            //对讲组
            dataType = 1;
            name = group.getGroupName();
            dept = "对讲组";
        } else {
            OrgMember member = ContactManager.getInstance(mContext).getOrgMemberByAllTel(tel);

            if (member != null) {
                //单位成员
                dataType = 2;
                name = member.getMemName();
                OrgDept deptObj = ContactManager.getInstance(mContext).getOrgDeptById(member.getDeptId());
                dept = deptObj != null ? deptObj.getDeptName() : "";
            } else {
                LocalContact contact = ContactManager.getInstance(mContext).getLocalContactByAllTel(tel);

                if (contact != null) {
                    //本地联系人
                    dataType = 3;
                    name = contact.getName();
                    dept = "";
                } else {
                    //陌生号码
                    dataType = 4;
                    name = tel;
                    dept = "";
                }
            }
        }

        CallItem item = new CallItem(status, name, tel, dept, callTime, endTime, count, callType);
        item.runningNum = running_num;
        item.dataType = dataType;
        if(dataType == 4 && StringUtils.isCellPhone(tel)) {
            PhoneInfoDBManager manager = PhoneInfoDBManager.getInstance(mContext);
            manager.getPhoneInfoDao();
        }
        return item;
    }

    /**
     * Silently skips loading until the SIP context is registered. isAdded guards observer and
     * broadcast callbacks that arrive while the fragment is detached. restartLoader throws away
     * any query still in flight, so quick repeated triggers cause only one visible result.
     * playLoading shows the spinner, which onLoadFinished hides.
     */
    protected void initData() {
        if(sipContext == null){
            return;
        }
        if(!sipContext.isRegistered()){
            return;
        }
        if (mContext != null && this.isAdded()) {
            getLoaderManager().restartLoader(getLoaderId(), null, this);
            playLoading();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        if(sipContext == null){
            return null;
        }
        if(!sipContext.isRegistered()){
            return null;
        }
        if (LOADER_CALLS == id && mContext != null) {
            CursorLoader loader = new CustomCursorLoader(mContext) {
                @Override
                protected Cursor createCursor() {
                    // Only the sort order is set on this loader, so projection, selection and
                    // arguments are passed through as the loader holds them.
                    return sipContext.getCallHistoryManager().queryAllCalls(getProjection(),
                            getSelection(), getSelectionArgs(),getSortOrder());
                }
            };

            //排序规则
            String orderText = "start DESC";
            // Sorting by start descending puts the most recent call at position 0.
            loader.setSortOrder(orderText);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A null cursor only shows a toast, and the adapter that is already set stays in place.
        if(c == null){
            Toast.makeText(mContext,"load data fail!",Toast.LENGTH_SHORT).show();
            stopLoading();
            return;
        }
        // Every row is copied into CallItems, so the adapter holds a plain list and never touches
        // the cursor; the loader owns the cursor and closes it.
        final List<CallItem> items = new ArrayList<>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            items.add(buildItem(c));
        }
        // 更新界面
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listAdapter = createListAdapter(items);
                listView.setAdapter(listAdapter);
            }
        };
        // The adapter swap is posted to the main looper, so it runs after stopLoading; each load
        // creates a fresh adapter rather than updating the old one.
        new Handler(Looper.getMainLooper()).post(runnable);

        stopLoading();
    }

    protected RecentCallAdapter createListAdapter(List<CallItem> items) {
        // The fragment is passed as the action handler, so next-button clicks in the adapter
        // arrive at handleItemAction.
        return new RecentCallAdapter(this, getActivity(), items);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    protected int getLoaderId() {
        return LOADER_CALLS;
    }

    protected void playLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only Video media places a video call; every other type dials voice, including None from rows
     * whose type could not be parsed.
     */
    protected void handleItemClicked(CallItem item) {
        if (item.mType == SipCallMediaType.Video) {
            makeCall("video_call", item.tel);
        } else {
            makeCall("voice_call", item.tel);
        }
    }


    protected void makeCall(final String callType, final String tel) {
        CallUtil.makeCall(mContext, sipContext, callType, tel);
    }

    /**
     * RecentCallItem点击回调
     */
    @Override
    public void handleItemAction(String actionTag, CallItem item) {
        // actionTag is ignored, so every adapter action opens the detail screen with the item as
        // the "item" extra, sliding in from the right.
        Intent intent = new Intent(getActivity(), RecentCallItemActivity.class);
        intent.putExtra("item", item);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 设置tabView滑动监听
     *
     * @param onListScrollListener
     */
    public void setOnListScrollListener(ScrollListenerListView.OnListScrollListener onListScrollListener) {
        // Must be called before initView for the list view to receive it; the empty-state layout
        // reads it on each move.
        this.onListScrollListener = onListScrollListener;
    }

}
