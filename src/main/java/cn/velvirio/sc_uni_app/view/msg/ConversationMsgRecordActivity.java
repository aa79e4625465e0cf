/*
 * Shows the message history of one conversation as a paged list, filtered by message kind through
 * four tabs or searched by text, and opens file, image and video items on tap. initView wires the
 * tabs, search bar, pull-up list and a broadcast receiver, then loads the first page. Every load
 * runs in a LoadMessageTask or SearchMessageTask, which queries the local message store off the
 * main thread and appends the results to the shared adapter. The field currentTimestamp is the
 * shared paging cursor: callers reset it to zero and clear the adapter before starting a fresh
 * list, and each finished task moves it to its last item.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.velvirio.sc_uni_app.view.msg.list.ConversationMsgRecordListAdapter;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.List;

import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;

public class ConversationMsgRecordActivity extends BaseActivity {

    private static final String TAG = ConversationMsgRecordActivity.class.getName();

    /**
     * Intent extra carrying the conversation id as a long; a missing or zero value makes initView
     * show a toast and close the screen.
     */
    public static final String EXTRA_CONVERSATION_ID = ConversationMsgRecordActivity.class.getCanonicalName() + ".extra_conversation_id";
    /**
     * Number of messages each load or search asks the store for per pull.
     */
    private static final int PAGE_SIZE = 20;

    protected View searchBtnView;
    protected LinearLayout searchLayout;
    protected ClearEditText searchEdit;
    protected TextView cancelView;
    protected TabLayout tabLayout;
    protected PullToRefreshListView listView;
    protected RelativeLayout rlEmpty;
    private long conversationId;

    private BroadcastReceiver receiver;
    private ConversationMsgRecordListAdapter listAdapter;
    /**
     * Paging cursor shared by both task types. Zero means start from the first page. After a task
     * finishes, it holds the timestamp of the last message added, and the next pull-up passes it
     * back to the store to get the following page.
     */
    private long currentTimestamp = 0;
    private BaseDialog cleanDialog;
    /**
     * Latest search task, kept so that a new keystroke can cancel it before its results reach the
     * adapter.
     */
    private SearchMessageTask searchTask;
    /**
     * Latest load task, kept so that a new load can cancel it before its results reach the
     * adapter.
     */
    private LoadMessageTask loadTask;

    private MessageManager messageManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation_msg_record;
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

        // Tab order matters: onTabChange maps positions 1, 2 and 3 to the file, image and video
        // types, and treats any other position, here 0, as all messages.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.conversation_msg_record_tab_all));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.conversation_msg_record_tab_file));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.conversation_msg_record_tab_image));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.conversation_msg_record_tab_video));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs starts a new list, so the cursor and old rows are reset before
                // page one of the new type is loaded.
                currentTimestamp = 0;
                listAdapter.clear();
                onTabChange(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting keeps the cursor and the rows, so it appends the next page of the
                // same type instead of reloading.
                onTabChange(tabLayout.getSelectedTabPosition());
            }
        });

        UIUtils.setTabLayoutIndicatorWidth(tabLayout, DensityUtil.dip2px(tabLayout.getContext(), 27));

        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setVisibility(View.GONE);
                searchBtnView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                // Clearing the text fires the text watcher, which empties the list until the user
                // types.
                searchEdit.setText("");
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLayout.setVisibility(View.VISIBLE);
                searchBtnView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);

                // Replaces the search results with the all-messages list.
                onSearchCancel();

                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchEdit.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit restarts the search from the first page; an empty text just leaves
                // the list cleared.
                currentTimestamp = 0;
                listAdapter.clear();
                onSearchEditChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listAdapter = new ConversationMsgRecordListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(rlEmpty);
        // Only pulling from the end is enabled, and it fetches the next page; the pull-down
        // callback is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Outside search mode with no text, a pull-up loads the next page of the current
                // tab. In any other case it loads the next search page from the cursor, and with
                // empty text that only clears the list.
                if (TextUtils.isEmpty(searchEdit.getText()) &&
                        searchLayout.getVisibility() == View.GONE) {
                    onTabChange(tabLayout.getSelectedTabPosition());
                } else {
                    onSearchEditChanged(searchEdit.getText().toString());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its loading header as row 0, so the adapter
                // index is one less than the clicked position.
                final MessageInfo msg = (MessageInfo) listAdapter.getItem(position - 1);
                if (MessageType.isFileMessage(msg.getType())) {
                    handleOpenFileMessage(msg);
                }
            }
        });

        // A zero id only schedules finishing; the rest of initView still runs, so the receiver is
        // registered and a first load starts with id 0.
        conversationId = getIntent().getLongExtra(EXTRA_CONVERSATION_ID, 0);
        if (conversationId == 0) {
            ToastUtil.showToast(context, R.string.conversation_msg_record_toast_conversation_id_error);
            finishAfterDelay(300);
        }

        registerReceiver();

        // Initial load: the cursor is still zero, so this asks for the first page of the selected
        // tab.
        onTabChange(tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in initView; the receiver field is nulled, so a second
        // call does nothing.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Registers at most once, guarded by the null receiver field. The receiver reacts only to
     * events whose args carry this screen's conversation id: a clean restarts the current tab from
     * the first page, and a delete shows a toast and closes the screen.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_CLEAN, intent.getAction())) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args != null && args.getConversationId() == conversationId) {
                            currentTimestamp = 0;
                            listAdapter.clear();
                            onTabChange(tabLayout.getSelectedTabPosition());
                        }
                    } else if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_DELETE, intent.getAction())) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args != null && args.getConversationId() == conversationId) {
                            ToastUtil.showToast(context, R.string.conversation_msg_record_toast_delete);
                            finishAfterDelay(300);
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CLEAN);
            intentFilter.addAction(ConversationEventArgs.ACTION_CONVERSATION_DELETE);

            registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Clearing the text triggers the watcher, which clears the list. The indicator is then moved
     * to the first tab, and the all-messages list is loaded from the first page by calling
     * onTabChange(0) directly.
     */
    private void onSearchCancel() {
        searchEdit.setText("");
        tabLayout.getTabAt(0).select();

        currentTimestamp = 0;
        listAdapter.clear();

        onTabChange(0);
    }

    /**
     * Cancels any running search first, so its onPostExecute sees isCancelled and adds nothing.
     * Non-empty text starts a search for the page after currentTimestamp, so callers reset the
     * cursor for a new query and leave it as is for the next page.
     */
    private void onSearchEditChanged(String param) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        if (TextUtils.isEmpty(param)) {
            listAdapter.clear();
            listView.onRefreshComplete();
        } else {
            searchTask = new SearchMessageTask(messageManager, listAdapter,
                    conversationId, param, currentTimestamp);
            searchTask.execute();
        }
    }

    /**
     * Maps a tab position to a message type filter and starts a load from the current cursor.
     * Position 0, or any position other than 1 to 3, passes a null type, which loads every type.
     */
    private void onTabChange(int position) {
        MessageType type = null;
        if (position == 1) {
            type = MessageType.TYPE_OTHER_FILE;

        } else if (position == 2) {
            type = MessageType.TYPE_IMAGE;

        } else if (position == 3) {
            type = MessageType.TYPE_VIDEO;
        }

        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new LoadMessageTask(messageManager, listAdapter, conversationId, currentTimestamp, type);
        loadTask.execute();
    }

    /**
     * Asks for confirmation, then deletes the conversation's messages on the server and clears
     * them from the local store. The dialog is built once and reused, and its message and buttons
     * are set again on each call. The local clean runs right after the request is sent, without
     * waiting for the callback, and only success shows a toast.
     */
    public void onCleanMsgRecordClick(View view) {
        if (cleanDialog == null) {
            cleanDialog = new BaseDialog(context).builder();
        }
        cleanDialog.setMessage(R.string.conversation_msg_record_dialog_confirm_clean)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageManager.deleteConversationMessage(conversationId, new ICallBack<Void>() {

                            @Override
                            public void onSuccess(String s, Void aVoid) {
                                ToastUtil.showToast(context, R.string.conversation_msg_record_clean_complete);
                            }

                            @Override
                            public void onFail(int i, String s) {
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                        messageManager.getDaoManager().cleanConversationMsg(conversationId);
                    }
                });
        cleanDialog.show();
    }

    /**
     * Chooses how to open a tapped file message. Voice messages do nothing, and images open the
     * picture viewer for that single message. Other files open in an external viewer when they are
     * on disk; otherwise the download screen opens.
     */
    private void handleOpenFileMessage(MessageInfo msg) {
        if (msg.getType() == MessageType.TYPE_VOICE) {
            return;
        } else if (msg.getType() == MessageType.TYPE_IMAGE) {
            Intent intent = new Intent(context, PictureMsgShowActivity.class);
            intent.putExtra(PictureMsgShowActivity.EXTRA_CONVERSATION_ID, msg.getConversationId());
            intent.putExtra(PictureMsgShowActivity.EXTRA_MESSAGE_UUID, msg.getUuid());
            intent.putExtra(PictureMsgShowActivity.EXTRA_SHOW_SINGLE_IMAGE, true);
            startActivity(intent);

        } else {
            if (msg.getFile().localFileAvailable()) {
                // The file is passed as a URI built by StorageUtil, with a read grant for the
                // receiving app. When no app handles the type guessed from the file name, a toast
                // is shown instead.
                Uri uri = StorageUtil.getUriForFile(context, new File(msg.getFile().getFileLocalPath()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, FileUtils.getMimeType(msg.getFile().getFileName()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, R.string.message_file_download_toast_open_error);
                }
            } else {
                Intent intent = new Intent(context, MessageFileDownloadActivity.class);
                intent.putExtra(MessageFileDownloadActivity.EXTRA_MSG_UUID, msg.getUuid());
                startActivity(intent);
            }
        }
    }

    /**
     * Loads, on a background thread, one page of this conversation's messages from the local
     * store, starting at the given cursor. It loads one type, or all types when type is null. It
     * returns null when the manager is missing or not connected, or when the task was cancelled,
     * and it attaches file details to file messages before returning.
     */
    private class LoadMessageTask extends AsyncTask<Void, Void, List<MessageInfo>> {

        private MessageManager messageManager;
        private ConversationMsgRecordListAdapter listAdapter;
        private long conversationId;
        private long timestamp;
        private MessageType type;

        LoadMessageTask(MessageManager messageManager,
                        ConversationMsgRecordListAdapter adapter, long cnvId, long timestamp, MessageType type) {
            this.messageManager = messageManager;
            this.listAdapter = adapter;
            this.conversationId = cnvId;
            this.timestamp = timestamp;
            this.type = type;
        }

        @Override
        protected List<MessageInfo> doInBackground(Void... voids) {
            if (messageManager == null || !messageManager.isConnect()) {
                return null;
            }

            List<MessageInfo> msgList = messageManager.getDaoManager()
                    .pageMessageRecord(conversationId, timestamp, type, PAGE_SIZE);
            if (isCancelled()) {
                return null;
            }

            // Each file message needs its file record loaded separately so that the adapter and
            // the click handling can read getFile; this costs one extra query per file message.
            for (MessageInfo msg : msgList) {
                if (MessageType.isFileMessage(msg.getType())) {
                    msg.setFile(messageManager.getDaoManager().getMessageFileByUUID(msg.getUuid()));
                }
            }

            return msgList;
        }

        @Override
        protected void onPostExecute(List<MessageInfo> messageInfos) {
            // Runs on the main thread. The refresh is always completed so the pull indicator
            // stops, even when nothing is added. A non-empty page moves the shared cursor to its
            // last message: for example, 20 rows whose last has timestamp T make the next pull ask
            // for the page after T. An empty page leaves the cursor unchanged. The finally block
            // drops the references, so the finished task holds no manager or adapter.
            try {
                // A null result means the message service was not connected
                if (listAdapter == null || isCancelled() || messageInfos == null) {
                    listView.onRefreshComplete();
                    return;
                }

                if (messageInfos.size() > 0) {
                    currentTimestamp = messageInfos.get(messageInfos.size() - 1).getTimestamp();
                }

                listAdapter.addItems(messageInfos);
                listView.onRefreshComplete();
            } finally {
                messageManager = null;
                listAdapter = null;
            }
        }
    }

    /**
     * Same flow as LoadMessageTask, but it queries this conversation's messages that match the
     * search text instead of filtering by type. onSearchEditChanged cancels it when the text
     * changes.
     */
    private class SearchMessageTask extends AsyncTask<Void, Void, List<MessageInfo>> {

        private MessageManager messageManager;
        private ConversationMsgRecordListAdapter listAdapter;
        private long conversationId;
        private String text;
        private long timestamp;

        SearchMessageTask(MessageManager messageManager,
                          ConversationMsgRecordListAdapter adapter, long cnvId, String text, long timestamp) {
            this.messageManager = messageManager;
            this.listAdapter = adapter;
            this.conversationId = cnvId;
            this.text = text;
            this.timestamp = timestamp;
        }

        @Override
        protected List<MessageInfo> doInBackground(Void... voids) {
            if (messageManager == null || !messageManager.isConnect()) {
                return null;
            }

            List<MessageInfo> msgList = messageManager.getDaoManager()
                    .pageSearchMessageRecord(conversationId, timestamp, this.text, PAGE_SIZE);
            if (isCancelled()) {
                return null;
            }

            for (MessageInfo msg : msgList) {
                if (MessageType.isFileMessage(msg.getType())) {
                    msg.setFile(messageManager.getDaoManager().getMessageFileByUUID(msg.getUuid()));
                }
            }

            return msgList;
        }

        @Override
        protected void onPostExecute(List<MessageInfo> messageInfos) {
            // Same handling as the load task; a cancelled search adds nothing, which keeps rows of
            // an older query out of the list after the text has changed.
            try {
                // A null result means the message service was not connected
                if (listAdapter == null || isCancelled() || messageInfos == null) {
                    listView.onRefreshComplete();
                    return;
                }

                if (messageInfos.size() > 0) {
                    currentTimestamp = messageInfos.get(messageInfos.size() - 1).getTimestamp();
                }

                listAdapter.addItems(messageInfos);
                listView.onRefreshComplete();
            } finally {
                messageManager = null;
                listAdapter = null;
            }
        }
    }
}
