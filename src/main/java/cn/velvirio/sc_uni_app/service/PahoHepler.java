/*
 * Connects the app to an MQTT broker and routes each pushed message to the contact, message,
 * notice, video and device subsystems reached through SipManager. initConfig must run first: it
 * builds the broker URL, client id and topic list, and creates a MqttClientManager that is given
 * the Handler field. The Handler treats MSG_WHAT_CONNECTED as a finished connection and
 * MSG_WHAT_TOPIC as an arriving message, with the topic in obj and the JSON payload under the
 * "data" key, and picks a branch by topic prefix. Dispatch-group member changes go out as
 * asynchronous contact lookups and come back through the shared HandlerProcess HP into handleMsg,
 * with code 10 or 11 telling whether the change was a deletion.
 */
package cn.velvirio.sc_uni_app.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.welnevio.ConfigBean;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.broadcast.NotificationReceiver;
import cn.velvirio.sc_uni_app.utils.NetUtils;
import cn.velvirio.sc_uni_app.view.video.activity.CameraNotifyActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MessageWhat;
import cn.velvirio.sc_uni_app.vo.authManage.LoginCheckBean;
import cn.velvirio.sc_uni_app.vo.deviceManage.ConfigQo;
import cn.velvirio.sc_uni_app.vo.deviceManage.JxStateBean;
import cn.velvirio.sc_uni_app.vo.deviceManage.TypeAndMac;
import cn.velvirio.sc_uni_app.vo.mqtt.ConversationChange;
import cn.velvirio.sc_uni_app.vo.mqtt.ConversationDismiss;
import cn.velvirio.sc_uni_app.vo.mqtt.MqttBean;
import cn.velvirio.sc_uni_app.vo.mqtt.MqttConversationRemind;
import cn.velvirio.sc_uni_app.vo.mqtt.MqttConversationTop;
import cn.velvirio.sc_uni_app.vo.mqtt.MqttStringBean;
import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;

import velvirio.cn.contact.http.ICallBack;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.Notice;
import velvirio.cn.message.utils.GsonUtils;
import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.PushVideoRecord;

/*
 *   Mqtt 消息处理
 * 1. 连接
 * 2. 消息处理
 */

public class PahoHepler implements HandlerProcess.HandlerCallback {
    private static final int JX = 1;
    private final static String TAG = "cn.velvirio.sc_uni_app.service.PahoHepler";
    /**
     * Broadcast action sent by notifyPocDetailUpdate after every dispatch-member change; receivers
     * must register for exactly this string.
     */
    public static String UPDATE_DIS_POC_MEMBER = "UPDATE_DIS_POC_MEMBER";
    private static PahoHepler _instance = null;
    /**
     * These keys are built from the canonical class name, so the first is
     * "cn.velvirio.sc_uni_app.service.PahoHepler.UPDATE_MEMBER_ALIVE", giving names scoped to this
     * class.
     */
    public static final String UPDATE_MEMBER_ALIVE = PahoHepler.class.getCanonicalName() + ".UPDATE_MEMBER_ALIVE";
    public static final String KEY_DISP_POC_MEMBER_IDS = PahoHepler.class.getCanonicalName() + ".KEY_DISP_POC_MEMBER_IDS";
    public static final String KEY_DISP_POC_MEMBER_DELETE = PahoHepler.class.getCanonicalName() + ".KEY_DISP_POC_MEMBER_DELETE";

    /**
     * Replaced on every initConfig call and null before the first one, so isConnect and connect
     * need initConfig to have run, while pushJkConfig, pushJkState and disconnect check for null
     * themselves.
     */
    private MqttClientManager mMqttClientManager;
    /**
     * Assigned in initConfig before the client manager receives the Handler, so every Handler
     * branch below can use it for the context, SIP state and the message and contact managers.
     */
    private SipManager sipManager;

    /**
     * mqtt客户端
     */
    private static MqttAndroidClient mAndroidClient = null;
    /**
     * Handler
     */
    public static final HandlerProcess HP = new HandlerProcess();

    /**
     * Lazy singleton; the second null check inside the lock stops a thread that waited on the lock
     * from building a second instance.
     */
    public static PahoHepler getInstance() {
        if (_instance == null) {
            synchronized (PahoHepler.class) {
                if (_instance == null) {
                    _instance = new PahoHepler();
                }
            }
        }
        return _instance;
    }

    private PahoHepler() {

    }

    /**
     * Builds the connection settings and a fresh client manager but does not connect; connect()
     * does that. Calling it again destroys the previous manager before building the next one.
     */
    public void initConfig(SipManager sipManager) {
        this.sipManager = sipManager;
        ConfigBean configBean = new ConfigBean(sipManager.getContext());
        //设置mqtt连接地址
        String url = String.format("tcp://%s:%s",
                DataModel.getApolloIp(sipManager),
                DataModel.getApolloPort(sipManager));
        SipConfigurationService sipConfigurationService = sipManager.getSipContext().getConfigurationService();
        // 设置mqtt连接的账户id
        String userId = sipConfigurationService.getString("ACCUSERNAME.AppConfigurationEntry", "");

        //apollo主题前缀
        String prefixTopic = "";
        // A corp id of 0 adds no prefix, so core data topics start at "/velvirio_core/..."; corp 12
        // gives "/12/velvirio_core/...". Only the velvirio_core topics get the prefix, and
        // handleContactMsg strips it again before matching.
        if (DataModel.getCorpId() != 0) {
            prefixTopic = "/" + DataModel.getCorpId();
        }

        configBean.setApolloUrl(url);
        // The client id is the configured account name, empty when unset. In the list below the
        // log topic is keyed by this device's MAC and the login and log-state topics by
        // DataModel.getUserId, so those subscriptions are per device and per user.
        configBean.setApolloId(userId);

        //设置apollo订阅主题
        configBean.setTopic(new String[]{
                MessageManager.getTextSubscribe(),
                MessageManager.getTextSelfSubscribe(),
                MessageManager.getFileSubscribe(),
                MessageManager.getFileSelfSubscribe(),
                MessageManager.getVideoSubscribe(),
                MessageManager.getConversationSubscribe(),
                MessageManager.getConversationQuit(),
                MessageManager.getConversationNotice(),
                MessageManager.getConversationTop(),
                MessageManager.getConversationRemind(),
                MessageManager.getConversationDismiss(),

                prefixTopic + "/velvirio_core/dataChange/orgCorp",//组织机构 CORP
                prefixTopic + "/velvirio_core/dataChange/orgDept",//组织机构 DEPT
                prefixTopic + "/velvirio_core/dataChange/orgMember",//组织机构 MEMBER
                prefixTopic + "/velvirio_core/dataChange/dispCenter",//调度中心
                prefixTopic + "/velvirio_core/dataChange/dispGroup",//调度组
                prefixTopic + "/velvirio_core/dataChange/dispMember",//调度组成员
                prefixTopic + "/velvirio_core/dataChange/dispMembers",//调度组成员 批量
                prefixTopic + "/velvirio_core/dataChange/accountRTel",//账号与电话号码
                prefixTopic + "/velvirio_core/dataChange/account",//账号数据

                "/velvirio-app-manager/notify/config/setDevConfig",//设置队员配置参数订阅
                "/velvirio-app-manager/notify/dev/setDevUser",//设置设备的使用状态
                "/velvirio-app-manager/notify/log/getDevLog/" + NetUtils.getMacAddress(sipManager.getSipContext()),// 服务器需要日志
                "/notify/auth/device/" + DataModel.getUserId(),//多点登录提示
                "/velvirio-app-manager/notify/dev/bindDev",//绑定设备
                "/velvirio-app-manager/notify/dev/unBindDev",//解绑设备
                "/velvirio-app-msg/app/logFileState/Velvirio-SipTalk_B7/" + DataModel.getUserId(),//app 日志推送后处理结果（json）
        });
        // Mqtt连接
        if (mMqttClientManager != null)
            mMqttClientManager.destroy();
        // Handing this Handler to the manager is the route by which connection and message events
        // reach handleMessage.
        mMqttClientManager = new MqttClientManager(handler);
        mMqttClientManager.setConfigBean(sipManager.getContext(), configBean);
    }

    /**
     * 判断mqtt是否已经连接
     *
     * @return true: 已连接; false: 未连接
     */
    public boolean isConnect() {
        // Throws NullPointerException if initConfig has not run yet, because the manager is
        // dereferenced without a check.
        return mMqttClientManager.isConnect();
    }

    /**
     * 连接apollo服务器Thread
     */
    private class ConnectThread extends Thread {

        /**
         * Connects on a background thread and skips the attempt when already connected. The lock
         * is the thread object itself and connect() creates a new thread per call, so the lock
         * does not order separate connect() calls.
         */
        @Override
        public synchronized void run() {
            if (!mMqttClientManager.isConnect()) {
                mMqttClientManager.connect();
            }
        }
    }

    /**
     * Decides how a dispatch-member change touches the current user, matching by member name
     * rather than id. If any listed member has the user's name, a delete posts
     * MSG_DELETE_DISP_MEM_SELF (drop those members and their whole group locally) and anything else
     * posts MSG_ADD_DISP_MEM (save members, reload group). Does nothing when the user's OrgMember
     * is not found locally.
     */
    private void checkIsBelong2CurUser(List<DispMember> orgMemberList, final boolean delete) {
        int uerId = DataModel.getOrgMemberId();
        OrgMember member = ContactManager.getInstance(sipManager.getContext()).getOrgMemberById(uerId);
        if (member != null) {
            final String name = member.getMemName();
            boolean isBelong2CurUser = false;
            for (DispMember dispMember : orgMemberList) {
                if (TextUtils.equals(dispMember.getMemName(), name)) {
                    if (delete) {
                        HP.post(MessageWhat.MSG_DELETE_DISP_MEM_SELF, orgMemberList, 0, this);
                    } else {
                        HP.post(MessageWhat.MSG_ADD_DISP_MEM, orgMemberList, 0, this);
                    }
                    isBelong2CurUser = true;
                    break;
                }
            }
            // No name match in the list: the whole group of the first entry is fetched from the
            // server, and if the user is in it a delete posts MSG_DELETE_DISP_MEM (drop members,
            // reload group) while an add or update posts MSG_ADD_DISP_MEM; if the user is not in the
            // group nothing happens.
            if (!isBelong2CurUser) {
                // Needs a non-empty list; the callers shown only hand over lists with at least one
                // member.
                Long groupId = orgMemberList.get(0).getGroupId();
                ContactManager.getInstance(sipManager.getContext()).requestDispGroupMembers(groupId, null, new ICallBack<List<DispMember>>() {
                    @Override
                    public void onResponseSuccess(List<DispMember> dispMemberList) {
                        for (DispMember orgMember : dispMemberList) {
                            if (TextUtils.equals(orgMember.getMemName(), name)) {
                                if (delete) {
                                    HP.post(MessageWhat.MSG_DELETE_DISP_MEM, orgMemberList, 0, PahoHepler.this);
                                } else {
                                    HP.post(MessageWhat.MSG_ADD_DISP_MEM, orgMemberList, 0, PahoHepler.this);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onResponseFail(int code, String msg) {

                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
            }
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so all MQTT events run in
     * order on that thread, and getInstance must first be called on a thread that has a Looper or
     * the constructor throws.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // One Gson instance is reused for all messages; handleDeviceMsg builds its own with a date
        // format.
        Gson gson = GsonUtils.create();

        @Override
        public boolean handleMessage(Message msg) {
            // Every topic-branch below reads the JSON payload from the "data" entry of the message
            // Bundle.
            if (msg.what == MqttClientManager.MSG_WHAT_TOPIC) {
                String topic = (String) msg.obj;
                Log.e(TAG, "topic:" + topic);
                Log.e(TAG, "handleMessage: data:" + msg.getData().toString());

                /**
                 * 处理通讯录相关的主题数据
                 */
                if (topic.contains("/velvirio_core/dataChange/orgDept") ||
                        topic.contains("/velvirio_core/dataChange/orgMember") ||
                        topic.contains("/velvirio_core/dataChange/dispGroup") ||
                        topic.contains("/velvirio_core/dataChange/dispMember") ||
                        topic.contains("/velvirio_core/dataChange/dispMembers")) {
                    // Contact topics are matched with contains because they may carry the corp
                    // prefix; the "dispMember" test also matches "dispMembers".
                    String data = msg.getData().getString("data");
                    MqttBean mqttBean = gson.fromJson(data, MqttBean.class);
                    try {
                        // The id is narrowed to int, type is a word such as "ADD" or "DELETE", and
                        // data is passed in string form. Any exception while applying the change
                        // is logged and ends the session through logout().
                        handleContactMsg(topic, (int) mqttBean.getId(), mqttBean.getType(), mqttBean.getData().toString());
                    } catch (Exception e) {
                        SCLog.w(TAG, e.getMessage());
                        logout();
                    }
                }

                /**
                 * 处理消息相关的主题数据
                 */
                else if (topic.startsWith("/SCAppMsg/msg/member/")) {
                    String stringBean = msg.getData().getString("data");
                    try {
                        // The payload is an envelope whose data field holds the message JSON,
                        // which is parsed a second time into MessageBean.
                        MqttStringBean mqttStringBean = gson.fromJson(stringBean, MqttStringBean.class);

                        MessageBean messageBean = gson.fromJson(mqttStringBean.getData(), MessageBean.class);
                        // Camera pushes are parsed again from the same data into PushVideoRecord,
                        // stored and broadcast; other types go through isNormalMessage, and a type
                        // that is neither is dropped.
                        if (messageBean.getType() == MessageType.TYPE_CAMERA.getId()) {
                            PushVideoRecord mediaModel = gson.fromJson(mqttStringBean.getData().toString(), PushVideoRecord.class);
                            VideoDataManager.getInstance().getPushVideoRecordManager().insertOrReplace(mediaModel);//添加到数据库

                            //发广播通知推送摄像头
                            Intent intent = new Intent(NotificationReceiver.ACTION_PUSH_CAMERA);
                            intent.putExtra(NotificationReceiver.EXTRA_MESSAGE_DATA, mediaModel);
                            sipManager.getContext().sendBroadcast(intent);

                            //处理推送打开摄像头
                            // 如果当前正在通话中则不予处理
                            if (sipManager.getSipContext().getCurrentSession() == null) {
                                // The notify screen is opened only when getCurrentSession returns
                                // null, so an ongoing call is not interrupted; the record is still
                                // stored and broadcast above.
                                Intent intent1 = new Intent(sipManager.getContext(), CameraNotifyActivity.class);
                                intent1.putExtra(CameraNotifyActivity.EXTRA_DATA, mediaModel);
                                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is
                                // called from a context that is not an Activity.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                sipManager.getContext().startActivity(intent1);
                            }

                        } else if (MessageType.isNormalMessage(MessageType.convert(messageBean.getType()))) {
                            // false marks a message from another member; the self branch passes
                            // true for the same call.
                            sipManager.getMessageManager().onReceivedMessage(Collections.singletonList(messageBean), false);

                            Intent intent = new Intent(NotificationReceiver.ACTION_NEW_MESSAGE);
                            intent.putExtra(NotificationReceiver.EXTRA_MESSAGE_DATA, messageBean);
                            sipManager.getContext().sendBroadcast(intent);
                        }

                    } catch (Exception e) {
                        // A parse failure is only printed, so that message is not delivered.
                        e.printStackTrace();
                    }
                }

                /**
                 * 处理个人消息相关的主题数据
                 */
                else if (topic.startsWith("/SCAppMsg/msg/self/")) {
                    String stringBean = msg.getData().getString("data");
                    try {
                        MqttStringBean mqttStringBean = gson.fromJson(stringBean, MqttStringBean.class);

                        final MessageBean messageBean = gson.fromJson(mqttStringBean.getData(), MessageBean.class);
                        if (MessageType.isNormalMessage(MessageType.convert(messageBean.getType()))) {

                            // Self messages are delivered 2000 ms later on the main looper instead
                            // of at once, with the self flag true; messageBean is final so the
                            // Runnable can capture it.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sipManager.getMessageManager().onReceivedMessage(Collections.singletonList(messageBean), true);
                                }
                            }, 2000);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 处理消息中心 会话操作的主题数据
                 */
                else if (topic.startsWith("/velvirio-app-msg/conversation/")) {
                    // Every conversation sub-branch below parses this same payload; only top and
                    // remind unwrap it through MqttStringBean.
                    String stringBean = msg.getData().getString("data");
                    //置顶 MqttConversationTop开头的topic
                    if (topic.startsWith("/velvirio-app-msg/conversation/top/")) {
                        MqttStringBean mqttStringBean = gson.fromJson(stringBean, MqttStringBean.class);
                        MqttConversationTop mqttConversationTop = gson.fromJson(mqttStringBean.getData(), MqttConversationTop.class);
                        // A value of 1 pins the conversation and any other value unpins it. The
                        // update is applied only while the message manager reports a connection;
                        // otherwise the push is dropped, not queued.
                        boolean conversationTop = mqttConversationTop.getConversationTop() == 1;
                        if (sipManager.getMessageManager().isConnect()) {
                            sipManager.getMessageManager().getDaoManager().updateConversationPriority(mqttConversationTop.getConversationId(), conversationTop);
                        }
                    }
                    //免打扰 MqttConversationRemind
                    else if (topic.startsWith("/velvirio-app-msg/conversation/remind/")) {
                        MqttStringBean mqttStringBean = gson.fromJson(stringBean, MqttStringBean.class);
                        MqttConversationRemind mqttConversationRemind = gson.fromJson(mqttStringBean.getData(), MqttConversationRemind.class);
                        // Remind 1 means pushes are wanted, so do-not-disturb is the inverse:
                        // remind 0 stores do-not-disturb as true.
                        boolean pushable = mqttConversationRemind.getConversationRemind() == 1;
                        if (sipManager.getMessageManager().isConnect()) {
                            sipManager.getMessageManager().getDaoManager().updateConversationDoNotDisturb(mqttConversationRemind.getConversationId(), !pushable);
                        }
                    }
                    //删除
                    else if (topic.startsWith("/velvirio-app-msg/conversation/dismiss/")) {
                        // The dismiss payload is parsed straight into its own wrapper rather than
                        // through MqttStringBean, and the nested data supplies the conversation
                        // id.
                        ConversationDismiss.MqttConversationDismiss mqttConversationDismiss = gson.fromJson(stringBean, ConversationDismiss.MqttConversationDismiss.class);
                        if (sipManager.getMessageManager().isConnect()) {
                            sipManager.getMessageManager().getDaoManager().deleteConversation(mqttConversationDismiss.getData().getConversationId());
                        }
                    } else if (topic.startsWith("/velvirio-app-msg/conversation/quit")) {//离开会话
                        // Leaving and every other conversation change make the same call, passing
                        // the conversation id, change type and account ids through.
                        try {
                            ConversationChange.MqttConversationBean mcb = gson.fromJson(stringBean, ConversationChange.MqttConversationBean.class);
                            ConversationChange bean = mcb.getData();
                            sipManager.getMessageManager().handleConversationChange(bean.getConversationId(), bean.getType(), bean.getAccIds());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {//其他会话变更
                        try {
                            ConversationChange.MqttConversationBean mcb = gson.fromJson(stringBean, ConversationChange.MqttConversationBean.class);
                            ConversationChange bean = mcb.getData();
                            sipManager.getMessageManager().handleConversationChange(bean.getConversationId(), bean.getType(), bean.getAccIds());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                /**
                 * 处理通知消息相关的主题数据
                 */
                else if (topic.startsWith("/velvirio-app-msg/notice/")) {
                    String stringBean = msg.getData().getString("data");
                    try {
                        MqttStringBean mqttStringBean = gson.fromJson(stringBean, MqttStringBean.class);
                        Notice notice = gson.fromJson(mqttStringBean.getData(), Notice.class);

                        // Create and update both store the notice; only create also broadcasts
                        // ACTION_NEW_NOTICE. Delete uses just the notice id, and any other suffix
                        // is ignored.
                        if (topic.endsWith("/create") || topic.endsWith("/update")) {
                            sipManager.getMessageManager().onReceivedNotice(Collections.singletonList(notice));

                            if (topic.endsWith("/create")) {
                                Intent intent = new Intent(NotificationReceiver.ACTION_NEW_NOTICE);
                                intent.putExtra(NotificationReceiver.EXTRA_NOTICE_DATA, notice);
                                sipManager.getContext().sendBroadcast(intent);
                            }


                        } else if (topic.endsWith("/delete")) {
                            sipManager.getMessageManager().onReceivedDelete(notice.getId());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                /**
                 * 处理设备管理相关的主题数据
                 */
                else if (topic.startsWith("/velvirio-app-manager/notify/")) {
                    try {
                        String data = msg.getData().getString("data");
                        MqttBean mqttBean = gson.fromJson(data, MqttBean.class);

                        // The inner data is turned back into a JSON string so handleDeviceMsg can
                        // parse it into its own types with a date-aware Gson.
                        String jsonStr = gson.toJson(mqttBean.getData());
                        Log.e(TAG, "handleMessage: notify-data" + jsonStr);
                        handleDeviceMsg(topic, jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 处理多点登录相关的订阅主题
                 */
                else if (topic.startsWith("/notify/auth/device/")) {
                    // Removing the prefix leaves the user id, e.g. "/notify/auth/device/42" gives
                    // "42", which must equal the logged-in user's id to be handled.
                    String userId = topic.replace("/notify/auth/device/", "");
                    if (!TextUtils.isEmpty(userId) && userId.equals(String.valueOf(DataModel.getUserId()))) {
                        handleMultiLogin(msg, gson);
                    }
                }

                /**
                 * 处理日志下载结果配置相关的订阅主题
                 */
                else if (topic.startsWith("/velvirio-app-msg/app/logFileState/")) {

                }

                /**
                 * 处理apk的下载及更新相关的订阅主题
                 */
                else if (topic.startsWith("/velvirio-app-msg/app/appRelease/")) {
                    handleAppRelease(msg, gson);
                }
            } else if (msg.what == MqttClientManager.MSG_WHAT_CONNECTED) {
                //连接成功
                //主动拉取未读消息
                sipManager.getMessageManager().requestUnreceivedMsg();
                // Both pulls run on every what 1 event, so each new connection re-requests
                // unreceived messages and notices.
                sipManager.getMessageManager().requestUnreceivedNotice();
            }
            // Returning false lets Handler.handleMessage run afterwards; this Handler does not
            // override it, so nothing more happens.
            return false;
        }
    });


    /**
     * 通讯录相关的主题处理
     */
    private void handleContactMsg(String topic, int velocity, String type, String data) throws Exception {
        // Strips any corp prefix: "/12/velvirio_core/dataChange/orgMember" has idx 4, and substring
        // from 3 yields "/velvirio_core/dataChange/orgMember". Without a prefix idx is 1 and the
        // whole topic is kept.
        int idx = topic.indexOf("velvirio_core");
        String sub = topic.substring(idx - 1);
        switch (sub) {
            case "/velvirio_core/dataChange/orgDept":
                // Department ADD and UPDATE reload by id; DELETE clears the given data and then
                // reloads all dispatch groups.
                if (type.equals("ADD")
                        || type.equals("UPDATE")) {
                    ContactManager.getInstance(sipManager.getContext()).loadOrgDeptRemoteData(velocity);
                } else if (type.equals("DELETE")) {
                    //删除
                    ContactManager.getInstance(sipManager.getContext()).clearOrgDeptRemoteData(data);
                    ContactManager.getInstance(sipManager.getContext()).getDispGroupManager().loadRemoteData();//更新组数据
                } else {
                    SCLog.d(TAG, "orgDept-type is error");
                }
                break;
            case "/velvirio_core/dataChange/orgMember":
                // Organisation members handle ADD and DELETE only; UPDATE falls into the error
                // log.
                if (type.equals("ADD")) {
                    ContactManager.getInstance(sipManager.getContext()).loadOrgMemberRemoteData(velocity);
                } else if (type.equals("DELETE")) {
                    ContactManager.getInstance(sipManager.getContext()).clearOrgMemberRemoteData(data);
                    ContactManager.getInstance(sipManager.getContext()).getDispGroupManager().loadRemoteData();//更新组数据
                } else {
                    SCLog.d(TAG, "orgMember-type is error");
                }
                break;
            case "/velvirio_core/dataChange/dispGroup":
                // Group ADD and UPDATE are only logged; DELETE is the one type that changes local
                // data.
                if (type.equals("ADD")
                        || type.equals("UPDATE")) {
                    SCLog.i(TAG, "dispGroup-type is: " + type);
                } else if (type.equals("DELETE")) {
                    ContactManager.getInstance(sipManager.getContext()).clearDispGroupRemoteData(data);
                } else {
                    SCLog.d(TAG, "dispGroup-type is error");
                }
                break;
            case "/velvirio_core/dataChange/dispMember":
            case "/velvirio_core/dataChange/dispMembers":
                final List<DispMember> dispMemberList = new ArrayList<>();
                final List<String> userIds = new ArrayList<>();
                // A comma list is split, e.g. "3,5" gives ids "3" and "5"; a single id is kept
                // whole.
                if (data.contains(",")) {
                    userIds.addAll(Arrays.asList(data.split(",")));
                } else
                    userIds.add(data);
                // Fixed before the lookups start, so the post below fires once all of them have
                // returned a member.
                final int idSize = userIds.size();
                switch (type) {
                    case "ADDLIST":
                    case "UPDATELIST":
                        for (String id : userIds) {
                            // Each id is looked up separately and every result goes into the
                            // shared list; when its size reaches idSize, code 10 is posted once
                            // with the whole list. A null result or a failure keeps the count
                            // short, so nothing is posted, and a failure also shows a toast.
                            ContactManager.getInstance(sipManager.getContext()).getDispMembersByMemberIds(id, new ICallBack<DispMember>() {
                                @Override
                                public void onResponseSuccess(DispMember dispMember) {
                                    if (dispMember == null) return;
                                    dispMemberList.add(dispMember);
                                    if (dispMemberList.size() == idSize) {
                                        HP.post(10, dispMemberList, 0, PahoHepler.this);
                                    }
                                }

                                @Override
                                public void onResponseFail(int httpStatusCode, String headers) {
                                    ToastUtil.showToast(sipManager.getContext(), "获取调度快捷组成员详情错误");
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    ToastUtil.showToast(sipManager.getContext(), "获取调度快捷组成员详情错误");
                                }
                            });
                        }

                        break;
                    case "DELETE":
                        final List<DispMember> localDispMemberList =
                                ContactManager.getInstance(sipManager.getContext()).getDispMemberManager().getLocalDispMemberById(data);
                        // With no local members for the id, all local groups are cleared and
                        // reloaded and the per-user check is skipped.
                        if (localDispMemberList == null || localDispMemberList.size() == 0) {
                            ContactManager.getInstance(sipManager.getContext()).getDispGroupManager().clearLocalData();
                            ContactManager.getInstance(sipManager.getContext()).getDispGroupManager().loadRemoteData();//更新组数据
                            break;
                        }
                        // Handler() binds to the current thread's Looper, which exists because
                        // this runs inside handleMessage; the post defers checkIsBelong2CurUser
                        // until this message finishes. The HP post below reaches the same check
                        // again through handleMsg code 11.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkIsBelong2CurUser(localDispMemberList, true);
                            }
                        });//删除自己提前处理
                        HP.post(11, localDispMemberList, 0, this);
                        break;

                    default:
                        SCLog.d(TAG, "dispMember-type is error");
                        break;
                }
                // Sent for every member topic, including unknown types, and before the
                // asynchronous lookups above have returned.
                notifyPocDetailUpdate();
                break;
        }
    }

    /**
     * 通知对讲更新组成员界面
     */
    private void notifyPocDetailUpdate() {
        final Intent intent = new Intent();
        intent.setAction(UPDATE_DIS_POC_MEMBER);
        sipManager.getContext().sendBroadcast(intent);
    }

    /**
     * Broadcasts SC_LOGIN_OTHER with the inner JSON as "data" only when the login's device id
     * differs from this device's MAC; a login from this device is ignored.
     */
    private void handleMultiLogin(Message msg, Gson gson) {
        String data = msg.getData().getString("data");
        MqttBean mqttBean = gson.fromJson(data, MqttBean.class);
        String jsonStr = gson.toJson(mqttBean.getData());
        LoginCheckBean lcb = gson.fromJson(jsonStr, LoginCheckBean.class);

        String deviceId = NetUtils.getMacAddress(sipManager.getSipContext());
        if (!deviceId.equals(lcb.getDeviceId())) {
            Intent intent = new Intent();
            intent.setAction(SipManager.SC_LOGIN_OTHER);
            intent.putExtra("data", jsonStr);
            sipManager.getContext().sendBroadcast(intent);
        }
    }

    private void handleAppRelease(Message msg, Gson gson) {
    }

    /**
     * 设备信息相关的主题处理
     */
    private void handleDeviceMsg(String topic, String data) throws Exception {
        // The date pattern lets Date fields in the device payloads be parsed from strings such as
        // "2020-01-31 08:00:00".
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        String macAddress = NetUtils.getMacAddress(sipManager.getSipContext());
        // Matched with contains because the topic ends in a MAC; a payload for another MAC,
        // compared ignoring case, is ignored. This branch always returns before the switch.
        if (topic.contains("/velvirio-app-manager/notify/log/getDevLog/")) {//服务器拉取队员日志
            TypeAndMac tam = gson.fromJson(data, TypeAndMac.class);
            if (!macAddress.equalsIgnoreCase(tam.getMac())) {
                return;
            }
            if (tam.getDevType() == 1) {//对讲设备

            } else if (tam.getDevType() == 2) {//执法记录仪

            }
            return;
        }
        // Exact topic match; setDevConfig, setDevUser and unBindDev reach no case and are ignored.
        switch (topic) {
            case "/velvirio-app-manager/notify/dev/bindDev": //绑定某个终端设备
            {
                TypeAndMac tam = gson.fromJson(data, TypeAndMac.class);
                // Binding messages for other devices are ignored by the same MAC comparison.
                if (!macAddress.equalsIgnoreCase(tam.getMac())) {
                    return;
                }
                final int devType = tam.getDevType();
                if (devType == 1) {//对讲设备

                } else if (devType == 2) {

                }
            }
            break;
        }
    }

    /**
     * Returns at once; the attempt runs on a new ConnectThread each call.
     */
    public void connect() {
        ConnectThread ct = new ConnectThread();
        ct.start();
    }

    /**
     * Runs the work posted through HP: MSG_DELETE_DISP_MEM removes the members and reloads their
     * group, MSG_DELETE_DISP_MEM_SELF removes the members and the group, MSG_ADD_DISP_MEM saves the
     * members and reloads the group, and 10 and 11 run checkIsBelong2CurUser for an add or update
     * and for a delete. The group id always comes from the first list entry.
     */
    @Override
    public void handleMsg(int msg, Object obj) {
        switch (msg) {
            case MessageWhat.MSG_DELETE_DISP_MEM:
                final List<DispMember> memberList = (List<DispMember>) obj;
                try {
                    // An empty list or a null group id throws here; the catch prints it and skips
                    // the update.
                    int groupId = memberList.get(0).getGroupId().intValue();
                    ContactManager.getInstance(sipManager.getContext()).clearnDispMemberRemoteData(memberList);
                    ContactManager.getInstance(sipManager.getContext()).loadDispGroupRemoteData(groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case MessageWhat.MSG_DELETE_DISP_MEM_SELF:
                final List<DispMember> dispMembers = (List<DispMember>) obj;
                try {
                    int groupId = dispMembers.get(0).getGroupId().intValue();
                    ContactManager.getInstance(sipManager.getContext()).clearnDispMemberRemoteData(dispMembers);
                    ContactManager.getInstance(sipManager.getContext()).clearDispGroupRemoteData(String.valueOf(groupId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MessageWhat.MSG_ADD_DISP_MEM:
                final List<DispMember> dispMemberList = (List<DispMember>) obj;
                try {
                    ContactManager.getInstance(sipManager.getContext()).saveDispMemberRemoteData(dispMemberList);
                    int groupId = dispMemberList.get(0).getGroupId().intValue();
                    ContactManager.getInstance(sipManager.getContext()).loadDispGroupRemoteData(groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                checkIsBelong2CurUser((List<DispMember>) obj, false);
                break;
            case 11:
                checkIsBelong2CurUser((List<DispMember>) obj, true);
                break;

        }
    }

    /**
     * Forwards the config to the client manager; before initConfig this does nothing.
     */
    public void pushJkConfig(ConfigQo cfgQo) {
        if (mMqttClientManager != null)
            mMqttClientManager.pushJkConfig(cfgQo);
    }

    public void pushJkState(JxStateBean state) {
        if (mMqttClientManager != null)
            mMqttClientManager.pushJkState(state);
    }


    /**
     * mqtt注销
     */
    public void disconnect() {
        // Disconnects only when connected; the manager object is kept, not destroyed.
        if (mMqttClientManager != null && mMqttClientManager.isConnect()) {
            mMqttClientManager.disconnect();
        }
    }

    /**
     * Reached when a contact-topic update throws, ending the whole SIP session.
     */
    private void logout(){
        sipManager.logout();
    }

}
