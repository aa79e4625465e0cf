/*
 * Lets the user pick a conversation to forward or share content into. It is started either by the
 * two static transmitMessages helpers (one message UUID, or a source conversation id plus message
 * ids) or by a system ACTION_SEND / ACTION_SEND_MULTIPLE intent carrying text or image/video
 * streams; initView copies these into fields that doShare reads later. The conversation list is
 * loaded off the main thread by initData and reloaded whenever a message or conversation broadcast
 * arrives, with a text filter applied through the adapter. Tapping a row, or creating a
 * conversation through SelectMemberActivity and getMultiConversation, ends in a confirmation
 * dialog that hands the payload to ChatRoomActivity or the message manager.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.AppActivities;
import cn.velvirio.sc_uni_app.utils.StorageUtil;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.view.msg.list.ShareToChatRoomListAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MsgItem;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;

public class ShareToChatRoomActivity extends BaseActivity {
    private static final String TAG = ShareToChatRoomActivity.class.getCanonicalName();
    /**
     * Extra keys are prefixed with the canonical class name so they cannot collide with other keys
     * carried in the same intent.
     */
    private static final String EXTRA_TRANSMIT_UUID = TAG + ".extra_transmit_uuid";
    private static final String EXTRA_TRANSMIT_FROM = TAG + ".extra_transmit_from";
    private static final String EXTRA_TRANSMIT_IDS = TAG + ".extra_transmit_ids";


    /**
     * Forwards one message identified by uuid; doShare checks a non-empty uuid before any other
     * payload and routes it to ChatRoomActivity.transmitMsg.
     */
    public static void transmitMessages(Activity context, String uuid) {
        Intent intent = new Intent(context, ShareToChatRoomActivity.class);
        intent.putExtra(EXTRA_TRANSMIT_UUID, uuid);
        context.startActivity(intent);
    }

    /**
     * Forwards several messages from conversationId. initView switches to the transmit title only
     * when the id is non-zero and the array is non-empty. doShare sends the ids through the
     * message manager, and the chat opens only after the server confirms.
     */
    public static void transmitMessages(Activity context, long conversationId, long[] ids) {
        Intent intent = new Intent(context, ShareToChatRoomActivity.class);
        intent.putExtra(EXTRA_TRANSMIT_FROM, conversationId);
        intent.putExtra(EXTRA_TRANSMIT_IDS, ids);
        context.startActivity(intent);
    }

    /**
     * Matched in onActivityResult for the member picker that createButton starts.
     */
    private static final int CODE_REQUEST_NEW_CONVERSATION = 100;
    protected TextView tvTitle;
    protected TextView tvEmpty;
    protected RelativeLayout topView;
    protected View createButton;
    protected ClearEditText searchEdit;
    protected TextView cancelView;
    protected View searchBtnView;
    protected LinearLayout searchLayout;
    protected TextView tvRecent;
    protected ListView listView;
    protected RelativeLayout rlEmpty;

    private ShareToChatRoomListAdapter listAdapter;
    private MessageManager messageManager;
    private BroadcastReceiver dataChangeReceiver;
    /**
     * shareText and shareFilePaths are filled only by handleSend from a system share intent. The
     * three transmit fields are filled only from the extras written by transmitMessages. doShare
     * tests them in a fixed order: uuid, ids, text, files.
     */
    private String shareText;
    /**
     * A set, so a path listed twice in a multiple share is sent once; it stays null unless the
     * intent is an image or video share.
     */
    private HashSet<String> shareFilePaths;
    private String transmitUUID;
    /**
     * Zero means no source conversation, because getLongExtra returns the default 0 when the extra
     * is absent.
     */
    private long conversationId;
    private long[] transmitIds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_to_chat_room;
    }

    private void initBindView() {
        tvTitle = findViewById(R.id.tv_title);
        topView = findViewById(R.id.top_view);
        createButton = findViewById(R.id.btn_create);
        searchBtnView = findViewById(R.id.rl_search_btn);
        searchLayout = findViewById(R.id.ll_search);
        searchEdit = findViewById(R.id.search_edit);
        cancelView = findViewById(R.id.tv_cancel);
        tvRecent = findViewById(R.id.tv_recent);
        listView = findViewById(R.id.listView);
        rlEmpty = findViewById(R.id.rl_empty);
        tvEmpty = findViewById(R.id.tv_empty);
    }

    @Override
    public void initView() {
        initBindView();
        messageManager = SipManager.getInstance().getMessageManager();
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareToChatRoomActivity.this, SelectMemberActivity.class);
                intent.putExtra(SelectMemberActivity.EXTRA_TITLE_NAME, "选择人员创建会话");
                intent.putExtra(SelectMemberActivity.EXTRA_GET_ACC_ID, true);
                startActivityForResult(intent, CODE_REQUEST_NEW_CONVERSATION);
            }
        });
        searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering search mode hides the header and search button and shows the edit box.
                // It forces focus so the soft keyboard opens on it.
                topView.setVisibility(View.GONE);
                searchBtnView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search restores the header. Searching for "" clears the adapter filter
                // so the full list returns, and the keyboard is hidden.
                topView.setVisibility(View.VISIBLE);
                searchBtnView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                tvRecent.setVisibility(View.VISIBLE);
                listAdapter.search("");
                tvEmpty.setText(R.string.message_share_recent_empty);

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the list. An empty query shows the recent header with
                // the recent-empty message; any other query hides the header and uses the
                // no-results message.
                listAdapter.search(s);
                if (TextUtils.isEmpty(s)) {
                    tvRecent.setVisibility(View.VISIBLE);
                    tvEmpty.setText(R.string.message_share_recent_empty);
                } else {
                    tvRecent.setVisibility(View.GONE);
                    tvEmpty.setText(R.string.message_share_search_empty);
                }
            }
        });
        listAdapter = new ShareToChatRoomListAdapter(this);
        listView.setAdapter(listAdapter);
        // The list shows rlEmpty whenever the adapter has no rows, so the text set on tvEmpty
        // decides what the user sees.
        listView.setEmptyView(rlEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Conversation item = listAdapter.getItem(position);
                doShare(item);
            }
        });
        // The receiver is registered before the first load is started, so a change that arrives
        // during that load still triggers another reload.
        initReceiver();
        initData();

        // The extras are read after the load starts. This is safe to rely on because doShare is
        // reachable only by user action, by which time these fields are set.
        Intent intent = getIntent();
        transmitUUID = intent.getStringExtra(EXTRA_TRANSMIT_UUID);
        conversationId = intent.getLongExtra(EXTRA_TRANSMIT_FROM, 0);
        transmitIds = intent.getLongArrayExtra(EXTRA_TRANSMIT_IDS);
        // handleSend acts only on ACTION_SEND and ACTION_SEND_MULTIPLE, so a launch from
        // transmitMessages leaves shareText and shareFilePaths null.
        handleSend(intent);


        // Either transmit form changes the title; a plain share keeps the layout's default title.
        boolean isTransmit = conversationId != 0 && transmitIds != null && transmitIds.length > 0;
        if (!TextUtils.isEmpty(transmitUUID) || isTransmit) {
            tvTitle.setText(R.string.msg_send_transmit);
        }
    }

    @Override
    protected void onDestroy() {
        // destroyReceiver does nothing if no receiver is registered, and it clears the field
        // afterwards.
        destroyReceiver();
        super.onDestroy();
    }

    private void handleSend(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        Log.e(TAG, "action : " + action + " type : " + type);
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if ("text/plain".equals(type)) {
                // Only EXTRA_TEXT is used. If it is missing, shareText is null and doShare treats
                // that as no payload.
                shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
                List<Uri> uris = null;
                shareFilePaths = new HashSet<>();
                // ACTION_SEND carries one stream Uri, which is wrapped in a one-item list so both
                // actions go through the same loop; ACTION_SEND_MULTIPLE already carries a list.
                if (Intent.ACTION_SEND.equals(action)) {
                    uris = new ArrayList<>();
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    uris.add(uri);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }
                if (uris != null) {
                    for (Uri uri : uris) {
                        String absolutePath = StorageUtil.getAbsolutePathFromUri(this, uri);
                        // Uris that do not resolve to a path, or that resolve into this app's own
                        // data directory, are skipped. If every Uri is skipped, the set stays
                        // empty and doShare falls through to finish.
                        if (TextUtils.isEmpty(absolutePath) || isInAppDataDir(absolutePath)) {
                            continue;
                        }
                        shareFilePaths.add(absolutePath);
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The separator suffix stops a
     * sibling from matching: with dataDir "/d/pkg", "/d/pkg2/f" does not start with "/d/pkg/", so
     * it counts as outside. If canonicalisation throws, the method returns true and the path is
     * excluded.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String filePath = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Shows a confirmation dialog naming the target. On confirm, it builds a MsgItem from the
     * conversation's id and name and sends the first payload that is present; cancel only
     * dismisses the dialog. Every branch that opens ChatRoomActivity first calls
     * AppActivities.finishTopInclude with that class.
     */
    private void doShare(final Conversation item) {
        new BaseDialog(context).builder()
                .setMessage("发送给：" + "\n" + "\t" + item.getName())
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final MsgItem msgItem = new MsgItem();
                        msgItem.convrId = item.getId();
                        msgItem.name = item.getName();
                        if (!TextUtils.isEmpty(transmitUUID)) {
                            AppActivities.instance().finishTopInclude(ChatRoomActivity.class);
                            ChatRoomActivity.transmitMsg(ShareToChatRoomActivity.this, msgItem, transmitUUID);
                        } else if (transmitIds != null && transmitIds.length > 0) {
                            // Forwarding by id list goes through the server; ChatRoomActivity is
                            // opened only in the success callback.
                            transmitMessages(item.getId(), item.getName());
                        } else if (!TextUtils.isEmpty(shareText)) {
                            AppActivities.instance().finishTopInclude(ChatRoomActivity.class);
                            ChatRoomActivity.shareText(ShareToChatRoomActivity.this, msgItem, shareText);
                        } else if (shareFilePaths != null && shareFilePaths.size() > 0) {
                            AppActivities.instance().finishTopInclude(ChatRoomActivity.class);
                            // Copied because ChatRoomActivity.shareFiles takes an ArrayList; the
                            // order follows HashSet iteration, not the order of the share.
                            ArrayList<String> filePaths = new ArrayList<>();
                            filePaths.addAll(shareFilePaths);
                            ChatRoomActivity.shareFiles(ShareToChatRoomActivity.this, msgItem, filePaths);
                        } else {
                            // There is nothing to send, so confirming only closes the picker.
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Needs a connected manager; otherwise it shows a toast and sends nothing. The id array is
     * turned into a comma list: [5, 12, 40] becomes "[5, 12, 40]", then "[5,12,40]" after removing
     * spaces, then "5,12,40" after removing the brackets. That list is sent with the source
     * conversationId and the destination id as a string.
     */
    private void transmitMessages(final long dstConversationId, final String name) {
        if (messageManager != null && messageManager.isConnect()) {
            String ids = Arrays.toString(transmitIds).replace(" ", "");
            ids = ids.substring(1, ids.length() - 1);
            messageManager.transmitMessages(conversationId, String.valueOf(dstConversationId), ids, new ICallBack<Void>() {
                @Override
                public void onSuccess(String s, Void aVoid) {
                    // On success, ChatRoomActivity entries are finished and the destination chat
                    // is opened using the id and name captured when the dialog was confirmed.
                    ToastUtil.showToast(context, R.string.message_share_toast_transmit_success);
                    AppActivities.instance().finishTopInclude(ChatRoomActivity.class);
                    MsgItem item = new MsgItem();
                    item.convrId = dstConversationId;
                    item.name = name;
                    ChatRoomActivity.show(ShareToChatRoomActivity.this, item);
                }

                @Override
                public void onFail(int i, String s) {
                    // onFail shows the returned code and message through a format string, while
                    // onError shows generic text. In both cases the picker stays open, so the user
                    // can choose again.
                    ToastUtil.showToast(context, getString(R.string.message_share_toast_transmit_error_with_msg, i, s));
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(context, R.string.message_share_toast_transmit_error);
                }
            });
        } else {
            ToastUtil.showToast(context, R.string.message_toast_manager_not_init);
        }
    }

    private void initReceiver() {
        // Reloads the whole conversation list on a message received, sent or changed broadcast, or
        // on a conversation change. The literal action strings must match those added to the
        // filter below.
        dataChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                    String action = intent.getAction();
                    if ("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED".equals(action)
                            || "cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE".equals(action)
                            || "cn.jaldevel.message.MessageEventArgs.ACTION_SENT".equals(action)
                            || ConversationEventArgs.ACTION_CONVERSATION_CHANGE.equals(action)) {
                        initData();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED");
        intentFilter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_SENT");
        intentFilter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE");
        intentFilter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
        // Registered once in initView and unregistered in onDestroy, so each activity instance
        // holds exactly one registration.
        registerReceiver(dataChangeReceiver, intentFilter);
    }

    private void destroyReceiver() {
        if (dataChangeReceiver != null) {
            unregisterReceiver(dataChangeReceiver);
        }
        dataChangeReceiver = null;
    }

    /**
     * Each call starts a new task on the page-data executor and passes the manager as its
     * parameter. A null result, which happens when no user is logged in, shows a failure toast;
     * otherwise the list replaces the adapter's items, so later loads overwrite earlier ones as
     * they finish.
     */
    private void initData() {
        new AsyncTask<MessageManager, Void, List<Conversation>>() {

            @Override
            protected List<Conversation> doInBackground(final MessageManager... params) {
                List<Conversation> conversations = null;
                if (params != null && params.length != 0) {
                    final MessageManager messageManager = params[0];
                    Long currentAccountId = null;
                    if (DataModel.getInstance().getUserBean() != null) {
                        // The user id is an int widened to long for the DAO query. Without a user
                        // there is no account to list conversations for.
                        currentAccountId = (long) DataModel.getInstance().getUserBean().getUserId();
                    }
                    if (currentAccountId == null) {
                        return null;
                    }
                    conversations = messageManager.getDaoManager().getConversations(currentAccountId);
                }
                return conversations;
            }

            @Override
            protected void onPostExecute(List<Conversation> conversations) {
                if (conversations == null) {
                    ToastUtil.showToast(context, "load data fail!");
                    return;
                }
                if (listAdapter != null) {
                    listAdapter.setItems(conversations);
                }
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getPageDataLoadExecutor(), messageManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here, but super.onActivityResult is still called for every
        // result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_REQUEST_NEW_CONVERSATION:
                    if (data != null) {
                        long[] selectArray = data.getLongArrayExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_IDS);
                        // idsMap maps each selected id to the value that getMultiConversation
                        // passes as peerAccId.
                        HashMap<Long, Long> idsMap = (HashMap<Long, Long>) data.getSerializableExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_MEMBER_MAP);
                        List<Long> ids = new ArrayList<>();
                        // selfId stays 0 when no user is logged in, and then no id is filtered
                        // out.
                        int selfId = 0;
                        if (DataModel.getInstance().getUserBean() != null) {
                            selfId = DataModel.getInstance().getUserBean().getUserId();
                        }

                        // The current user is removed from the selection. For example, [7, 9] with
                        // selfId 7 becomes [9] and takes the single-conversation path, while [7]
                        // alone becomes empty and triggers the toast.
                        for (long id : selectArray) {
                            if (selfId != id) {
                                ids.add(id);
                            }
                        }

                        if (ids.size() == 0) {
                            ToastUtil.showToast(context, "不能向自己发消息");
                            return;
                        }

                        getMultiConversation(ids, idsMap);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取存在的单聊或者创建多聊
     *
     * @param ids 创建群聊的人员
     */
    private void getMultiConversation(final List<Long> ids, final HashMap<Long, Long> idsMap) {
        // With one remaining id, the code looks up an existing single conversation for that peer
        // and reuses it, or creates one. With more ids, it always creates a new multi
        // conversation. Every path that succeeds reloads the list and opens the share dialog for
        // the resulting conversation.
        if (ids.size() == 1) {
            final long peerAccId = idsMap.get(ids.get(0));
            // Reusing an existing conversation avoids creating a duplicate single chat; the list
            // is still reloaded before the dialog opens.
            Conversation conversation = messageManager.getDaoManager().getConversation(0, peerAccId);
            if (conversation != null) {
                initData();
                doShare(conversation);
            } else {
                // The selected id and its mapped peer id are both passed. On failure only a toast
                // is shown, so the picker stays usable.
                messageManager.createSingleConversation(ids.get(0), peerAccId, new ICallBack<Conversation>() {
                    @Override
                    public void onSuccess(String s, Conversation conversation) {
                        initData();
                        doShare(conversation);
                    }

                    @Override
                    public void onFail(int i, String s) {
                        ToastUtil.showToast(context, "创建会话失败：" + s);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtil.showToast(context, "创建会话失败!");
                    }
                });
            }
        } else {
            // A new group is created every time, even if one with the same members already exists.
            messageManager.createMultiConversation(ids, new ICallBack<Conversation>() {
                @Override
                public void onSuccess(String s, Conversation conversation) {
                    initData();
                    doShare(conversation);
                }

                @Override
                public void onFail(int i, String s) {
                    ToastUtil.showToast(context, "创建会话失败：" + s);
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(context, "创建会话失败!");
                }
            });
        }
    }
}
