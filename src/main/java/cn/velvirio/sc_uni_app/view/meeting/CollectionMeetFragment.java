/*
 * Shows the logged-in user's saved meetings in a RecyclerView, loading them from a DAO session
 * filtered by user id and sorted by Index, highest first. The parent screen calls toggleEdit to
 * switch edit mode. In edit mode, dragging reorders rows by swapping their stored Index values,
 * and a tap opens a rename dialog instead of the meeting details. Edit mode also reveals buttons
 * that delete the checked rows or clear the whole list, each behind a confirmation dialog. A
 * broadcast with action "action_refresh_meet" reloads the list. onDestroyView detaches the
 * receiver and listeners that initView attached.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.dao.CollectionMeetDao;
import cn.velvirio.sc_uni_app.dao.DBManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.meeting.list.CollectionMeetAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.authManage.UserBean;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeet;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingItem;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.DefaultItemTouchHelpCallback;
import cn.velvirio.sc_uni_app.widget.EditTextDialog;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.List;

public class CollectionMeetFragment extends BaseFragment implements DefaultItemTouchHelpCallback.OnItemTouchCallbackListener,
        CollectionMeetAdapter.OnCollectionClickListener, DialogInterface.OnClickListener {
    private static final String TAG = CollectionMeetFragment.class.getName();
    /**
     * Edit-mode flag. When false, a tap opens the meeting details; when true, a tap opens the
     * rename dialog and dragging is enabled. It starts false, and only toggleEdit flips it.
     */
    private boolean showEdit = false;

    protected LinearLayout llDelBtn;

    protected RecyclerView listView;
    protected View emptyView;
    protected Button delMeetBtn, clearMeetBtn;

    private CollectionMeetDao dao;
    private CollectionMeetAdapter listAdapter;
    /**
     * Built on the first edit-mode tap and reused after that; its tag carries the CollectionMeet
     * being renamed so the confirm handler can find it.
     */
    private EditTextDialog dialog;
    private BroadcastReceiver receiver;
    private ItemTouchHelper itemTouchHelper;
    /**
     * This fragment is the callback's listener; dragging follows edit mode, and swiping stays off
     * because only setCanSwipe(false) is ever called.
     */
    private DefaultItemTouchHelpCallback itemTouchHelpCallback;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_collection_meet;
    }

    @Override
    protected void initView() {
        listView = ((RecyclerView) rootView.findViewById(R.id.listView));
        emptyView = rootView.findViewById(R.id.empty);
        llDelBtn = rootView.findViewById(R.id.ll_del_item);
        delMeetBtn = rootView.findViewById(R.id.btn_delete_meet);
        clearMeetBtn = rootView.findViewById(R.id.btn_clear_meet);

        // The empty view stays visible until initData finds at least one row.
        showListView(false);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        itemTouchHelpCallback = new DefaultItemTouchHelpCallback(this);
        itemTouchHelpCallback.setCanDrag(false);
        itemTouchHelpCallback.setCanSwipe(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelpCallback);
        itemTouchHelper.attachToRecyclerView(listView);

        // 数据库操作的dao
        dao = DBManager.getInstance(mContext).getDaoSession().getCollectionMeetDao();

        delMeetBtn.setOnClickListener(new View.OnClickListener() {// 删除当前选中已经收藏的会议
            @Override
            public void onClick(View v) {
                new BaseDialog(mContext).builder()
                        .setMessage(R.string.meeting_recent_delete)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list that removeChecked returns is what gets deleted from
                                // the database, in a single transaction.
                                final List<CollectionMeet> meets = listAdapter.removeChecked();
                                dao.deleteInTx(meets);
                            }
                        }).show();
            }
        });

        clearMeetBtn.setOnClickListener(new View.OnClickListener() {// 清空所有的收藏会议
            @Override
            public void onClick(View v) {
                new BaseDialog(mContext).builder()
                        .setMessage(R.string.meeting_recent_clear)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter's current list is deleted from the database first,
                                // and only then is the adapter emptied.
                                dao.deleteInTx(listAdapter.getList());
                                listAdapter.clear();
                            }
                        }).show();
            }
        });

        // The list is loaded once now; after that, only the broadcast receiver reloads it.
        initData();
        initReceiver();
    }

    @Override
    public void onDestroyView() {
        // Both listeners point back at this fragment, so they are cleared when its view goes away.
        if (itemTouchHelpCallback != null) {
            itemTouchHelpCallback.setOnItemTouchCallbackListener(null);
        }

        if (listAdapter != null) {
            listAdapter.setOnCollectionClickListener(null);
        }
        // Unregisters the receiver that initReceiver registered on mContext.
        destroyReceiver();
        super.onDestroyView();
    }

    private void initData() {
        Log.i(TAG, "MeetXXX initData 111 getUserBean="+ DataModel.getInstance().getUserBean());
        List<CollectionMeet> list = null;
        UserBean userBean = DataModel.getInstance().getUserBean();
        // With no logged-in user, list stays null, the adapter receives null, and the empty view
        // is shown.
        if(userBean != null){
            long userId = DataModel.getInstance().getUserBean().getUserId();
            Log.i(TAG, "MeetXXX initData 222 userId="+userId);
            // Keeps only rows whose UserId matches the current user, ordered by Index descending;
            // for example, Index values 5, 1 and 3 are listed as 5, 3, 1.
            list = dao.queryBuilder()
                        .where(CollectionMeetDao.Properties.UserId.eq(userId))
                        .orderDesc(CollectionMeetDao.Properties.Index)
                        .build().list();
            Log.i(TAG, "MeetXXX initData 222 list ="+list);
            if(list!=null){
                Log.i(TAG, "MeetXXX initData 333 list size="+list.size());
            }
        }

        // The first call creates the adapter and attaches it. Later calls, such as from the
        // receiver or after the view is rebuilt, reuse it and swap in the data. The listener is
        // set again because onDestroyView cleared it.
        if (listAdapter == null) {
            listAdapter = new CollectionMeetAdapter(mContext, list);
            listAdapter.setOnCollectionClickListener(this);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.setOnCollectionClickListener(this);
            if (listView.getAdapter() != listAdapter) {
                listView.setAdapter(listAdapter);
            }
            listAdapter.setData(list);
        }
        // Rows are shown only for a non-null, non-empty result; otherwise the empty view is shown.
        showListView(list != null && list.size() > 0);
    }

    protected void showListView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwiped(int adapterPosition) {
        if (listAdapter != null) {
            // Forwards the swipe to the adapter, though swiping is switched off in initView.
            listAdapter.swipeItem(adapterPosition);
        }
    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        // 切换收藏会议的顺序
        CollectionMeet item = listAdapter.getItem(srcPosition);
        CollectionMeet item2 = listAdapter.getItem(targetPosition);
        // Swaps the two rows' stored Index values and saves each row, so the descending query
        // gives the same order on reload. For example, if the source has Index 7 and the target
        // has Index 4, the source becomes 4 and the target becomes 7.
        int order = item.getIndex();
        item.setIndex(item2.getIndex());
        item.update();

        item2.setIndex(order);
        item2.update();

        // The adapter's moveItem result is returned to the touch helper.
        return listAdapter != null && listAdapter.moveItem(srcPosition, targetPosition);
    }

    @Override
    public void onClickItem(int position) {
        CollectionMeet collection = listAdapter.getItem(position);
        if (collection == null) {
            return;
        }
        if (!showEdit) {
            // Normal mode opens MeetingInfoActivity with a MeetingItem built from the row, plus a
            // flag marking that it came from the collection list.
            MeetingItem item = new MeetingItem(collection);
            Intent intent = new Intent(getActivity(), MeetingInfoActivity.class);
            intent.putExtra(MeetingInfoActivity.EXTRA_MEETING_ITEM, item);
            intent.putExtra(MeetingInfoActivity.EXTRA_FROM_COLLECTION, true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            if (dialog == null) {
                dialog = new EditTextDialog.Builder(mContext)
                        .setTitle(R.string.meeting_collection_change_name)
                        .setHint(R.string.meeting_collection_change_name_hint)
                        .setOnConfirmListener(this)
                        .builder();
            }
            // Pre-fills the current name and stores the row as the tag for the confirm handler.
            dialog.setText(collection.getMeetName());
            dialog.setTag(collection);
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads from the field dialog, not the parameter of the same name. A blank name shows a
        // toast and saves nothing.
        Object o = this.dialog.getTag();
        if (!(o instanceof CollectionMeet)) return;
        String name = this.dialog.getText();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(mContext, R.string.meeting_collection_change_name_toast);
            return;
        }


        // 数据库的修改操作
        CollectionMeet oldItem = (CollectionMeet) o;
        // Reloads the row by id, renames it and saves it in a transaction. The adapter then swaps
        // the shown item for the reloaded object.
        CollectionMeet newItem = dao.load(oldItem.getId());
        newItem.setMeetName(name);
        dao.updateInTx(newItem);

        // 适配器列表项的修改
        listAdapter.updateItem(oldItem, newItem);
    }

    public void toggleEdit() {
        // Entering edit mode is refused with a toast when the list is empty, leaving showEdit
        // unchanged; leaving edit mode always goes ahead.
        if (!showEdit && listAdapter.getList().size() == 0) {
            ToastUtil.showToast(getContext(), "没有会议可编辑");
            return;
        }

        showEdit = !showEdit;
        if (itemTouchHelpCallback != null) {
            // Dragging is allowed only while editing.
            itemTouchHelpCallback.setCanDrag(showEdit);
        }
        if (listAdapter != null) {
            listAdapter.setEdit(showEdit);
            llDelBtn.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowEdit() {
        return showEdit;
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        // Any broadcast with this action sent to mContext reloads the list through initData.
        IntentFilter filter = new IntentFilter("action_refresh_meet");
        mContext.registerReceiver(receiver, filter);
    }

    private void destroyReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    public void choseAll(boolean checked) {
        // Passes the parent's select-all state to the adapter; the parent also calls this when
        // leaving edit mode.
        listAdapter.choseAll(checked);
    }
}
