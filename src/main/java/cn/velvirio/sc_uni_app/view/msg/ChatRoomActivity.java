/*
 * Drives the chat screen for one conversation. It works out which conversation to show from the
 * launch intent: a known conversation id, an org member whose single chat may have to be created,
 * or a dispatch group whose group conversation may have to be created. It then pages messages from
 * the local store into a ChatRoomListAdapter and asks the server for older history when a local
 * page comes back short. A broadcast receiver keeps the list in step with received, sent,
 * downloaded, changed, cleared and deleted messages, and shows a short banner for messages from
 * other conversations. Input can be text with @ mentions, press-to-talk voice recorded with
 * MediaRecorder, or pictures, videos and files whose picker results arrive in onActivityResult and
 * are sent through doSendMediaFile. Shared fields such as item, currTimestamp, shouldFinished and
 * hasRemoteMsgToRequest tie these paths together: item must carry a nonzero convrId before
 * anything is loaded or sent.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.broadcast.NotificationReceiver;
import cn.velvirio.sc_uni_app.dao.ChatRoomPersonOperationDao;
import cn.velvirio.sc_uni_app.dao.DBManager;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.utils.AudioPlayManager;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.utils.NetUtils;
import cn.velvirio.sc_uni_app.utils.StorageUtil;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.common.activity.FileSelectActivity;
import cn.velvirio.sc_uni_app.view.common.activity.LocalImgSwitchActivity;
import cn.velvirio.sc_uni_app.view.contact.ContactDetailActivity;
import cn.velvirio.sc_uni_app.view.meeting.NewMeetingActivity;
import cn.velvirio.sc_uni_app.view.msg.list.ChatRoomListAdapter;
import cn.velvirio.sc_uni_app.vo.ChatRoomPersonOperation;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MsgItem;
import cn.velvirio.sc_uni_app.vo.ShowBean;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.velvirio.sc_uni_app.widget.FreshListView;
import cn.velvirio.sc_uni_app.widget.ItemSelectPopupWindow;
import cn.velvirio.sc_uni_app.widget.MentionEditText;
import cn.velvirio.sc_uni_app.widget.TelSelectPopupWindow;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.PhoneUtils;
import cn.jaldevel.utils.StringUtils;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.AccountDetail;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.OrgMemberAccount;
import velvirio.cn.message.MessageCallback;
import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.event.MessageEventArgs;
import velvirio.cn.message.event.NoticeEventArgs;
import velvirio.cn.message.exception.MessageFileError;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConversationState;
import velvirio.cn.message.model.ConvrAccount;
import velvirio.cn.message.model.ConvrOrg;
import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.Notice;
import velvirio.cn.message.model.SendState;
import velvirio.cn.message.utils.MentionUtils;
import velvirio.cn.message.utils.NetworkUtils;
import velvirio.cn.sc_base.SCFileUtils;
import velvirio.cn.sc_base.log.SCLog;

/**
 * Takes row callbacks from the list adapter (click, long click, profile, download retry, resend,
 * selection) and start/stop notices from AudioPlayManager. The adapter callbacks are connected
 * only when the first MessageLoadTask builds the adapter. The player callbacks are connected in
 * initView.
 */
public class ChatRoomActivity extends BaseActivity implements ChatRoomListAdapter.OnMessageClickListener, AudioPlayManager.AudioPlayListener {

    /**
     * Intent extra keys are prefixed with the canonical class name so they cannot clash with keys
     * other screens put in the same intent. EXTRA_DATA carries a MsgItem and EXTRA_GROUP a
     * DispGroup. initView checks them in that order, so a MsgItem wins when both are present.
     */
    public static final String EXTRA_DATA = ChatRoomActivity.class.getCanonicalName() + "._data";
    public static final String EXTRA_GROUP = ChatRoomActivity.class.getCanonicalName() + ".extra_group";
    private static final String TAG = ChatRoomActivity.class.getCanonicalName();

    /**
     * Load type for the first page and for opening at a given message. MessageLoadTask then pages
     * from the newest message or from jumpMsgUUID, and its onPostExecute builds the adapter and
     * scrolls to the bottom, or to the top for a jump.
     */
    public static final int LOADER_MSGS_FIRST = 1000;

    /**
     * Load type for pull-to-refresh. It pages backwards from currTimestamp, and onPostExecute
     * prepends the rows to the existing adapter instead of creating a new one.
     */
    public static final int LOADER_MSGS_REFRESH = 1001;

    /**
     * 数据库加载的分页大小
     */
    private static final int DB_LOAD_PAGE_SIZE = 10;
    /**
     * 服务器获取分页的大小
     */
    private static final int REQUEST_PAGE_SIZE = 50;

    protected ImageButton btnInfo;

    protected TextView errorInfo;

    protected LinearLayout llInputLayout;

    protected MentionEditText messageEdit;
    protected TextView tvTitle;

    protected ImageView recordImageView;
    protected TextView recordTextView;
    protected LinearLayout recordLayout;

    protected TextView speakTextView;

    protected View sendButton;

    protected ImageButton sendPicture;

    protected ImageButton sendVideo;

    protected ViewGroup moreMedias;

    protected ImageButton changeVoiceBtn;

    protected View moreMediasButton;

    protected ImageButton btnMakeVideoCall;

    protected ImageButton btnMakeTalkBack;

    protected ImageButton ibUpdateFile;

    protected ImageButton ibLocation;

    private ContactManager contactManager;

    private MessageManager messageManager;

    private DispGroup dispGroup;

    private MsgItem item;

    private Long userId;

    private Vibrator vibrator;

    /**
     * Volume meter images in rising order. updateMicState clamps its computed index to 0..4, so it
     * always picks one of these five drawables.
     */
    private int[] recordIds = {R.drawable.icon_msg_send_vol_1, R.drawable.icon_msg_send_vol_2,
            R.drawable.icon_msg_send_vol_3, R.drawable.icon_msg_send_vol_4, R.drawable.icon_msg_send_vol_5};

    private ItemSelectPopupWindow itemSelectPopupWindow;

    protected FreshListView listView;

    private TelSelectPopupWindow telSelectPopupWindow;

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes. On a 2G/3G connection, a capture or a selection whose
     * total size is above this asks for confirmation before anything is sent.
     */
    private static final long FILE_SIZE_LIMIT = 4 * 1024 * 1024;


    /**
     * The request codes run from 0x64 to 0x6A (100 to 106) and must stay distinct.
     * onActivityResult dispatches on them, and doSendMediaFile reuses the same codes to choose
     * between image, video, voice and generic file sending.
     */
    public static final int REQUEST_CODE_TAKE_IMAGE = 0x64;
    public static final int REQUEST_CODE_PICK_IMAGE = 0x65;
    public static final int REQUEST_CODE_TAKE_VIDEO = 0x66;
    public static final int REQUEST_CODE_PICK_VIDEO = 0x67;
    public static final int REQUEST_CODE_TAKE_AUDIO = 0x68;

    public static final int REQUEST_CODE_CHOSE_MEMBER = 0x69;
    public static final int REQUEST_CODE_PICK_FILE = 0x6A;

    private BroadcastReceiver broadcastReceiver;

    private ChatRoomListAdapter listAdapter;

    private ChatRoomPersonOperationDao dao;

    private ItemSelectPopupWindow longClickSelectPopupWindow;

    /* 多选 */
    protected ConstraintLayout clSelected;
    protected ImageView ivSelectedAll;
    protected TextView tvSelectedCount;
    protected TextView tvTransmit;

    /**
     * Upper bound for select-all in multi-select mode. onToggleSelectAllClick refuses when the
     * list holds more rows than this.
     */
    public static final int TRANSMIT_LIMIT_COUNT = 30;

    protected TextView tvMakeTake;
    protected TextView tvMakeVideo;

    //通知
    protected TextView notifyTextView;
    protected TextView mentionView;
    private boolean isMentionShow;
    /**
     * Timestamp of the oldest message currently in the list, used as the paging cursor for the
     * next refresh and for the server request. A value of 0 means nothing is loaded yet, which
     * makes MessageLoadTask page from the newest message.
     */
    private long currTimestamp = 0;
    /**
     * Target of the banner for a message from another conversation. The receiver sets it just
     * before the banner appears, and onChangeChatRoom reads it when the banner is tapped.
     */
    private MsgItem outMsgItem;
    private Conversation conversation;
    /**
     * Posts outMsgRunnable to hide the cross-conversation banner. The pending hide is removed and
     * posted again for each new banner, so only the latest one times out.
     */
    private Handler outMsgHandler = new Handler();

    protected ConstraintLayout clNotice;
    protected TextView tvNoticeTitle;
    protected TextView tvNoticeReadTimes;
    protected TextView tvNoticeCreator;
    protected TextView tvNoticeCreateTime;
    protected TextView tvNoticeContent;
    protected Button btnNoticeRead;
    /**
     * Unread notices from the last 15 days, in store order. The notice panel shows element 0, and
     * the read and open buttons act on element 0.
     */
    private List<Notice> unreadNoticeList = new ArrayList<>();

    /* 接收分享传递过来的数据 */
    public static final String EXTRA_TRANSMIT = ChatRoomActivity.class.getCanonicalName() + ".extra_transmit";
    public static final String EXTRA_SHARE_TEXT = ChatRoomActivity.class.getCanonicalName() + ".extra_share_text";
    public static final String EXTRA_SHARE_FILE = ChatRoomActivity.class.getCanonicalName() + ".extra_share_file";
    public static final String EXTRA_JUMP_MSG = ChatRoomActivity.class.getCanonicalName() + ".extra_jump_msg";

    /**
     * UUID of the voice message last started. startPlay passes it to the adapter to animate that
     * row, and stopPlay clears it.
     */
    private String playVoiceMessageUUID;
    private String transmitMsgUUID;
    private String shareText;
    /**
     * A set, so a path that is shared twice is sent once. It is filled from EXTRA_SHARE_FILE in
     * initView and sent after a page of messages has loaded.
     */
    private HashSet<String> shareFilePaths = new HashSet<>();
    /**
     * Read from ConversationState in initChatRoom and handed to the adapter, either at once or
     * when MessageLoadTask creates the adapter.
     */
    private boolean showMemberName = false;
    private long conversationId;
    /**
     * Set true by initData and refreshData, and cleared once MessageLoadTask.onPostExecute has put
     * its rows into the list. A task that finishes while this is false leaves the list untouched.
     * That is the case for a reload started by requestMsgBeforeTime that completes after the page
     * which triggered it.
     */
    private boolean shouldFinished = false;
    private boolean eventInited = false;
    private AudioPlayManager audioPlayManager;
    /**
     * Output file chosen before the camera is launched. onActivityResult passes it to PhoneUtils
     * to locate the captured media, so it must be set before the capture intent starts.
     */
    private File storageFile = null;

    /**
     * Message to open the conversation at. MessageLoadTask loads the page ending at this message
     * and scrolls to the top instead of the bottom.
     */
    private String jumpMsgUUID;

    /**
     * 看会话记录的生命周期的计数
     */
    private AtomicInteger stateCount = new AtomicInteger(0);

    /**
     * 是否还可以继续从服务器请求会话分页数据，默认可以
     */
    public boolean hasRemoteMsgToRequest = true;

    /**
     * 打开聊天界面
     */
    public static void show(Context activity, long convrId, String name) {
        // Wraps the id and name in a MsgItem and delegates, so every entry point shares the same
        // intent building.
        MsgItem item = new MsgItem(convrId, name);
        show(activity, item);
    }

    /**
     * 打开聊天界面
     */
    public static void show(Context activity, MsgItem item) {
        Intent intent = new Intent(activity, ChatRoomActivity.class);
        // CLEAR_TOP removes screens above an existing instance of this activity in the task, so
        // reopening a chat reuses the stack instead of piling up copies. Every launcher below adds
        // the same flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DATA, item);
        activity.startActivity(intent);
    }

    /**
     * 打开聊天界面并跳转到指定消息
     */
    public static void showWithMsg(Context activity, MsgItem item, String msgUuid) {
        Intent intent = new Intent(activity, ChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DATA, item);
        // The jump extra is added only for a nonempty UUID. Otherwise initView reads null and
        // MessageLoadTask pages from the newest message.
        if (!TextUtils.isEmpty(msgUuid)) {
            intent.putExtra(EXTRA_JUMP_MSG, msgUuid);
        }
        activity.startActivity(intent);
    }

    /**
     * 转发消息
     */
    public static void transmitMsg(Context activity, long convrId, String name, String msgUuid) {
        MsgItem item = new MsgItem(convrId, name);
        transmitMsg(activity, item, msgUuid);
    }

    /**
     * 转发消息
     */
    public static void transmitMsg(Context activity, MsgItem item, String msgUuid) {
        Intent intent = new Intent(activity, ChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DATA, item);
        // The transmit extra is set only for a nonempty UUID. Once the first page loads,
        // doSendTransmitMsg sends that message into this conversation.
        if (StringUtils.notEmpty(msgUuid)) {
            intent.putExtra(EXTRA_TRANSMIT, msgUuid);
        }
        activity.startActivity(intent);
    }

    /**
     * 分享文本/链接信息
     */
    public static void shareText(Context activity, MsgItem item, String text) {
        Intent intent = new Intent(activity, ChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DATA, item);
        // Shared text is attached only when it is not empty. MessageLoadTask.onPostExecute sends
        // it after a page loads, but only if no forwarded message is pending.
        if (StringUtils.notEmpty(text)) {
            intent.putExtra(EXTRA_SHARE_TEXT, text);
        }
        activity.startActivity(intent);
    }

    /**
     * 分享文件
     */
    public static void shareFiles(Context activity, MsgItem item, ArrayList<String> files) {
        Intent intent = new Intent(activity, ChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DATA, item);
        // The file list is attached only when it has entries. After a load, the files are sent
        // only if there is neither a forwarded message nor shared text, and each file must be an
        // existing image or video.
        if (files != null && files.size() > 0) {
            intent.putStringArrayListExtra(EXTRA_SHARE_FILE, files);
        }
        activity.startActivity(intent);
    }

    /**
     * 打开调度组的聊天界面
     */
    public static void show(Context context, DispGroup dispGroup) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A group launch carries no MsgItem, so initView takes the dispatch group path and finds
        // or creates that group's conversation.
        intent.putExtra(EXTRA_GROUP, dispGroup);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_room;
    }

    /**
     * Looks up every view and attaches click listeners that forward to the on...Click methods. It
     * must run before anything touches these fields, which is why initView calls it first.
     */
    private void initBindView() {
        tvTitle = findViewById(R.id.title);
        btnInfo = findViewById(R.id.btn_info);
        errorInfo = findViewById(R.id.error_info);
        notifyTextView = findViewById(R.id.tv_notify);
        listView = findViewById(R.id.listView);
        recordLayout = findViewById(R.id.ll_record);
        recordImageView = findViewById(R.id.iv_record);
        recordTextView = findViewById(R.id.tv_record);
        mentionView = findViewById(R.id.tv_mention);
        clNotice = findViewById(R.id.cl_notice);
        tvNoticeTitle = findViewById(R.id.tv_notice_title);
        tvNoticeReadTimes = findViewById(R.id.tv_notice_read_times);
        tvNoticeCreator = findViewById(R.id.tv_notice_creator);
        tvNoticeCreateTime = findViewById(R.id.tv_notice_create_time);
        tvNoticeContent = findViewById(R.id.tv_notice_content);
        llInputLayout = findViewById(R.id.ll_input_layout);
        changeVoiceBtn = findViewById(R.id.voice_text_change_btn);
        moreMediasButton = findViewById(R.id.more_medias_button);
        messageEdit = findViewById(R.id.message);
        speakTextView = findViewById(R.id.speak_text);
        sendButton = findViewById(R.id.send_button);
        moreMedias = findViewById(R.id.more_medias);
        tvMakeVideo = findViewById(R.id.tv_make_video);
        tvMakeTake = findViewById(R.id.tv_make_talk);
        clSelected = findViewById(R.id.cl_selected);
        ivSelectedAll = findViewById(R.id.iv_selected_all);
        tvSelectedCount = findViewById(R.id.tv_selected_count);
        tvTransmit = findViewById(R.id.tv_transmit);
        sendPicture = findViewById(R.id.send_picture);
        sendVideo = findViewById(R.id.send_video);
        btnMakeVideoCall = findViewById(R.id.make_video_call_btn);
        btnMakeTalkBack = findViewById(R.id.make_talk_back_btn);
        ibUpdateFile = findViewById(R.id.img_btn_update_file);
        ibLocation = findViewById(R.id.img_btn_location);
        btnNoticeRead = findViewById(R.id.btn_notice_read);

        // 添加事件监听

        // 查看会话信息
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.onShowInfoClick();

            }
        });

        //点击切换成语音或者文本输入
        changeVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.onToggleVoiceOrText(true);
            }
        });

        //点击显示其他多媒体选择（文件，图片，拍视频）
        moreMediasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRoomActivity.this.onToggleMediaClicked();
            }
        });

        //发送文本消息
        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.onSendButtonClicked();
            }
        });

        //发送图片
        sendPicture.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.onSendPictureClicked();
            }
        });

        //发送视频
        sendVideo.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.onSendVideoClicked();
            }
        });

        //发起视频呼叫
        btnMakeVideoCall.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.onMakeCallClick(false);
            }
        });

        //发起语音呼叫
        btnMakeTalkBack.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.onMakeCallClick(true);
            }
        });

        // Tapping the cross-conversation banner switches to that conversation through outMsgItem.
        notifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeChatRoom();
            }
        });

        //发送文件
        ibUpdateFile.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.onSendFileClick();
            }
        });

        ibLocation.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        //标记通知已读
        btnNoticeRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadNoticeClick();
            }
        });

        //查看通知详情
        clNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenNoticeDetailClick();
            }
        });

        //多选
        ivSelectedAll.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleSelectAllClick();
            }
        });

        //转发
        tvTransmit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTransmitClick();
            }
        });

    }

    /**
     * These permission flags start true and are overwritten asynchronously by checkPermission as
     * each result arrives, so a tap made before the results come back sees true. Every media
     * action checks them before it acts.
     */
    private boolean isPermission_CAMERA = true;
    private boolean isPermission_RECORD_AUDIO = true;
    private boolean isPermission_STORAGE = true;

    /**
     * 获取所需要的权限
     */
    private void checkPermission() {
        // requestEach emits one Permission per requested name, and the consumer maps each result
        // to its flag. Storage becomes false if either the read or the write permission is denied,
        // and this callback never sets it back to true.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        rxPermissions.requestEach(
                //存储权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                //录音权限
                Manifest.permission.RECORD_AUDIO,
                //相机权限
                Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!permission.granted) {
                            Log.d(TAG, "permissionName=" + permission.name + ", .granted=" + permission.granted);
                        }
                        if (permission.name.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            isPermission_CAMERA = permission.granted;
                        }
                        if (permission.name.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                            isPermission_RECORD_AUDIO = permission.granted;
                        }
                        if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || permission.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (!permission.granted) {
                                //如果有任何一个存储权限为false，就不允许访问本地存储。
                                isPermission_STORAGE = false;
                            }
                        }
                    }
                });
    }

    @Override
    public void initView() {
        initBindView();
        checkPermission();
        // userId is the account id compared against ConvrAccount ids to leave the current user out
        // of mention candidates and call targets.
        userId = (long) DataModel.getUserId();
        contactManager = ContactManager.getInstance(this);
        messageManager = SipManager.getInstance().getMessageManager();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioPlayManager = new AudioPlayManager(this);
        audioPlayManager.setAudioPlayListener(this);
        dao = DBManager.getInstance(this).getDaoSession().getChatRoomPersonOperationDao();

        // The receiver is registered before any conversation is resolved, so events can arrive
        // while item or listAdapter is still null. Several branches of the receiver check for
        // this.
        initBroadcastReceiver();

        initEvent();

        // The optional extras are read up front. The transmit, share and jump values are used
        // later, once a page of messages has loaded.
        Intent intent = getIntent();
        MsgItem item = intent.getParcelableExtra(EXTRA_DATA);
        DispGroup dispGroup = intent.getParcelableExtra(EXTRA_GROUP);
        transmitMsgUUID = intent.getStringExtra(EXTRA_TRANSMIT);
        shareText = intent.getStringExtra(EXTRA_SHARE_TEXT);
        ArrayList<String> files = intent.getStringArrayListExtra(EXTRA_SHARE_FILE);
        if (files != null) {
            shareFilePaths.addAll(files);
        }
        jumpMsgUUID = intent.getStringExtra(EXTRA_JUMP_MSG);

        if (item != null) {
            this.item = item;
            tvTitle.setText(item.name);
            // A MsgItem with no conversation but a member id means a single chat with that member.
            // Chatting with yourself is refused and the screen closes after 500 ms. Otherwise
            // getAccountByOrgMember finds or creates the conversation.
            if (this.item.convrId == 0 && this.item.memId != 0) {
                if (DataModel.getOrgMemberId() == this.item.memId) {
                    ToastUtil.showToast(context, "不能向自己发消息");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatRoomActivity.this.finish();
                        }
                    }, 500);
                } else {
                    getAccountByOrgMember(this.item.memId);
                }
            } else if (this.item.convrId != 0) {
                // For a known conversation, the local copy is read now for the group-chat check in
                // the text watcher. getConversation fetches the server copy to set the title and
                // notice state, and the first page starts loading at once.
                conversationId = item.convrId;
                conversation = messageManager.getDaoManager().getConversation(Long.valueOf(this.conversationId));
                btnInfo.setVisibility(View.VISIBLE);
                getConversation(this.item.convrId);
                initData();
            } else {
                // With neither a conversation nor a member id there is nothing to show, so the
                // screen shows a toast and closes.
                loadErrorFinish();
            }
        } else if (dispGroup != null) {
            this.dispGroup = dispGroup;
            tvTitle.setText(dispGroup.getGroupName());
            // 加载会话
            loadConversationByGroup(dispGroup);
        } else {
            loadErrorFinish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counts this start in stateCount and broadcasts that a message screen is visible. onStop
        // undoes both.
        stateCount.incrementAndGet();
        sendBroadcast(new Intent(NotificationReceiver.ACTION_MESSAGE_ACTIVITY_START));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume marks the whole conversation read, which covers messages that arrived while
        // the screen was paused or stopped.
        if (item != null && item.convrId != 0L) {
            messageManager.getDaoManager().markAsReadByConvrId(item.convrId);
        }
        if (audioPlayManager != null) {
            // The audio player's sensor is registered only while the screen is resumed, and
            // onPause releases it.
            audioPlayManager.registerSensor();
        }
    }

    @Override
    protected void onPause() {
        //退出聊天界面时，清除@ 消息
        if (item != null) {
            // Clears the stored @ mention for this conversation when leaving, so the mention
            // banner is offered at most once per mention.
            MentionManager.removeMentionMsg(item.convrId);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        if (audioPlayManager != null) {
            audioPlayManager.unregisterSensor();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        sendBroadcast(new Intent(NotificationReceiver.ACTION_MESSAGE_ACTIVITY_STOP));
        stateCount.decrementAndGet();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyBroadcastReceiver();
        // Clearing the manager makes the receiver branches and callbacks that test messageManager
        // for null do nothing after destruction.
        messageManager = null;
        if (audioPlayManager != null) {
            audioPlayManager.destroy();
            audioPlayManager = null;
        }
        super.onDestroy();
    }

    /**
     * Wires the text field, the press-to-talk view and the list. Besides initView, it is called
     * again from the paths that resolve a conversation later: getAccountByOrgMember,
     * createConversation and loadConversationByGroup; those later calls find it wired and return.
     */
    private void initEvent() {
        if (eventInited) {
            return;
        }
        eventInited = true;
        messageEdit.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ChatRoomActivity.this.messageEdit.setFocusable(true);
                ChatRoomActivity.this.messageEdit.setFocusableInTouchMode(true);
                ChatRoomActivity.this.messageEdit.requestFocus();
                ChatRoomActivity.this.messageEdit.requestFocusFromTouch();
                ChatRoomActivity.this.scrollToBottom();
            }
        });
        messageEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ChatRoomActivity.this.moreMedias.setVisibility(View.GONE);
                    ChatRoomActivity.this.scrollToBottom();
                }
            }
        });
        messageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int j, int k) {
            }

            public void onTextChanged(CharSequence sequence, int i, int j, int k) {
                // The send button replaces the media button as soon as the field holds any text,
                // and the media button returns when the field is emptied.
                if (ChatRoomActivity.this.messageEdit.length() > 0) {
                    ChatRoomActivity.this.sendButton.setVisibility(View.VISIBLE);
                    ChatRoomActivity.this.moreMediasButton.setVisibility(View.GONE);
                } else {
                    ChatRoomActivity.this.sendButton.setVisibility(View.GONE);
                    ChatRoomActivity.this.moreMediasButton.setVisibility(View.VISIBLE);
                }
                // Mentions apply only to group conversations, judged from the locally stored
                // conversation. When that field is null, the @ picker never opens.
                if (conversation != null && conversation.getGroupChat() != 0) {
                    //@ 功能
                    atFunction(sequence, i, j, k);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Every insertion goes through MessageInputFilter, which drops the whole inserted chunk if
        // any character falls outside its allowed ranges.
        messageEdit.setFilters(new InputFilter[]{new MessageInputFilter()});

        speakTextView.setOnTouchListener(new PressToSpeakListener());

        // Tapping the list hides the soft keyboard when it is active. The flag 2 is
        // InputMethodManager.HIDE_NOT_ALWAYS.
        listView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) ChatRoomActivity.this.getSystemService("input_method");
                if (imm == null || !imm.isActive()) {
                    // 若返回值为true,说明输入法为打开状态,为false,则说明为关闭状态
                    return;
                }
                imm.hideSoftInputFromWindow(ChatRoomActivity.this.messageEdit.getWindowToken(), 2);
            }
        });

        //定义list从下往上叠加效果
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        // 添加下拉刷新事件监听
        listView.setonRefreshListener(new FreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down loads the next older page through refreshData, which pages back from
                // currTimestamp.
                refreshData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a drag or a fling also hides the keyboard, so the list gets the full
                // height while scrolling.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager) ChatRoomActivity.this.getSystemService("input_method");
                    if (imm == null || !imm.isActive()) {
                        // 若返回值为true,说明输入法为打开状态,为false,则说明为关闭状态
                        return;
                    }
                    imm.hideSoftInputFromWindow(ChatRoomActivity.this.messageEdit.getWindowToken(), 2);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the @ banner is showing, it is hidden once the mentioned message reaches
                // the first visible row. The stored mention must already have isSeen equal to 1
                // for this check to run.
                if (item == null) {
                    return;
                }
                final MessageInfo mentionMsg = MentionManager.getMentionMsg(item.convrId);
                if (isMentionShow && mentionMsg != null && mentionMsg.getIsSeen().equals(1)) {
                    Log.i(TAG, "onScroll: in");
                    if (listAdapter.getItem(firstVisibleItem).getId().equals(mentionMsg.getId())) {
                        mentionView.setVisibility(View.GONE);
                        isMentionShow = false;
                    }
                }
            }
        });
    }

    /**
     * 带 @ 功能
     *
     * @param s
     * @param start
     * @param before
     * @param count
     */
    private void atFunction(CharSequence s, int start, int before, int count) {
        // Only pure insertions are examined (before == 0), and only when the inserted text is
        // exactly "@". Typing "@" at offset 5 gives start 5 and count 1, so substring(5, 6) is
        // "@". Pasting "a@" does not match because the whole inserted chunk is compared.
        String content = String.valueOf(s);
        if (before != 0) {
            return;
        }
        //输入
        if ("@".equals(content.substring(start, start + count))) {
            CharSequence text = s.subSequence(start, start + count - 1);
            // Members are fetched each time. The current user's account is removed from a copy
            // before ChoseMemActivity opens, and the choice comes back under
            // REQUEST_CODE_CHOSE_MEMBER.
            messageManager.getConversationAccounts(item.convrId, new ICallBack<List<ConvrAccount>>() {
                @Override
                public void onSuccess(String requestId, List<ConvrAccount> data) {
                    if (data == null) {
                        ToastUtil.showToast(context, "获取成员失败");
                    } else {
                        ArrayList<ConvrAccount> copy = new ArrayList<>(data);
                        // Scans from the end and stops at the first match, so at most one entry
                        // for the current user is removed.
                        for (int i = copy.size() - 1; i >= 0; i--) {
                            ConvrAccount account = copy.get(i);
                            if (account != null && account.getAccId() == userId) {
                                copy.remove(i);
                                break;
                            }
                        }
                        Bundle param = new Bundle();
                        param.putParcelableArrayList("members", copy);
                        startActivityForResult(ChoseMemActivity.class, param, REQUEST_CODE_CHOSE_MEMBER);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    ToastUtil.showToast(context, "获取成员失败：" + errMsg);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showToast(context, "获取成员失败");
                }
            });
        }
    }

    //初始化广播接收
    private void initBroadcastReceiver() {
        // The receiver is built once and reused. It dispatches on the intent action, and the
        // filter below subscribes it to exactly the actions it handles.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    //MessageEventArg 接收到消息
                    if ("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED".equals(action)) {
                        // A received batch is split by conversation. Messages for other
                        // conversations only produce the banner. Messages for this one are reread
                        // by UUID from the local store, added in timestamp order and scrolled into
                        // view.
                        MessageEventArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
                        MessageInfo[] datas = args.getDatas();

                        if (datas == null || listAdapter == null) {
                            return;
                        }

                        List<MessageInfo> messageInfos = new ArrayList<>();
                        for (final MessageInfo messageInfo : datas) {
                            if (messageInfo == null) {
                                continue;
                            }
                            messageInfo.setShowMessage(MentionUtils.mention2Show(messageInfo.getMessage()));
                            // For another conversation, the sender and a text preview are kept,
                            // and non-text messages show a fixed placeholder. The conversation
                            // name is then fetched, so a group message reads as name-sender:text
                            // before the banner shows.
                            if (!messageInfo.getConversationId().equals(item.convrId)) {
                                final String sender = messageInfo.getSenderName();
                                final String msgContent = messageInfo.getType() != MessageType.TYPE_TEXT ? "[其他消息]"
                                        : messageInfo.getMessage();

                                messageManager.getConversationInfo(messageInfo.getConversationId(), new ICallBack<Conversation>() {
                                    @Override
                                    public void onSuccess(String requestId, Conversation data) {
                                        if (data != null && !TextUtils.isEmpty(data.getName())) {
                                            String message = sender + ":" + msgContent;
                                            if (data.getGroupChat() != 0) {
                                                message = data.getName() + "-" + message;
                                            }

                                            outMsgItem = new MsgItem();
                                            outMsgItem.name = data.getName();
                                            outMsgItem.convrId = data.getId();
                                            showMsgFromOtherConver(message);

                                        }
                                    }

                                    @Override
                                    public void onFail(int resultCode, String resultMessage) {
                                        ToastUtil.showToast(context, "获取会话失败：" + resultMessage);

                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        ToastUtil.showToast(context, "获取会话失败！");
                                    }
                                });
                                continue;
                            }

                            // The row comes from the local store by UUID rather than from the
                            // broadcast payload, so it carries the stored fields.
                            MessageInfo msgInfoByUUID = messageManager.getDaoManager().getMessageInfoByUUID(messageInfo.getUuid());
                            messageInfos.add(msgInfoByUUID);
                            //标记为已读
                            if (stateCount.get() > 0) {
                                // Messages are marked read only while the screen is started
                                // (stateCount above zero). Otherwise onResume marks them read
                                // later.
                                messageManager.getDaoManager().markAsReadByUUID(messageInfo.getUuid());
                            }
                        }
                        Collections.sort(messageInfos, new MessageInfoComparator());
                        listAdapter.addAll(messageInfos);
                        listAdapter.notifyDataSetChanged();
                        // Selecting the count jumps to the last row. currTimestamp is then taken
                        // from row 0, which is the oldest loaded message.
                        listView.setSelection(listAdapter.getCount());
                        if (listAdapter.getCount() > 0) {
                            currTimestamp = listAdapter.getItem(0).getTimestamp();
                        }
                    } else if ("cn.jaldevel.message.MessageEventArgs.ACTION_SENT".equals(action)) {
                        MessageEventArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
                        Log.i(TAG, args.getUuid());
                        if (listAdapter != null) {
                            // A sent confirmation switches the matching row to STATE_SEND_SUCCESS
                            // by UUID.
                            listAdapter.updateSendByUUID(args.getUuid(), SendState.STATE_SEND_SUCCESS);
                        }
                    } else if ("cn.jaldevel.message.MessageEventArgs.ACTION_DOWNLOADED".equals(action)) {
                        MessageEventArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
                        Log.i(TAG, args.getUuid());
                        if (listAdapter != null) {
                            // When a download finishes, the row is refreshed from the stored copy
                            // so its local file becomes available to onItemClick.
                            listAdapter.updateItem(messageManager.getDaoManager().getMessageInfoByUUID(args.getUuid()));
                        }
                    } else if ("cn.jaldevel.message.MessageEventArgs.ACTION_PROGRESS".equals(action)) {
                        MessageEventArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
                        Log.i(TAG, args.getUuid());
                        if (listAdapter != null) {
                            // The progress percent is current * 100.0 / total, truncated to int.
                            // For example, 512 of 2048 bytes gives 25.
                            listAdapter.updateProgress(args.getUuid(), (int) (args.getCurrent() * 100.0 / args.getTotal()));
                        }
                    } else if ("cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE".equals(action)) {
                        MessageEventArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
                        if (args == null) {
                            return;
                        }
                        // A change event carries either one UUID or a batch in getDatas. Each
                        // changed message of this conversation is reread, given its display text
                        // and inserted or replaced in place. Rows of other conversations are
                        // skipped, and the cursor is refreshed from row 0.
                        if (!TextUtils.isEmpty(args.getUuid())) {
                            Log.i(TAG, "MessageEventArgs.ACTION_CHANGE : uuid=" + args.getUuid());
                            MessageInfo messageInfo = messageManager.getDaoManager().getMessageInfoByUUID(args.getUuid());
                            if (listAdapter != null) {
                                if (messageInfo.getConversationId() == null
                                        || !messageInfo.getConversationId().equals(item.convrId)) {
                                    //不是当前会话
                                    return;
                                }

                                messageInfo.setShowMessage(MentionUtils.mention2Show(messageInfo.getMessage()));
                                listAdapter.insertOrReplaceItem(messageInfo);
                                if (listAdapter.getCount() > 0) {
                                    currTimestamp = listAdapter.getItem(0).getTimestamp();
                                }
                            }
                        } else {
                            if (args.getDatas() != null && args.getDatas().length > 0) {
                                Log.i(TAG, "MessageEventArgs.ACTION_CHANGE : count=" + args.getCount());
                                for (MessageInfo m : args.getDatas()) {
                                    if (m != null) {
                                        MessageInfo messageInfo = messageManager.getDaoManager().getMessageInfoByUUID(m.getUuid());
                                        if (listAdapter != null) {
                                            if (messageInfo.getConversationId() == null
                                                    || !messageInfo.getConversationId().equals(item.convrId)) {
                                                //不是当前会话
                                                continue;
                                            }

                                            messageInfo.setShowMessage(MentionUtils.mention2Show(messageInfo.getMessage()));
                                            listAdapter.insertOrReplaceItem(messageInfo);
                                            if (listAdapter.getCount() > 0) {
                                                currTimestamp = listAdapter.getItem(0).getTimestamp();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (ConversationEventArgs.ACTION_CONVERSATION_CHANGE.equals(action)) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args == null || messageManager == null || item == null) {
                            return;
                        }
                        // Conversation events for other conversations are ignored.
                        if (args.getConversationId() != item.convrId) {
                            return;
                        }
                        Conversation conversation = messageManager.getDaoManager().getConversation(Long.valueOf(args.getConversationId()));
                        // If the conversation is missing from the local store after a change, the
                        // screen closes. Otherwise the chat state is reloaded, and a plain group
                        // chat that is not a dispatch group chat shows its member count in the
                        // title.
                        if (conversation == null) {
                            finish();
                        } else {
                            initChatRoom();
                            if (conversation.isGroupChat() && !conversation.isDispGroupChat()) {
                                tvTitle.setText(conversation.getName());
                                tvMakeTake.setText(R.string.message_make_audio_meet);
                                tvMakeVideo.setText(R.string.message_make_video_meet);
                                messageManager.getConversationAccounts(conversation.getId(), new ICallBack<List<ConvrAccount>>() {
                                    @Override
                                    public void onSuccess(String requestId, List<ConvrAccount> data) {
                                        if (conversation.isDispGroupChat()) {
                                            return;
                                        }
                                        tvTitle.setText(getResources().getString(R.string.message_send_title, data.size()));
                                    }

                                    @Override
                                    public void onFail(int resultCode, String resultMessage) {

                                    }

                                    @Override
                                    public void onError(Throwable error) {

                                    }
                                });
                            }

                        }
                    } else if (ConversationEventArgs.ACTION_CONVERSATION_CLEAN.equals(intent.getAction())) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args == null || messageManager == null || item == null) {
                            return;
                        }
                        if (args.getConversationId() != item.convrId) {
                            return;
                        }
                        // Cleared history empties the list and loads the first page again through
                        // initData.
                        listAdapter.clear();
                        initData();
                    } else if (ConversationEventArgs.ACTION_CONVERSATION_DELETE.equals(intent.getAction())) {
                        ConversationEventArgs args = intent.getParcelableExtra("EXTRA_ARGS");
                        if (args == null || messageManager == null || item == null) {
                            return;
                        }
                        if (args.getConversationId() != item.convrId) {
                            return;
                        }
                        ToastUtil.showToast(context, R.string.conversation_msg_record_toast_delete);
                        // For a deleted conversation, a toast is shown and the screen closes 300
                        // ms later.
                        finishAfterDelay(300);
                    }
                    //通知变更
                    else if (NoticeEventArgs.ACTION_NOTICE_CHANGE.equals(action) && item != null && item.convrId != 0) {
                        // Notice changes reload the unread-notice panel, but only once a nonzero
                        // conversation id is known.
                        loadUnreadNotice(item.convrId);
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED");
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_DOWNLOADED");
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_SENT");
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_PROGRESS");
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_CHANGE");
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CHANGE);
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_CLEAN);
        filter.addAction(ConversationEventArgs.ACTION_CONVERSATION_DELETE);
        filter.addAction(NoticeEventArgs.ACTION_NOTICE_CHANGE);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Pairs with registerReceiver in initBroadcastReceiver, and is called from onDestroy.
     */
    private void destroyBroadcastReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private void scrollToBottom() {
        if (listView == null || listAdapter == null) {
            return;
        }
        // The index getCount() - 1 is the last row, so the newest message comes into view.
        listView.setSelection(listAdapter.getCount() - 1);
        Log.i(TAG, "scrollToBottom: firstIndex=" + listView.getFirstVisiblePosition());
    }

    /**
     * Shows the error and finishes after 500 ms, so the toast appears before the screen goes away.
     */
    private void loadErrorFinish() {
        ToastUtil.showToast(context, R.string.message_toast_conversation_load_error);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatRoomActivity.this.finish();
            }
        }, 500);
    }

    /**
     * Sending requires a resolved conversation. Until item carries a nonzero convrId, every send
     * path stops here with a toast.
     */
    private boolean check() {
        if (item == null || item.convrId == 0) {
            Toast.makeText(this, "会话无效，不能发送消息", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 加载初始数据
     */
    private void initData() {
        // Setting shouldFinished lets the task's result into the list. The first page uses the
        // page-load executor and passes jumpMsgUUID so an opened message is honoured.
        shouldFinished = true;
        //加载消息
        new MessageLoadTask(messageManager, LOADER_MSGS_FIRST, jumpMsgUUID).executeOnExecutor(
                ThreadPoolManager.getInstance().getPageDataLoadExecutor(), LOADER_MSGS_FIRST);

    }

    /**
     * 下拉刷新
     */
    private void refreshData() {
        // doInBackground decides what to load from the task's loadType field, not from the execute
        // argument. So this runs as a refresh from currTimestamp even though LOADER_MSGS_FIRST is
        // passed to executeOnExecutor.
        shouldFinished = true;
        //加载消息
        new MessageLoadTask(messageManager, LOADER_MSGS_REFRESH, jumpMsgUUID).executeOnExecutor(
                ThreadPoolManager.getInstance().getCommonExecutor(), LOADER_MSGS_FIRST);
    }

    //点击返回，先判断是否处于多选状态
    @Override
    public void onBack(View view) {
        // In multi-select mode the back action only leaves that mode; otherwise the base class
        // handles it.
        if (isMultiSelection()) {
            hideMultiSelection();
        } else {
            super.onBack(view);
        }
    }

    //按back键，先判断是否处于多选状态
    @Override
    public void onBackPressed() {
        if (isMultiSelection()) {
            hideMultiSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers return without any action.
        if (resultCode != RESULT_OK) {
            return;
        }
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ",...)");
        switch (requestCode) {
            //从相机获取的文件
            case REQUEST_CODE_TAKE_IMAGE:
            case REQUEST_CODE_TAKE_VIDEO:
                // For camera results, the file is found from storageFile or the result intent. On
                // 2G/3G above 4 MB the user confirms first. Otherwise a video still asks for
                // confirmation, and a photo is sent at once.
                File file = PhoneUtils.getActivyResultMediaFile(this, storageFile, data);
                if (file != null && file.exists()) {
                    //当前网络环境是 2G 或者 3G 并且 文件大小大于 4MB
                    if (NetUtils.isNow2G3G(this) && file.length() > FILE_SIZE_LIMIT) {
                        Log.d(TAG, "2G/3G file > " + FILE_SIZE_LIMIT);
                        new BaseDialog(ChatRoomActivity.this).builder()
                                .setMessage("选择的文件较大，当前网络环境下传输失败的几率较高！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSendMediaFile(requestCode, file);
                                dialog.dismiss();
                            }
                        })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        //视频
                        if (requestCode == REQUEST_CODE_TAKE_VIDEO) {
                            new BaseDialog(ChatRoomActivity.this).builder()
                                    .setMessage("是否发送视频：" + file.getName())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doSendMediaFile(requestCode, file);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            doSendMediaFile(requestCode, file);
                        }
                    }

                } else {
                    Log.e(TAG, "file=null");
                    Toast.makeText(this, "拍摄失败", Toast.LENGTH_SHORT).show();
                }
                break;
            //选择系统库里的图片或者视频
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_PICK_VIDEO:
                // For gallery results, the sizes of all picked files are summed. Three 2 MB images
                // give 6 MB, which on 2G/3G exceeds the 4 MB limit and prompts once for the whole
                // batch.
                final List<ShowBean> showBeans = (List<ShowBean>) data.getSerializableExtra(LocalImgSwitchActivity.EXTRA_DATA);
                long fileSize = 0;
                for (ShowBean s : showBeans) {
                    fileSize += (new File(s.getPath()).length());
                }
                //当前网络环境是 2G 或者 3G 并且 文件大小大于 4MB
                if (NetUtils.isNow2G3G(this) && fileSize > FILE_SIZE_LIMIT) {
                    Log.d(TAG, "2G/3G file > " + FILE_SIZE_LIMIT);
                    new BaseDialog(ChatRoomActivity.this).builder()
                            .setMessage("选择的文件较大，当前网络环境下传输失败的几率较高！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSendMediaFiles(requestCode, showBeans);
                            dialog.dismiss();
                        }
                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    doSendMediaFiles(requestCode, showBeans);
                }
                break;
            case REQUEST_CODE_CHOSE_MEMBER:
                // The member chosen after typing @ is handed to setMemInfo with its account id and
                // name, so the text field can include the mention.
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                ConvrAccount member = bundle.getParcelable("members");
                if (member != null) {
                    messageEdit.setMemInfo(member.getAccId(), member.getName());
                }
                break;
            case REQUEST_CODE_PICK_FILE:
                // The file picker uses the same summed-size check as the gallery path.
                // doSendMediaFiles then routes each file by its extension.
                String[] filePath = data.getStringArrayExtra(FileSelectActivity.EXTRA_RESULT_FILE_PATHS);
                if (filePath == null || filePath.length == 0) {
                    return;
                }
                long size = 0;
                for (String path1 : filePath) {
                    size += new File(path1).length();
                }
                //当前网络环境是 2G 或者 3G 并且 文件大小大于 4MB
                if (NetUtils.isNow2G3G(this) && size > FILE_SIZE_LIMIT) {
                    Log.d(TAG, "2G/3G file > " + FILE_SIZE_LIMIT);
                    new BaseDialog(ChatRoomActivity.this).builder()
                            .setMessage("选择的文件较大，当前网络环境下传输失败的几率较高！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSendMediaFiles(requestCode, filePath);
                            dialog.dismiss();
                        }
                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    doSendMediaFiles(requestCode, filePath);
                }
            default:
        }
    }

    /**
     * 点击列表事件处理
     *
     * @param position
     * @param item
     */
    @Override
    public void onItemClick(int position, MessageInfo item) {
        // Voice messages play only once downloaded, and are marked read on their first play.
        // Images open the viewer if either the file or its thumbnail is local. Other file messages
        // open in an external viewer when local, and otherwise in the download screen.
        Intent intent = null;
        if (item.getType() == MessageType.TYPE_VOICE) {
            if (!item.getFile().localFileAvailable()) {
                ToastUtil.showToast(context, "消息没有下载完成！", Toast.LENGTH_LONG);
                return;
            }
            //播放语音
            if (audioPlayManager != null) {
                playVoiceMessageUUID = item.getUuid();
                //标记语音已读
                if (item.getVoiceIsSeen() == 0) {
                    messageManager.getDaoManager().markVoiceAsReadByUUID(item.getUuid());
                }

                // startOrStop toggles, so tapping the playing message stops it. The player reports
                // back through startPlay and stopPlay, which update the row animation.
                audioPlayManager.startOrStop(item.getFile().getFileLocalPath());
            }
        } else if (item.getType() == MessageType.TYPE_IMAGE) {
            if (!item.getFile().localFileAvailable() && !item.getFile().thumbnailAvailable()) {
                ToastUtil.showToast(context, "消息没有下载完成！", Toast.LENGTH_LONG);
                return;
            }
            //图片
            intent = new Intent(context, PictureMsgShowActivity.class);
            intent.putExtra(PictureMsgShowActivity.EXTRA_CONVERSATION_ID, item.getConversationId());
            intent.putExtra(PictureMsgShowActivity.EXTRA_MESSAGE_UUID, item.getUuid());
        } else if (MessageType.isFileMessage(item.getType())) {
            if (item.getFile().localFileAvailable()) {
                // The file is exposed through a content URI with a read grant, and its MIME type
                // is taken from the file name, so the external app can open it.
                Uri uri = StorageUtil.getUriForFile(context, new File(item.getFile().getFileLocalPath()));
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, FileUtils.getMimeType(item.getFile().getFileName()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(context, MessageFileDownloadActivity.class);
                intent.putExtra(MessageFileDownloadActivity.EXTRA_MSG_UUID, item.getUuid());
            }
        }
        if (intent == null) {
            return;
        }

        // When no app can open the type, ActivityNotFoundException is raised and turned into a
        // toast.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.message_file_download_toast_open_error);
        }
    }

    /**
     * 重新发送消息
     *
     * @param position
     * @param item
     */
    @Override
    public void onClickError(int position, final MessageInfo item) {
        // Only your own messages that failed or were cancelled offer a resend, and only while the
        // Paho connection is up. Text goes through resendMessage and media through resendMedia.
        if (item.getIsSend() && (item.getSendState() == SendState.STATE_SEND_FAILED ||
                item.getSendState() == SendState.STATE_CANCEL_SEND)) {
            new BaseDialog(context).builder().setMessage("是否重传？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!PahoHepler.getInstance().isConnect()) {
                        Toast.makeText(context, "等待连接……", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (item.getType() == MessageType.TYPE_TEXT) {
                        messageManager.resendMessage(item.getUuid());
                    } else {
                        messageManager.resendMedia(item.getUuid(), new SendMediaCallback());
                    }
                    dialog.dismiss();
                }
            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * 长按消息（弹出复制、转发、重新发送、多选）
     *
     * @param position
     * @param item
     */
    @Override
    public boolean onItemLongClick(int position, final MessageInfo item) {
        // The menu depends on the message. Text offers copy, forward, resend (when failed) and
        // multi-select. A successfully sent video offers forward and multi-select. Any other sent
        // message offers multi-select only.
        if (item.getType() == MessageType.TYPE_TEXT) {
            if (longClickSelectPopupWindow == null) {
                longClickSelectPopupWindow = new ItemSelectPopupWindow(context, true);
            }
            List<String> datas = new ArrayList<>();
            datas.add("复制");
            datas.add("转发");
            if (item.getIsSend() && (item.getSendState() == SendState.STATE_SEND_FAILED ||
                    item.getSendState() == SendState.STATE_CANCEL_SEND)) {
                datas.add("重新发送");
            }
            datas.add("多选");
            longClickSelectPopupWindow.setOnItemSelectListener(new ItemSelectPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position, String data) {
                    if ("复制".equals(data)) {
                        // Copy puts the display form of the text on the clipboard, with the
                        // mention markup converted by mention2Show.
                        PhoneUtils.copyText(context, MentionUtils.mention2Show(item.getMessage()).toString());
                    } else if ("重新发送".equals(data)) {

                        messageManager.resendMessage(item.getUuid());
                    } else if ("转发".equals(data)) {
                        // Forwarding text goes through the system share flow as plain text to
                        // ShareToChatRoomActivity.
                        Intent intent = new Intent(ChatRoomActivity.this, ShareToChatRoomActivity.class);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, item.getMessage());
                        startActivity(intent);
                    } else if ("多选".equals(data)) {
                        showMultiSelection();
                    }
                }
            });
            longClickSelectPopupWindow.showPopupWindow(moreMedias, datas);
            return true;
        } else if (item.getType() == MessageType.TYPE_VIDEO && item.getSendState() == SendState.STATE_SEND_SUCCESS) {
            if (longClickSelectPopupWindow == null) {
                longClickSelectPopupWindow = new ItemSelectPopupWindow(context, true);
            }
            List<String> datas = new ArrayList<>();
            datas.add("转发");

            datas.add("多选");
            longClickSelectPopupWindow.setOnItemSelectListener(new ItemSelectPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position, String data) {
                    if ("转发".equals(data)) {
                        // A video with both a conversation id and a server id is forwarded by id;
                        // otherwise it is forwarded by its local UUID.
                        if (item.getConversationId() != null && item.getServerId() != null) {
                            long convId = item.getConversationId();
                            long msgId = item.getServerId();
                            ShareToChatRoomActivity.transmitMessages(context, convId, new long[]{msgId});
                        } else {
                            ShareToChatRoomActivity.transmitMessages(context, item.getUuid());
                        }
                    } else if ("多选".equals(data)) {
                        showMultiSelection();
                    }
                }
            });
            longClickSelectPopupWindow.showPopupWindow(moreMedias, datas);
            return true;
        } else if (item.getSendState() == SendState.STATE_SEND_SUCCESS) {
            //其他消息也可以进行消息多选
            if (longClickSelectPopupWindow == null) {
                longClickSelectPopupWindow = new ItemSelectPopupWindow(context, true);
            }
            List<String> datas = new ArrayList<>();
            datas.add("多选");
            longClickSelectPopupWindow.setOnItemSelectListener(new ItemSelectPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position, String data) {
                    if ("多选".equals(data)) {
                        showMultiSelection();
                    }
                }
            });
            // This branch has no return, so control continues to the resend check below. For a
            // successfully sent message that check fails and the method returns false.
            longClickSelectPopupWindow.showPopupWindow(moreMedias, datas);
        }
        // Failed or cancelled non-text messages reach this point, since text returned above. They
        // get the same resend dialog as onClickError.
        if (item.getIsSend() && (item.getSendState() == SendState.STATE_SEND_FAILED ||
                item.getSendState() == SendState.STATE_CANCEL_SEND)) {
            new BaseDialog(context).builder().setMessage("是否重传？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!PahoHepler.getInstance().isConnect()) {
                                Toast.makeText(context, "等待连接……", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (item.getType() == MessageType.TYPE_TEXT) {
                                messageManager.resendMessage(item.getUuid());
                            } else {
                                messageManager.resendMedia(item.getUuid(), new SendMediaCallback());
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * 重新下载消息
     *
     * @param position
     * @param item
     */
    @Override
    public void onClickDownload(int position, MessageInfo item) {
        // A retry applies only to failed downloads, and only with the manager connected and a
        // network present. Nothing is reported otherwise.
        if (item.getSendState() == SendState.STATE_SEND_FAILED) {
            if (messageManager != null && messageManager.isConnect() && NetworkUtils.checkNet(context)) {
                messageManager.messageThumbDownloadAgain(item.getUuid());
            }
        }
    }

    /**
     * 点击头像事件处理（打开member）
     *
     * @param position
     * @param item
     */
    @Override
    public void onClickProfile(int position, MessageInfo item) {
        // The sender's account id is resolved to a member id, which opens the contact detail
        // screen. A null result, a failure and an error all show the same toast.
        contactManager.requestAccountDetail(item.getSenderId(), new velvirio.cn.contact.http.ICallBack<AccountDetail>() {
            @Override
            public void onResponseSuccess(AccountDetail data) {
                if (data != null) {
                    Intent intent = new Intent(ChatRoomActivity.this, ContactDetailActivity.class);
                    intent.putExtra("id", data.getMemId().longValue());
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(ChatRoomActivity.this, R.string.message_toast_get_member_id_error);
                }
            }

            @Override
            public void onResponseFail(int errCode, String errMsg) {
                ToastUtil.showToast(ChatRoomActivity.this, R.string.message_toast_get_member_id_error);
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.showToast(ChatRoomActivity.this, R.string.message_toast_get_member_id_error);
            }
        });
    }

    /**
     * 单选改变了
     *
     * @param position
     * @param item
     */
    @Override
    public void onToggleSelect(int position, MessageInfo item) {
        // The parameters are unused. The count and the select-all icon are read back from the
        // adapter, which is why onToggleSelectAllClick can call this with 0 and null.
        tvSelectedCount.setText(getString(R.string.message_selected_count, listAdapter.getSelectedCount()));
        ivSelectedAll.setSelected(listAdapter.isSelectedAll());
    }

    //播放
    @Override
    public void startPlay() {
        if (listAdapter != null) {
            listAdapter.startPlayVoice(playVoiceMessageUUID);
        }
    }

    //停止播放
    @Override
    public void stopPlay() {
        if (listAdapter != null) {
            listAdapter.stopPlayVoice();
            playVoiceMessageUUID = null;
        }
    }

    /**
     * 点击右上角查看信息
     */
    public void onShowInfoClick() {
        // Opens the conversation info only for a positive id that also exists in the local store.
        if (item.convrId > 0) {
            Conversation conver = messageManager.getDaoManager().getConversation(Long.valueOf(item.convrId));
            if (conver != null) {
                Intent intent = new Intent(this, MsgInfoActivity.class);
                intent.putExtra(MsgInfoActivity.EXTRA_CONVERSATION_ID, item.convrId);
                startActivity(intent);
            } else {
                ToastUtil.showToast(context, R.string.message_toast_convr_id_error);
            }
        } else {
            ToastUtil.showToast(context, R.string.message_toast_convr_id_error);
        }
    }

    /**
     * 点击文字和语音切换
     *
     * @param showKeyBoard 是否保存当前的输入方式
     */
    protected void onToggleVoiceOrText(boolean showKeyBoard) {
        // Toggles between the text field and the press-to-talk view. It hides the keyboard when
        // switching to voice and always closes the media panel. showKeyBoard only decides whether
        // the choice is saved through updatePersonOperation, so initChatRoom passes false when
        // restoring it.
        if (messageEdit.getVisibility() == View.VISIBLE) {
            messageEdit.setVisibility(View.GONE);
            speakTextView.setVisibility(View.VISIBLE);
            changeVoiceBtn.setImageResource(R.drawable.btn_wenzishuru);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            messageEdit.setVisibility(View.VISIBLE);
            speakTextView.setVisibility(View.GONE);
            changeVoiceBtn.setImageResource(R.drawable.btn_yuyinshuru);
        }
        if (moreMedias.getVisibility() == View.VISIBLE) {
            moreMedias.setVisibility(View.GONE);
        }
        if (showKeyBoard) {
            updatePersonOperation();
        }
    }

    /**
     * 关闭多媒体  多选状态下
     */
    private void closeMoreMediaView() {
        if (moreMedias.getVisibility() == View.VISIBLE) {
            moreMedias.setVisibility(View.GONE);
        }
    }

    protected void onToggleMediaClicked() {
        // Opening the media panel first hides the keyboard so the two do not overlap, then moves
        // focus to the panel.
        if (moreMedias.getVisibility() == View.VISIBLE) {
            moreMedias.setVisibility(View.GONE);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            moreMedias.setVisibility(View.VISIBLE);
            moreMedias.requestFocus();
            moreMedias.requestFocusFromTouch();
        }
    }

    /**
     * 发送文本
     */
    private void onSendButtonClicked() {
        if (!check()) {
            return;
        }

        // getSendMsg supplies the text to send. Empty input is ignored, and anything longer than
        // 200 characters is refused with a toast.
        String msg = messageEdit.getSendMsg();
        if (TextUtils.isEmpty(msg))
            return;

        if (msg.length() > 200) {
            ToastUtil.showToast(this, R.string.message_send_toast_text_too_long);
            return;
        }

        try {
            // Exceptions from sendMessage are only logged, and the field is cleared either way.
            messageManager.sendMessage(item.convrId, msg);
            Log.i(TAG, "onSendButtonClicked: message = " + msg);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        messageEdit.clear();
        scrollToBottom();

    }

    private void onSendVideoClicked() {
        if (!check()) {
            return;
        }
        if (itemSelectPopupWindow == null) {
            itemSelectPopupWindow = new ItemSelectPopupWindow(this);
        }
        List<String> data = new ArrayList<>();
        data.add("拍摄");
        data.add("相册");
        itemSelectPopupWindow.setOnItemSelectListener(new ItemSelectPopupWindow.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String data) {
                // Storage permission is checked for both choices; camera permission is checked
                // only for capture.
                if (!isPermission_STORAGE) {
                    ToastUtil.showToast(context, "没有读写存储权限，请设置对应权限");
                    return;
                }
                if ("拍摄".equals(data)) {
                    if (!isPermission_CAMERA) {
                        ToastUtil.showToast(context, "没有相机权限，请设置授权相机权限");
                        return;
                    }
                    // The output file is stored in storageFile before the camera launches, so
                    // onActivityResult can find the recording.
                    storageFile = StorageUtil.getVideoOutputDirFile(context);
                    PhoneUtils.takeVideo(ChatRoomActivity.this, storageFile.getAbsolutePath(),
                            REQUEST_CODE_TAKE_VIDEO, 10, 1024 * 1024, 640, 480, false);
                } else if ("相册".equals(data)) {
                    Intent intent = new Intent(ChatRoomActivity.this, LocalImgSwitchActivity.class);
                    // The same picker screen serves both media types. choose_type is 1 here and 0
                    // in the picture path, and the result comes back under
                    // REQUEST_CODE_PICK_VIDEO.
                    intent.putExtra("choose_type", 1);
                    startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
                }
            }
        });
        itemSelectPopupWindow.showPopupWindow(moreMedias, data);
    }

    private void onSendPictureClicked() {
        if (!check()) {
            return;
        }
        if (itemSelectPopupWindow == null) {
            itemSelectPopupWindow = new ItemSelectPopupWindow(this);
        }
        List<String> data = new ArrayList<>();
        data.add("拍照");
        data.add("相册");
        itemSelectPopupWindow.setOnItemSelectListener(new ItemSelectPopupWindow.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String data) {
                if (!isPermission_STORAGE) {
                    ToastUtil.showToast(context, "没有读写存储权限，请设置对应权限");
                    return;
                }
                if ("拍照".equals(data)) {
                    if (!isPermission_CAMERA) {
                        ToastUtil.showToast(context, "没有相机权限，请设置授权相机权限");
                        return;
                    }
                    storageFile = StorageUtil.getPictureOutputFile(context);
                    PhoneUtils.takePhoto(ChatRoomActivity.this,
                            StorageUtil.getUriForFile(getApplicationContext(), storageFile),
                            REQUEST_CODE_TAKE_IMAGE);
                } else if ("相册".equals(data)) {
                    Intent intent = new Intent(ChatRoomActivity.this, LocalImgSwitchActivity.class);
                    intent.putExtra("choose_type", 0);
                    startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                }
            }
        });
        itemSelectPopupWindow.showPopupWindow(moreMedias, data);
    }

    public void onMakeCallClick(final boolean isVoice) {
        // The call target is resolved as follows. A member id calls that member directly.
        // Otherwise the conversation's ConvrOrg decides: type 0 uses its org id as a member id,
        // type 3 treats the org id as an account id and resolves it to a member through account
        // details, and any other type loads the conversation's accounts.
        if (item.memId == 0 && item.convrId == 0) {
            ToastUtil.showToast(this, R.string.message_toast_get_tel_error);
            return;
        }
        //点击发起会话直接发起
        if(item.memId != 0){
            getMemberAndMakeCall(item.memId, isVoice);
            return;
        }
        //如果是会话，查找其他人的电话并且进行回拨
        ConvrOrg org = messageManager.getDaoManager().getConvrOrg(item.convrId);
        if (org.getType() == 0) {
            getMemberAndMakeCall(org.getOrgId(), isVoice);
        } else if (org.getType() == 3) {
            contactManager.requestAccountDetail(org.getOrgId(), new velvirio.cn.contact.http.ICallBack<AccountDetail>() {
                @Override
                public void onResponseSuccess(AccountDetail data) {
                    getMemberAndMakeCall(data.getMemId(), isVoice);
                }

                @Override
                public void onResponseFail(int errCode, String errMsg) {
                    ToastUtil.showToast(ChatRoomActivity.this, R.string.message_toast_get_tel_error);
                }

                @Override
                public void onFailure(Throwable t) {
                    ToastUtil.showToast(ChatRoomActivity.this, R.string.message_toast_get_tel_error);
                }
            });
        } else {
            messageManager.getConversationAccounts(item.convrId, new ICallBack<List<ConvrAccount>>() {
                @Override
                public void onSuccess(String requestId, List<ConvrAccount> data) {
                    if (data.size() == 0) {
                        ToastUtil.showToast(ChatRoomActivity.this, R.string.message_toast_get_tel_error);

                    } else {
                        // In a single chat, the first account that is not the current user is
                        // called. In a group, every member with a phone number except the current
                        // user is passed to NewMeetingActivity, and extra_meet_type is the inverse
                        // of isVoice.
                        Conversation conver = messageManager.getDaoManager().getConversation(Long.valueOf(item.convrId));
                        if (conver != null && conver.getGroupChat() == 0) {
                            for (ConvrAccount account : data) {
                                if ((userId == null) || (userId != account.getAccId())) {
                                    getMemberAndMakeCall(account.getMemId(), isVoice);
                                    return;
                                }
                            }
                        }

                        ArrayList<MeetingMember> members = new ArrayList<>();
                        for (ConvrAccount account : data) {
                            if (!TextUtils.isEmpty(account.getTel())) {
                                if ((userId != null) && (account.getAccId() == userId)) {
                                    continue;
                                }
                                MeetingMember member = new MeetingMember(account);
                                members.add(member);
                            }
                        }
                        Intent intent = new Intent(ChatRoomActivity.this, NewMeetingActivity.class);
                        intent.putParcelableArrayListExtra("extra_meet_members", members);
                        intent.putExtra("extra_meet_type", !isVoice);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail(int resultCode, String resultMessage) {
                    ToastUtil.showToast(context, "获取会话成员失败！" + resultMessage);
                }

                @Override
                public void onError(Throwable error) {
                    ToastUtil.showToast(context, "获取会话成员失败！");
                }
            });
        }
    }

    public void onChangeChatRoom() {
        // Opens the conversation from the last banner and closes this one. The CLEAR_TOP flag in
        // show keeps the stack from growing.
        show(context, outMsgItem);
        finish();
    }

    /**
     * 发送文件
     */
    public void onSendFileClick() {
        if (!isPermission_STORAGE) {
            ToastUtil.showToast(context, "没有读写存储权限，请设置对应权限");
            return;
        }
        Intent intent = new Intent(context, FileSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
    }

    /**
     * 发送位置
     */
    private void onSendLocation(String location) {
        try {
            messageManager.sendLocation(item.convrId, location);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        scrollToBottom();
    }

    /**
     * 多选状态下全选/取消全选
     */
    public void onToggleSelectAllClick() {
        // Select-all is refused when the list has more than 30 rows; otherwise it toggles between
        // all and none.
        if (listAdapter.getCount() > TRANSMIT_LIMIT_COUNT) {
            ToastUtil.showToast(context, R.string.message_send_toast_select_all_out);
        } else {
            listAdapter.setSelectAll(!listAdapter.isSelectedAll());
            onToggleSelect(0, null);
        }
    }

    /**
     * 转发选中的消息
     */
    public void onTransmitClick() {
        if (listAdapter.getSelectedCount() == 0) {
            ToastUtil.showToast(context, R.string.message_send_toast_transmit_count_0);
        } else {
            // Selected UUIDs are mapped to server ids through the local store. Rows missing from
            // the store or without a server id are skipped, so fewer messages can be forwarded
            // than were selected.
            List<String> selectedMsgs = listAdapter.getSelectedMsgUUID();
            List<Long> msgIds = new ArrayList<>(selectedMsgs.size());
            MessageInfo data;
            for (String uuid : selectedMsgs) {
                data = messageManager.getDaoManager().getMessageInfoByUUID(uuid);
                if (data == null) {
                    continue;
                }
                Long serverId = data.getServerId();
                if (serverId != null) {
                    msgIds.add(serverId);
                }
            }

            long[] ids = new long[msgIds.size()];
            for (int i = 0; i < msgIds.size(); i++) {
                ids[i] = msgIds.get(i);
            }
            ShareToChatRoomActivity.transmitMessages(context, item.convrId, ids);

        }
    }

    public void onReadNoticeClick() {
        // Marks the first unread notice read on the server. On success the panel reloads and shows
        // the next notice, or hides if none is left.
        if (unreadNoticeList.size() <= 0) {
            return;
        }
        Notice unreadNotice = unreadNoticeList.get(0);
        messageManager.requestReadNotice(unreadNotice.getId(), new ICallBack<Void>() {
            @Override
            public void onSuccess(String requestId, Void data) {
                ToastUtil.showToast(context, R.string.notice_detail_toast_read_notice_success);
                loadUnreadNotice(item.convrId);
            }

            @Override
            public void onFail(int resultCode, String resultMessage) {
                ToastUtil.showToast(context,
                        getString(R.string.notice_detail_toast_read_notice_error_with_msg, resultCode, resultMessage));
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showToast(context, R.string.notice_detail_toast_read_notice_error);
            }
        });
    }

    public void onOpenNoticeDetailClick() {
        if (unreadNoticeList.size() <= 0) {
            return;
        }

        Notice unreadNotice = unreadNoticeList.get(0);
        if (unreadNotice != null) {
            Intent intent = new Intent(context, NoticeDetailActivity.class);
            intent.putExtra("extra_notice_id", unreadNotice.getId());
            startActivity(intent);
        }
    }

    public void showMsgFromOtherConver(String msg) {
        // Shows the banner for 3000 ms. Removing the pending hide first restarts the timer, so a
        // quick run of messages keeps the banner up until 3 s after the last one.
        notifyTextView.setVisibility(View.VISIBLE);
        notifyTextView.setText(msg);
        outMsgHandler.removeCallbacks(outMsgRunnable);
        outMsgHandler.postDelayed(outMsgRunnable, 3000);
    }

    private Runnable outMsgRunnable = new Runnable() {
        @Override
        public void run() {
            notifyTextView.setVisibility(View.GONE);
        }
    };

    //------------------------------------------------------------ 呼叫----------------------------------------------------------

    private void getMemberAndMakeCall(long memId, final boolean isVoice) {

        // A zero member id means no call target was resolved.
        if (memId == 0) {
            Toast.makeText(this, R.string.message_toast_get_tel_error, Toast.LENGTH_LONG).show();
            return;
        }
        Log.e(TAG, "getMemberAndMakeCall : " + isVoice);
        // The member comes from the local contact store. The popup lists the member's numbers, and
        // the chosen number is dialled as a voice or video call depending on isVoice.
        OrgMember member = contactManager.getOrgMemberById(memId);

        if (member == null) {
            Toast.makeText(this, R.string.message_toast_get_tel_error, Toast.LENGTH_LONG).show();
        } else {
            if (telSelectPopupWindow == null) {
                telSelectPopupWindow = new TelSelectPopupWindow(this);
            }
            telSelectPopupWindow.setOnTelSelectedListener(new TelSelectPopupWindow.OnTelSelectedListener() {
                @Override
                public void onTelSelect(String name, String tel) {
                    Log.e(TAG, "getMemberAndMakeCall setOnTelSelectedListener : " + isVoice);
                    //语音呼叫
                    if (isVoice) {
                        CallUtil.makeCall(ChatRoomActivity.this, sipContext, "voice_call", tel);
                    } else {
                        //视频呼叫
                        CallUtil.makeCall(ChatRoomActivity.this, sipContext, "video_call", tel);
                    }
                }
            });
            telSelectPopupWindow.showPopupWindow(tvMakeTake, member);
        }
    }

    //----------------------------------------------------多选状态处理----------------------------------------------------------------

    /**
     * 判断当前多选状态（根据当前 listAdapter 的多选状态判断）
     *
     * @return
     */
    private boolean isMultiSelection() {
        // The adapter owns the multi-select state. Before the first page loads there is no
        // adapter, so this returns false.
        return listAdapter != null && listAdapter.isMultiSelection();
    }

    /**
     * 显示多选状态
     */
    private void showMultiSelection() {
        // Multi-select swaps the input bar for the selection bar and closes the media panel.
        // hideMultiSelection restores the input bar.
        llInputLayout.setVisibility(View.GONE);
        clSelected.setVisibility(View.VISIBLE);
        listAdapter.setMultiSelection(true);
        closeMoreMediaView();
    }

    private void hideMultiSelection() {
        llInputLayout.setVisibility(View.VISIBLE);
        clSelected.setVisibility(View.GONE);
        listAdapter.setMultiSelection(false);
    }

    /**
     * Applies per-conversation state once a conversation is known. This covers the saved
     * voice-input choice, the show-member-name setting (read only while the manager is connected)
     * and the unread notice panel.
     */
    private void initChatRoom() {
        if (item == null || item.convrId == 0) {
            return;
        }

        //控制输入框的显示隐藏
        ChatRoomPersonOperation ope =
                dao.queryBuilder().where(ChatRoomPersonOperationDao.Properties.ConversationId.eq(item.convrId)).build().unique();
        // Switches to voice only if the saved choice says so and text is currently showing. It
        // passes false so the restored choice is not saved again.
        if (ope != null && ope.getIsOpenAudioInput()) {
            if (messageEdit.getVisibility() == View.VISIBLE) {
                onToggleVoiceOrText(false);
            }
        }

        //是否显示成员名字
        if (messageManager != null && messageManager.isConnect()) {
            ConversationState state = messageManager.getDaoManager().getConversationStateById(item.convrId);
            if (state != null) {
                showMemberName = state.getShowMemberName();
                if (listAdapter != null) {
                    listAdapter.setShowMemberName(showMemberName);
                }
            }
        }
        //获取检测消息通知，显示第一个
        loadUnreadNotice(item.convrId);
    }

    /**
     * 更新语音输入和上次已读消息ID
     */
    private void updatePersonOperation() {
        // Saves the input mode (voice when the text field is hidden) and the id of the last row as
        // the last read message. It creates the row for this conversation when none exists, and
        // insertOrReplace keeps one row per conversation.
        if (item == null || item.convrId == 0) {
            return;
        }

        ChatRoomPersonOperation ope =
                dao.queryBuilder().where(ChatRoomPersonOperationDao.Properties.ConversationId.eq(item.convrId)).build().unique();
        if (ope == null) {
            ope = new ChatRoomPersonOperation();
            ope.setConversationId(item.convrId);
        }
        ope.setIsOpenAudioInput(messageEdit.getVisibility() == View.GONE);
        if (listAdapter != null && listAdapter.getCount() > 0) {
            MessageInfo info = listAdapter.getItem(listAdapter.getCount() - 1);
            if (info != null) {
                ope.setLastReadMessageId(info.getId());
            }
        }
        dao.insertOrReplaceInTx(ope);
    }

    /**
     * 通过服务端获取信息
     *
     * @param orgId
     */
    private void getAccountByOrgMember(final long orgId) {
        // A single chat with this member already stored locally is reused. Otherwise the member's
        // account id is fetched and a conversation is created. Both routes end the same way: load
        // messages, wire events, restore state and request notices.
        Conversation conver = messageManager.getDaoManager().getConversation(0, orgId);
        //判断是否原来已经有会话了
        if (conver != null) {
            MsgItem item = new MsgItem(orgId, conver.getName());
            item.convrId = conver.getId();
            tvTitle.setText(item.name);
            this.item = item;
            initData();
            initEvent();

            btnInfo.setVisibility(View.VISIBLE);
            initChatRoom();
            //检测是否有未读通知
            messageManager.requestConversationNotices(conver.getId());

        } else {

            contactManager.requestAccountIdByOrgMemberId(orgId, new velvirio.cn.contact.http.ICallBack<OrgMemberAccount>() {

                @Override
                public void onResponseSuccess(OrgMemberAccount data) {
                    // The account id from the contact service is needed to create the single
                    // conversation.
                    long accId = data.getAccId();
                    createConversation(accId, orgId);
                }

                @Override
                public void onResponseFail(int errCode, String errMsg) {
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(context, "获取联系人账号失败", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * 创建会话
     *
     * @param accId
     * @param orgId
     */
    private void createConversation(final long accId, final long orgId) {

        // On success, the screen is set up exactly as in the existing-conversation branch of
        // getAccountByOrgMember.
        messageManager.createSingleConversation(accId, orgId, new ICallBack<Conversation>() {
            @Override
            public void onSuccess(String requestId, final Conversation conver) {
                MsgItem item = new MsgItem(orgId, conver.getName());
                item.convrId = conver.getId();
                tvTitle.setText(item.name);
                ChatRoomActivity.this.item = item;
                initData();
                initEvent();

                btnInfo.setVisibility(View.VISIBLE);

                initChatRoom();
                //检测是否有未读通知
                messageManager.requestConversationNotices(conver.getId());

            }

            @Override
            public void onFail(int resultCode, String resultMessage) {
                Toast.makeText(context, "创建会话失败！" + resultMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(context, "创建会话失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取会话（通过 messageManager）
     *
     * @param convrId
     */
    private void getConversation(long convrId) {
        // Fetches the conversation to set the title. In group chats the call buttons become
        // meeting buttons, and the title shows the member count unless the conversation has a
        // positive dispatch group id.
        messageManager.getConversationInfo(convrId, new ICallBack<Conversation>() {
            @Override
            public void onSuccess(String requestId, final Conversation data) {
                item.name = data.getName();
                if (data.getGroupChat() == 0) {
                    tvTitle.setText(item.name);
                } else {
                    tvTitle.setText(data.getName());
                    tvMakeTake.setText(R.string.message_make_audio_meet);
                    tvMakeVideo.setText(R.string.message_make_video_meet);
                    messageManager.getConversationAccounts(data.getId(), new ICallBack<List<ConvrAccount>>() {
                        @Override
                        public void onSuccess(String requestId, List<ConvrAccount> tData) {
                            if (data.getDispGroupId() != null && data.getDispGroupId() > 0) {
                                return;
                            }
                            tvTitle.setText(getResources().getString(R.string.message_send_title, tData.size()));
                        }

                        @Override
                        public void onFail(int resultCode, String resultMessage) {
                            Log.i(TAG, "myDebug onFail code=" + resultCode + ",message=" + resultMessage);
                            // When the member request fails with resultCode 1203 and that exact
                            // message, handleConversationNotExist offers to delete the
                            // conversation locally.
                            if (1203 == resultCode
                                    && "会话不存在".equals(resultMessage)) {
                                handleConversationNotExist();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    }, true);
                }

                // Chat state and notices are applied for both single and group chats once the
                // conversation is fetched.
                initChatRoom();
                messageManager.requestConversationNotices(data.getId());

            }

            @Override
            public void onFail(int resultCode, String resultMessage) {
                ToastUtil.showToast(context, "获取会话出错！" + resultMessage);
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showToast(context, "获取会话出错！");
            }
        });
    }

    private void handleConversationNotExist() {
        new AlertDialog.Builder(this).setTitle("会话不存在")
                .setMessage("该聊天室不存在，已经被群主解散，是否删除")
                .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deletion uses the conversation field, so confirming does nothing
                        // when that field was never loaded.
                        if (messageManager != null && conversation != null) {
                            messageManager.getDaoManager().deleteConversation(conversation.getId());
                            messageManager.deleteConversationMessage(conversation.getId(), null);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * 加载会话
     *
     * @param dispGroup
     */
    private void loadConversationByGroup(DispGroup dispGroup) {
        //本地查询Conversation
        conversation = messageManager.getDaoManager().getConversation(1, dispGroup.getId());
        //存在会话
        if (conversation != null) {
            // A conversation already stored for this dispatch group is used at once; otherwise
            // createConversation(groupId) creates one on the server.
            MsgItem item = new MsgItem();
            item.convrId = conversation.getId();
            item.name = conversation.getName();
            tvTitle.setText(dispGroup.getGroupName());
            this.item = item;
            initData();
            initEvent();
            btnInfo.setVisibility(View.VISIBLE);

            initChatRoom();

            //1.获取会话成员
            tvMakeTake.setText(R.string.message_make_audio_meet);
            tvMakeVideo.setText(R.string.message_make_video_meet);
            messageManager.getConversationAccounts(conversation.getId(), null, true);
            //2. 检测通知
            messageManager.requestConversationNotices(conversation.getId());
        }
        //不存在会话，创建会话
        else {
            createConversation(dispGroup.getId());
        }
    }

    /**
     * 创建会话
     *
     * @param groupId
     */
    private void createConversation(long groupId) {
        // Does nothing once the manager has been cleared in onDestroy.
        if (messageManager == null) {
            return;
        }

        messageManager.createGroupConversation(groupId, new ICallBack<Conversation>() {
            @Override
            public void onSuccess(String requestId, Conversation data) {
                conversation = data;
                MsgItem item = new MsgItem();
                item.convrId = data.getId();
                item.name = data.getName();
                tvTitle.setText(data.getName());
                ChatRoomActivity.this.item = item;
                initData();
                initEvent();
                btnInfo.setVisibility(View.VISIBLE);

                //1.获取会话成员
                tvMakeTake.setText(R.string.message_make_audio_meet);
                tvMakeVideo.setText(R.string.message_make_video_meet);
                messageManager.getConversationAccounts(data.getId(), null, true);
                //2. 检测通知
                messageManager.requestConversationNotices(data.getId());
            }

            @Override
            public void onFail(int resultCode, String resultMessage) {
                ToastUtil.showToast(context, "创建会话出错！" + resultMessage);

            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showToast(context, "创建会话出错！");
            }
        });
    }

    /**
     * 统计没有读过的通知
     *
     * @param conversationId
     */
    private void loadUnreadNotice(long conversationId) {
        List<Notice> data = messageManager.getDaoManager().getConversationUnreadNotices(conversationId);
        // The list is rebuilt on each call. A null result leaves it empty and leaves the panel as
        // it was.
        unreadNoticeList.clear();
        if (data != null) {
            Notice firstNotice = null;
            long now = System.currentTimeMillis();
            // The window is 1000 * 60 * 60 * 24 * 15 = 1,296,000,000 ms (15 days), which still
            // fits in an int. A notice created 16 days ago is dropped. The first notice kept is
            // shown, and when none is kept the panel hides.
            long duration = 1000 * 60 * 60 * 24 * 15;
            for (Notice notice : data) {
                if (now - notice.getCreateTime() < duration) {
                    unreadNoticeList.add(notice);
                    if (firstNotice == null) {
                        firstNotice = notice;
                    }
                }
            }
            showUnreadNotice(firstNotice);
        }

    }

    private void showUnreadNotice(Notice data) {
        if (data != null) {
            clNotice.setVisibility(View.VISIBLE);
            tvNoticeTitle.setText(data.getTitle());
            tvNoticeReadTimes.setText(getString(R.string.notice_record_read_times, data.getReadTimes()));
            tvNoticeCreator.setText(data.getCreatorName());
            tvNoticeCreateTime.setText(DateUtils.formatDetail2(new Date(data.getCreateTime())));
            tvNoticeContent.setText(data.getContent());
        } else {
            clNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 根据客户端存储的时间,取之前的消息
     *
     * @param convrId
     * @param beforeTime
     * @param loadType
     */
    private void requestMsgBeforeTime(long convrId, long beforeTime, final int loadType) {
        if (messageManager != null) {
            // Asks the server for up to 50 messages before beforeTime. beforeTime is 0 when
            // nothing has been loaded yet.
            messageManager.requestMsgPageBeforeTime(convrId, beforeTime, 0, REQUEST_PAGE_SIZE, new ICallBack<List<MessageBean>>() {
                @Override
                public void onSuccess(String requestId, List<MessageBean> data) {
                    // Fewer than 30 results stops further server requests. With 20 results,
                    // hasRemoteMsgToRequest is cleared but the reload below still runs. A null or
                    // empty result returns without reloading. The reload changes the list only if
                    // shouldFinished is still set when it completes.
                    if (data == null || data.size() < 30) {
                        hasRemoteMsgToRequest = false;
                        if (data == null || data.size()<=0) {
                            return;
                        }
                    }
                    //刷新
                    new MessageLoadTask(messageManager, loadType).executeOnExecutor(
                            ThreadPoolManager.getInstance().getCommonExecutor());
                }

                @Override
                public void onFail(int resultCode, String resultMessage) {
                    ToastUtil.showToast(context, "同步聊天记录失败：" + resultMessage);
                }

                @Override
                public void onError(Throwable error) {
                    ToastUtil.showToast(context, "同步聊天记录失败！");
                }
            });
        }
    }

    /**
     * 跳转到指定的消息
     */
    private class MentionMsgLoadTask extends AsyncTask<Void, Void, List<MessageInfo>> {
        private MessageManager manager;
        private String uuid;
        private long conversationId;
        private long currentTimestamp;
        private long mentionTimestamp;

        /**
         * mentionTimestamp is when the mention was sent and currentTimestamp is the oldest loaded
         * message. The task loads the messages between them.
         */
        public MentionMsgLoadTask(MessageManager manager, long conversationId, String uuid, long mentionTimestamp, long currentTimestamp) {
            this.manager = manager;
            this.conversationId = conversationId;
            this.uuid = uuid;
            this.mentionTimestamp = mentionTimestamp;
            this.currentTimestamp = currentTimestamp;
        }

        @Override
        protected List<MessageInfo> doInBackground(Void... voids) {
            // Loads only when the mention is older than everything in the list. The gap rows get
            // their files and display text and are sorted oldest first. Otherwise it returns null,
            // which tells onPostExecute that the message is already loaded.
            if (mentionTimestamp < currentTimestamp) {
                Log.i(TAG, "aonClick: current: " + currentTimestamp);
                List<MessageInfo> data = manager.getDaoManager().getMessageBtwTime(conversationId,
                        mentionTimestamp, currentTimestamp);
                for (MessageInfo info : data) {
                    if (MessageType.isFileMessage(info.getType())) {
                        info.setFile(manager.getDaoManager().getMessageFileByUUID(info.getUuid()));
                    }
                    info.setShowMessage(MentionUtils.mention2Show(info.getMessage()));
                }
                Collections.sort(data, new MessageInfoComparator());
                return data;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<MessageInfo> messageInfos) {
            // When rows were prepended, the mention sits at index 0; otherwise its existing index
            // is looked up. The selection is posted 100 ms later, after clearFocus, so the list
            // has laid out the new rows.
            int positon = 0;
            if (messageInfos != null && messageInfos.size() > 0) {
                listAdapter.addAll(0, messageInfos);
            } else {
                positon = listAdapter.getItemIndex(uuid);
            }
            listView.clearFocus();
            int index = positon;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(index);
                }
            }, 100);
            // The cursor moves to the new oldest row so paging continues from there, and the
            // banner is dismissed.
            currTimestamp = listAdapter.getItem(0).getTimestamp();
            isMentionShow = false;
            mentionView.setVisibility(View.GONE);
            manager = null;
        }

    }

    private void initMentionView() {
        // This is the index of the first row of the last screenful: 40 rows with 8 child views
        // gives 32. The banner shows only for a group chat where the mention is older than that
        // row.
        int i = listView.getCount() - listView.getChildCount();
        MessageInfo mt = listAdapter.getItem(i);
        final MessageInfo mentionMsg = MentionManager.getMentionMsg(item.convrId);
        // The stored mention is used up here, so the banner is offered once.
        MentionManager.removeMentionMsg(item.convrId);
        if (mentionMsg != null && conversation != null && conversation.getGroupChat() != 0 && userId != null && mentionMsg.getTimestamp() < mt.getTimestamp()) {
            isMentionShow = true;
            mentionView.post(new Runnable() {
                @Override
                public void run() {
                    mentionView.setVisibility(View.VISIBLE);
                    mentionView.setText(mentionMsg.getSenderName() + "@你");
                }
            });
            mentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the banner loads the gap back to the mention and jumps to it.
                    new MentionMsgLoadTask(messageManager, item.convrId, mentionMsg.getUuid(),
                            mentionMsg.getTimestamp(), currTimestamp).executeOnExecutor(ThreadPoolManager.getInstance().getCommonExecutor());
                }
            });
        }
    }

    /**
     * 加载消息
     */
    private class MessageLoadTask extends AsyncTask<Integer, Void, List<MessageInfo>> {
        protected MessageManager manager;
        private int loadType;
        private String jumpMsgUUID;

        /**
         * This form has no jump target. requestMsgBeforeTime uses it for its reload.
         */
        public MessageLoadTask(MessageManager manager, int loadType) {
            this(manager, loadType, null);
        }

        /**
         * Leaves loadType at 0, which doInBackground rejects by returning null.
         */
        MessageLoadTask(MessageManager manager) {
            this.manager = manager;
        }

        public MessageLoadTask(MessageManager manager, int loadType, String jumpMsgUUID) {
            this.manager = manager;
            this.loadType = loadType;
            this.jumpMsgUUID = jumpMsgUUID;
        }

        @Override
        protected List<MessageInfo> doInBackground(Integer... params) {
            // Only the two known load types run, and only with a resolved conversation.
            if (LOADER_MSGS_FIRST != loadType && LOADER_MSGS_REFRESH != loadType) {
                return null;
            }
            if (item == null || item.convrId == 0) {
                return null;
            }

            // accId is the logged-in user's id from DataModel, or null when no user bean is set.
            // It is passed through to the paging queries.
            final Long accId = DataModel.getInstance().getUserBean() != null ?
                    (long) DataModel.getInstance().getUserBean().getUserId() : null;
            try {
                List<MessageInfo> data;
                // A first load with a jump target reads the page ending at that message. A refresh
                // with a cursor reads the 10 messages before currTimestamp. Anything else reads
                // the 10 newest messages.
                if ((LOADER_MSGS_FIRST == loadType) && !TextUtils.isEmpty(jumpMsgUUID)) {
                    data = manager.getDaoManager().getAllMessagesBeforeByUUID(item.convrId,
                            accId, jumpMsgUUID, DB_LOAD_PAGE_SIZE);
                } else {
                    if ((LOADER_MSGS_FIRST != loadType) && (currTimestamp != 0)) {
                        data = manager.getDaoManager().pageMessageInfo(item.convrId, accId, currTimestamp, DB_LOAD_PAGE_SIZE);
                    } else {
                        data = manager.getDaoManager().pageMessageInfo(item.convrId, accId, null, DB_LOAD_PAGE_SIZE);
                    }
                }

                // 数据不够, 尝试请求服务器
                if (data.size() < DB_LOAD_PAGE_SIZE && hasRemoteMsgToRequest) {
                    // A short page (fewer than 10 rows) triggers a server request from the current
                    // cursor while remote history may remain. The local result is still returned.
                    requestMsgBeforeTime(item.convrId, currTimestamp, loadType);
                }

                // Rows are sorted oldest first, so element 0 becomes the new cursor. An empty page
                // leaves currTimestamp unchanged.
                Collections.sort(data, new MessageInfoComparator());

                if (data.size() > 0) {
                    currTimestamp = data.get(0).getTimestamp();
                }
                Log.w(TAG, "MessageLoadTask id: " + loadType + " currTimestamp: " + currTimestamp);

                for (MessageInfo info : data) {
                    if (MessageType.isFileMessage(info.getType())) {
                        info.setFile(manager.getDaoManager().getMessageFileByUUID(info.getUuid()));
                    }
                    info.setShowMessage(MentionUtils.mention2Show(info.getMessage()));
                }
                return data;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<MessageInfo> data) {
            // Rows are applied only for loads requested through initData or refreshData. A null
            // result then shows an error and skips the pending sends below.
            if (shouldFinished) {
                if (data == null) {
                    Toast.makeText(ChatRoomActivity.this, "load data fail!", Toast.LENGTH_SHORT).show();
                    return;
                }
                listView.onRefreshComplete();
                if (listAdapter == null) {
                    // The first result builds the adapter. After 100 ms it scrolls to the top for
                    // a jump or to the bottom otherwise, and shows the @ banner when a mention is
                    // stored.
                    listAdapter = new ChatRoomListAdapter(ChatRoomActivity.this, data);
                    listAdapter.setOnMessageClickListener(ChatRoomActivity.this);
                    listAdapter.setShowMemberName(showMemberName);
                    listView.setAdapter(listAdapter);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ((loadType == LOADER_MSGS_FIRST) && !TextUtils.isEmpty(jumpMsgUUID)) {
                                listView.setSelection(0);
                            } else {
                                listView.setSelection(listAdapter.getCount() - 1);
                            }
                            if (MentionManager.getMentionMsg(item.convrId) != null) {
                                initMentionView();
                            }
                        }
                    }, 100);
                } else {
                    // Later pages are prepended. Selecting data.size() keeps the previously first
                    // row in place: 10 new rows select index 10.
                    listAdapter.addAll(0, data);
                    listView.setSelection(data.size());
                    if (MentionManager.getMentionMsg(item.convrId) != null) {
                        initMentionView();
                    }
                }
                shouldFinished = false;
            }
            manager = null;
            // Pending outgoing content is handled after a load, in this priority order: a
            // forwarded message, else shared text, else shared files, each of which must be an
            // existing image or video.
            if (item.convrId != 0) {
                //转发
                if (!TextUtils.isEmpty(transmitMsgUUID)) {
                    doSendTransmitMsg();
                }
                //分享过来的文本或文件数据
                else if (!TextUtils.isEmpty(shareText)) {
                    try {
                        messageManager.sendMessage(item.convrId, shareText);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    shareText = null;
                } else if (shareFilePaths != null && shareFilePaths.size() > 0) {
                    for (String path : shareFilePaths) {
                        File file = new File(path);
                        if (file.exists()) {
                            if (FileUtils.isVideoFile(file.getName())) {
                                doSendMediaFile(REQUEST_CODE_PICK_VIDEO, file);
                            } else if (FileUtils.isImageFile(file.getName())) {
                                doSendMediaFile(REQUEST_CODE_PICK_IMAGE, file);
                            } else {
                                ToastUtil.showToast(context, "分享的文件不是视频文件或图片文件");
                            }
                        } else {
                            ToastUtil.showToast(context, "分享的文件不存在");
                        }
                    }
                    shareFilePaths.clear();
                }
            }
            Log.w(TAG, "1 currTimestamp: " + currTimestamp);
        }
    }

    private void doSendMediaFiles(int requestCode, List<ShowBean> list) {
        // Each picked file is sent separately through doSendMediaFile.
        for (ShowBean showBean : list) {
            doSendMediaFile(requestCode, new File(showBean.getPath()));
        }
    }

    private void doSendMediaFiles(int requestCode, String[] paths) {
        for (String path : paths) {
            doSendMediaFile(requestCode, new File(path));
        }
    }

    private void doSendMediaFile(int requestCode, File mediaFile) {
        // A path that is already in the upload queue is not sent again.
        if (messageManager.isInUpLoadList(mediaFile.getAbsolutePath())) {
            Toast.makeText(this,"已在上传队列中", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_IMAGE:
            case REQUEST_CODE_PICK_IMAGE:
                // The image compression value comes from the configuration key, with 75 as the
                // default.
                messageManager.sendImage(item.convrId, mediaFile,
                        mediaFile.getName(), "", new SendMediaCallback(),
                        sipContext.getConfigurationService()
                                .getInt("FILE_UPLOAD_COMPRESS.CallSettingActivity", 75));
                break;
            case REQUEST_CODE_TAKE_VIDEO:
            case REQUEST_CODE_PICK_VIDEO:
                messageManager.sendVideo(item.convrId, mediaFile, mediaFile.getName(),
                        "", new SendMediaCallback());
                break;
            case REQUEST_CODE_TAKE_AUDIO:
                messageManager.sendVoice(item.convrId, mediaFile, "",
                        new SendMediaCallback());
                break;
            case REQUEST_CODE_PICK_FILE:
                // Generic files are routed by extension. Images and videos use their dedicated
                // senders; anything else is sent as a file.
                if (FileUtils.isImageFile(mediaFile.getName())) {
                    messageManager.sendImage(item.convrId, mediaFile,
                            mediaFile.getName(), "", new SendMediaCallback(),
                            sipContext.getConfigurationService()
                                    .getInt("FILE_UPLOAD_COMPRESS.CallSettingActivity", 75));
                } else if (FileUtils.isVideoFile(mediaFile.getName())) {
                    messageManager.sendVideo(item.convrId, mediaFile,
                            mediaFile.getName(), "", new SendMediaCallback());
                } else {
                    messageManager.sendFile(item.convrId, mediaFile,
                            mediaFile.getName(), "", new SendMediaCallback());
                }
                break;
        }

        scrollToBottom();
    }

    /**
     * 发送转发的消息
     */
    private void doSendTransmitMsg() {
        // Forwarding needs a resolved conversation and a connected manager. Text is sent again as
        // new text, and images and videos are sent again from their local file. The UUID is then
        // cleared so a later load does not forward it again.
        if (StringUtils.isEmpty(transmitMsgUUID) || item.convrId == 0) {
            return;
        }
        if (messageManager == null || !messageManager.isConnect()) {
            ToastUtil.showToast(context, R.string.message_toast_manager_not_init);
            return;
        }
        MessageInfo msgInfo = messageManager.getDaoManager().getMessageInfoByUUID(transmitMsgUUID);
        if (msgInfo.getType() == MessageType.TYPE_TEXT) {
            messageManager.sendMessage(item.convrId, msgInfo.getMessage());
        } else if (msgInfo.getType() == MessageType.TYPE_IMAGE) {
            MessageFile file = messageManager.getDaoManager().getMessageFileByUUID(transmitMsgUUID);
            if (!file.localFileAvailable()) {
                ToastUtil.showToast(context, "转发图片失败！\n没有取到图片文件。");
                return;
            }
            File sendFile = new File(file.getFileLocalPath());
            // The local file name is used only when it has an extension; otherwise the stored file
            // name is sent.
            String fileName = sendFile.getName().contains(".") ? sendFile.getName()
                    : file.getFileName();
            messageManager.sendImage(item.convrId, sendFile, fileName, "",
                    new SendMediaCallback(), sipContext.getConfigurationService().getInt("FILE_UPLOAD_COMPRESS.CallSettingActivity", 75));
        } else if (msgInfo.getType() == MessageType.TYPE_VIDEO) {
            MessageFile file = messageManager.getDaoManager().getMessageFileByUUID(transmitMsgUUID);
            if (!file.localFileAvailable()) {
                ToastUtil.showToast(context, "转发视频失败！\n没有取到视频文件。");
                return;
            }
            File sendFile = new File(file.getFileLocalPath());
            String fileName = sendFile.getName().contains(".") ? sendFile.getName()
                    : file.getFileName();
            messageManager.sendVideo(item.convrId, sendFile, fileName, "", new SendMediaCallback());
        }
        transmitMsgUUID = null;
    }

    /**
     * 发送多媒体文件结果回调
     */
    private class SendMediaCallback implements MessageCallback {

        @Override
        public void onProgress(String uuid, long current, long total) {

        }

        @Override
        public void onResult(String uuid, int resultCode, int resultSubCode, String message, Object data) {

        }

        @Override
        public void onError(String uuid, Throwable error) {
            // Errors are only logged. A MessageFileError is prefixed with its code in brackets.
            String errorInfo;
            if (error instanceof MessageFileError) {
                MessageFileError err = (MessageFileError) error;
                errorInfo = "[" + err.getCode() + "] " + err.getMessage();
            } else {
                errorInfo = error != null ? error.getMessage() : "unknow";
            }

            Log.w(TAG, "send media error : " + errorInfo);
        }
    }

    private static class MessageInfoComparator implements Comparator<MessageInfo> {

        @Override
        public int compare(MessageInfo arg0, MessageInfo arg1) {
            // Orders by timestamp, ascending, so lists read oldest first. The Long timestamps are
            // unboxed for the comparison.
            if (arg0.getTimestamp() > arg1.getTimestamp()) {
                return 1;
            } else if (arg0.getTimestamp().equals(arg1.getTimestamp())) {
                return 0;
            } else {
                return -1;
            }
        }

    }

    /**
     * 实现对输入字符的控制
     */
    private static class MessageInputFilter implements InputFilter {

        /**
         * Matches strings made only of printable ASCII (space to tilde) and characters from one
         * further range. The empty string also matches, so deletions pass.
         */
        private static Pattern INPUT_PATTERN = Pattern.compile("^[ -~Α-￥]*$");

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Returning source keeps the insertion, and returning "" drops the whole chunk. A
            // paste with one disallowed character therefore inserts nothing.
            if (doFilter(source.toString())) {
                return source;
            }
            return "";
        }

        private boolean doFilter(String input) {
            return INPUT_PATTERN.matcher(input).matches();
        }
    }

    /**
     * 按住说话录音
     */
    private class PressToSpeakListener implements View.OnTouchListener {
        /**
         * BASE divides the raw amplitude into meter units, and SPACE is the meter refresh period
         * in ms.
         */
        private final int BASE = 600;
        private final long SPACE = 300;
        /**
         * The recorder, the file and the start time persist across touch events, from ACTION_DOWN
         * to ACTION_UP or the 60 s limit.
         */
        private long startRecordTime;
        private MediaRecorder recorder;
        private File tmpFile;
        private boolean prepareCancel = false;
        private final Handler recordHandler = new Handler();
        private final Runnable recordRunnable = new Runnable() {
            @Override
            public void run() {
                updateMicState(true);
            }
        };

        /**
         * Posted 500 ms after touch down. It shows the record overlay, arms the 60 s limit and
         * vibrates briefly, so a quick tap ends before any of this appears.
         */
        private final Runnable initRecordViewRunnable = new Runnable() {
            @Override
            public void run() {
                recordLayout.setVisibility(View.VISIBLE);
                recordTextView.setText(R.string.message_send_voice_pull_up);
                recordTextView.setBackgroundColor(Color.TRANSPARENT);
                limitHandler.postDelayed(limitRunable, 60000);
                vibrator.vibrate(30);
            }
        };

        //限制录音的最长时间(60s)
        private final int MAX_AUDIO_LIMIT = 60 * 1000;

        private boolean isInLimit = false;
        private final Handler limitHandler = new Handler();
        /**
         * At 60 s the recording is stopped and the user chooses whether to send or discard it.
         * isInLimit makes ACTION_UP skip finishing the recording meanwhile, and both dialog
         * buttons clear it.
         */
        private final Runnable limitRunable = new Runnable() {
            @Override
            public void run() {
                isInLimit = true;
                recordImageView.setImageResource(R.drawable.icon_msg_send_vol_1);
                recordLayout.setVisibility(View.GONE);
                SCLog.w(TAG, "录音文件：" + tmpFile.getAbsolutePath());

                if (recorder != null) {
                    recorder.stop();
                    new BaseDialog(context).builder().setMessage("录音时间不能超过60秒！，是否发送录音").setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prepareCancel = true;
                            //通过取消的方法，去执行释放资源的方法
                            stopRecord();
                            isInLimit = false;
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prepareCancel = false;
                            stopRecord();
                            isInLimit = false;
                        }
                    }).show();
                }
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Recording is refused during an active call and without a resolved conversation.
            if (sipContext.getCurrentSession() != null) {
                ToastUtil.showToast(context, "正在通话中....");
                return false;
            }

            if (!check()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A recorder or file left from a previous press is released or deleted first,
                    // and the pending limit is cleared, so each press starts clean.
                    if (recorder != null) {
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                    }

                    if (tmpFile != null && tmpFile.exists()) {
                        tmpFile.delete();
                        tmpFile = null;
                    }

                    limitHandler.removeCallbacks(limitRunable);

                    tmpFile = getRecordFile();
                    if (tmpFile == null) {
                        return false;
                    }

                    if (!isPermission_STORAGE) {
                        ToastUtil.showToast(context, "没有读写存储权限，请设置对应权限");
                        return false;
                    }

                    if (!isPermission_RECORD_AUDIO) {
                        ToastUtil.showToast(context, "没有录音权限，请设置授权录音权限");
                        return false;
                    }

                    // AAC in an ADTS stream matches the .aac file name that getRecordFile creates.
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(tmpFile.getAbsolutePath());
                    try {
                        recorder.prepare();
                    } catch (IOException e) {
                        SCLog.e(TAG, e.toString());
                        recorder.release();
                        recorder = null;
                        return false;
                    }
                    recorder.start();
                    // The start time is kept for the minimum-length check in stopRecord.
                    startRecordTime = System.currentTimeMillis();
                    prepareCancel = false;
                    updateMicState(true);
                    recordHandler.postDelayed(initRecordViewRunnable, 500);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isInLimit) {
                        recordImageView.setImageResource(R.drawable.icon_msg_send_vol_1);
                        recordLayout.setVisibility(View.GONE);
                        SCLog.w(TAG, "录音文件：" + tmpFile.getAbsolutePath());
                        stopRecord();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging more than 50 px above the view's top arms cancel; moving back down
                    // arms sending again.
                    if (event.getY() < -50) {
                        recordTextView.setText(R.string.message_send_voice_cancel);
                        recordTextView.setBackgroundResource(R.color.msg_voice_text_cancel);
                        recordImageView.setImageResource(R.drawable.icon_quxiao);
                        prepareCancel = true;
                    } else {
                        recordTextView.setText(R.string.message_send_voice_pull_up);
                        recordTextView.setBackgroundColor(Color.TRANSPARENT);
                        prepareCancel = false;
                        updateMicState(false);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Files go into a voice folder under the app path and are named by the current time in ms.
         * Returns null if the file cannot be created.
         */
        File getRecordFile() {
            final File dir = new File(SCFileUtils.bindAppPacketToPath(context), "voice");
            File file = new File(dir, System.currentTimeMillis() + ".aac");
            if (file.exists()) {
                return file;
            } else {
                if (SCFileUtils.createFile(file)) {
                    return file;
                }
            }

            return null;
        }

        void stopRecord() {
            // All pending callbacks are removed first, so no meter update or limit dialog fires
            // after stopping.
            recordHandler.removeCallbacks(recordRunnable);
            recordHandler.removeCallbacks(initRecordViewRunnable);
            limitHandler.removeCallbacks(limitRunable);


            if (tmpFile == null || !tmpFile.exists()) {
                return;
            }

            if (recorder != null) {
                try {
                    // Listeners are detached and exceptions from stop are caught and logged, so
                    // release still runs afterwards.
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.stop();
                } catch (IllegalStateException e) {
                    Log.i("Exception", Log.getStackTraceString(e));
                } catch (RuntimeException e) {
                    Log.i("Exception", Log.getStackTraceString(e));
                } catch (Exception e) {
                    Log.i("Exception", Log.getStackTraceString(e));
                }

                recorder.release();
                recorder = null;
                // Cancelled recordings are deleted. A kept recording under 1500 ms, or over 30 *
                // 1024 * 1024 = 31,457,280 bytes, is deleted with a toast. Anything else is sent
                // as voice, and tmpFile is cleared so the next press does not delete the sent
                // file.
                if (!prepareCancel) {
                    if (System.currentTimeMillis() - startRecordTime < 1500) {
                        ToastUtil.showToast(context, "录音少于1秒");
                        tmpFile.delete();
                    } else {
                        if (tmpFile.length() > 30 * 1024 * 1024) {
                            ToastUtil.showToast(context, "上传音频文件过大");
                            tmpFile.delete();
                        } else {
                            doSendMediaFile(REQUEST_CODE_TAKE_AUDIO, tmpFile);
                            tmpFile = null;
                        }
                    }
                } else {
                    tmpFile.delete();
                }
            }
        }

        void updateMicState(final boolean repeat) {
            if (recorder != null) {
                // Meter level: bar = amplitude / 600, decibel = 20 * log10(bar) when bar > 1,
                // index = decibel / 4 clamped to 0..4. An amplitude of 1800 gives bar 3, 9 dB and
                // index 2. An amplitude of 32767 gives bar 54, 34 dB and index 8, clamped to 4.
                int bar = recorder.getMaxAmplitude() / BASE;
                Log.e(TAG, "getMaxAmplitude: " + recorder.getMaxAmplitude());
                int decibel = 0;
                if (bar > 1) {
                    decibel = (int) (20 * Math.log10(bar));
                }

                // With repeat set, the update reschedules itself every 300 ms until stopRecord
                // removes it.
                if (repeat) {
                    recordHandler.postDelayed(recordRunnable, SPACE);
                }

                final int db = decibel;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While cancel is armed, the cancel icon stays in place of the meter.
                        if(!prepareCancel) {
                            int i = db / 4;
                            if(i < 0) {
                                i = 0;
                            } else if(i > 4) {
                                i = 4;
                            }
                            recordImageView.setImageResource(recordIds[i]);
                        }
                    }
                });
            }
        }
    }
}
