/*
 * Shows and edits the settings of one chat conversation: its name, three switches, the member
 * grid, and the exit and disband actions. initView reads the conversation id from the launching
 * intent and loads the conversation from the message DAO. It then fills the views through initData
 * and registers a broadcast receiver that reloads the screen, or closes it, when that conversation
 * changes or is deleted. Member changes go through MessageManager callbacks: adding reloads
 * everything through initData, while removing edits the adapter and accountMap directly. The grid
 * adapter calls back into onClickItem, onDelete and addAccount, and both back handlers first leave
 * the adapter's delete mode before closing.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.ContactDetailActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.view.msg.list.MsgInfoAdapter;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.EditTextDialog;
import cn.velvirio.sc_uni_app.widget.SettingItemBtn;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.AccountDetail;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConvrAccount;

public class MsgInfoActivity extends BaseActivity implements MsgInfoAdapter.ItemActionListener, DialogInterface.OnClickListener {
    private final static String TAG = "cn.velvirio.sc_uni_app.view.msg.MsgInfoActivity";
    /**
     * Key for the conversation id extra, built from the canonical class name. Callers must put a
     * positive long under it; otherwise initView shows an error toast and closes the screen.
     */
    public final static String EXTRA_CONVERSATION_ID = MsgInfoActivity.class.getCanonicalName() + ".extra_conversation_id";
    /**
     * Request code for SelectMemberActivity; onActivityResult acts only on results that carry it.
     */
    private static final int CODE_REQUEST_SELECT_MEMBER = 0x01;

    protected GridView gridView;
    protected LinearLayout llConversationName;
    protected TextView tvConversationName;
    protected LinearLayout llConversationNotice;
    protected SettingItemBtn sibDoNotDisturb;
    protected SettingItemBtn sibPriority;
    protected SettingItemBtn sibShowName;
    protected Button btnExit;
    protected Button btnDisband;

    /**
     * Read from the intent in initView, where a missing extra gives 0. It is used for the DAO
     * lookups and member requests, and to filter incoming broadcasts.
     */
    private long conversationId;
    /**
     * Current user's id, compared with the conversation's create id to decide who may rename, add
     * or remove members.
     */
    private long userId;
    /**
     * Loaded in initView and replaced by the receiver on change events. It is null only when
     * loading failed, and in that case the screen closes.
     */
    private Conversation conversation;
    /**
     * Current members keyed by account id. The member-list callback in initData fills it, onDelete
     * removes entries, and doAddAccounts reads it to skip people already present.
     */
    private Map<Long, ConvrAccount> accountMap = new HashMap<>();
    private MessageManager messageManager;
    private MsgInfoAdapter gridAdapter;
    private EditTextDialog editTextDialog;
    /**
     * Created lazily by registerReceiver. It is null while nothing is registered, which lets
     * unregisterReceiver run more than once.
     */
    private BroadcastReceiver receiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_info;
    }

    private void initBindView() {
        gridView = findViewById(R.id.gridView);
        llConversationName = findViewById(R.id.ll_conversation_name);
        tvConversationName = findViewById(R.id.tv_conversation_name);
        llConversationNotice = findViewById(R.id.ll_conversation_notice);
        sibDoNotDisturb = findViewById(R.id.sib_do_not_disturb);
        sibPriority = findViewById(R.id.sib_priority);
        sibShowName = findViewById(R.id.sib_show_name);
        btnExit = findViewById(R.id.btn_exit);
        btnDisband = findViewById(R.id.btn_disband);
    }

    @Override
    public void initView() {
        // Views must be bound before the listeners below are attached and before initData writes
        // into them.
        initBindView();

        userId = DataModel.getUserId();
        messageManager = SipManager.getInstance().getMessageManager();

        // Each switch writes its new state straight to the DAO. If the save returns false, the
        // switch is flipped back so it keeps showing the stored value.
        sibDoNotDisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // 消息免打扰
                boolean flagSave = messageManager.getDaoManager().updateConversationDoNotDisturb(conversation.getId(), flag);
                if (!flagSave) {
                    sibDoNotDisturb.setChecked(!flag);
                }
            }
        });
        sibPriority.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // 优先
                boolean flagSave = messageManager.getDaoManager().updateConversationPriority(conversation.getId(), flag);
                if (!flagSave) {
                    sibPriority.setChecked(!flag);
                }
            }
        });
        sibShowName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // 显示成员姓名
                boolean flagSave = messageManager.getDaoManager().updateConversationShowMemberName(conversation.getId(), flag);
                if (!flagSave) {
                    sibShowName.setChecked(!flag);
                }
            }
        });

        Intent intent = getIntent();
        // A missing extra gives 0, which skips the DAO lookup and takes the error path below.
        conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, 0);
        conversation = conversationId > 0 ? messageManager.getDaoManager().getConversation(conversationId) : null;
        if (conversation == null) {
            ToastUtil.showToast(context, "会话加载错误");
            // The screen closes 500 ms later so the toast can be seen first. The return means
            // initData is never run and no receiver is registered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBack(null);
                }
            }, 500);
            return ;
        }
        initData(conversation);

        // 注册广播接收器
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // When initView returned early, receiver is still null and this call does nothing.
        unregisterReceiver();
        messageManager = null;
        super.onDestroy();
    }

    @Override
    public void onBack(View view) {
        // While the grid is in delete mode, back only leaves that mode; a second back then closes
        // the screen.
        if (gridAdapter != null && gridAdapter.isShowDelete()) {
            gridAdapter.setShowDelete(false);
            return ;
        }

        super.onBack(view);
    }

    @Override
    public void onBackPressed() {
        // Same rule as onBack, applied to the hardware back key.
        if (gridAdapter != null && gridAdapter.isShowDelete()) {
            gridAdapter.setShowDelete(false);
            return ;
        }

        super.onBackPressed();
    }

    // ********************************** 模块 ***********************************************************

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not inspected. This listener is attached only to the
        // EditTextDialog built in onClickName, so the cast matches that dialog.
        String name = ((EditTextDialog) dialog).getText();

        // Names must be 1 to 10 characters long. An empty entry or an 11-character name only shows
        // the error toast and sends no request.
        if (name == null || name.length() < 1 || name.length() > 10) {
            ToastUtil.showToast(context, R.string.message_info_change_name_error);
            return ;
        }

        // The success callback leaves the view unchanged; tvConversationName is rewritten only by
        // initData.
        messageManager.updateConversationName(conversation.getId(), name, new ICallBack<Void>() {
            @Override
            public void onSuccess(String s, Void aVoid) {
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtil.showToast(context, "群名称修改失败："+error);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showToast(context, "群名称修改失败！");
            }
        });
    }

    // ********************************** 点击事件 ***********************************************************

    public void onClickName(View view) {
        boolean enable = false;
        // Only the creator of a group conversation (group chat flag 1) may rename it; for everyone
        // else the tap is ignored.
        if ((conversation.getGroupChat() == 1)
                && (userId == conversation.getCreateId())) {
            enable = true;
        }
        if (!enable) {
            return;
        }

        // The dialog is built once and reused. Its text is cleared on every opening so a previous
        // entry is not shown again.
        if (editTextDialog == null) {
            editTextDialog = new EditTextDialog.Builder(this)
                    .setTitle(R.string.message_info_change_name_title)
                    .setHint(R.string.message_info_change_name_hint)
                    .setOnConfirmListener(this)
                    .builder();
        }
        editTextDialog.setText("");

        // The isShowing check keeps a repeated tap from calling show on a dialog that is already
        // open.
        if (!editTextDialog.isShowing()) {
            editTextDialog.show();
        }
    }

    public void onClickMessageRecord(View view) {
        if (conversation == null) {
            return;
        }

        Intent intent = new Intent(this, ConversationMsgRecordActivity.class);
        intent.putExtra(ConversationMsgRecordActivity.EXTRA_CONVERSATION_ID, conversationId);
        startActivity(intent);
    }

    public void onClickNotice(View view) {
        Intent intent = new Intent(this, NoticeRecordListActivity.class);
        // Uses the plain key "extra_conversation_id", not this class's EXTRA_CONVERSATION_ID
        // constant.
        intent.putExtra("extra_conversation_id", conversation.getId());
        startActivity(intent);
    }

    public void onClickExit(View view) {
        // messageManager is null after onDestroy, so a late click sends nothing.
        if (messageManager != null) {
            messageManager.quitConversation(conversation.getId(), new ICallBack<Void>() {
                @Override
                public void onSuccess(String s, Void aVoid) {
                    ToastUtil.showToast(context, R.string.message_info_toast_quit_success);
                    // On success the screen closes 300 ms later so the toast stays visible.
                    finishAfterDelay(300);
                }

                @Override
                public void onFail(int code, String error) {
                    ToastUtil.showToast(context,
                            getString(R.string.message_info_toast_quit_error_with_msg, code, error));
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(context, R.string.message_info_toast_quit_error);
                }
            });
        }
    }

    public void onClickDisband(View view) {
        if (messageManager != null) {
            // The disband button is made visible only for the creator of a group chat without a
            // dispatch group id (see initData). After a successful delete, the screen closes as it
            // does after exit.
            messageManager.deleteConversation(conversation.getId(), new ICallBack<Void>() {
                @Override
                public void onSuccess(String s, Void aVoid) {
                    ToastUtil.showToast(context, R.string.message_info_toast_delete_success);
                    finishAfterDelay(300);
                }

                @Override
                public void onFail(int code, String error) {
                    ToastUtil.showToast(context,
                            getString(R.string.message_info_toast_delete_error_with_msg, code, error));
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(context, R.string.message_info_toast_delete_error);
                }
            });
        }
    }

    // ********************************** 功能方法 ***********************************************************

    @Override
    public void onClickItem(int position) {
        // A non-null, non-zero member id opens the contact details directly. Otherwise, a non-zero
        // account id is first resolved to a member id through ContactManager. An item with neither
        // id does nothing.
        final ConvrAccount item = gridAdapter.getItem(position);
        if ((item.getMemId() != null) && (item.getMemId() != 0)) {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("id", item.getMemId().longValue());
            startActivity(intent);
        } else if (item.getAccId() != 0) {
            // This ICallBack comes from the contact module and has its own method names. A null
            // account and both failure callbacks all show the same toast.
            ContactManager.getInstance(this).requestAccountDetail(item.getAccId(),
                    new velvirio.cn.contact.http.ICallBack<AccountDetail>() {
                        @Override
                        public void onResponseSuccess(AccountDetail account) {
                            if (account != null) {
                                Intent intent = new Intent(MsgInfoActivity.this, ContactDetailActivity.class);
                                intent.putExtra("id", account.getMemId().longValue());
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(MsgInfoActivity.this, R.string.message_toast_get_member_id_error);
                            }
                        }

                        @Override
                        public void onResponseFail(int code, String error) {
                            ToastUtil.showToast(MsgInfoActivity.this, R.string.message_toast_get_member_id_error);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            ToastUtil.showToast(MsgInfoActivity.this, R.string.message_toast_get_member_id_error);
                        }
                    });
        }
    }

    @Override
    public void onDelete(int position) {
        // The item leaves accountMap and the grid only after the manager reports success; on
        // failure the grid stays as it was.
        final ConvrAccount item = gridAdapter.getItem(position);
        messageManager.conversationDeleteAccounts(conversationId, item.getAccId(), new ICallBack<Void>() {
            @Override
            public void onSuccess(String s, Void aVoid) {
                accountMap.remove(item.getAccId());
                gridAdapter.removeItem(item);
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtil.showToast(context, "删除会议成员失败："+error);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showToast(context, "删除会议成员失败！");
            }
        });
    }

    @Override
    public void addAccount() {
        Intent intent = new Intent(this, SelectMemberActivity.class);
        intent.putExtra(SelectMemberActivity.EXTRA_TITLE_NAME, "选择人员添加到会话");
        // EXTRA_GET_ACC_ID asks the selector to return account ids, which onActivityResult passes
        // on to doAddAccounts.
        intent.putExtra(SelectMemberActivity.EXTRA_GET_ACC_ID, true);
        startActivityForResult(intent, CODE_REQUEST_SELECT_MEMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Members are added only for RESULT_OK, this request code and non-null data. super is
        // called in every case.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_REQUEST_SELECT_MEMBER) {
                if (data != null) {
                    long[] selectAccIds = data.getLongArrayExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_IDS);
                    // The member map is cast without a check. doAddAccounts looks up every account
                    // id that passes its filters in this map, so it must not be null when such ids
                    // exist.
                    HashMap<Long, Long> accIdMemIdMap = (HashMap<Long, Long>) data.getSerializableExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_MEMBER_MAP);
                    // 添加成员
                    doAddAccounts(selectAccIds, accIdMemIdMap);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the header and switches from the stored conversation, shows the role-based controls,
     * then requests the member list asynchronously. It is called from initView, after members are
     * added, and from the receiver on change events.
     */
    private void initData(final Conversation conversation) {
        if (conversation == null) {
            return ;
        }
        tvConversationName.setText(conversation.getName());
        // Priority is stored as a number, and any non-zero value shows the switch as on.
        sibPriority.setChecked((conversation.getState().getPriority() != 0));
        sibDoNotDisturb.setChecked((conversation.getState().getDoNotDisturb()));
        sibShowName.setChecked((conversation.getState().getShowMemberName()));
        // In a group chat, the creator may see disband only when the dispatch group id is null or
        // 0. A non-creator sees exit only when the conversation is not a dispatch group chat.
        // These branches only ever set views to VISIBLE.
        if (conversation.getGroupChat() == 1) {
            llConversationNotice.setVisibility(View.VISIBLE);
            sibShowName.setVisibility(View.VISIBLE);
            // 删除会议
            if (conversation.getCreateId() == DataModel.getUserId()) {
                if ((conversation.getDispGroupId() == null) || (conversation.getDispGroupId() == 0)) {
                    btnDisband.setVisibility(View.VISIBLE);
                }
            } else if (!conversation.isDispGroupChat()) {
                // 退出会议
                btnExit.setVisibility(View.VISIBLE);
            }
        } else {
            // For a one-to-one chat, only the notice row is hidden here. The show-name switch and
            // both buttons keep whatever visibility they already have.
            llConversationNotice.setVisibility(View.GONE);
        }

        messageManager.getConversationAccounts(conversationId, new ICallBack<List<ConvrAccount>>() {
            @Override
            public void onSuccess(String s, List<ConvrAccount> list) {
                ConvrAccount owner = null;
                // Each account is stored in accountMap. The owner is the creator's account in a
                // group chat, or the user's own account in a one-to-one chat. For example, with
                // createId 7 and members [3, 7, 9], the owner is 7 and the list is reordered to
                // [7, 3, 9].
                for (ConvrAccount account : list) {
                    accountMap.put(account.getAccId(), account);
                    if (((conversation.getGroupChat() == 1) && (account.getAccId() == conversation.getCreateId()))
                            || ((conversation.getGroupChat() == 0) && (account.getAccId() == userId)) ) {
                        owner = account;
                    }
                }
                // 群主第一个，
                if (owner != null) {
                    list.remove(owner);
                    list.add(0, owner);
                }
                // Only the creator of a group chat gets control of the grid; anyone else gets a
                // read-only grid.
                boolean isCreate = false;
                if ((conversation.getGroupChat() == 1)
                        && (userId == conversation.getCreateId())) {
                    isCreate = true;
                }

                // The adapter is created on the first load. Later loads replace its items and
                // refresh its control flag while keeping the same adapter on the grid.
                if (gridAdapter == null) {
                    gridAdapter = new MsgInfoAdapter(MsgInfoActivity.this, list);
                    gridAdapter.setItemActionListener(MsgInfoActivity.this);
                    gridAdapter.setCanControl(isCreate);
                    gridView.setAdapter(gridAdapter);
                } else {
                    gridAdapter.setItems(list);
                    gridAdapter.setCanControl(isCreate);
                }
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtil.showToast(context, "获取会话成员失败！" + error);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showToast(context, "获取会话成员失败！");
            }
        });
        accountMap.clear();
    }

    private void doAddAccounts(long[] selectAccIds, HashMap<Long, Long> accIdMemIdMap) {
        // This local map shadows the field. It collects only the accounts to send, while
        // this.accountMap still holds the current members.
        Map<Long, ConvrAccount> accountMap = new HashMap<>();
        // 遍历成员账号ID，跳过当前用户，跳过已存在的成员
        for (long accId : selectAccIds) {
            // The current user and existing members are skipped. For example, if the selection is
            // [5, 7, 9], the user is 5 and 7 is already a member, only 9 goes on.
            if (accId == DataModel.getUserId()) {
                continue;
            }
            if (this.accountMap.containsKey(accId)) {
                continue;
            }

            // 获取对应的成员详情
            Long memId = accIdMemIdMap.get(accId);
            OrgMember member = null;
            // Each account is resolved to an org member through its member id. An account with no
            // member entry is dropped, so every account sent carries a member id, a name and a
            // phone number.
            if (memId != null) {
                member = ContactManager.getInstance(context).getOrgMemberById(memId);
            }
            // 构造ConvrAccount
            ConvrAccount convrAccount = new ConvrAccount();
            convrAccount.setConversationId(conversationId);
            convrAccount.setAccId(accId);
            if (member != null) {
                convrAccount.setMemId(member.getId());
                convrAccount.setName(member.getMemName());
                convrAccount.setTel(member.getMemTel());
            } else {
                // 如果获取不到成员，则不添加
                continue;
            }

            accountMap.put(accId, convrAccount);
        }

        // If every selection was filtered out, a toast is shown and no request is made.
        if (accountMap.size() == 0) {
            ToastUtil.showToast(context, "新增成员数量为零");
            return;
        }

        // 调用添加成员接口
        messageManager.conversationAddAccounts(conversationId, accountMap, new ICallBack<Void>() {
            @Override
            public void onSuccess(String s, Void aVoid) {
                // After a successful add, initData refetches the members and refills accountMap
                // and the grid.
                initData(conversation);
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtil.showToast(context, "添加会议成员失败："+error);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showToast(context, "添加会议成员失败！");
            }
        });
    }

    /**
     * Registers one receiver for three actions. Change and clean events for this conversation
     * reload it from the DAO and refresh the views. A delete event for this conversation shows a
     * toast and closes the screen. The receiver is created only when none exists, so repeated
     * calls register it once.
     */
    protected void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_CHANGE, intent.getAction())
                            || TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_CLEAN, intent.getAction())) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        // A broadcast without args is treated as concerning this conversation.
                        if ((args == null) || (args.getConversationId() == conversationId)) {
                            // If the reload finds nothing, conversation and the views keep their
                            // previous values.
                            Conversation loaded = (conversationId > 0) ? messageManager.getDaoManager().getConversation(conversationId) : null;
                            if (loaded != null) {
                                conversation = loaded;
                                initData(conversation);
                            }
                        }

                    } else if (TextUtils.equals(ConversationEventArgs.ACTION_CONVERSATION_DELETE, intent.getAction())) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args.getConversationId() == conversationId) {
                            ToastUtil.showToast(context, R.string.conversation_msg_record_toast_delete);
                            // The screen closes 300 ms later so the delete toast can be seen.
                            finishAfterDelay(300);
                        }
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

    /**
     * Clearing the field after unregistering means a second call does nothing.
     */
    protected void unregisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
