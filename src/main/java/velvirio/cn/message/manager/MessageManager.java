/*
 * Acts as the client-side hub for a chat and notice service. It keeps a local per-account store
 * (MessageDaoManager) in step with a remote API (MessageRequestImpl) and tells the UI about
 * changes through broadcast intents. connect must run first: it stores the server address, token
 * and account id, builds the topic strings and opens the store. Until then, and again after
 * disconnect, messageRequest and daoManager are null. Outgoing text and location messages are
 * saved locally under a generated UUID and sent with a time-boxed retry. Media may be compressed
 * on a background HandlerThread before going to a FileUploadQueue. Incoming messages are saved,
 * thumbnails and voice files are queued to a FileDownloadQueue, and the newest send time is
 * persisted so the next fetch resumes from it.
 */
package velvirio.cn.message.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import velvirio.cn.message.MessageCallback;
import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.event.FileDownloadProgressEventArgs;
import velvirio.cn.message.event.MessageEventArgs;
import velvirio.cn.message.exception.MessageFileError;
import velvirio.cn.message.http.FileDownloadQueue;
import velvirio.cn.message.http.FileUploadQueue;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.http.dto.ConvrAccountDto;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.http.dto.NoticeComment;
import velvirio.cn.message.http.dto.SendFileDto;
import velvirio.cn.message.http.dto.SendMessageDto;
import velvirio.cn.message.http.impl.MessageRequestImpl;
import velvirio.cn.message.http.request.DownloadRequest;
import velvirio.cn.message.http.request.UploadRequest;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConvrAccount;
import velvirio.cn.message.model.DownloadItem;
import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.Notice;
import velvirio.cn.message.utils.ConfigurationService;
import velvirio.cn.message.utils.ImageFileUtils;
import velvirio.cn.message.utils.MediaFileUtils;
import velvirio.cn.message.utils.MentionUtils;
import velvirio.cn.message.utils.NetworkUtils;
import velvirio.cn.sc_base.DateUtils;
import velvirio.cn.sc_base.InstallCode;

/**
 * The lists, maps and flags below are plain collections with no locking of their own. They are
 * touched from network callbacks, from the single background handler thread and from callers.
 */
public class MessageManager {
    private static final String TAG = MessageManager.class.getCanonicalName();
    /**
     * Key prefix in ConfigurationService. Every read and write appends the account id, so each
     * account keeps its own value, e.g. TAG + "last_msg_time" + 42 for account 42.
     */
    public static final String LAST_MSG_TIME = TAG + "last_msg_time";
    public static final String LAST_NOTICE_TIME = TAG + "last_notice_time";
    /**
     * The retry window for text and location sends, counted from the first attempt. 3 * 60 * 1000
     * = 180000 ms; a failure reported after that marks the message as failed instead of retrying.
     */
    private static final long SEND_FAIL_TIME = 3 * 60 * 1000;   // 3分钟
    /**
     * Delay before the next send attempt when NetworkUtils.checkNet reports no connection; with a
     * connection the retry runs at once.
     */
    private static final long NETWORK_ERROR_DISTANCE = 5000;   // 5秒钟
    public static final int REQUEST_PAGE_SIZE = 30;
    /**
     * 31457280 = 30 * 1024 * 1024 bytes.
     */
    public static final long MAX_FILE_SIZE = 31457280L;   // 30MB

    private Context context;
    // 消息文件上传下载
    private FileDownloadQueue fileDownloadQueue;
    /**
     * Created lazily by pushFileUploadQueue on the first upload, and shut down and set to null by
     * shutdown.
     */
    private FileUploadQueue fileUploadQueue;

    /**
     * Prefix given to the temporary copy an image is compressed into. Only files whose name starts
     * with it are deleted after an upload ends.
     */
    public static final String COPY_PREFIX = "COPY_";
    public static final int DEF_PIC_COMPRESS = 75;
    /**
     * JPEG-style quality passed to ImageFileUtils.compressImage. Each sendImage call overwrites
     * it, and it is read again when an upload finishes or fails, so overlapping image sends see
     * the most recent value. A value of 100 skips the compression path entirely.
     */
    private int compress = DEF_PIC_COMPRESS;
    /**
     * One thread serves imageDealHandler, resendTextMsgHandler and msgLoadHandler. Compression,
     * delayed resends, read acknowledgements and queue insertions therefore run one after another,
     * never in parallel.
     */
    private HandlerThread handlerThread;
    private Handler imageDealHandler;
    private final Handler resendTextMsgHandler;
    private Handler msgLoadHandler;
    private ConfigurationService confService;

    /**
     * Absolute paths of files handed to upload and not yet finished or failed. The same path may
     * appear more than once, and lookups match loosely by name or substring.
     */
    private ArrayList<String> inUploadList = new ArrayList<>();
    /**
     * Server paths of downloads in flight, used to avoid queuing the same file twice. Entries are
     * matched by substring in either direction.
     */
    private ArrayList<String> inDownloadList = new ArrayList<>();

    /**
     * Only the application context is kept, so the manager does not hold on to an Activity. All
     * handlers share the thread started here.
     */
    public MessageManager(Context context) {
        this.context = context.getApplicationContext();

        // The MD5-derived value becomes the high half of every UUID built by createUUID, so ids
        // from one install share it.
        installCodeLong = makeMd5ToLong(InstallCode.request(context));
        // The field is still null while the constructor runs, so a new thread named "compress" is
        // always created here.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("compress");
        }
        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }

        // what 1 carries a source image to compress. what 2 carries a ready file plus upload
        // parameters to send. compressFile sends what 2 itself when a copy already exists;
        // otherwise it passes this handler on to ImageFileUtils.compressImage.
        imageDealHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    File file = (File) msg.obj;
                    // The Bundle is copied because the Looper recycles the Message and its data
                    // once handleMessage returns. compressFile and later messages need a copy of
                    // their own.
                    Bundle d_input = new Bundle(msg.getData());
                    compressFile(file, d_input, imageDealHandler);
                } else if (msg.what == 2) {
                    Bundle bundle = msg.getData();
                    // Rebuilds the upload parameters from the Bundle that uploadMediaFile filled
                    // in. The token is taken from the field at this moment rather than from the
                    // Bundle.
                    Map<String, String> params = new HashMap<>(bundle.size());

                    params.put("msg_id", bundle.getString("msg_id"));
                    params.put("receivers", bundle.getString("receivers"));
                    params.put("type", bundle.getString("type"));
                    if (bundle.getString("msg") != null) {
                        params.put("msg", bundle.getString("msg"));
                    }
                    params.put("token", token);

                    String fileName = bundle.getString("fileName");
                    String url = buildURL(baseUrl, "/message/uploadFileSendMsg", params);

                    // The callback passed here is always null. So for images that go through
                    // compression, the MessageCallback given to sendImage never receives onResult,
                    // onProgress or onError; only broadcasts and store updates report the outcome.
                    pushFileUploadQueue(params.get("msg_id"),params.get("receivers"), (File) msg.obj, fileName, MessageType.TYPE_IMAGE, null, url);

                }
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing by default.
                return false;
            }
        });
        // Used only for the delayed retries of text and location sends while the network is down.
        resendTextMsgHandler = new Handler(handlerThread.getLooper());
        // Runs read acknowledgements and the insertion of upload and download requests into their
        // queues off the caller's thread.
        msgLoadHandler = new Handler(handlerThread.getLooper());
        confService = new ConfigurationService(this.context);


    }

    /**
     * Stops both queues, saves pending configuration and then disconnects. By the time disconnect
     * runs, its cancelAll calls are skipped because the queues are already null. The handler
     * thread is not stopped here.
     */
    public void shutdown() {
        Log.i(TAG, "shutdown()");
        if (fileDownloadQueue != null) {
            this.fileDownloadQueue.shutdown();
            this.fileDownloadQueue = null;
        }
        if (fileUploadQueue != null) {
            this.fileUploadQueue.shutdown();
            this.fileUploadQueue = null;
        }
        if (confService != null) {
            confService.commit();
            confService = null;
        }

        this.disconnect();
    }

    /**
     * Hashes the text with MD5. Each of the first eight digest bytes is shifted left by its index
     * in bits and ORed in; for example byte 0x01 at index 3 adds 0x08. Because the shifts are at
     * most 7, the result stays below 2^15. If MD5 is unavailable, String.hashCode is used instead.
     */
    private static long makeMd5ToLong(String uuid) {
        long d_uuid = 0;
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so the same text gives the same value
            // only under the same charset.
            byte[] md5src = digest.digest(uuid.getBytes());
            int nLength = 8;
            if (md5src != null) {
                for (int i = 0, len = Math.min(md5src.length, nLength); i < len; ++i) {
                    d_uuid |= ((long) (md5src[i] & 0x00ff)) << i;
                }
            } else {
                d_uuid = uuid.hashCode();
            }
        } catch (NoSuchAlgorithmException e) {
            d_uuid = uuid.hashCode();
        }

        return d_uuid;
    }

    public Context getContext() { return this.context; }
    /**
     * Returns null before connect and after disconnect.
     */
    public MessageDaoManager getDaoManager() { return this.daoManager; }


    //////////////////////////////////////////////////////////////////////////////////

    private static String TEXT_SUBSCRIBE;
    /**
     * The topic strings are static and filled in by connect. They are null until the first
     * connect, and the last connect wins across all instances.
     */
    private static String TEXT_SELF_SUBSCRIBE;

    private static String FILE_SUBSCRIBE;
    private static String FILE_SELF_SUBSCRIBE;

    private static String VIDEO_SUBSCRIBE;

    private static String CONVERSATION_SUBSCRIBE;
    private static String CONVERSATION_QUIT;
    private static String CONVERSATION_NOTICE;
    private static String CONVERSATION_TOP;
    private static String CONVERSATION_REMIND;
    private static String CONVERSATION_DISMISS;

    public static String getTextSubscribe() { return TEXT_SUBSCRIBE; }
    public static String getTextSelfSubscribe() { return TEXT_SELF_SUBSCRIBE; }
    public static String getFileSubscribe() { return FILE_SUBSCRIBE; }
    public static String getFileSelfSubscribe() { return FILE_SELF_SUBSCRIBE; }
    public static String getVideoSubscribe() { return VIDEO_SUBSCRIBE; }
    public static String getConversationSubscribe() { return CONVERSATION_SUBSCRIBE; }
    public static String getConversationQuit() { return CONVERSATION_QUIT; }
    public static String getConversationNotice() { return CONVERSATION_NOTICE; }
    public static String getConversationTop() {return CONVERSATION_TOP; }
    public static String getConversationRemind() { return CONVERSATION_REMIND; }
    public static String getConversationDismiss() { return CONVERSATION_DISMISS; }

    /**
     * Does nothing when not connected. Otherwise it wipes the local store and sends a change
     * broadcast with no extras, so listeners must reload everything.
     */
    public void clearLocalData() {
        if (daoManager == null) {
            return;
        }

        daoManager.deleteAllData();

        Intent intent = new Intent("cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE");
        context.sendBroadcast(intent);

    }

    /**
     * Opened per account in connect, and destroyed and set to null in disconnect. Most methods
     * dereference it without a null check, so they need a live connection.
     */
    private MessageDaoManager daoManager;


    private MessageRequestImpl messageRequest;
    private String baseUrl;
    private String token;
    private long accountId;
    private final long installCodeLong;

    /**
     * 主动连接
     * 创建消息缓存数据库并更新其中的传输状态
     */
    public String connect(String baseUrl, String token, long accountId) {
        // Calling connect again replaces messageRequest and daoManager. Only disconnect destroys a
        // store, so the earlier one is released only if disconnect ran first.
        messageRequest = new MessageRequestImpl(context,  baseUrl,  token);
        this.baseUrl = baseUrl;
        this.token = token;
        this.accountId = accountId;
        // Every topic embeds the account id, e.g. account 42 gives
        // "/velvirio-app-msg/conversation/42".
        TEXT_SUBSCRIBE = String.format("/SCAppMsg/msg/member/%s/txtMsg", accountId);
        TEXT_SELF_SUBSCRIBE = String.format("/SCAppMsg/msg/self/%s/txtMsg", accountId);
        FILE_SUBSCRIBE = String.format("/SCAppMsg/msg/member/%s/fileMsg", accountId);
        FILE_SELF_SUBSCRIBE = String.format("/SCAppMsg/msg/self/%s/fileMsg", accountId);
        VIDEO_SUBSCRIBE = String.format("/SCAppMsg/msg/member/%s/sipHD/camera", accountId);
        CONVERSATION_SUBSCRIBE = String.format("/velvirio-app-msg/conversation/%s", accountId);
        CONVERSATION_QUIT = String.format("/velvirio-app-msg/conversation/quit/%s", accountId);
        CONVERSATION_NOTICE = String.format("/velvirio-app-msg/notice/%s/#", accountId);
        CONVERSATION_TOP = String.format("/velvirio-app-msg/conversation/top/%s", accountId);
        CONVERSATION_REMIND = String.format("/velvirio-app-msg/conversation/remind/%s", accountId);
        CONVERSATION_DISMISS = String.format("/velvirio-app-msg/conversation/dismiss/%s", accountId);
        this.daoManager = new MessageDaoManager(context, this.accountId);
        this.daoManager.changeTransStatus();

        // The same action is sent by disconnect, and no extra says which one happened, so
        // receivers have to query isConnect.
        context.sendBroadcast(new Intent("cn.jaldevel.message.MessageEventArgs.ACTION_MANAGER_CONNECTED_CHANGE"));


        return this.baseUrl;
    }

    /**
     * App端主动关闭链接
     * 释放消息缓存数据库
     */
    public void disconnect() {
        // With messageRequest null, the guarded request methods show the "not initialized" toast
        // and return.
        messageRequest = null;
        if (daoManager != null) {
            daoManager.destroy();
            daoManager = null;
        }
        context.sendBroadcast(new Intent("cn.jaldevel.message.MessageEventArgs.ACTION_MANAGER_CONNECTED_CHANGE"));

        // 文件上传下载
        inDownloadList.clear();
        inUploadList.clear();
        downloadProgressMap.clear();
        if (fileDownloadQueue != null) {
            fileDownloadQueue.cancelAll();
        }
        if (fileUploadQueue != null) {
            fileUploadQueue.cancelAll();
        }
    }

    public boolean isConnect() {
        // True only while a store exists and still reports a session.
        return (daoManager != null && daoManager.hasDaoSession());
    }


    /**
     * The high 64 bits come from the install hash and the low 64 bits from System.nanoTime, so two
     * ids differ only if nanoTime moved between calls. No version or variant bits are set.
     */
    private String createUUID() {
        return new UUID(installCodeLong, System.nanoTime()).toString();
    }

    /**
     * 创建单独会话
     */
    public void createSingleConversation(long targetId, final long accId, final ICallBack<Conversation> callback) {
        // On success with a server id, the conversation is saved and its organisation recorded as
        // type 0 with accId. The member list is then fetched without a callback, and only after
        // that is the caller notified.
        messageRequest.createSingleConversation(targetId, new SimpleCallback<Conversation>(callback) {
            @Override
            public void onSuccess(String msg, Conversation data) {
                if (data.getId() != null) {
                    daoManager.saveConversation(data);
                    daoManager.saveConvrOrg(data.getId(), 0, accId);
                    requestConversationAccounts(data.getId(), null);
                }
                super.onSuccess(msg, data);
            }
        });
    }

    /**
     * 创建群聊
     */
    public void createMultiConversation(List<Long> targetIds, final ICallBack<Conversation> callback) {
        // With a null or empty list nothing is sent and the callback is never invoked.
        if (targetIds != null && targetIds.size() != 0) {

            // List.toString gives "[1, 2, 3]". Removing the brackets leaves "1, 2, 3", with a
            // space after each comma, which is what the request receives.
            String ids = targetIds.toString();
            ids = ids.substring(1, ids.length() - 1);

            messageRequest.createMultiConversation(ids, new SimpleCallback<Conversation>(callback) {
                @Override
                public void onSuccess(String msg, Conversation data) {
                    if (data.getId() != null) {
                        daoManager.saveConversation(data);
                        // Multi-member chats are recorded as organisation type 2 with -1 as the
                        // owner id.
                        daoManager.saveConvrOrg(data.getId(), 2, -1L);
                        requestConversationAccounts(data.getId(), null);
                    }
                    super.onSuccess(msg, data);
                }
            });
        }
    }

    /**
     * 创建部门组会话
     */
    public void createGroupConversation(final long groupId, final ICallBack<Conversation> callback) {
        messageRequest.createGroupConversation(groupId, new SimpleCallback<Conversation>(callback) {
            @Override
            public void onSuccess(String msg, Conversation data) {
                if (data.getId() != null) {
                    daoManager.saveConversation(data);
                    // Department group chats are recorded as organisation type 1 with the group
                    // id.
                    daoManager.saveConvrOrg(data.getId(), 1, groupId);
                    requestConversationAccounts(data.getId(), null);
                }
                super.onSuccess(msg, data);
            }
        });

    }
    /**
     * 请求会话
     */
    public void getConversation(final long convrId, final ICallBack<Conversation> callback) {
        // The organisation is chosen in this order: a dispatch group id gives type 1, otherwise
        // groupChat == 1 gives type 2. Single chats get no organisation here;
        // requestConversationAccounts records it once the members are known.
        messageRequest.getConversationInfo(convrId, new SimpleCallback<Conversation>(callback) {
            @Override
            public void onSuccess(String msg, Conversation data) {
                if (data.getId() != null) {
                    daoManager.saveConversation(data);
                }

                if (data.getDispGroupId() != null) {
                    daoManager.saveConvrOrg(data.getId(), 1, data.getDispGroupId());
                } else if (data.getGroupChat() == 1) {
                    daoManager.saveConvrOrg(data.getId(), 2, -1L);
                }
                super.onSuccess(msg, data);
            }
        });
    }
    /**
     * 获取会话信息
     */
    public void getConversationInfo(final long convrId, final ICallBack<Conversation> callback) {
        // The local copy is used when present. In that case the success message is the current
        // time as text, not a server message.
        Conversation cov = daoManager.getConversation(convrId);
        if (cov != null) {
            if (callback != null) {
                callback.onSuccess(DateUtils.formatTimeSecond(new Date(System.currentTimeMillis())), cov);
            }
        } else {
            getConversation(convrId, callback);
        }
    }

    /**
     * 获取会话相关人
     */
    public void getConversationAccounts(final long convrId
            , final ICallBack<List<ConvrAccount>> callback) {
        getConversationAccounts(convrId, callback, false);
    }

    /**
     * With zero or one local member the server is always asked. With two or more, the callback
     * fires with the local list. If withServer is also true, it fires a second time after the
     * server answers.
     */
    public void getConversationAccounts(final long convrId
            , final ICallBack<List<ConvrAccount>> callback, boolean withServer) {
        List<ConvrAccount> cas = daoManager.getConvrAccounts(convrId);
        if (cas == null || cas.size() <= 1) {
            withServer = true;
        } else {
            if (callback != null) {
                callback.onSuccess(DateUtils.formatTimeSecond(new Date(System.currentTimeMillis())), cas);
            }
        }

        if (withServer) {
            requestConversationAccounts(convrId, callback);
        }
    }

    /**
     * An empty server list deletes the conversation locally, and the callback then gets neither
     * success nor failure. Otherwise members are replaced, re-read from the store and passed to
     * the callback before the extra bookkeeping below.
     */
    public void requestConversationAccounts(final long convrId
            , final ICallBack<List<ConvrAccount>> callback) {
        messageRequest.getConversationAccounts(convrId, new ICallBack<List<ConvrAccountDto>>() {
            @Override
            public void onSuccess(String msg, List<ConvrAccountDto> data) {
                if (data == null || data.size() == 0) {
                    daoManager.deleteConversation(convrId);
                    return;
                }
                daoManager.updateConvrAccounts(convrId, data);
                List<ConvrAccount> cas = daoManager.getConvrAccounts(convrId);
                if (callback != null) {
                    callback.onSuccess(msg, cas);
                }
                try {
                    Conversation conv = daoManager.getConversation(convrId);
                    if (conv != null) {
                        // In a group chat that no longer lists the current account, the local
                        // conversation is removed. For a single chat, the first member who is not
                        // the current account is saved as the type 0 organisation, using that
                        // member's memId.
                        if (conv.isGroupChat()) {
                            boolean exist = false;
                            for (ConvrAccount convrAccount : cas) {
                                if (convrAccount.getAccId() == accountId) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                daoManager.deleteConversation(convrId);
                            }
                            return;
                        }
                        for (ConvrAccount convrAccount : cas) {
                            if (convrAccount.getAccId() != accountId) {
                                daoManager.saveConvrOrg(convrId, 0, convrAccount.getMemId());
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {}
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 会话增加人员
     */
    public void conversationAddAccounts(final long convrId
            , final Map<Long, ConvrAccount> convrAccountMap, final ICallBack<Void> callback) {
        // The map keys are the ids sent to the server. The values supply the name, memId and tel
        // stored locally.
        List<Long> accIds = new ArrayList<>(convrAccountMap.keySet());

        messageRequest.conversationAddAccounts(convrId, accIds, new SimpleCallback<Void>(callback) {
            @Override
            public void onSuccess(String msg, Void data) {
                List<ConvrAccount> convrAccounts = new ArrayList<>();
                for (Map.Entry<Long, ConvrAccount> entry : convrAccountMap.entrySet()) {
                    long accId = entry.getKey();
                    ConvrAccount account = entry.getValue();

                    ConvrAccount convrAccount = new ConvrAccount();
                    convrAccount.setConversationId(convrId);
                    convrAccount.setAccId(accId);
                    convrAccount.setName(account.getName());
                    convrAccount.setMemId(account.getMemId());
                    convrAccount.setTel(account.getTel());
                    convrAccounts.add(convrAccount);
                }
                // Rows are written only after the server accepts, each tied to convrId.
                daoManager.insertConvrAccounts(convrAccounts);
                super.onSuccess(msg, data);
            }
        });
    }

    /**
     * 会话删除人员
     */
    public void conversationDeleteAccounts(final long convrId, final long accId
            , final ICallBack<Void> callback) {
        // The local member row is removed only after the server confirms.
        messageRequest.conversationDeleteAccounts(convrId, accId, new SimpleCallback<Void>(callback){

            @Override
            public void onSuccess(String msg, Void data) {
                daoManager.deleteConvrAccount(convrId, accId);
                super.onSuccess(msg, data);
            }
        });
    }

    /**
     * Only the server copy is cleared here; local messages are not touched by this method.
     * Failures show a toast and are then forwarded to the callback.
     */
    public void deleteConversationMessage(final long convrId,
                                          final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        // 删除远程消息
        messageRequest.deleteConversationMessage(convrId, null
                , new SimpleCallback<Void>(callback) {
                    @Override
                    public void onFail(int statusCode, String msg) {

                        Toast.makeText(context, "删除聊天记录同步失败：" + msg, Toast.LENGTH_SHORT).show();

                        super.onFail(statusCode, msg);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(context, "网络错误，删除聊天记录同步失败！", Toast.LENGTH_SHORT).show();

                        super.onError(error);

                    }
                });
    }

    /**
     * Holds conversation ids with a history page request in flight. A second request for the same
     * conversation is refused with a toast until the first one succeeds, fails or errors.
     */
    private Set<Long> swipeRequestFlag = new HashSet<>();
    public void requestMsgPageBeforeTime(
            final long convrId
            , long beforeTime
            , int page
            , int pageSize
            , final ICallBack<List<MessageBean>> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();

            return;
        }

        if (swipeRequestFlag.contains(convrId)) {
            Toast.makeText(context, "数据已经在加载中...", Toast.LENGTH_SHORT).show();

            return;
        }
        swipeRequestFlag.add(convrId);

        messageRequest.queryConversationMessage(convrId
                , beforeTime
                , page
                , pageSize
                , new SimpleCallback<List<MessageBean>>(callback){
                    @Override
                    public void onSuccess(String msg, List<MessageBean> data) {
                        // History pages are saved through the same path as new messages with
                        // withMaxMsgTime false. They go out as ACTION_RECEIVED broadcasts, but
                        // LAST_MSG_TIME is not advanced because onReceivedMessage is bypassed.
                        saveReceivedMessage(data, false);

                        swipeRequestFlag.remove(convrId);

                        super.onSuccess(msg, data);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                        swipeRequestFlag.remove(convrId);

                        super.onFail(code, msg);
                    }

                    @Override
                    public void onError(Throwable error) {
                        swipeRequestFlag.remove(convrId);

                        super.onError(error);
                    }
                });
    }

    /**
     * 请求未接收消息
     */
    public void requestUnreceivedMsg() {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();

            return;
        }

        // The start time is the stored newest send time, but never earlier than 30 days before the
        // start of today. For example, a stored 0 (never fetched) becomes dayBegin − 30 days.
        long time = 0;
        time = confService.getLong(LAST_MSG_TIME + accountId, 0);
        long timeBefore = getTimeBefore30ays();
        if (time < timeBefore) {
            time = timeBefore;
        }

        Log.i(TAG, "confService get " + LAST_MSG_TIME + accountId + " time:" + time + "--" + DateUtils.formatTimeSecond(new Date(time)));

        // Passing false to onReceivedMessage makes the fetch both save the messages and move the
        // stored time forward.
        messageRequest.requestMsgAfterTime(time, new SimpleCallback<List<MessageBean>>(null){
            @Override
            public void onSuccess(String msg, List<MessageBean> data) {
                Log.e(TAG, "请求数据 len：" + data.size());

                onReceivedMessage(data, false);
                super.onSuccess(msg, data);
            }
        });
    }
    /**
     * 消息转发
     */
    public void transmitMessages(final long convrId,
                                 String msgIds,
                                 final String targetIds,
                                 final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is changed locally; the forwarded copies reach the store when they are received.
        messageRequest.transmitMessages(convrId, msgIds, targetIds, new SimpleCallback<Void>(callback));

    }

    /**
     * 更新会话名称
     */
    public void updateConversationName(final long convrId, final String name
            , final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.updateConversationName(convrId, name, new SimpleCallback<Void>(callback) {
            @Override
            public void onSuccess(String msg, Void data) {
                // The local name is changed only after the server accepts it. Listeners then get a
                // conversation change broadcast.
                Conversation conv = daoManager.getConversation(convrId);
                conv.setName(name);
                daoManager.saveConversation(conv);
                sendUpdateConversationBroadcast(context, convrId);
                super.onSuccess(msg, data);
            }
        });
    }

    /**
     * 退出会话
     */
    public void quitConversation(final long convrId, final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.quitConversation(convrId, new SimpleCallback<Void>(callback){
            @Override
            public void onSuccess(String msg, Void data) {
                // Leaving is mirrored by deleting the conversation from the local store.
                getDaoManager().deleteConversation(convrId);
                super.onSuccess(msg, data);
            }
        });
    }

    /**
     * 删除会话
     */
    public void deleteConversation(final long convrId, final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.deleteConversation(convrId, new SimpleCallback<Void>(callback){
            @Override
            public void onSuccess(String msg, Void data) {
                getDaoManager().deleteConversation(convrId);
                super.onSuccess(msg, data);
            }
        });
    }

    // ==============    公告模块  开始================
    /**
     * 请求未接收公告
     */
    public void requestUnreceivedNotice() {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();

            return;
        }

        // A stored time earlier than 1 January of the current year, including 0 when none was
        // stored, is replaced by 15 days before today. A stored time later than that is used as
        // is, even if it is older than 15 days.
        long timeBefore = getTimeBefore15Days();
        long time = confService.getLong(LAST_NOTICE_TIME + accountId, 0);

        if (time < getNowYear()) {
            time = timeBefore;
        }

        messageRequest.queryNoticeAfterTime(time, new SimpleCallback<List<Notice>>(null){
            @Override
            public void onSuccess(String msg, List<Notice> data) {
                onReceivedNotice(data);
                super.onSuccess(msg, data);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    /**
     * 请求会话公告
     */
    public void requestConversationNotices(final long convrId) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();

            return;
        }

        // Always asks for the last 15 days of this conversation's notices, ignoring the stored
        // notice time.
        long time = getTimeBefore15Days();

        messageRequest.queryConversationNoticesAfterTime(convrId, time, new SimpleCallback<List<Notice>>(null){
            @Override
            public void onSuccess(String msg, List<Notice> data) {
                onReceivedNotice(data);
                super.onSuccess(msg, data);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    /**
     * 发布公告
     */
    public void requestSendNotice(long convrId, String title, String content
            , final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is passed straight through, and nothing is stored locally by this call.
        messageRequest.sendNotice(convrId, title, content, callback);
    }

    /**
     * 编辑公告
     */
    public void requestUpdateNotice(final long noticeId, final String title
            , final String content, final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        // Editing is refused locally when the notice is not in the store. The store is not updated
        // on success here.
        if (daoManager.getNotice(noticeId) == null) {
            Toast.makeText(context, "编辑的公告不存在。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.updateNotice(noticeId, title, content, callback);
    }

    /**
     * 获取公告评论
     */
    public void requestNoticeComments(long noticeId, ICallBack<List<NoticeComment>> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.queryNoticeComment(noticeId, callback);
    }

    /**
     * 发表公告评论
     */
    public void requestSendNoticeComment(long noticeId, String content
            , ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.saveNoticeComment(noticeId, content, callback);
    }

    /**
     * 删除公告
     */
    public void requestDeleteNotice(long noticeId, ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.deleteNotice(noticeId, callback);
    }

    /**
     * 设置公告已读
     */
    public void requestReadNotice(final long noticeId, final ICallBack<Void> callback) {
        if (messageRequest == null) {
            Toast.makeText(context, "消息模块未初始化。", Toast.LENGTH_SHORT).show();
            return;
        }

        messageRequest.readNotice(noticeId, new SimpleCallback<Void>(callback) {
            @Override
            public void onSuccess(String msg, Void data) {
                // The read flag is set locally only after the server confirms.
                daoManager.updateNoticeReadState(noticeId, true);
                super.onSuccess(msg, data);
            }
        });
    }

    /**
     * 处理会话变更
     */
    public void handleConversationChange(final Long conversationId, int msgType, List<Long> accountIds) {

        // Events without a conversation or with id 0 are ignored.
        if (conversationId == null || conversationId.equals(0L)) {
            return;
        }

        // 变化定义：0-创建会话； 1-增加人员；2-修改会话名称；3-减少人员或解散
        switch (msgType) {
            // Each listed id that equals the current account deletes the whole conversation
            // locally, and any other id removes just that member. The broadcast is sent only when
            // the list is non-empty.
            case 3: // 离开、踢出、解散会话
                if (accountIds != null && accountIds.size() > 0) {
                    for (Long accId : accountIds) {
                        if (accId == null) {
                            continue;
                        }
                        // 离开、踢出会话
                        if (accId == accountId) {
                            daoManager.deleteConversation(conversationId);
                        } else {
                            daoManager.deleteConvrAccount(conversationId, accId);
                        }
                    }

                    sendUpdateConversationBroadcast(context, conversationId);
                }
                break;
            case 0: // 创建会话
            case 1:// 增加人员
            case 2:// 修改会话名称
                // Type 1 reloads the member list from the server, and types 0 and 2 load the
                // conversation itself. The broadcast is sent only on success; failures are
                // dropped.
                if (msgType == 1) {
                    requestConversationAccounts(conversationId, new ICallBack<List<ConvrAccount>>() {
                        @Override
                        public void onSuccess(String msg, List<ConvrAccount> data) {
                            sendUpdateConversationBroadcast(context, conversationId);
                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
                } else {
                    getConversation(conversationId, new ICallBack<Conversation>() {
                        @Override
                        public void onSuccess(String msg, Conversation data) {
                            sendUpdateConversationBroadcast(context, conversationId);
                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
                }
                break;
            // Any other event type is ignored.
            default:
        }
    }

    // 发送更新会话事件
    public static void sendUpdateConversationBroadcast(Context context, long conversationId) {
        Intent intent = new Intent(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
        intent.putExtra("EXTRA_ARGS"
                , new ConversationEventArgs(conversationId));
        context.sendBroadcast(intent);
    }

    /**
     * 接收到消息
     * @param data
     * @param withMaxMsgTime  为true时只保存消息，不更新最大请求时间
     */
    public void onReceivedMessage(List<MessageBean> data, boolean withMaxMsgTime) {
        // With withMaxMsgTime true the messages are only saved and broadcast as ACTION_CHANGE.
        // With false they are also used to advance LAST_MSG_TIME and to acknowledge the newest
        // server id per conversation.
        if (data == null || data.size() == 0) {
            return;
        }

        saveReceivedMessage(data, withMaxMsgTime);

        // 只接收更新，不更新最大请求时间
        if (withMaxMsgTime) {
            return;
        }

        // 每个会话的最大消息ID
        final Map<Long, Long> convrMaxMsgIds = new HashMap<>(data.size());
        // sTime starts at the stored value and only grows, so the persisted time never moves
        // backwards. For example, stored 1000 with beans at 900 and 1500 gives 1500.
        long lastMsgTime = 0;
        lastMsgTime = confService.getLong(LAST_MSG_TIME + accountId, 0);

        // 已经存储时间和消息操作时间
        long sTime = lastMsgTime;
        long mTime = 0;
        for (MessageBean bean : data) {
            // 更新最大时间
            mTime = bean.getSendTimeLong();
            if (sTime < mTime) {
                sTime = mTime;
            }

            // Keeps the largest server id per conversation. For example, conversation 7 with ids
            // 10, 12 and 11 maps to 12.
            if (convrMaxMsgIds.containsKey(bean.getConversationId())) {
                if (convrMaxMsgIds.get(bean.getConversationId()) < bean.getId()) {
                    convrMaxMsgIds.put(bean.getConversationId(), bean.getId());
                }
            } else {
                convrMaxMsgIds.put(bean.getConversationId(), bean.getId());
            }
        }

        // 更新最大时间
        if (sTime >= lastMsgTime) {
            updateLastMessageServerTime(sTime);
        }

        // 通知服务器已加载的最大消息ID
        msgLoadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Long, Long> entry : convrMaxMsgIds.entrySet()) {
                    messageRequest.updateMsgHasLoad(entry.getKey(), entry.getValue(), new ICallBack<Void>() {
                        @Override
                        public void onSuccess(String msg, Void data) {

                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
                }
            }
        });

    }

    /**
     * Null or non-positive times are ignored, so a send response with an unparseable time leaves
     * the stored value unchanged.
     */
    private void updateLastMessageServerTime(Long lastMsgTime) {
        if (lastMsgTime != null && lastMsgTime > 0) {
            Log.i(TAG, "confService put " + LAST_MSG_TIME + accountId + " time:" + lastMsgTime + "--" + DateUtils.formatTimeSecond(new Date(lastMsgTime)));
            confService.putLong(LAST_MSG_TIME + accountId, lastMsgTime, true);
        }
    }

    /**
     * 接收到请求或通知公告数据
     */
    public void onReceivedNotice(List<Notice> data) {
        if (data != null && data.size() > 0) {
            daoManager.saveNotices(data);

            List<Long> loadConvrIds = new ArrayList<>();
            // 更新最后请求公告时间
            long maxCreateTime = 0, ct = 0;
            for (Notice notice : data) {
                ct = notice.getCreateTime();
                if (ct > maxCreateTime) {
                    maxCreateTime = ct;
                }

                // 会话不存在时请求服务器
                if (daoManager.getConversation(notice.getConversationId()) == null) {
                    loadConvrIds.add(notice.getConversationId());
                }
            }

            // 请求更新的会话
            requestUnsavedConversations(loadConvrIds);

            confService.putLong(LAST_NOTICE_TIME + accountId, maxCreateTime);
        }
    }

    /**
     * 公告删除通知 消息
     */
    public void onReceivedDelete(long noticeId) {
        daoManager.deleteNotice(noticeId);
    }

    // 发送消息
    public String sendMessage(long convrId, String msg) {
        // The text is first recorded locally. An empty uuid from the store means it was not saved,
        // and null is returned with nothing sent.
        String localUuid = createUUID();

        final String uuid = daoManager.createTextMessage(convrId, localUuid, msg);
        if (!TextUtils.isEmpty(uuid)) {
            long startSendTime = System.currentTimeMillis();
            // @-mentioned ids are parsed out of the text and joined with commas, e.g. [3, 5]
            // becomes "3,5". The start time fixes the retry window.
            sendTxtMessage(msg, convrId, list2String(MentionUtils.getAtIdsByMsg(msg)), uuid, startSendTime);
            return uuid;
        }

        return null;
    }

    /**
     * Reuses the stored uuid, so the server's answer updates the same local row. The retry window
     * starts again from now.
     */
    public void resendMessage(String uuid) {
        MessageInfo messageInfo = daoManager.getMessageInfoByUUID(uuid);


        if (messageInfo != null) {
            long startSendTime = System.currentTimeMillis();
            sendTxtMessage(messageInfo.getMessage()
                    , messageInfo.getConversationId()
                    , list2String(MentionUtils.getAtIdsByMsg(messageInfo.getMessage()))
                    , messageInfo.getUuid()
                    , startSendTime);
        }
    }

    public String sendLocation(long convrId, String loci) {
        String localUuid = createUUID();

        final String uuid = daoManager.createLocationMessage(convrId, localUuid, loci);
        if (!TextUtils.isEmpty(uuid)) {
            list2String(MentionUtils.getAtIdsByMsg(loci));
            long startSendTime = System.currentTimeMillis();
            sendLocationMessage(loci, convrId, uuid, startSendTime);
            return uuid;
        }
        return null;
    }

    /**
     * When not connected, nothing is sent and the local row keeps the state the store gave it on
     * creation.
     */
    private void sendTxtMessage(final String msg
            , final long convrId
            , final String atIds
            , final String uuid
            , final long startSendTime) {

        if (messageRequest != null) {
            messageRequest.sendText(convrId, msg, atIds, new ICallBack<SendMessageDto>() {
                @Override
                public void onSuccess(String resMsg, SendMessageDto data) {
                    Log.e(TAG, "发送成功");
                    // The server time is tried first with milliseconds and then with seconds. If
                    // neither parses it stays null, and the stored newest time is not touched.
                    Date date = parserTimeStr2Date(data.getSendTime());

                    Long lastMsgTime = null;
                    if (date != null) {
                        lastMsgTime = date.getTime();
                    }

                    Long conversationId = null;
                    if ( data.getConversations() != null && data.getConversations().size() > 0) {
                        // Only the first conversation id in the response is used to update the
                        // local row.
                        conversationId = data.getConversations().get(0);
                    }

                    updateLastMessageServerTime(lastMsgTime);

                    daoManager.updateSentByUUID(uuid
                            , conversationId
                            , lastMsgTime
                            , data.getMessageId());
                }

                @Override
                public void onFail(int code, String resMsg) {
                    Log.e(TAG, "onFail  发送失败：" + code)  ;

                    // Inside the 3-minute window the send is retried, always with the original
                    // startSendTime, so retries never extend the window. For example, a failure at
                    // 2:59 triggers another attempt, while one at 3:01 marks the message failed.
                    if (System.currentTimeMillis() - startSendTime < SEND_FAIL_TIME) {
                        Runnable resendRunnable = new Runnable() {
                            @Override
                            public void run() {
                                sendTxtMessage(msg, convrId, atIds, uuid, startSendTime);
                            }
                        };

                        if (NetworkUtils.checkNet(context)) {
                            // With the network up the retry runs immediately on this callback's
                            // thread. A server that keeps rejecting is therefore retried back to
                            // back until the window ends. With no network it waits 5 seconds on
                            // the handler thread.
                            resendRunnable.run();
                        } else {

                            resendTextMsgHandler.postDelayed(resendRunnable, NETWORK_ERROR_DISTANCE);
                        }
                    } else {
                        daoManager.updateSendFailByUUID(uuid);
                    }

                }

                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "onError  发送失败：" + error.getMessage());

                    if (System.currentTimeMillis() - startSendTime < SEND_FAIL_TIME) {
                        Runnable resendRunnable = new Runnable() {
                            @Override
                            public void run() {
                                sendTxtMessage(msg, convrId, atIds, uuid, startSendTime);
                            }
                        };

                        if (NetworkUtils.checkNet(context)) {
                            resendRunnable.run();
                        } else {

                            resendTextMsgHandler.postDelayed(resendRunnable, NETWORK_ERROR_DISTANCE);
                        }
                    } else {
                        daoManager.updateSendFailByUUID(uuid);
                    }
                }
            });
        }
    }

    /**
     * Follows the same send, record and retry rules as sendTxtMessage, but with no mention ids.
     */
    private void sendLocationMessage(final String msg, final long convrId, final String uuid,final long startSendTime) {
        if (messageRequest != null) {
            messageRequest.sendLocation(convrId, msg, new ICallBack<SendMessageDto>() {
                @Override
                public void onSuccess(String resMsg, SendMessageDto data) {
                    Log.e(TAG, "发送成功");
                    Date date = parserTimeStr2Date(data.getSendTime());

                    Long lastMsgTime = null;
                    if (date != null) {
                        lastMsgTime = date.getTime();
                    }

                    Long conversationId = null;
                    if ( data.getConversations() != null && data.getConversations().size() > 0) {
                        conversationId = data.getConversations().get(0);
                    }

                    updateLastMessageServerTime(lastMsgTime);

                    daoManager.updateSentByUUID(uuid
                            , conversationId
                            , lastMsgTime
                            , data.getMessageId());
                }

                @Override
                public void onFail(int code, String resMsg) {
                    Log.e(TAG, "发送失败");

                    if (System.currentTimeMillis() - startSendTime < SEND_FAIL_TIME) {
                        Runnable resendRunnable = new Runnable() {
                            @Override
                            public void run() {
                                sendLocationMessage(msg, convrId, uuid, startSendTime);
                            }
                        };

                        if (NetworkUtils.checkNet(context)) {
                            resendRunnable.run();
                        } else {

                            resendTextMsgHandler.postDelayed(resendRunnable, NETWORK_ERROR_DISTANCE);
                        }
                    } else {
                        daoManager.updateSendFailByUUID(uuid);
                    }

                }

                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "发送失败");

                    if (System.currentTimeMillis() - startSendTime < SEND_FAIL_TIME) {
                        Runnable resendRunnable = new Runnable() {
                            @Override
                            public void run() {
                                sendLocationMessage(msg, convrId, uuid, startSendTime);
                            }
                        };

                        if (NetworkUtils.checkNet(context)) {
                            resendRunnable.run();
                        } else {

                            resendTextMsgHandler.postDelayed(resendRunnable, NETWORK_ERROR_DISTANCE);
                        }
                    } else {
                        daoManager.updateSendFailByUUID(uuid);
                    }
                }
            });
        }
    }

    /**
     * 文件功能
     */

    public void sendImage(long convrId, File file, String filename, String remark, MessageCallback callback, int compress) {
        // Stores the quality for this and any later uploads. The other send methods keep whatever
        // value was last set, and 100 sends the original file.
        this.compress = compress;
        sendMedia(convrId, file, filename, MessageType.TYPE_IMAGE, remark, callback);
    }

    public void sendVideo(long convrId, File file, String filename, String remark, MessageCallback callback) {
        sendMedia(convrId, file, filename, MessageType.TYPE_VIDEO, remark, callback);
    }

    public void sendVoice(long convrId, File file, String remark, MessageCallback callback) {
        // Voice clips always use the file's own name.
        sendMedia(convrId, file, file.getName(), MessageType.TYPE_VOICE, remark, callback);
    }

    public void sendFile(long convrId, File file, String filename, String remark, MessageCallback callback) {
        sendMedia(convrId, file, filename, MessageType.TYPE_OTHER_FILE, remark, callback);
    }

    public void resendMedia(String uuid) {
        resendMedia(uuid, null);
    }

    /**
     * Needs both a message row and a file row for the uuid. The file is re-uploaded from its
     * stored local path, using the conversation id as the receiver.
     */
    public void resendMedia(String uuid, MessageCallback callback) {
        MessageInfo messageInfo = daoManager.getMessageInfoByUUID(uuid);
        MessageFile messageFile = daoManager.getMessageFileByUUID(uuid);
        File file = new File(messageFile.getFileLocalPath());
        // 更新状态
        daoManager.updateSendingByUUID(uuid);
        // 上传
        uploadMediaFile(uuid, String.valueOf(messageInfo.getConversationId())
                , file, messageFile.getFileName()
                , messageInfo.getType(), messageInfo.getRemark(), callback);
    }

    /**
     * 取消文件上传
     */
    public void cancelMedia(String uuid) {
        // Marks the message cancelled only when the queue reports that it actually removed a
        // pending upload.
        if (fileUploadQueue.cancelUpload(uuid)) {
            daoManager.updateSendCanceledByUUID(uuid);
        }
    }

    /**
     * A null or missing file returns silently with no callback. The local record and the upload
     * are created on the background thread, so the uuid reaches the caller only through the
     * MessageCallback.
     */
    public void sendMedia(final long convrId, File file, final String filename
            , final MessageType type
            , final String remark
            , final MessageCallback callback) {
        if (file == null || !file.exists()) {
            return;
        }
        final File uploadFile = new File(file.getAbsolutePath());
        // 创建缓存消息

        imageDealHandler.post(new Runnable() {
            @Override
            public void run() {

                String uuid = daoManager.createMediaMessage(convrId, createUUID(), uploadFile, filename, type, remark);
                uploadMediaFile(uuid, String.valueOf(convrId), uploadFile, filename, type, remark, callback);
            }
        });
    }

    /**
     * The destination name gets COPY_ prepended once. If a temporary file with that name already
     * exists, it is treated as finished and posted straight back as what 2. Otherwise the source
     * is copied and compressed with the current quality, even if the copy threw an exception.
     */
    protected void compressFile(File file, Bundle data, Handler impl) {
        String fileName = file.getName();

        if (!fileName.startsWith(COPY_PREFIX)) {
            fileName = COPY_PREFIX + fileName;
        }

        File dFile = MediaFileUtils.getTmpFile(context, fileName);
        if (dFile.exists()) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = dFile;
            msg.setData(data);
            impl.sendMessage(msg);
        } else {
            try {
                ImageFileUtils.copyFile(file, dFile, true);
            } catch (IOException e) {
                Log.e(TAG, "compressFile : " + e.getMessage(), e);
            }

            ImageFileUtils.compressImage(dFile, compress, data, impl);
        }

    }

    /**
     * revers is the receiver id string, which the callers fill with the conversation id. A
     * filename with no dot is replaced by the real file name, e.g. "photo" becomes "IMG_1.jpg".
     */
    private void uploadMediaFile(final String uuid, final String revers, final File file
            , final String filename
            , final MessageType type, String remark
            , final MessageCallback callback) {
        Map<String, String> params = new HashMap<>(10);
        params.put("msg_id", uuid);
        params.put("token", token);
        params.put("receivers", revers);

        String fName = filename;
        if (!filename.contains(".")) {
            fName = file.getName();
        }

        // The server type codes are image 0, video 1, voice 2 and other file 4. Any other type
        // sends no type parameter.
        switch (type) {
            case TYPE_IMAGE:
                params.put("type","0");
                break;
            case TYPE_VIDEO:
                params.put("type","1");
                break;
            case TYPE_VOICE:
                params.put("type","2");
                break;
            case TYPE_OTHER_FILE:
                params.put("type","4");
                break;
            default:
        }

        if (!TextUtils.isEmpty(remark)) {
            params.put("msg",remark);
        }

        // 加入等待上传列表
        addToUploadList(file.getAbsolutePath());
        // Images with a quality other than 100 go through the handler as what 1, with the
        // parameters and fileName in a Bundle. The MessageCallback is not carried along.
        if (compress != 100 && type == MessageType.TYPE_IMAGE ) {

            if (!handlerThread.isAlive()) {
                handlerThread.start();
            }
            Message msg = imageDealHandler.obtainMessage(1);
            msg.obj = file;

            Bundle bundle = new Bundle(params.size());
            bundle.putString("fileName", fName);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            msg.setData(bundle);
            imageDealHandler.sendMessage(msg);

        } else {
            if (params.containsKey("fileName"))
                params.remove("fileName");
            // buildURL URL-encodes each parameter value, so a remark with "&", "#" or spaces
            // reaches the server whole.
            String url = buildURL(baseUrl, "/message/uploadFileSendMsg", params);

            Log.i(TAG, "uploadMediaFile uuid : " + uuid);

            pushFileUploadQueue(uuid,revers, file, fName, type, callback, url);
        }
    }

    /**
     * 等待上传列表
     */
    private void addToUploadList(String fliePath) {
        if (fliePath != null) {
            inUploadList.add(fliePath);

        }
    }

    /**
     * Matches an entry with the same path, the same file name, or a name equal to COPY_ plus the
     * entry's name, so a compressed copy clears its source. For example, the entry /sdcard/a.jpg
     * matches tmp/COPY_a.jpg. Only the first match is removed.
     */
    private void removeFromUploadList(File file) {
        if (file == null) {return;}
        for (int i = 0; i < inUploadList.size(); i++) {
            File tmpFile = new File(inUploadList.get(i));
            boolean match1 = tmpFile.equals(file);
            boolean match2 = TextUtils.equals(tmpFile.getName(), file.getName())
                    || TextUtils.equals(COPY_PREFIX + tmpFile.getName(), file.getName());
            if (match1 || match2) {
                inUploadList.remove(i);
                break;
            }

        }
    }
    /**
     * Matches by equality or substring in either direction. For example, an entry "/x/a.jpg"
     * matches a query of "a.jpg". An empty query matches any entry.
     */
    public boolean isInUpLoadList(String f) {
        if (f == null) {return false;}
        for (int i = 0; i < inUploadList.size(); i++) {
            if (inUploadList.get(i).equals(f) || inUploadList.get(i).contains(f)
                    || f.contains(inUploadList.get(i))) {
                return true;
            }
        }

        return false;
    }

    private void addToDownloadList(String path) {
        if (path != null) {
            inDownloadList.add(path);
        }
    }

    /**
     * Uses the same loose matching as isInDownloadList and removes only the first match. This lets
     * a server path that later gained "&token=" still clear its original entry.
     */
    private void removeFromDownloadList(String path) {
        if (path == null) {return;}

        for (int i = 0; i < inDownloadList.size(); i++) {
            if (inDownloadList.get(i).equals(path) || inDownloadList.get(i).contains(path)
                    || path.contains(inDownloadList.get(i)))
            {
                inDownloadList.remove(i);
                break;
            }
        }
    }

    public boolean isInDownloadList(String path) {
        if (path == null) {return false;}
        for (int i = 0; i < inDownloadList.size(); i++) {
            if (inDownloadList.get(i).equals(path) || inDownloadList.get(i).contains(path)
                    || path.contains(inDownloadList.get(i)))
            {
                return true;
            }
        }

        return false;
    }

    public static String buildURL(final String base, final String path, final Map<String, String> params) {
        StringBuilder sb = new StringBuilder(base);
        if (base.endsWith("/") && path.startsWith("/")) {
            sb.append(path.substring(1));
        }
        else {
            sb.append(path);
        }

        // If the path already contains "?", firstParam stays false, so the first pair is preceded
        // by "&". With null or empty params the URL ends in "?".
        boolean firstParam = false;
        if (path.indexOf('?') < 0) {
            sb.append('?');
            firstParam = true;
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!firstParam) {
                    sb.append('&');
                }
                firstParam = false;

                sb.append(entry.getKey());
                sb.append('=');
                sb.append(Uri.encode(entry.getValue()));
            }
        }

        return sb.toString();
    }

    /**
     * Beans already stored (same conversation and server id), non-normal types such as recalls,
     * and senders without a name are skipped. For file messages a thumbnail is queued when one is
     * needed; otherwise only voice files are downloaded straight away, and other files wait for an
     * explicit request.
     */
    private void saveReceivedMessage(List<MessageBean> data, boolean withMaxMsgTime) {
        if (data == null || data.size() == 0) {
            return;
        }

        List<MessageInfo> msgInfos = new ArrayList<>();
        List<MessageFile> msgFiles = new ArrayList<>();
        List<Long> loadConvrIds = new ArrayList<>();
        List<DownloadItem> downloads = null;
        for (MessageBean msg : data) {
            Log.w(TAG, "received("+withMaxMsgTime+") Msg :" + msg.toString());
            // 消息是否存在,排除撤回消息，不保存
            if (getDaoManager().getMessageInfoByServerId(msg.getConversationId(), msg.getId()) != null
                    || !MessageType.isNormalMessage(MessageType.convert(msg.getType()))) {
                continue;

            } else {
                String uuid = createUUID();
                MessageInfo msgInfo = new MessageInfo(msg, accountId, uuid);
                if (TextUtils.isEmpty(msgInfo.getSenderName())) {
                    continue;
                }
                msgInfos.add(msgInfo);
                if (MessageType.isFileMessage(msgInfo.getType())) {
                    MessageFile msgFile = MessageFile.createByMessageBean(msg, uuid, baseUrl, context, token);
                    msgFiles.add(msgFile);

                    if (msgFile.needLoadThumbnail()) {
                        if (downloads == null) {downloads = new ArrayList<>(data.size());}
                        downloads.add(new DownloadItem(
                                MessageType.TYPE_THUMBNAIL.getId()
                                , msgInfo.getUuid()
                                , msgFile.getThumbServerPath()
                                , new File(msgFile.getThumbLocalPath())));

                        // 加入正在下载列表
                        addToDownloadList(msgFile.getThumbServerPath());
                    } else {
                        if (msgInfo.getType() == MessageType.TYPE_VOICE) {
                            if (downloads == null) {downloads = new ArrayList<>(data.size());}
                            downloads.add(new DownloadItem(
                                    msgInfo.getType().getId()
                                    , msgInfo.getUuid()
                                    , msgFile.getFileServerPath()
                                    , new File(msgFile.getFileLocalPath())));

                            // 加入正在下载列表
                            addToDownloadList(msgFile.getFileServerPath());
                        }
                    }
                }

                // The live path (true) inserts a conversation only when it is missing. The history
                // and catch-up path (false) lets insertOrReplaceConversation decide, and its true
                // result marks the conversation for a server fetch.
                if (withMaxMsgTime) {
                    if (daoManager.getConversation(msg.getConversationId()) == null) {
                        daoManager.insertConversation(msg, uuid);

                        loadConvrIds.add(msg.getConversationId());
                    }
                } else {
                    if (daoManager.insertOrReplaceConversation(msg, uuid)) {
                        loadConvrIds.add(msg.getConversationId());
                    }
                }

            }
        }

        // 更新会话
        requestUnsavedConversations(loadConvrIds);

        daoManager.insertMessageInfo(msgInfos);
        daoManager.insertMessageFile(msgFiles);

        // toArray with a length-1 array gives an exact-size array for one or more items. For an
        // empty list it gives a one-element array holding null, so receivers can get a null entry
        // when every bean was skipped.
        MessageEventArgs args = new MessageEventArgs(
                msgInfos.toArray(new MessageInfo[1]));
        if (withMaxMsgTime) {
            Intent intent = new Intent("cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE");
            intent.putExtra("EXTRA_SipEventArgs", args);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED");
            intent.putExtra("EXTRA_SipEventArgs", args);
            context.sendBroadcast(intent);
        }

        // 执行下载文件操作
        pushDownloadQueue(downloads);
    }

    /**
     * Skips id 0 and fetches every other id, without removing duplicates. Each success sends a
     * conversation change broadcast with no extras.
     */
    private void requestUnsavedConversations(List<Long> convrIds) {
        if (convrIds.size() > 0) {
            for (Long id : convrIds) {
                if (id == 0) { continue;}

                getConversation(id, new ICallBack<Conversation>() {
                    @Override
                    public void onSuccess(String msg, Conversation data) {
                        Intent intent = new Intent(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });

            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    private HashMap<String, DownloadProgress> downloadProgressMap = new HashMap<>();

    /**
     * A tracked entry is returned as a clone, so callers cannot change the shared counters. A
     * download that is queued but has no progress yet gets a zero placeholder, and anything else
     * gets null. The message must have a file row.
     */
    public DownloadProgress getDownloadProgress(String uuid) {
        if (downloadProgressMap.containsKey(uuid)) {
            return downloadProgressMap.get(uuid).clone();
        }

        // 文件是否在下载队列中
        String serverPath = daoManager.getMessageFileByUUID(uuid).getFileServerPath();
        if(isInDownloadList(serverPath)) {
            return new DownloadProgress(uuid, 0, 0, System.currentTimeMillis());
        }

        return null;
    }

    /**
     * Returns silently without a message, a file row or a server path, or when the file is already
     * downloading. A missing local path is created before queuing.
     */
    public void messageFileDownloadAgain(String uuid) {
        MessageInfo messageInfo = daoManager.getMessageInfoByUUID(uuid);
        MessageFile messageFile = daoManager.getMessageFileByUUID(uuid);
        if (messageInfo == null || messageFile == null
                || TextUtils.isEmpty(messageFile.getFileServerPath())) {
            return;
        }

        // 文件是否在下载队列中
        String serverPath = messageFile.getFileServerPath();
        if(isInDownloadList(serverPath)) {
            return;
        }

        if (TextUtils.isEmpty(messageFile.getFileLocalPath()))
            messageFile.createFileLocalPath(context, messageInfo.getType());

        List<DownloadItem> downloads = new ArrayList<>();
        downloads.add(new DownloadItem(
                messageInfo.getType().getId()
                , messageInfo.getUuid()
                , messageFile.getFileServerPath()
                , new File(messageFile.getFileLocalPath())));
        // 加入正在下载列表
        addToDownloadList(serverPath);

        pushDownloadQueue(downloads);
    }

    /**
     * Uses the same checks as messageFileDownloadAgain, applied to the thumbnail paths.
     */
    public void messageThumbDownloadAgain(String uuid) {
        MessageFile messageFile = daoManager.getMessageFileByUUID(uuid);
        if (messageFile == null
                || TextUtils.isEmpty(messageFile.getThumbServerPath())) {
            return;
        }

        // 缩略图是否在下载队列中
        if(isInDownloadList(messageFile.getThumbServerPath())) {
            return;
        }

        if (TextUtils.isEmpty(messageFile.getThumbLocalPath()))
            messageFile.createThumbLocalPath(context);

        List<DownloadItem> downloads = new ArrayList<>(1);
        downloads.add(new DownloadItem(MessageType.TYPE_THUMBNAIL.getId()
                , uuid
                , messageFile.getThumbServerPath()
                , new File(messageFile.getThumbLocalPath())));

        // 加入正在下载列表
        addToDownloadList(messageFile.getThumbServerPath());

        pushDownloadQueue(downloads);
    }

    /**
     * Starts the queue on first use. It marks each item as downloading in the store before
     * creating its request, and skips null entries.
     */
    private void pushDownloadQueue(List<DownloadItem> downloads) {
        if (downloads == null || downloads.isEmpty()) {
            return;
        }

        if (fileDownloadQueue == null) {
            fileDownloadQueue = new FileDownloadQueue(context);
            fileDownloadQueue.startup();
        }

        final List<DownloadRequest> requests = new ArrayList<>(downloads.size());
        for (final DownloadItem di : downloads) {
            if (di == null) {
                continue;
            }

            if (MessageType.TYPE_THUMBNAIL.getId() == di.type) {
                daoManager.updateThumbToDownloading(di.uuid);
            } else {
                daoManager.updateFileToDownloading(di.uuid);
            }
            // 添加token
            if (!di.serverPath.contains("token")) {
                di.serverPath = di.serverPath + "&token=" + token;

            }

            DownloadRequest request = new DownloadRequest(
                    di.uuid
                    , di.serverPath
                    , di
                    , new DownloadRequest.Listener() {
                @Override
                public void onFinished(DownloadItem item) {
                    onDownloadFinished(item);
                }
            }, new DownloadRequest.ProgressLinstener() {
                @Override
                public void progress(DownloadItem item, long progress, long total) {

                    Log.d(TAG, "download progress (uuid:" + item.uuid + ", progress:" + progress + ", total:" + total + ")");
                    onDownloadProgress(item, progress, total);
                }
            }, new DownloadRequest.ErrorListener() {
                @Override
                public void onError(DownloadItem item, MessageFileError error) {
                    Log.e(TAG, "download fail (uuid:" + item.uuid + ") with error: " + error.toString());
                    onDownloadNotFound(item);
                }
            });
            requests.add(request);
        }

        // Requests are added on the background thread, and the list is not touched after it is
        // built.
        msgLoadHandler.post(new Runnable() {
            @Override
            public void run() {
                fileDownloadQueue.addAll(requests);
            }
        });
    }

    /**
     * Drops the progress entry and the in-flight marker, then marks the thumbnail or the file as
     * done, depending on the item type.
     */
    private void onDownloadFinished(DownloadItem item) {
        if (item == null) { return; }
        downloadProgressMap.remove(item.uuid);

        // 移除正在下载文件列表
        removeFromDownloadList(item.serverPath);


        if (MessageType.TYPE_THUMBNAIL.getId() == item.type) {
            daoManager.updateThumbToDownloadDone(item.uuid);
        } else {
            daoManager.updateFileToDownloadDone(item.uuid);
        }
    }
    /**
     * Every download error ends here and is recorded as a failure, whatever its cause.
     */
    private void onDownloadNotFound(DownloadItem item) {
        if (item == null) { return; }

        downloadProgressMap.remove(item.uuid);
        // 移除正在下载文件列表
        removeFromDownloadList(item.serverPath);


        if (MessageType.TYPE_THUMBNAIL.getId() == item.type) {
            daoManager.updateThumbToDownloadFailed(item.uuid);
        } else {
            daoManager.updateFileToDownloadFailed(item.uuid);
        }
    }

    /**
     * Sends a broadcast at most every 500 ms per uuid, plus always when progress equals total. The
     * first event always goes out because oldUpdateTime starts at 0. For example, events at 1000,
     * 1300 and 1600 ms broadcast at 1000 and 1600, since the time is only updated when a broadcast
     * is sent.
     */
    private void onDownloadProgress(DownloadItem item, long progress, long total) {

        DownloadProgress downloadProgress = downloadProgressMap.get(item.uuid);
        long updateTime = System.currentTimeMillis(), oldUpdateTime = 0;

        if (downloadProgress == null) {
            downloadProgress = new DownloadProgress(item.uuid, progress, total, updateTime);
            downloadProgressMap.put(item.uuid, downloadProgress);
        } else {
            oldUpdateTime = downloadProgress.getUpdateTime();
            downloadProgress.setProgress(progress);
            downloadProgress.setTotal(total);
            downloadProgressMap.put(item.uuid, downloadProgress);
        }

        // 间隔0.5秒，发送下载进度
        if (updateTime - oldUpdateTime >= 500
                || progress == total) {
            downloadProgress.setUpdateTime(updateTime);

            Intent intent = new Intent(FileDownloadProgressEventArgs.ACTION_DOWNLOAD_PROGRESS);
            intent.putExtra(FileDownloadProgressEventArgs.EXTRA_ARGS
                    , new FileDownloadProgressEventArgs(item.uuid, progress, total));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Progress is an AtomicLong and the other fields are volatile, so a reader on another thread
     * sees recent values without locking.
     */
    public static class DownloadProgress implements Cloneable {
        private String uuid;
        private AtomicLong progress;
        private volatile long total;
        private volatile long updateTime;

        public DownloadProgress(String uuid, long progress, long total, long updateTime) {
            this.uuid = uuid;
            this.progress = new AtomicLong(progress);
            this.total = total;
            this.updateTime = updateTime;
        }

        public long getProgress() {
            return progress.get();
        }

        public void setProgress(long progress) {
            this.progress.set(progress);
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * super.clone copies the fields shallowly, so progress is replaced with a fresh
         * AtomicLong; otherwise the copy would share the live counter. The class implements
         * Cloneable, so the catch branch cannot run.
         */
        @Override
        protected DownloadProgress clone() {
            DownloadProgress clone = null;
            try {
                clone = (DownloadProgress) super.clone();
                clone.progress = new AtomicLong(progress.get());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return clone;
        }
    }

    /**
     * An empty URL or a missing file returns without marking a failure or notifying the callback.
     * Otherwise the message is marked as sending and uploading before the request is queued on the
     * background thread.
     */
    private void pushFileUploadQueue(final String uuid
            , final String remoteId, final File file
            , String filename
            , final MessageType type
            , final MessageCallback callback
            , final String url) {
        if (TextUtils.isEmpty(url)) {return;}

        if (file == null || !file.exists()) {
            return;
        }

        daoManager.updateSendingByUUID(uuid);
        daoManager.updateFileToUploading(uuid);
        if (fileUploadQueue == null) {
            this.fileUploadQueue = FileUploadQueue.create(this.context, 1);
            fileUploadQueue.startup();
        }
        final UploadRequest request = fileUploadQueue.createRequest(
                uuid
                , remoteId
                , file
                , filename
                , url
                , null
                , new UploadRequest.Listener() {
            @Override
            public void onFinished(File file, String response) {
                onUploadFinish(uuid,type, remoteId, file, response, callback);
            }

            @Override
            public void onProgress(File file, long progress, long total) {
                onUploadProgress(uuid,file, progress, total, callback);
            }
        }, new UploadRequest.ErrorListener() {
            @Override
            public void onError(File file, MessageFileError error) {

                onUploadError(uuid, type, file, error, callback);
            }
        });


        msgLoadHandler.post(new Runnable() {
            @Override
            public void run() {
                fileUploadQueue.add(request);
            }
        });
    }

    /**
     * Deletes the COPY_ file when compression is currently enabled, using the compress value at
     * this moment rather than the one used at send time. It then clears the in-upload marker and
     * parses the JSON reply.
     */
    private void onUploadFinish(String uuid
            , MessageType type
            , String remoteId
            , File file, String response,
                                final MessageCallback callback) {
        Log.i(TAG, "uploadMediaFile response : "+ response);

        if (compress != 100 && type == MessageType.TYPE_IMAGE) {
            if (file.exists() && file.getName().startsWith(COPY_PREFIX)) {
                file.delete();
            }
        }

        // 移除等待上传
        removeFromUploadList(file);

        // code stays -1 when the reply is empty or cannot be parsed. A code of 0 with null data
        // still counts as success, but with null time, conversation and server id.
        int code = -1;
        String errorMsg = "";
        Long serverId = null;
        Long lastMsgTime = null;
        Long conversationId = null;
        try {
            if (!TextUtils.isEmpty(response)) {
                SendFileDto.SendFileResultDto sendDto = new Gson().fromJson(response
                        , SendFileDto.SendFileResultDto.class);
                if (sendDto != null) {
                    code = sendDto.getCode();
                    errorMsg = sendDto.getMessage();

                    if (sendDto.getCode() == 0 && sendDto.getData() != null) {

                        Date date = parserTimeStr2Date(sendDto.getData().getSendTime());

                        if (date != null) {
                            lastMsgTime = date.getTime();
                        }

                        List<Long> ids = sendDto.getData().getConversations();
                        if (ids != null && ids.size() > 0) {
                            conversationId = ids.get(0);
                        }
                        serverId = sendDto.getData().getMessageId();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onFinish " + e.getMessage());

        }

        // Store updates are wrapped so that a failure there still lets the callback below run.
        try {
            if (code == 0) {
                Log.w(TAG, "upload success : " + "(uuid=" + uuid + ",senderTime="  + lastMsgTime + ",messageId="+serverId+")");

                daoManager.updateFileToUploadDone(uuid, conversationId, lastMsgTime);

                daoManager.updateSentByUUID(uuid
                        , conversationId
                        , lastMsgTime
                        , serverId);

                updateLastMessageServerTime(lastMsgTime);
            } else {
                Log.w(TAG, "upload fail : " + "(file=" + file + ",code=" + code + ",error=" + errorMsg + ")");
                daoManager.updateFileToUploadFailed(uuid);

                daoManager.updateSendFailByUUID(uuid);
            }
        } catch (Throwable e) {
            Log.e(TAG, "broadcase file sended ", e);
        }

        if (callback != null) {
            try {
                // The callback gets 0 for success, -1 for no reply or a parse failure, and
                // otherwise the server's own code.
                callback.onResult(uuid, code, type.getId(), remoteId, file);
            } catch (Throwable e) {
                Log.e(TAG, "notify callback.onResult()", e);
            }
        }

    }

    /**
     * Upload progress is broadcast for every event, with no throttling, unlike downloads.
     */
    private void onUploadProgress(String uuid, File file, long progress, long total, MessageCallback callback) {
        String filename = file.getName();

        Log.i(TAG, "file:" + filename + ",progress:" + progress + "/" + total);

        Intent intent = new Intent("cn.jaldevel.message.MessageEventArgs.ACTION_PROGRESS");
        intent.putExtra("EXTRA_SipEventArgs"
                , new MessageEventArgs(uuid, progress, total));
        context.sendBroadcast(intent);

        if (callback != null) {
            try {
                callback.onProgress(uuid, progress, total);
            } catch (Throwable e) {
                Log.e(TAG, "notify callback.onProgress()", e);
            }
        }

    }

    /**
     * Marks both the file and the message as failed, removes the compressed copy if the current
     * settings say one was made, and then informs the callback.
     */
    private void onUploadError(String uuid, MessageType type, File file, MessageFileError error, MessageCallback callback) {

        Log.e(TAG, "upload fail : " + "(file=" + file + ",code=" + error.getCode() + ",error=" + error.getMessage() + ")", error);

        daoManager.updateFileToUploadFailed(uuid);

        daoManager.updateSendFailByUUID(uuid);

        // 删除拷贝文件
        if (compress != 100 && type == MessageType.TYPE_IMAGE) {
            if (file.exists() && file.getName().startsWith(COPY_PREFIX)) {
                file.delete();

            }
        }

        // 移除等待上传
        removeFromUploadList(file);

        if (callback != null) {
            try {
                callback.onError(uuid, error);
            } catch (Throwable e) {
                Log.e(TAG, "notify callback.onError()", e);
            }
        }
    }

    // 列表转String，并以逗号分割
    public static String list2String(List list) {
        if (list == null || list.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (Object obj : list) {
            builder.append(obj.toString()).append(",");
        }

        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Tries the millisecond format first and falls back to the seconds format. Empty input returns
     * null without parsing.
     */
    public static synchronized Date parserTimeStr2Date(String timestr) {
        if (!TextUtils.isEmpty(timestr)) {

            Date date = DateUtils.parserTimeMillisec(timestr);

            if (date == null) {
                date = DateUtils.parserTimeSecond(timestr);
            }

            return date;
        }

        return null;
    }

    /**
     * 15 × 24 × 60 × 60 = 1296000 fits in an int. Multiplying by 1000L makes the product a long,
     * which matters for the 30-day value of 2592000000, since that exceeds Integer.MAX_VALUE.
     */
    private static final long FIFTEEN_DAY_MILLISECOND = 15 * 24 * 60 * 60 * 1000L;
    private static final long THRITY_DAY_MILLISECOND = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Subtracts 15 days from the start of today as given by DateUtils.dayBegin, not from the
     * current moment.
     */
    public static long getTimeBefore15Days() {
        Date dayBegin = DateUtils.dayBegin(new Date(System.currentTimeMillis()));

        return dayBegin.getTime() - FIFTEEN_DAY_MILLISECOND;
    }

    /**
     * Subtracts 30 days from the start of today as given by DateUtils.dayBegin.
     */
    public static long getTimeBefore30ays() {
        Date dayBegin = DateUtils.dayBegin(new Date(System.currentTimeMillis()));

        return dayBegin.getTime() - THRITY_DAY_MILLISECOND;
    }

    /**
     * Gives 1 January, 00:00:00 of the current year in the default time zone. Calendar.set does
     * not reset the millisecond field, so the result can be up to 999 ms past midnight.
     */
    public static long getNowYear() {
        Calendar cl = Calendar.getInstance();
        int year = cl.get(Calendar.YEAR);
        cl.set(year, 0, 1, 0, 0, 0);
        return cl.getTimeInMillis();
    }

    ////////////////////////////////////////////////////////////////////////////
    // 内部类
    public static class SimpleCallback<T> implements ICallBack<T> {
        private ICallBack<T> callback = null;

        public SimpleCallback(ICallBack<T> callback) {
            this.callback = callback;
        }
        @Override
        public void onSuccess(String msg, T data) {
            if (this.callback != null) {
                this.callback.onSuccess(msg, data);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (this.callback != null) {
                this.callback.onFail(code, msg);
            }
        }

        @Override
        public void onError(Throwable error) {
            if (this.callback != null) {
                this.callback.onError(error);
            }
        }
    }
}
