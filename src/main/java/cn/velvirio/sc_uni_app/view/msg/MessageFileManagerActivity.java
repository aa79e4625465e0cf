/*
 * Shows a conversation's file messages in a paged list that the user can filter by tab or search
 * by text, and opens the file a row refers to. Tab changes and search edits reset a shared
 * send-time cursor (currentTimestamp), clear the adapter and start a background task. Each task
 * reads one page from the message DAO, builds FileMessageItem rows and, on the UI thread, appends
 * them and moves the cursor to the last row's send time. Pulling up from the list end repeats the
 * current tab load or search from that cursor, so pages chain oldest-ward. Clicking a file row
 * opens an image viewer, an external viewer or a download screen.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.DensityUtil;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.utils.StorageUtil;
import cn.velvirio.sc_uni_app.utils.UIUtils;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.MessageFileManagerListAdapter;
import cn.velvirio.sc_uni_app.view.msg.list.MessageFileManagerListAdapter.FileMessageItem;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;

public class MessageFileManagerActivity extends BaseActivity {

    private static final String TAG = MessageFileManagerActivity.class.getName();

    /**
     * Row limit per page for every DAO query here; search results are also cut to this size after
     * merging.
     */
    private static final int PAGE_SIZE = 20;
    protected View searchBtnView;
    protected LinearLayout searchLayout;
    protected ClearEditText searchEdit;
    protected TextView cancelView;
    protected TabLayout tabLayout;
    protected PullToRefreshListView listView;
    protected RelativeLayout rlEmpty;

    private MessageManager messageManager;
    private MessageFileManagerListAdapter listAdapter;
    /**
     * Only the latest search is kept so a new keystroke can cancel it; the latest tab load is kept
     * the same way.
     */
    private SearchFileTask searchTask;
    private LoadMessageTask loadTask;
    /**
     * Paging cursor: the send time of the last row appended to the adapter. It is reset to 0
     * whenever the list is cleared for a new query, and tasks copy it when they are built.
     */
    private long currentTimestamp = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_file_manager;
    }

    @Override
    public void initView() {
        searchBtnView = findViewById(R.id.rl_search_btn);
        searchLayout = findViewById(R.id.ll_search);
        searchEdit = findViewById(R.id.search_edit);
        cancelView = findViewById(R.id.tv_cancel);
        tabLayout = findViewById(R.id.tab_layout);
        listView = findViewById(R.id.listView);
        rlEmpty = findViewById(R.id.rl_empty);
        messageManager = SipManager.getInstance().getMessageManager();
        // Tab order matters: onTabChange maps positions 0 to 3 to all, other files, images and
        // videos.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.message_file_manager_tab_all));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.message_file_manager_tab_file));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.message_file_manager_tab_image));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.message_file_manager_tab_video));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs starts over from the first page, so the cursor and rows are reset
                // before loading.
                currentTimestamp = 0;
                listAdapter.clear();
                onTabChange(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting does not reset the cursor or clear rows, so it appends the page
                // after the current cursor.
                onTabChange(tabLayout.getSelectedTabPosition());
            }
        });
        UIUtils.setTabLayoutIndicatorWidth(tabLayout, DensityUtil.dip2px(tabLayout.getContext(), 22));
        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setVisibility(View.GONE);
                searchBtnView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                // Setting empty text fires the text watcher below, which clears the list before
                // the user types.
                searchEdit.setText("");
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setVisibility(View.VISIBLE);
                searchBtnView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Hides search and reloads the first page of the all tab.
                onSearchCancel();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts the search from the first page; the watcher runs on
                // setText calls too, not only on typing.
                currentTimestamp = 0;
                listAdapter.clear();
                onSearchEditChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listAdapter = new MessageFileManagerListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(rlEmpty);
        // Only pull-up is enabled, and it is used to fetch the next, older page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Tab paging is used only when search is closed and its text empty; otherwise the
                // visible search is paged with the same cursor.
                if (TextUtils.isEmpty(searchEdit.getText()) && searchLayout.getVisibility() == View.GONE) {
                    onTabChange(tabLayout.getSelectedTabPosition());
                } else {
                    onSearchEditChanged(searchEdit.getText().toString());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh list has a header row, so positions are shifted by one
                FileMessageItem item = (FileMessageItem) listAdapter.getItem(position - 1);
                if (MessageType.isFileMessage(item.getMessageFile().getType())) {
                    handleOpenFileMessage(item.getMessageFile());
                }
            }
        });
        // First load: the all tab from cursor 0.
        onTabChange(0);
    }

    private void onSearchCancel() {
        searchEdit.setText("");
        // Moves the tab indicator back to the first tab before loading its data.
        tabLayout.setScrollPosition(0, 0, true);
        currentTimestamp = 0;
        listAdapter.clear();
        if (tabLayout.getSelectedTabPosition() == 0 || tabLayout.getTabAt(0) == null) {
            onTabChange(0);
        } else {
            tabLayout.getTabAt(0).select();
        }
    }

    private void onSearchEditChanged(String text) {
        // Cancelling stops a stale search from appending rows that no longer match the text.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // Empty text shows nothing rather than all files, and starts no task.
        if (TextUtils.isEmpty(text)) {
            listAdapter.clear();
            listView.onRefreshComplete();
        } else {
            searchTask = new SearchFileTask(messageManager, listAdapter, text, currentTimestamp);
            searchTask.execute();
        }
    }

    private void onTabChange(int position) {
        // Null type (position 0 or any other value) is passed to the DAO for the all tab.
        MessageType type = null;
        if (position == 1) {
            type = MessageType.TYPE_OTHER_FILE;
        } else if (position == 2) {
            type = MessageType.TYPE_IMAGE;
        } else if (position == 3) {
            type = MessageType.TYPE_VIDEO;
        }
        // The task copies the cursor now, so later changes to currentTimestamp do not affect this
        // load.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadMessageTask(messageManager, listAdapter, currentTimestamp, type);
        loadTask.execute();
    }

    /**
     * Loads one page of file messages of one type off the UI thread and appends it to the adapter.
     */
    private class LoadMessageTask extends AsyncTask<Void, Void, List<FileMessageItem>> {

        private MessageManager messageManager;

        private MessageFileManagerListAdapter listAdapter;

        private long timestamp;

        private MessageType type;

        LoadMessageTask(MessageManager messageManager, MessageFileManagerListAdapter listAdapter, long timestamp, MessageType type) {
            this.messageManager = messageManager;
            this.listAdapter = listAdapter;
            this.timestamp = timestamp;
            this.type = type;
        }

        @Override
        protected List<FileMessageItem> doInBackground(Void... params) {
            // Returns null when not connected; onPostExecute treats that as an empty page.
            if (messageManager == null || !messageManager.isConnect()) {
                return null;
            }
            List<FileMessageItem> list = new ArrayList<>();
            List<MessageFile> messageFiles = messageManager.getDaoManager().pageMessageFile(0, timestamp, type, PAGE_SIZE);
            if (isCancelled()) {
                return list;
            }
            // Rows whose message record is missing are dropped, so a page can hold fewer than
            // PAGE_SIZE rows.
            for (MessageFile messageFile : messageFiles) {
                MessageInfo info = messageManager.getDaoManager().getMessageInfoByUUID(messageFile.getMessageUUID());
                if (info != null) {
                    list.add(new FileMessageItem(messageFile, info.getSenderId(), info.getSenderName()));
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<FileMessageItem> list) {
            try {
                // Refresh must end even when nothing is added, or the pull-to-refresh spinner
                // keeps showing.
                if (listAdapter == null || isCancelled()) {
                    listView.onRefreshComplete();
                    return;
                }
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (list.size() > 0) {
                    // Rows come in the DAO's order, so the last row's send time becomes the next
                    // page's cursor.
                    currentTimestamp = list.get(list.size() - 1).getMessageFile().getSendTime();
                }
                listAdapter.addItems(list);
                listView.onRefreshComplete();
            } finally {
                // References are dropped after the single delivery so the finished task holds
                // neither manager nor adapter.
                messageManager = null;
                listAdapter = null;
            }
        }
    }

    /**
     * Searches file messages by text and by sender name, merges both result sets and returns one
     * page sorted newest first.
     */
    private class SearchFileTask extends AsyncTask<Void, Void, List<FileMessageItem>> {

        private MessageManager manager;

        private MessageFileManagerListAdapter listAdapter;

        private String text;

        private long timestamp;

        public SearchFileTask(MessageManager manager, MessageFileManagerListAdapter listAdapter, String text, long timestamp) {
            this.manager = manager;
            this.listAdapter = listAdapter;
            this.text = text;
            this.timestamp = timestamp;
        }

        @Override
        protected List<FileMessageItem> doInBackground(Void... params) {
            if (manager == null || !manager.isConnect()) {
                return null;
            }
            // The user's own name and id are used to label own files with the local name and to
            // match own files by name.
            String mySenderName = DataModel.getSelfMemberName(manager.getContext());
            long mySenderId = DataModel.getUserId();
            List<FileMessageItem> list = new ArrayList<>();
            List<MessageFile> messageFiles = manager.getDaoManager().pageSearchMessageFile(0, timestamp, text, PAGE_SIZE);
            if (isCancelled()) {
                return list;
            }
            List<MessageInfo> fileInfoList = manager.getDaoManager().pageMessageFileBySearchSenderName(0,
                    timestamp, text, PAGE_SIZE);
            if (isCancelled()) {
                return list;
            }
            // Own messages are found by sender id when the typed text is part of the user's own
            // name.
            if (mySenderName != null && mySenderName.contains(text)) {
                fileInfoList.addAll(manager.getDaoManager().pageMessageFileBySenderId(
                        0, timestamp, DataModel.getUserId(), PAGE_SIZE));
            }
            if (isCancelled()) {
                return list;
            }
            // Tracks message UUIDs already added so a message found by both file text and sender
            // name appears once.
            Set<String> messageUUIDSet = new HashSet<>(messageFiles.size() + fileInfoList.size());
            for (MessageFile messageFile : messageFiles) {
                MessageInfo info = messageManager.getDaoManager().getMessageInfoByUUID(messageFile.getMessageUUID());
                if (info == null) {
                    continue;
                }
                // Own files are shown with the locally known own name instead of the stored sender
                // name.
                if (info.getSenderId() == mySenderId && mySenderName != null) {
                    list.add(new FileMessageItem(messageFile, info.getSenderId(), mySenderName));
                } else {
                    list.add(new FileMessageItem(messageFile, info.getSenderId(), info.getSenderName()));
                }
                messageUUIDSet.add(info.getUuid());
            }
            // Sender matches come after file-text matches; any UUID already added from the first
            // loop is skipped.
            for (MessageInfo info : fileInfoList) {
                if (messageUUIDSet.contains(info.getUuid())) {
                    continue;
                }
                if (info.getSenderId() == mySenderId && mySenderName != null) {
                    list.add(new FileMessageItem(info.getFile(), info.getSenderId(), mySenderName));
                } else {
                    list.add(new FileMessageItem(info.getFile(), info.getSenderId(), info.getSenderName()));
                }
                messageUUIDSet.add(info.getUuid());
            }
            // Merged results are re-sorted since they come from up to three queries. For example
            // 20 file-text hits plus 20 sender hits, 5 of them shared, give 35 rows; the newest 20
            // are returned and the 20th row's send time becomes the cursor.
            Collections.sort(list, new MessageFileComparator());
            if (list.size() > PAGE_SIZE) {
                return list.subList(0, PAGE_SIZE);
            } else {
                return list;
            }
        }

        @Override
        protected void onPostExecute(List<FileMessageItem> list) {
            try {
                // Same delivery rules as LoadMessageTask: always end the refresh, treat null as
                // empty and advance the cursor to the last row.
                if (listAdapter == null || isCancelled()) {
                    listView.onRefreshComplete();
                    return;
                }
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (list.size() > 0) {
                    currentTimestamp = list.get(list.size() - 1).getMessageFile().getSendTime();
                }
                listAdapter.addItems(list);
                listView.onRefreshComplete();
            } finally {
                manager = null;
                listAdapter = null;
            }
        }
    }

    /**
     * Orders rows by send time, newest first.
     */
    private class MessageFileComparator implements Comparator<FileMessageItem> {

        @Override
        public int compare(FileMessageItem o1, FileMessageItem o2) {
            MessageFile s1 = o1.getMessageFile();
            MessageFile s2 = o2.getMessageFile();
            // Rows without a MessageFile are not compared by time.
            if (s1 == null || s2 == null) {
                return s2 == null ? 1 : -1;
            }

            // The difference is reduced to a sign rather than cast to int, so large time gaps
            // cannot overflow the result.
            long c = (s2.getSendTime() - o1.getMessageFile().getSendTime());
            return c == 0L ? 0 : (c > 0L ? 1 : -1);
        }
    }

    /**
     * Picks how to open a row by file type: voice does nothing, images go to the in-app viewer,
     * and other files open locally or go to download.
     */
    private void handleOpenFileMessage(MessageFile messageFile) {
        if (messageFile.getType() == MessageType.TYPE_VOICE) {
            // 语音消息不支持打开文件
        } else if (messageFile.getType() == MessageType.TYPE_IMAGE) {
            // 直接打开查看图片
            Intent intent = new Intent(context, PictureMsgShowActivity.class);
            intent.putExtra(PictureMsgShowActivity.EXTRA_CONVERSATION_ID, messageFile.getConversationId());
            intent.putExtra(PictureMsgShowActivity.EXTRA_MESSAGE_UUID, messageFile.getMessageUUID());
            // Asks the viewer to show only this message's image.
            intent.putExtra(PictureMsgShowActivity.EXTRA_SHOW_SINGLE_IMAGE, true);
            startActivity(intent);
        } else {
            if (messageFile.localFileAvailable()) {
                // A content URI is built for the local path so another app can read it under the
                // read grant below.
                Uri uri = StorageUtil.getUriForFile(context, new File(messageFile.getFileLocalPath()));
                // 通过Intent使用其他应用打开本地文件
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the file name so the system can offer matching apps.
                intent.setDataAndType(uri, FileUtils.getMimeType(messageFile.getFileName()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                    ToastUtil.showToast(context, R.string.message_file_download_toast_open_error);
                }
            } else {
                // Files not available locally go to the download screen, keyed by message UUID.
                Intent intent = new Intent(context, MessageFileDownloadActivity.class);
                intent.putExtra(MessageFileDownloadActivity.EXTRA_MSG_UUID, messageFile.getMessageUUID());
                startActivity(intent);
            }
        }
    }
}
