/*
 * The meeting history page: one row per past meeting (newest first) from the meeting history
 * store, refreshed on "action_refresh_meet" and when the store changes (a meeting ended). A row opens MeetingInfoActivity. In edit mode rows
 * get ticks; the delete button removes the ticked meetings from the store and the list.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.jaldevel.sc_sip.storage.MeetingContentProvider;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.meeting.list.RecentMeetingAdapter;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingItem;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

public class RecentMeetFragment extends BaseFragment {
    private RecentMeetingAdapter listAdapter;
    private boolean showEdit;
    private View llDelBtn;
    private BroadcastReceiver receiver;
    /** A meeting that ends is written to the history store, which tells its observers. */
    private final ContentObserver historyObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadData();
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_recent_meet;
    }

    @Override
    protected void initView() {
        ListView listView = rootView.findViewById(R.id.listView);
        llDelBtn = rootView.findViewById(R.id.ll_del_item);
        listView.setEmptyView(rootView.findViewById(R.id.noList));
        listAdapter = new RecentMeetingAdapter(mContext, new ArrayList<MeetingItem>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showEdit) return;
                Intent intent = new Intent(mContext, MeetingInfoActivity.class);
                intent.putExtra(MeetingInfoActivity.EXTRA_MEETING_ITEM, listAdapter.getItem(position));
                startActivity(intent);
            }
        });
        llDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData();
            }
        };
        mContext.registerReceiver(receiver, new IntentFilter("action_refresh_meet"));
        loadData();
        mContext.getContentResolver().registerContentObserver(MeetingContentProvider.URI_MEETINGS, true, historyObserver);
    }

    private static String col(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        return i < 0 ? null : c.getString(i);
    }

    private static long colLong(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        return i < 0 ? 0 : c.getLong(i);
    }

    /** Builds a meeting row from a history record; the host is the first of its members. */
    static MeetingItem readItem(Cursor c) {
        MeetingItem item = new MeetingItem();
        item.uuid = col(c, "uuid");
        try {
            item.type = SipCallMediaType.valueOf(col(c, "type"));
        } catch (Exception e) {
            item.type = SipCallMediaType.Audio;
        }
        try {
            item.status = SipCallStatusType.valueOf(col(c, "status"));
        } catch (Exception e) {
            item.status = SipCallStatusType.Outgoing;
        }
        long start = colLong(c, "start");
        item.start = start > 0 ? new Date(start) : null;
        long end = colLong(c, "end");
        item.duration = end > start ? end - start : 0;
        String[] names = split(col(c, "remote"));
        String[] tels = split(col(c, "remote_tel"));
        String[] types = split(col(c, "remote_type"));
        for (int i = 0; i < tels.length; i++) {
            MeetingMember m = new MeetingMember(tels[i]);
            if (i < names.length) m.setName(names[i]);
            if (i < types.length) {
                try {
                    m.setMemberType(SipMeetingMemberType.valueOf(types[i]));
                } catch (Exception ignored) {
                }
            }
            if (i == 0) {
                m.setHost(true);
                item.host = m;
            } else {
                item.members.add(m);
            }
        }
        return item;
    }

    private static String[] split(String s) {
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    private void loadData() {
        if (sipContext == null || listAdapter == null) return;
        List<MeetingItem> items = new ArrayList<>();
        Cursor c = sipContext.getMeetingHistoryManager().query(null, null, null, "start DESC");
        if (c != null) {
            while (c.moveToNext()) items.add(readItem(c));
            c.close();
        }
        listAdapter.clear();
        for (MeetingItem item : items) listAdapter.insertItem(item);
        listAdapter.notifyDataSetChanged();
    }

    private void deleteChecked() {
        List<MeetingItem> del = listAdapter.getDelList();
        if (del.isEmpty()) {
            ToastUtil.showToast(mContext, "未选择要删除的会议");
            return;
        }
        for (MeetingItem item : del) {
            if (item.uuid != null) sipContext.getMeetingHistoryManager().deleteByUUID(item.uuid);
        }
        listAdapter.removeChecked();
    }

    public void toggleEdit() {
        if (!showEdit && listAdapter.getCount() == 0) {
            ToastUtil.showToast(getContext(), "没有会议可编辑");
            return;
        }
        showEdit = !showEdit;
        listAdapter.setEdit(showEdit);
        llDelBtn.setVisibility(showEdit ? View.VISIBLE : View.GONE);
    }

    public boolean isShowEdit() {
        return showEdit;
    }

    public void choseAll(boolean checked) {
        listAdapter.choseAll(checked);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        mContext.getContentResolver().unregisterContentObserver(historyObserver);
        super.onDestroyView();
    }
}
