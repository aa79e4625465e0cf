/*
 * Shows the messages of one conversation that match a keyword, taking the conversation id and
 * keyword from the launching intent. initView resolves the conversation through the message
 * manager's DAO, sets the title and registers a receiver for conversation change, clean and delete
 * broadcasts. Every onStart reruns the search. SearchTask queries the DAO off the main thread,
 * turns each MessageInfo into a list row with a formatted time, then fills the adapter and the
 * result count on the main thread. Tapping a row opens the chat room for the conversation, jumping
 * to that message when it has a UUID, and closes this screen with RESULT_OK.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.MsgRecordSearchResultListAdapter;
import cn.velvirio.sc_uni_app.vo.MsgItem;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.MessageInfo;

public class MsgRecordSearchResultActivity extends BaseActivity {

    private static final String TAG = MsgRecordSearchResultActivity.class.getCanonicalName();

    /**
     * Carries a long conversation id, and initView reads it with a default of 0.
     */
    public static final String EXTRA_CONVERSATION = TAG + ".extra_conversation";

    public static final String EXTRA_SEARCH_KEYWORD = TAG + ".extra_search_keyword";

    protected TextView tvTitle;

    protected TextView tvResultCount;

    protected ListView listView;

    private MessageManager messageManager;

    private MsgRecordSearchResultListAdapter listAdapter;

    private Conversation conversation;

    private String searchKeyword;

    private BroadcastReceiver receiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_record_search_result;
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.title);
        tvResultCount = findViewById(R.id.tv_result_count);
        listView = findViewById(R.id.listView);

        messageManager = SipManager.getInstance().getMessageManager();

        listAdapter = new MsgRecordSearchResultListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgRecordSearchResultListAdapter.SearchResultItem item = (MsgRecordSearchResultListAdapter.SearchResultItem) listAdapter.getItem(position);
                onListItemClicked(position, item);
            }
        });

        // A missing extra looks up id 0. A null conversation from either lookup leads to
        // loadErrorFinish instead of a search.
        long convrId = getIntent().getLongExtra(EXTRA_CONVERSATION, 0);
        searchKeyword = getIntent().getStringExtra(EXTRA_SEARCH_KEYWORD);

        conversation = messageManager.getDaoManager().getConversation(convrId);
        // The count reads 0 until SearchTask finishes and rewrites it with the real number of
        // rows.
        tvResultCount.setText(getString(R.string.message_record_search_result_search_count, 0, searchKeyword));
        if (conversation != null) {
            tvTitle.setText(conversation.getName());
            // The receiver is registered only when the conversation loaded, so unregisterReceiver
            // must tolerate a null receiver.
            registerReceiver();
        } else {
            loadErrorFinish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Running the search here rather than in initView refreshes the results each time the
        // activity becomes visible. searchRecord clears the list first, so rows are not
        // duplicated.
        searchRecord();
    }

    @Override
    protected void onDestroy() {
        // With the manager nulled, the receiver's null checks drop any broadcast that arrives
        // while the activity is being torn down.
        messageManager = null;

        unregisterReceiver();

        super.onDestroy();
    }

    /**
     * The id and name come from the current conversation field, which a change broadcast may have
     * replaced since initView.
     */
    private void onListItemClicked(int position, MsgRecordSearchResultListAdapter.SearchResultItem item) {

        if (conversation == null) {
            return;
        }

        MsgItem msgItem = new MsgItem();
        msgItem.convrId = conversation.getId();
        msgItem.name = conversation.getName();

        // A row with an empty UUID opens the chat room at its default position instead of at a
        // specific message.
        if (!TextUtils.isEmpty(item.getMessageUUID())) {
            ChatRoomActivity.showWithMsg(this, msgItem, item.getMessageUUID());
        } else {
            ChatRoomActivity.show(this, msgItem);
        }

        setResult(RESULT_OK);

        finish();
    }

    /**
     * Shows the load error toast, then finishes 500 ms later through a Handler on the calling main
     * thread instead of closing at once.
     */
    private void loadErrorFinish() {
        ToastUtil.showToast(context, R.string.message_toast_conversation_load_error);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    private void searchRecord() {
        // Clearing first keeps old rows from staying visible while a new search runs. With a null
        // conversation, the list stays empty.
        listAdapter.clear();

        if (conversation != null) {
            SearchTask task = new SearchTask(messageManager, listAdapter, tvResultCount, conversation.getId(), searchKeyword);
            task.execute();
        }
    }

    private void registerReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // All three branches ignore broadcasts that have no args, that concern another
                    // conversation, or that arrive after onDestroy has nulled the manager.
                    if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_CHANGE, action)) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args == null || messageManager == null || conversation == null
                                || args.getConversationId() != conversation.getId()) {
                            return;
                        }

                        // The conversation is reloaded so that the title and the ids used on click
                        // follow the change. If it no longer exists, the screen closes.
                        conversation = messageManager.getDaoManager().getConversation(args.getConversationId());
                        if (conversation != null) {
                            tvTitle.setText(conversation.getName());
                        } else {
                            loadErrorFinish();
                        }

                    } else if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_CLEAN, action)) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args == null || messageManager == null || conversation == null
                                || args.getConversationId() != conversation.getId()) {
                            return;
                        }

                        // 会话消息被清空
                        searchRecord();

                    } else if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_DELETE, action)) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args == null || messageManager == null || conversation == null
                                || args.getConversationId() != conversation.getId()) {
                            return;
                        }

                        // Deletion of this conversation closes the screen after the error toast.
                        loadErrorFinish();
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
            filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CLEAN);
            filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_DELETE);

            registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The nested class is static and does not reference the activity. Only the count TextView is
     * held softly; the manager and adapter are held strongly until onPostExecute drops them.
     */
    private static class SearchTask extends AsyncTask<Void, Void, List<MsgRecordSearchResultListAdapter.SearchResultItem>> {

        private MessageManager manager;

        private MsgRecordSearchResultListAdapter listAdapter;

        private SoftReference<TextView> resultCountRef;

        private long conversationId;

        private String text;

        SearchTask(MessageManager manager, MsgRecordSearchResultListAdapter listAdapter,
                   TextView tvResultCount, long conversationId, String text) {
            this.manager = manager;
            this.listAdapter = listAdapter;
            this.resultCountRef = new SoftReference<>(tvResultCount);
            this.conversationId = conversationId;
            this.text = text;
        }

        @Override
        protected List<MsgRecordSearchResultListAdapter.SearchResultItem> doInBackground(Void... params) {
            // Runs on a worker thread. The full row list is built before anything reaches the
            // adapter.
            List<MessageInfo> recordList = manager.getDaoManager().pageSearchMessageRecord(conversationId, 0L, text, -1);

            List<MsgRecordSearchResultListAdapter.SearchResultItem> items = new ArrayList<>();
            MsgRecordSearchResultListAdapter.SearchResultItem item;
            for (MessageInfo msg : recordList) {
                item = new MsgRecordSearchResultListAdapter.SearchResultItem(
                        msg.getUuid(),
                        msg.getMessage(),
                        msg.getSenderName(),
                        DateUtils.convertTimeString(new Date(msg.getTimestamp())));

                items.add(item);
            }
            // Returning null after a cancel makes onPostExecute skip the update.
            return isCancelled() ? null : items;
        }

        @Override
        protected void onPostExecute(List<MsgRecordSearchResultListAdapter.SearchResultItem> searchResultItems) {
            // A null or cancelled result leaves the adapter and the count untouched.
            if (searchResultItems != null && !isCancelled()) {
                listAdapter.setItems(searchResultItems);

                // If the view has already been collected, only the list is updated.
                TextView tvResultCount = resultCountRef.get();
                if (tvResultCount != null) {
                    Context context = tvResultCount.getContext();
                    // The count is read from the adapter after setItems, so it matches the rows
                    // shown. For example, three matches for "abc" display 3 with the keyword
                    // "abc".
                    tvResultCount.setText(context.getString(R.string.message_record_search_result_search_count, listAdapter.getCount(), text));
                }
            }

            // The references are released whether or not the result was applied, so a finished
            // task holds nothing.
            manager = null;
            listAdapter = null;
            resultCountRef.clear();
            resultCountRef = null;
        }
    }
}
