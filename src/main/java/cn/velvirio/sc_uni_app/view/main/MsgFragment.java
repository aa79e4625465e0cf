/*
 * Shows the signed-in user's conversation list and keeps it current. When the view is created, it
 * asks for storage, audio and camera permissions, binds the widgets, takes the message manager
 * from the SIP singleton and registers two broadcast receivers. onStart and each matching data
 * broadcast call initData, which runs LoadConversationTask on one shared single-thread executor,
 * so reloads run one after another. The task reads conversations, last messages and unread counts
 * off the UI thread; onPostExecute then installs a new adapter and puts the count of unread
 * conversations in the title. Taps open a chat, long presses offer pin, mute, clear and delete,
 * and the create button picks members to open or create a conversation.
 */
package cn.velvirio.sc_uni_app.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.view.msg.ChatRoomActivity;
import cn.velvirio.sc_uni_app.view.msg.MentionManager;
import cn.velvirio.sc_uni_app.view.msg.MessageFileManagerActivity;
import cn.velvirio.sc_uni_app.view.msg.MessageSearchActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MsgItem;
import cn.velvirio.sc_uni_app.widget.ClearEditText;
import cn.velvirio.sc_uni_app.widget.ItemClickPopupWindow;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConversationState;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.SendState;
import velvirio.cn.message.utils.MentionUtils;

/**
 * 消息的fragment
 */
public class MsgFragment extends BaseFragment{
    private static final String TAG = MsgFragment.class.getCanonicalName();

    /**
     * Broadcast action that makes this fragment reload its list. Its value is the class's
     * canonical name plus a suffix, and because it is public, code elsewhere can send it.
     */
    public final static String ACTION_LOAD_USER_DATA_SUCCESS = MsgFragment.class.getCanonicalName() + ".ACTION_LOAD_USER_DATA_SUCCESS";
    /**
     * Static, so every instance shares it. With one thread, load tasks queued by rapid broadcasts
     * run strictly in queue order, and the last one queued sets the adapter.
     */
    private final static ExecutorService SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
    /** 消息组件数据库管理器 */
    private MessageManager messageManager;
    /**
     * Upper bound passed to the member picker as its limit extra when a conversation is being
     * created.
     */
    public static final int MESSAGE_LIMIT_COUNT = 128;
    /**
     * Copy of the latest loaded items, cleared and refilled in onPostExecute. The adapter is built
     * on the task's own list, not on this one.
     */
    private List<MsgItem> msgItems = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to handle the member picker's answer.
     */
    public static final int CODE_REQUEST_SELECT_MEMBER = 100;
    protected ClearEditText searchEdit;
    protected TextView cancelView;
    protected LinearLayout searchLayout;
    TextView titleLabel;
    protected View createButton;
    protected View searchBtnView;
    protected View imgBtnFile;
    ListView listView;
    LinearLayout noMsgList;
    TextView errorInfo;
    RelativeLayout topView;
    /**
     * Replaced with a fresh instance on every non-empty load, and null until the first load
     * finishes.
     */
    protected MsgListAdapter listAdapter;
    private BroadcastReceiver networkingChangeReceiver;
    private BroadcastReceiver dataChangeReceiver;
    private ItemClickPopupWindow itemPopupWindow;
    /**
     * All three start true and are set by the permission callbacks. Inside checkPermission, the
     * storage flag only ever changes from true to false, so one denied storage permission is
     * enough to block opening chats.
     */
    private boolean isPermission_STORAGE = true, isPermission_CAMERA=true,isPermission_RECORD_AUDIO=true;

    /**
     * Factory that attaches an empty arguments bundle, so getArguments() returns that bundle
     * rather than null.
     */
    public static MsgFragment newInstance() {
        MsgFragment fragment = new MsgFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Left empty; the widgets are bound in initBindView, called from onViewCreated once rootView
     * exists.
     */
    @Override
    protected void initView() {

    }

    /** 绑定控件 */
    private void initBindView(){
        // Must run before any listener is set, because onViewCreated calls methods on these fields
        // right after this lookup.
        topView = rootView.findViewById(R.id.top_view);
        titleLabel = rootView.findViewById(R.id.title);
        createButton = rootView.findViewById(R.id.img_btn_create);
        imgBtnFile = rootView.findViewById(R.id.img_btn_file);
        errorInfo = rootView.findViewById(R.id.error_info);
        noMsgList = rootView.findViewById(R.id.noMsgList);
        searchBtnView = rootView.findViewById(R.id.rl_search_btn);
        searchLayout = rootView.findViewById(R.id.ll_search);
        searchEdit = rootView.findViewById(R.id.search_edit);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        listView = rootView.findViewById(R.id.listView);
    }

    /** 检查和申请权限 */
    private void checkPermission(){
        // Requests all four permissions at once; the subscriber then runs once per permission,
        // each time with that permission's own granted flag.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.setLogging(true);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA)
                .subscribe(permission -> {
                    // Only denials are logged; granted permissions pass silently.
                    if (!permission.granted){
                        Log.d(TAG, "permissionName=" + permission.name + ", .granted=" + permission.granted);
                    }
                    if (permission.name.equalsIgnoreCase(Manifest.permission.CAMERA)){
                        isPermission_CAMERA = permission.granted;
                    }
                    if (permission.name.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)){
                        isPermission_RECORD_AUDIO = permission.granted;
                    }
                    // A denial of either storage permission clears the single storage flag, and a
                    // grant never sets it. For example, write granted and read denied leaves the
                    // flag false.
                    if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        if(!permission.granted) {
                            isPermission_STORAGE = false;
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Permission results arrive asynchronously and only change the flags checked when a row is
        // tapped, so binding does not wait for them.
        this.checkPermission();
        this.initBindView();
        // initData and the long-press actions use this manager, and onDestroyView sets it to null.
        this.messageManager = SipManager.getInstance().getMessageManager();
        // The noMsgList layout is shown whenever the list's adapter is empty or not yet set.
        this.listView.setEmptyView(noMsgList);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the item from the row view's tag instead of looking it up in msgItems by
                // position.
                MsgItem msgItem = (MsgItem) view.getTag();
                onListItemClicked(position, msgItem);
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only rows tagged with a MsgItem open the popup; for any other row the event is
                // left unconsumed.
                Object tag = view.getTag();
                if (tag != null && tag instanceof MsgItem) {
                    onListItemLongClicked(view, i, (MsgItem) tag);
                    return true;
                }
                return false;
            }
        });
        this.searchBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MessageSearchActivity.class));
            }
        });
        this.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCreateMessageClicked();
            }
        });
        this.imgBtnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFileManagerClicked();
            }
        });
        this.errorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the offline notice opens the system settings screen.
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        });
        // Receivers are registered last because the network receiver writes to errorInfo, which
        // must already be bound.
        this.initReceiver();
    }

    /**
     * 创建 列表 的Adapter
     */
    protected MsgListAdapter createListAdapter(List<MsgItem> msgItemList) {
        // Overridable hook that onPostExecute calls on every load to build a new adapter around
        // the loaded list.
        return new MsgListAdapter(getActivity(), msgItemList);
    }

    @Override
    public void onDestroyView() {
        // Unregistering both receivers stops broadcasts from calling initData or touching
        // errorInfo after the views are gone. Clearing messageManager turns initData into a no-op
        // from then on.
        this.destroyReceiver();
        this.messageManager = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the list each time the fragment starts, in addition to the reloads driven by
        // broadcasts.
        this.initData();
    }

    /** 点击列表的子控件 */
    private void onListItemClicked(int position, MsgItem msgItem) {
        // Missing storage access stops the chat from opening. Missing audio or camera access only
        // shows a warning, and the chat still opens.
        if (!isPermission_STORAGE) {
            ToastUtil.showToast(mContext, "没有读写存储权限，请设置对应权限");
            return;
        }
        if (!isPermission_RECORD_AUDIO) {
            ToastUtil.showToast(mContext, "没有录音权限，请设置授权录音权限");
        }
        if (!isPermission_CAMERA) {
            ToastUtil.showToast(mContext, "没有相机权限，请设置授权相机权限");
        }

        ChatRoomActivity.show(getActivity(), msgItem);
    }

    /** 长按列表的子控件 */
    private void onListItemLongClicked(View view, int position, MsgItem msgItem) {
        // 弹出一个popupWindow
        if (itemPopupWindow == null) {
            // Created once and reused; its items and listener are replaced on every long press.
            itemPopupWindow = new ItemClickPopupWindow(mContext);
        }
        // Reads the conversation fresh from the database so the menu labels match its current mute
        // state.
        Conversation conversation = messageManager.getDaoManager().getConversation(msgItem.convrId);
        List<Integer> stringIdList = new ArrayList<>(4);
        // The insertion order fixes the indexes the switch below uses: 0 toggles pin, 1 toggles
        // mute, 2 clears messages and 3 deletes the conversation. A priority of 0 means not
        // pinned, so the first label then offers pinning.
        stringIdList.add(msgItem.priority == 0 ? R.string.message_info_priority : R.string.message_info_priority_cancel);
        stringIdList.add(conversation.getState().getDoNotDisturb() ? R.string.message_info_do_not_disturb_cancel : R.string.message_info_do_not_disturb);
        stringIdList.add(R.string.message_info_clean_message);
        stringIdList.add(R.string.message_info_delete_conversation);
        itemPopupWindow.setItems(stringIdList);
        itemPopupWindow.setOnItemClickListener(new ItemClickPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(View view, int which, String text) {
                // None of these cases calls initData directly, so the list only changes on a later
                // broadcast or the next onStart.
                switch (which) {
                    // Passing priority == 0 pins an unpinned item (true) and unpins a pinned one
                    // (false).
                    case 0:
                        // 置顶
                        messageManager.getDaoManager().updateConversationPriority(conversation.getId(), msgItem.priority == 0);
                        break;
                    // Writes the inverse of the mute state read when the menu was built.
                    case 1:
                        // 免打扰
                        messageManager.getDaoManager().updateConversationDoNotDisturb(conversation.getId(), !conversation.getState().getDoNotDisturb());
                        break;
                    // Clears the messages from the database first, then asks the manager to delete
                    // their stored resources; the conversation itself remains.
                    case 2:
                        // 清空
                        messageManager.getDaoManager().cleanConversationMsg(conversation.getId());
                        // 删除资源
                        messageManager.deleteConversationMessage(conversation.getId(), null);
                        break;
                    // Removes the conversation row, then deletes its message resources through the
                    // manager.
                    case 3:
                        // 删除会话
                        messageManager.getDaoManager().deleteConversation(conversation.getId());
                        // 删除资源
                        messageManager.deleteConversationMessage(conversation.getId(), null);
                        break;
                }
            }
        });
        // The popup is anchored to the row that was pressed.
        itemPopupWindow.show(view);
    }

    /** 点击创建消息页面按键 */
    private void onCreateMessageClicked(){
        // 判断sip是否注册
        if (this.sipContext == null) {
            ToastUtil.showToast(mContext, "sip服务没有连接");
            return;
        }
        // Creation goes ahead only when the SIP context exists and reports that it is registered;
        // each failed check shows its own toast.
        if(!this.sipContext.isRegistered()){
            ToastUtil.showToast(mContext, "sip服务没有连接注册");
            return;
        }
        Log.i(TAG, "onCreateMessageClicked()");
        Intent intent = new Intent(getActivity(), SelectMemberActivity.class);
        // Asks the picker to return account ids, capped at MESSAGE_LIMIT_COUNT. The answer comes
        // back to onActivityResult under CODE_REQUEST_SELECT_MEMBER.
        intent.putExtra(SelectMemberActivity.EXTRA_TITLE_NAME, "选择人员创建会话");
        intent.putExtra(SelectMemberActivity.EXTRA_GET_ACC_ID, true);
        intent.putExtra(SelectMemberActivity.EXTRA_LIMIT_COUNT, MESSAGE_LIMIT_COUNT);
        startActivityForResult(intent, CODE_REQUEST_SELECT_MEMBER);
    }

    /** 启动消息文件界面的活动Activity */
    private void onFileManagerClicked(){
        Log.i(TAG, "onFileManagerClicked()");
        startActivity(new Intent(getActivity(), MessageFileManagerActivity.class));
    }

    /**
     * 从选择人员界面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data for the member request is handled here; every result
        // still reaches super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_REQUEST_SELECT_MEMBER && data != null) {
                long[] selectAccIds = data.getLongArrayExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_IDS);
                // Maps each selected account id to a user id; getMultiConversation uses it for the
                // one-member case.
                HashMap<Long, Long> accMembers = (HashMap<Long, Long>) data.getSerializableExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_MEMBER_MAP);
                List<Long> arrays = new ArrayList<>();
                // Falls back to 0 when no user is loaded, so nothing is filtered out unless a
                // selected id is 0.
                int userId = DataModel.getInstance().getUserBean() != null ? DataModel.getInstance().getUserBean().getUserId() : 0;
                // Drops the current user from the selection. For example, picking ids 5 and 9
                // while signed in as user 5 leaves [9], which then takes the one-to-one path.
                for (long id : selectAccIds) {
                    if (userId != id) {
                        arrays.add(id);
                    }
                }
                // The list is empty only when the selection held nothing but the current user.
                if (arrays.size() == 0) {
                    ToastUtil.showToast(mContext, "不能向自己发消息");
                    return;
                }
                // Conversations are created only while the manager exists and is connected; it is
                // null after onDestroyView.
                if (messageManager != null && messageManager.isConnect()) {
                    // 创建会话并且转换界面
                    getMultiConversation(arrays, accMembers);
                } else {
                    ToastUtil.showToast(mContext, "消息服务未启动");
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 创建消息会话 */
    private void getMultiConversation(List<Long> arrays, HashMap<Long, Long> accMembers) {
        // One remaining member gives a one-to-one chat; two or more create a group from the whole
        // list.
        if (arrays.size() == 1) {
            long account = arrays.get(0);
            // Looks up the user id for the chosen account in the picker's map and unboxes it into
            // a long.
            long userId = accMembers.get(arrays.get(0));
            // If the database already holds a one-to-one conversation for this user, it is opened
            // directly without creating a new one.
            Conversation center = messageManager.getDaoManager().getConversation(0, userId);
            if (center != null) {
                MsgItem item = new MsgItem();
                item.convrId = center.getId();
                item.name = center.getName();
                ChatRoomActivity.show(getActivity(), item);
            } else {
                // Otherwise the manager creates the conversation. On success the chat opens and
                // initData reloads, so the new conversation shows up in the list.
                messageManager.createSingleConversation(account, userId,
                        new ICallBack<Conversation>() {
                            @Override
                            public void onSuccess(String message, Conversation value) {
                                MsgItem item = new MsgItem();
                                item.convrId = value.getId();
                                item.name = value.getName();
                                ChatRoomActivity.show(getActivity(), item);
                                // 需要刷新会话列表
                                initData();
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                // onFail shows the message it receives, while onError shows a
                                // generic failure text.
                                ToastUtil.showToast(mContext, "创建会话失败：" + msg);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showToast(mContext, "创建会话失败!");
                            }
                        });
            }
        } else {
            // A group is created from the account ids alone; its callbacks behave like those of
            // the one-to-one case.
            messageManager.createMultiConversation(arrays,
                    new ICallBack<Conversation>() {
                        @Override
                        public void onSuccess(String message, Conversation value) {
                            MsgItem item = new MsgItem();
                            item.convrId = value.getId();
                            item.name = value.getName();
                            ChatRoomActivity.show(getActivity(), item);
                            // 需要刷新会话列表
                            initData();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtil.showToast(mContext, "创建会话失败：" + msg);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(mContext, "创建会话失败!");
                        }
                    });
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_msg;
    }

    /** 初始化广播接收器，注册接收器 */
    private void initReceiver() {
        // Reloads the list on any of the listed message, conversation, user-data or connection
        // events.
        this.dataChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context cx, Intent intent) {
                // Intents without an action are ignored.
                if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                String action = intent.getAction();
                // Repeats the filter's action list below; an action registered there but missing
                // here would be delivered and then ignored.
                if ("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED".equals(action)
                        || "cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE".equals(action)
                        || "cn.jaldevel.message.MessageEventArgs.ACTION_SENT".equals(action)
                        || ACTION_LOAD_USER_DATA_SUCCESS.equals(action)
                        || ConversationEventArgs.ACTION_CONVERSATION_CHANGE.equals(action)
                        || ConversationEventArgs.ACTION_CONVERSATION_CLEAN.equals(action)
                        || ConversationEventArgs.ACTION_CONVERSATION_DELETE.equals(action)
                        || "cn.jaldevel.message.MessageEventArgs.ACTION_MANAGER_CONNECTED_CHANGE".equals(action)
                        ) {
                    // Each matching broadcast queues one more load task on the single-thread
                    // executor.
                    initData();
                }
            }
        };
        // Registered on mContext so that destroyReceiver can unregister it from the same context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED");
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_SENT");
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE");
        filter.addAction(ACTION_LOAD_USER_DATA_SUCCESS);
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CLEAN);
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_DELETE);
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_MANAGER_CONNECTED_CHANGE");
        mContext.registerReceiver(this.dataChangeReceiver, filter);

        // Shows errorInfo when there is no active network or it is disconnected, and hides it once
        // connected. Other states, such as connecting, leave its visibility unchanged.
        this.networkingChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                final String action = intent.getAction();
                // Stops any running animation on errorInfo before its visibility changes.
                errorInfo.clearAnimation();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context1.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A null active network means there is no connection at all, which takes the
                    // else branch.
                    NetworkInfo activityNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activityNetwork != null) {
                        if (activityNetwork.getState() == NetworkInfo.State.CONNECTED) {
                            errorInfo.setVisibility(View.GONE);
                        }
                        // errorInfo is made visible only while mContext is non-null.
                        if (activityNetwork.getState() == NetworkInfo.State.DISCONNECTED && mContext != null) {
                            errorInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mContext != null) {
                            errorInfo.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and errorInfo is set right away.
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this.networkingChangeReceiver, networkFilter);
    }

    /** 注销广播接收器 */
    private void destroyReceiver() {
        // Each receiver is unregistered and then nulled, so a second call does nothing.
        if (this.dataChangeReceiver != null) {
            mContext.unregisterReceiver(this.dataChangeReceiver);
        }
        this.dataChangeReceiver = null;
        if (this.networkingChangeReceiver != null) {
            mContext.unregisterReceiver(this.networkingChangeReceiver);
        }
        this.networkingChangeReceiver = null;
    }

    /** 初始化数据 */
    private void initData() {
        // Loads only while a manager exists and is connected; otherwise the current list stays as
        // it is.
        if (this.messageManager != null && this.messageManager.isConnect()) {
            // Runs on the shared single-thread executor rather than the default one, so loads
            // never overlap.
            new LoadConversationTask(this.messageManager).executeOnExecutor(SINGLE_TASK_EXECUTOR, new Void[0]);
        }
    }

    /** 加载该用户的会话任务类 */
    private class LoadConversationTask extends AsyncTask<Void, Void, List<MsgItem>> {
        /**
         * Keeps the manager passed in at creation, so an already queued load still has one after
         * the fragment clears its own field.
         */
        private MessageManager manager;

        LoadConversationTask(MessageManager manager) {
            this.manager = manager;
        }

        @Override
        protected List<MsgItem> doInBackground(Void... voids) {
            // Connection is checked again because the task may start well after it was queued. A
            // disconnected manager yields an empty list, which onPostExecute handles as having no
            // conversations.
            if (!this.manager.isConnect()) {
                return new ArrayList<>();
            }

            // 加载会话
            boolean hasCur = DataModel.getInstance().getUserBean() != null;
            // With no user loaded, null is passed as the account to getConversations.
            Long account = hasCur ? Long.valueOf(DataModel.getInstance().getUserBean().getUserId()) : null;
            List<Conversation> conversationList = this.manager.getDaoManager().getConversations(account);

            List<MsgItem> msgItems = new ArrayList<>();
            for (Conversation conversation : conversationList) {
                // Each conversation costs three database reads: its last message, its unread count
                // and its state.
                MessageInfo messageInfo = this.manager.getDaoManager().getLastMessage(conversation.getId());
                int unreadCount = this.manager.getDaoManager().getUnreadCountByConvrId(conversation.getId());
                ConversationState conversationState = this.manager.getDaoManager().getConversationStateById(conversation.getId());
                MsgItem item;
                boolean isMentioned = false;
                // A conversation with no messages gets an empty preview and a null time.
                if (messageInfo == null) {
                    item = new MsgItem(conversation.getName(), "", null);
                } else {
                    String fileName = "";
                    String msgContent = messageInfo.getMessage();
                    // Video, image, voice, location and file messages are previewed by a bracketed
                    // tag instead of their content; file messages also append the file name when a
                    // file is attached.
                    if (messageInfo.getType() == MessageType.TYPE_VIDEO) {
                        msgContent = "[视频]";
                    } else if (messageInfo.getType() == MessageType.TYPE_IMAGE) {
                        msgContent = "[图片]";
                    } else if (messageInfo.getType() == MessageType.TYPE_VOICE) {
                        msgContent = "[音频]";
                    } else if (messageInfo.getType() == MessageType.TYPE_LOCATION) {
                        msgContent = "[位置]";
                    } else if (messageInfo.getType() == MessageType.TYPE_OTHER_FILE) {
                        if (messageInfo.getFile() != null) fileName = messageInfo.getFile().getFileName();
                        msgContent = "[文件]" + fileName;
                    } else if(messageInfo.getType() == MessageType.TYPE_TEXT){
                        // Only text messages set the mention flag and have their mention markup
                        // converted for display. Any type not listed keeps the raw message text.
                        isMentioned = MentionManager.isMentioned(messageInfo.getConversationId());
                        msgContent = MentionUtils.mention2Show(msgContent).toString();
                    }
                    // The row's time comes from the conversation's send time, not from the last
                    // message.
                    item = new MsgItem(conversation.getName(), msgContent, MessageManager.parserTimeStr2Date(conversation.getSendTime()));
                    // A send state is copied only for outgoing messages that did not finish
                    // sending successfully; every other row keeps MsgItem's default.
                    if(messageInfo.getIsSend() && messageInfo.getSendState() != SendState.STATE_SEND_SUCCESS)
                        item.sendState = messageInfo.getSendState();
                }
                item.isMentioned = isMentioned;
                item.convrId = conversation.getId();
                item.unreadCount = unreadCount;
                // Pin priority comes from the conversation's own state, while mute comes from the
                // separately loaded state and is skipped when that state is null.
                item.priority = conversation.getState().getPriority();
                item.isGroup = conversation.isGroupChat();
                item.isDispGroup = conversation.isDispGroupChat();
                if(conversationState != null){
                    item.doNotDisturb = conversationState.getDoNotDisturb();
                }
                msgItems.add(item);
            }
            return msgItems;
        }

        @Override
        protected void onPostExecute(List<MsgItem> msgItems) {
            if (msgItems == null) {
                Toast.makeText(mContext, "load data fail!", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty result clears an existing adapter and resets the title without a count. If
            // no adapter exists yet, the code falls through and builds one around the empty list.
            if (msgItems.size() == 0 && listAdapter != null) {
                listAdapter.setMsgItems(null);
                titleLabel.setText("消息");
                return;
            }
            // 统计有未读消息的会话数量
            int unreadConvr = 0;
            // Counts conversations that have unread messages, not the messages themselves. For
            // example, 3 unread in one chat and 1 in another gives 2.
            for (MsgItem msgItem : msgItems) {
                if (msgItem.unreadCount > 0) {
                    unreadConvr++;
                }
            }
            MsgFragment.this.msgItems.clear();
            MsgFragment.this.msgItems.addAll(msgItems);
            // A new adapter is built and set on every load instead of the old one being updated.
            listAdapter = createListAdapter(msgItems);
            listView.setAdapter(listAdapter);
            // With a count of 0 the title shows no number; otherwise the count appears in
            // parentheses.
            if (unreadConvr == 0) {
                titleLabel.setText("消息");
            } else {
                titleLabel.setText("消息(" + unreadConvr + ")");
            }
        }
    }
}
