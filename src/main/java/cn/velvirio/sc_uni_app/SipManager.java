/*
 * Drives sign-in and sign-out of the app's SIP calling, push-to-talk (POC), messaging and contact
 * stack through one shared instance. Each login entry point runs init to rebuild receivers and
 * managers, validates host and port, then chains asynchronous Retrofit calls: a token request,
 * then user info and account info, whose results go into DataModel and the SIP configuration
 * service before SIP and the POC module are registered. messageHandler records the user-info and
 * account-info completions as bit flags and, once both are set, connects the message and push
 * services and reloads contacts. isRegisting blocks a second login while one is in flight, and
 * logout tears the same pieces down and finishes all activities. The class also passes POC audio
 * between the microphone, the player and the POC manager, and exposes formatted location values.
 */
package cn.velvirio.sc_uni_app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.velvirio.sc_uni_app.ThreadPool.ThreadPoolProxyFactory;
import cn.velvirio.sc_uni_app.api.AuthManageService;
import cn.velvirio.sc_uni_app.broadcast.SipCallReceiver;
import cn.velvirio.sc_uni_app.dao.DBManager;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.inject.SipAppComponent;
import cn.velvirio.sc_uni_app.service.GisTrailServiceManager;
import cn.velvirio.sc_uni_app.service.PahoHepler;
import cn.velvirio.sc_uni_app.service.ScMicManager;
import cn.velvirio.sc_uni_app.utils.AppActivities;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.NetUtils;
import cn.velvirio.sc_uni_app.utils.RetrofitWrapper;
import cn.velvirio.sc_uni_app.utils.ThreadPoolManager;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.base.Base;
import cn.velvirio.sc_uni_app.view.call.CallActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MsgItem;
import cn.velvirio.sc_uni_app.vo.authManage.AccountBean;
import cn.velvirio.sc_uni_app.vo.authManage.AuthBaseBean;
import cn.velvirio.sc_uni_app.vo.authManage.TokenBean;
import cn.velvirio.sc_uni_app.vo.authManage.UserBean;
import cn.velvirio.sc_uni_app.vo.deviceManage.DeviceConfig;
import cn.velvirio.sc_uni_app.widget.BaseDialog;
import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.event.SipRegEvent;
import cn.jaldevel.sc_sip.utils.ClockManager;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.sip_log.SipLogHelper;
import cn.jaldevel.utils.StringUtils;

import com.velvirio.sc_poc.media.AbstractMediaService;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.sc_base.exception.CrashHandler;
import velvirio.cn.sc_base.log.LogConfig;
import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_video.VideoDataManager;

/**
 * 封装Sip相关的初始化、登录与注销逻辑
 */
public class SipManager implements ScMicManager.OnPcmDataGetListener, AbstractMediaService.HandleByteDataDelegate {
    /**
     * Shared instance created lazily by getInstance; no constructor is declared, so creating it
     * does no work and all setup happens in init and the login methods.
     */
    private static SipManager INSTANCE;

    /**
     * Context from the latest init call, used for toasts, receivers, Retrofit and the managers;
     * init unregisters the receivers from the previous value before replacing it.
     */
    private static Context sipManagerContext;

    /**
     * Static and public so other classes reach it directly; the login methods create it only while
     * it is null, so later logins reuse the same instance.
     */
    public static SipContext sipContext; //全局sip配置，登陆以后才有值

    /**
     * Canonical class name, which also prefixes the broadcast strings below, so SC_UPDATE_MSG
     * becomes "cn.velvirio.sc_uni_app.SipManager.SC_UPDATE_MSG".
     */
    public static final String TAG = SipManager.class.getCanonicalName();

    //重新加载通讯录
    public static final int WHAT_LOGIN = 0;
    /**
     * The message codes double as bit flags for messageHandler: user info sets 1, server info sets
     * 2 and WHAT_LOGIN (0) clears the state, so 1 | 2 = 3 means both requests have finished.
     */
    public static final int WHAT_USER_INFO = 1;
    public static final int WHAT_SERVER_INFO = 2;

    private SipAppComponent daggerSipAppComponent; //注入sip sdk 的dagger相关对象

    private GisTrailServiceManager gisTrailServiceManager; //gps与lbs轨迹服务

    /**
     * Only read and written through isInner and setInner in this class.
     */
    private boolean isInner = false; //是否内网

    public static final String SC_LOGIN_OTHER = TAG + ".SC_LOGIN_OTHER";
    /**
     * Action of the broadcast that loadMsg sends with the unread total; SC_UPDATE_MSG_COUNT is the
     * key of its int extra.
     */
    public static final String SC_UPDATE_MSG = TAG + ".SC_UPDATE_MSG";
    public static final String SC_UPDATE_MSG_COUNT = TAG + ".SC_UPDATE_MSG_COUNT";
    /**
     * Set true once a login passes validation, and reset when the token request fails or a
     * user-info response arrives; while it is true, further login calls return before sending a
     * request.
     */
    private boolean isRegisting = false;

    protected SipCallReceiver sipCallReceiver;
    private BroadcastReceiver accountChangeReceiver;
    /**
     * Created by keepAlive on the first successful user-info response, then destroyed and nulled
     * by logout, so one heartbeat timer runs per login session.
     */
    private ClockManager clockManager; //心跳定时管理器

    private BaseDialog accountChangeDialog;

    protected MessageManager messageManager;//消息通讯管理类
    /**
     * Optional overrides for the SIP server address; getAccountBean uses them instead of the
     * platform values when the IP is non-empty or the port is above zero.
     */
    private String sipIp = ""; //sip服务ip地址
    private int sipPort = 0; //sip服务端口

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static SipManager getInstance() {
        if (null == INSTANCE) {
            synchronized (SipManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SipManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Builds the SIP context on the application context rather than the passed-in one and starts
     * it; the login methods call this only while sipContext is null.
     */
    private void initSipContext(Context context) {
        // 创建 sipContext
        sipContext = new SipContext(context.getApplicationContext());
        sipContext.startup();

    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // The UDP flag is read here only for the log line; setVideoUdp writes the same key.
        boolean isUdp = sipContext.getConfigurationService().getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", false);
        SCLog.i(TAG, "-----init-----SDK_INT=" + Build.VERSION.SDK_INT + ",isUdp=" + isUdp + ",default=" + false);

        // Tears down the receivers registered by an earlier init on the previous context, so
        // repeated logins do not leave duplicate listeners; the caught IllegalArgumentException
        // covers a receiver that is already unregistered.
        if (accountChangeReceiver != null && sipManagerContext != null) {
            try {
                sipManagerContext.unregisterReceiver(accountChangeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            SipCallReceiver.unregister(sipManagerContext, sipCallReceiver);
        }
        // getContext, used on the next line and by initLogPrint, returns this field, so it must be
        // assigned before them.
        sipManagerContext = context;

        gisTrailServiceManager = new GisTrailServiceManager(getContext().getApplicationContext());

        initLogPrint();// 初始化日志打印


        //配置服务初始化
        initConfig();

        /**
         * 注册电话广播接收者
         */
        sipCallReceiver = new SipCallReceiver(SipManager.this);
        //注册账号变化广播
        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the account-change action is acted on; a SipRegEvent carried in the intent
                // decides whether a dialog is shown.
                if ("cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_SIP_ACCOUNT_CHANGE".equals(intent.getAction())) {
                    // 账号被冲掉（异地登录）
                    handleAccountChange(intent);
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter("cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_SIP_ACCOUNT_CHANGE");
        // Priority changes the receiver's place in ordered broadcast delivery only.
        intentFilter.setPriority(1);//优先级改为1
        sipManagerContext.registerReceiver(accountChangeReceiver, intentFilter);


        // The returned contact manager is not kept; the call matters because it creates the
        // contact singleton with this context before anything else uses it.
        ContactManager.getInstance(sipManagerContext);//初始化通讯录单例
        PhoneInfoDBManager.getInstance(sipManagerContext).init();

        // Each init replaces the MessageManager; logout and destroyScSip shut down whichever one
        // is current.
        messageManager = new MessageManager(sipManagerContext);//消息通讯管理类进行初始化
    }

    //以后配置参数都要在这里初始化
    public void setVideoUdp(boolean isVideoUdp) {
        // Writes the transport flag under the key that init reads and logs.
        sipContext.getConfigurationService().putBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", isVideoUdp, true);
    }

    public void setVideoROTATE(int degreeValue) {
        sipContext.getConfigurationService().putInt("GENERIC_VIDEO_ROTATE_OPENGL.SipConfigurationEntry", degreeValue, true);
    }

    //选择使用的麦克风
    public void selectMic(boolean closeOrOpen) {
        // One of two fixed audio parameter strings is chosen by the flag and passed to
        // AudioManager.setParameters; toUtf8 returns an equal string, so the value arrives
        // unchanged.
        String soundString = closeOrOpen ? "set_mic_choose_tag=0" : "set_mic_choose_tag=3";
        AudioManager mAudioManager = (AudioManager) sipManagerContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setParameters(toUtf8(soundString));
    }

    /**
     * Encodes to UTF-8 bytes and decodes them again, so the result equals the input; the catch
     * branch, which returns null, cannot run because every Java platform supports UTF-8.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过token登陆
     */
    public void loginWithToken(Context context, String host, String port, final String token) {
        // Delegates with TLS checking switched on.
        loginWithToken(context, host, port, token, true);
    }

    /**
     * 通过token登陆
     */
    public void loginWithToken(Context context, String host, String port, final String token, boolean isTlsCheck) {


        SCLog.i(TAG, "-----login-----111");
        if (SipManager.sipContext == null) {
            initSipContext(context);
        }
        // init runs before the in-progress and input checks, so even a call rejected below
        // rebuilds the receivers, the log setup and the managers.
        init(context);

        SCLog.i(TAG, "login : host=" + host + ", port=" + port + ",tls=" + isTlsCheck);
        // A login already in flight makes this call return silently, without a toast.
        if (isRegisting) {
            return;
        }
        // isIp accepts only dotted IPv4 literals, so a DNS host name is rejected here with "ip
        // error".
        if (TextUtils.isEmpty(host) || !isIp(host)) {
            toastAndLog("ip error");
            return;
        }
        // parsePort maps non-numeric text to -1, so "80a", "0" and "70000" all fail; only 1 to
        // 65535 passes.
        if (TextUtils.isEmpty(port) || (!TextUtils.isEmpty(port) && (parsePort(port) <= 0 ||
                parsePort(port) > 65535))) {
            toastAndLog("port error");
            return;
        }

        if (sipContext == null) {
            toastAndLog("sipContext = null");
            return;
        }

        if (!sipContext.isNetworkReady()) {
            toastAndLog("network error");
            return;
        }
        // Marks the login in flight, then WHAT_LOGIN clears messageHandler's completion flags so
        // results from an earlier login cannot count toward this one.
        isRegisting = true;
        messageHandler.sendEmptyMessage(WHAT_LOGIN);
        Log.i(TAG, "ContactXXX sendEmptyMessage WHAT_LOGIN=" + WHAT_LOGIN);
        String deviceId = NetUtils.getMacAddress(sipContext);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }

        // The port string already passed parsePort's range check, so parseInt cannot throw here.
        loginWithTokenApi(host, Integer.parseInt(port), token, isTlsCheck);
    }


    /**
     * 通过api获取token
     */
    private void loginWithTokenApi(String host, int port, final String token, final boolean isTls) {


        try {
            // The REST base URL is built from the http scheme, the validated host and port and the
            // data path, and is stored in DataModel before the request is created.
            String baseurl = StringUtils.buildURL("http", host, port,
                    "velvirio-core-rest/data/", null).toString();
            DataModel.getInstance().setUrl(baseurl);
            SCLog.i(TAG, "开始登录 宿主app token");
            Call<AuthBaseBean<TokenBean>> call = RetrofitWrapper.getInstance(sipManagerContext, true)
                    .create(AuthManageService.class)
                    .loginByToken(token);
            call.enqueue(new Callback<AuthBaseBean<TokenBean>>() {
                @Override
                public void onResponse(Call<AuthBaseBean<TokenBean>> call, Response<AuthBaseBean<TokenBean>> response) {
                    AuthBaseBean<TokenBean> tokenBeanBase = response.body();
                    // Success needs a body with code 0; any other code or an empty body shows the
                    // server's message, or a generic text, and releases isRegisting so a retry is
                    // possible.
                    if (tokenBeanBase != null && tokenBeanBase.getCode() == 0) {
                        SCLog.i(TAG, "登录接口调用成功，得到我方token");
                        String userToken = tokenBeanBase.getData().getToken();
                        DataModel.getInstance().token = userToken;
                        sipContext.getConfigurationService().putString("TOKEN.AppConfigurationEntry", DataModel.getInstance().token, true);
                        // This path has no platform user name or password, so empty strings go
                        // under the credential keys; host and port are still saved.
                        commitLoginData2SharePre("", "", host, port);
                        // Token login continues through getUserInfoDaZhou, which asks for account
                        // info only after the profile succeeds, whereas the password login sends
                        // both requests at once.
                        getUserInfoDaZhou(host, port, isTls);
                    } else {
                        //服务器出错
                        SCLog.i(TAG, "connectService143: onResponse: 数据错误");
                        if (tokenBeanBase != null && !TextUtils.isEmpty(tokenBeanBase.getMessage())) {
                            toastAndLog(tokenBeanBase.getMessage());
                        } else {
                            toastAndLog("login fail 1");
                        }
                        isRegisting = false;
                    }
                }

                @Override
                public void onFailure(Call<AuthBaseBean<TokenBean>> call, Throwable t) {
                    // A transport failure also releases isRegisting, so the user can retry.
                    isRegisting = false;
                    toastAndLog("login fail 2");
                    SCLog.w(TAG, t.toString());

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆
     */
    public void login(Context context, String host, String port, final String user, final String pass) {
        // Delegates with TLS checking switched on.
        login(context, host, port, user, pass, true);
    }

    /**
     * 登陆
     */
    public void login(Context context, String host, String port, final String user, final String pass, boolean isTlsCheck) {


        SCLog.i(TAG, "-----login-----111");
        if (SipManager.sipContext == null) {
            initSipContext(context);
        }
        init(context);

        SCLog.i(TAG, "login : host=" + host + ", port=" + port + ", user=" + user);
        if (isRegisting) {
            return;
        }
        if (TextUtils.isEmpty(host) || !isIp(host)) {
            toastAndLog("ip error");
            return;
        }
        if (TextUtils.isEmpty(port) || (!TextUtils.isEmpty(port) && (parsePort(port) <= 0 ||
                parsePort(port) > 65535))) {
            toastAndLog("port error");
            return;
        }

        if (sipContext == null) {
            toastAndLog("sipContext = null");
            return;
        }

        if (!sipContext.isNetworkReady()) {
            toastAndLog("network error");
            return;
        }
        isRegisting = true;
        messageHandler.sendEmptyMessage(WHAT_LOGIN);

        // Device id sent with the credentials: the MAC address, or a fresh random UUID when none
        // is available, so such devices report a different id on each login.
        String deviceId = NetUtils.getMacAddress(sipContext);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        // The password is sent as the lowercase SHA-256 hex digest made by sha; an empty password
        // becomes an empty string.
        connectService143("sip", user, sha(pass), deviceId, host, Integer.parseInt(port), isTlsCheck);

    }

    /**
     * RxPermissions requests each listed permission and emits one result per permission to the
     * consumer below.
     */
    public void checkPermission(Activity activity) {
        // 权限检查
        RxPermissions rxPermissions = new RxPermissions(activity); // where this is an Activity instance
        rxPermissions.setLogging(true);//设置log
        rxPermissions.requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                android.Manifest.permission.WRITE_SETTINGS,
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Of all the emitted results, only the external-storage write permission
                        // is examined.
                        if (permission.name.equalsIgnoreCase(
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (!permission.granted) {
                                if (permission.shouldShowRequestPermissionRationale) {//下次是否显示此对话框

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns -1 for text that is not a decimal int, which the callers' range check then rejects.
     */
    private int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean isIp(String ipAddr) {
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])(\\.(\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])){3}$");
        Matcher matcher = pattern.matcher(ipAddr);
        return matcher.matches();
    }


    /**
     * 获取token(账号密码登陆)
     */
    private void connectService143(String deviceType, final String user, final String pass, String deviceId, final String host, final int port, final Boolean isTlsCheck) {
        // Requests a token with the platform credentials; the map carries deviceType, accUsername,
        // the already hashed accPassword and deviceId, and the base URL is stored in DataModel
        // first.
        try {
            String baseurl = StringUtils.buildURL("http", host, port,
                    "velvirio-core-rest/data/", null).toString();
            DataModel.getInstance().setUrl(baseurl);
            Map<String, String> map = new HashMap<>(2);

            map.put("deviceType", deviceType);
            map.put("accUsername", user);
            map.put("accPassword", pass);
            map.put("deviceId", deviceId);

            SCLog.i(TAG, "开始登录 connectService143: deviceType=" + deviceType + ", deviceId=" + deviceId);

            Call<AuthBaseBean<TokenBean>> call = RetrofitWrapper.getInstance(sipManagerContext, true).create(AuthManageService.class)
                    .getTokenBean143(map);
            call.enqueue(new Callback<AuthBaseBean<TokenBean>>() {
                @Override
                public void onResponse(Call<AuthBaseBean<TokenBean>> call, Response<AuthBaseBean<TokenBean>> response) {
                    AuthBaseBean<TokenBean> tokenBeanBase = response.body();
                    // On code 0 the token is kept in memory in DataModel and persisted under the
                    // token key before any later request reads it.
                    if (tokenBeanBase != null && tokenBeanBase.getCode() == 0) {
                        SCLog.i(TAG, "connectService143: onResponse: tokenBean= " + tokenBeanBase.getData().toString());
                        String userToken = tokenBeanBase.getData().getToken();
                        DataModel.getInstance().token = userToken;
                        sipContext.getConfigurationService().putString("TOKEN.AppConfigurationEntry", DataModel.getInstance().token, true);
                        // Stores the hashed password, as received from login, under the platform
                        // password key.
                        commitLoginData2SharePre(user, pass, host, port);
                        // User info and account info are requested together here and may complete
                        // in either order; messageHandler waits for both flags before connecting
                        // messaging.
                        getUserInfo(host, port);
                        getAccountBean(user, pass, isTlsCheck);
                    } else {
                        //服务器出错
                        SCLog.i(TAG, "connectService143: onResponse: 数据错误");
                        if (tokenBeanBase != null && !TextUtils.isEmpty(tokenBeanBase.getMessage())) {
                            toastAndLog(tokenBeanBase.getMessage());
                        } else {
                            toastAndLog("login fail 1");
                        }
                        isRegisting = false;
                    }
                }

                @Override
                public void onFailure(Call<AuthBaseBean<TokenBean>> call, Throwable t) {
                    isRegisting = false;
                    toastAndLog("login fail 2");
                    SCLog.w(TAG, t.toString());

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    //sip注册Ip地址
    public String getSipIp() {
        return sipIp;
    }

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    //sip服务端口
    public int getSipPort() {
        return sipPort;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    //获取配置信息
    private void getConfigInfo(String token, final String sipIp) {
        // Looks up the device configuration for the given SIP number using the token; only a
        // non-empty centre id from a code-0 answer is stored, and other outcomes are only logged.
        SCLog.e(TAG, "getConfigInfo sipTel==" + sipIp);
        RetrofitWrapper.getInstance(sipManagerContext).create(AuthManageService.class)
                .getConfigBySipTel(token, 3, sipIp).enqueue(new Callback<AuthBaseBean<DeviceConfig>>() {
            @Override
            public void onResponse(Call<AuthBaseBean<DeviceConfig>> call, Response<AuthBaseBean<DeviceConfig>> response) {
                AuthBaseBean<DeviceConfig> body = response.body();
                if (body != null && body.getCode() == 0) {
                    if (!TextUtils.isEmpty(body.getData().getCenterId())) {
                        // The centre id goes into Base.CS under the dispatch-number key, committed
                        // with the true flag.
                        Base.CS.putString("DISPATCH_NUMSipConfigurationEntry", String.valueOf(body.getData().getCenterId()), true);
                    }
                    SCLog.i(TAG, "getConfigInfo CenterId=" + body.getData().getCenterId());
                } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                    SCLog.e(TAG, "getConfigInfo body.getMessage()==" + body.getMessage());
                } else {
                    SCLog.e(TAG, "getConfigInfo bean == null");
                }
            }

            @Override
            public void onFailure(Call<AuthBaseBean<DeviceConfig>> call, Throwable t) {
                // A transport failure only shows a long toast; login continues without the
                // configuration.
                Toast.makeText(sipManagerContext, "用户配置获取失败2" + " onFailure", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取平台账号信息
     */
    private void getAccountBean(final String user, final String pass, final boolean isTlsCheck) {
        // Needs the token already stored in DataModel; asks for the sip, whiteboard, basic, appMsg
        // and video sections of the account.
        Map<String, String> map = new HashMap<>();
        map.put("token", DataModel.getInstance().token);
        map.put("types", "sip,whiteboard,basic,appMsg,video");
        SCLog.i(TAG, "获取平台ip及账号信息 getAccountBean: " + map.toString());

        SCLog.i(TAG, "获取平台ip及账号信息 user: " + user + " , isTlsCheck=" + isTlsCheck);


        Call<AuthBaseBean<AccountBean>> call = RetrofitWrapper.getInstance(sipManagerContext, true).create(AuthManageService.class)
                .getAccountBean(map);
        call.enqueue(new Callback<AuthBaseBean<AccountBean>>() {
            @Override
            public void onResponse(Call<AuthBaseBean<AccountBean>> call, Response<AuthBaseBean<AccountBean>> response) {
                AuthBaseBean<AccountBean> baseBean = response.body();
                if (baseBean != null && baseBean.getCode() == 0) {

                    // Stored before the null check below, so a code-0 answer with no data still
                    // replaces the previous account bean.
                    DataModel.getInstance().setAccountBean(baseBean.getData());
                    if (baseBean.getData() != null) {
                        SCLog.i(TAG, "AccountBeanInfo === " + baseBean.getData().toString());
                    } else {
                        SCLog.e(TAG, "AccountBeanInfo baseBean.getData()===null");
                    }

                    // The SIP user, password, host and port entries are blanked before the new SIP
                    // login writes its own values.
                    clearSipDataInSharePre();
                    // When SIP is not available, the SIP, POC, configuration and screen steps are
                    // skipped, but WHAT_SERVER_INFO is still sent below.
                    if (DataModel.isSipAvailable()) {
                        // A missing SIP number or password shows a toast and runs a full logout,
                        // which also finishes all activities; WHAT_SERVER_INFO is then not sent.
                        if (StringUtils.isEmpty(baseBean.getData().getSip().getData().getSipTel())
                                || StringUtils.isEmpty(baseBean.getData().getSip().getData().getSipPwd())) {
                            ToastUtil.showToast(sipManagerContext, R.string.sip_user_or_pwd_error);
                            SipManager.this.logout();
                            return;
                        }
                        String sipIp = DataModel.getSipIp(SipManager.getInstance());
                        int sipPort = DataModel.getSipPort(isTlsCheck, SipManager.getInstance());

                        // Example: after setSipIp("") and setSipPort(5070), the platform IP is
                        // kept and port 5070 replaces the platform port.
                        sipIp = (!TextUtils.isEmpty(getSipIp()))? getSipIp():sipIp;
                        sipPort = (getSipPort() > 0)? getSipPort():sipPort;
                        SCLog.i(TAG, "sipTel=" + baseBean.getData().getSip().getData().getSipTel()
                                + ",sipIp xx=" + sipIp + ",sipPort xx=" + sipPort + ",tls=" + isTlsCheck);
                        sipContext.loginToSip(baseBean.getData().getSip().getData().getSipTel(),
                                baseBean.getData().getSip().getData().getSipPwd(),
                                sipIp //替换sip服务器IP地址
                                ,
                                sipPort //sip服务器端口
                                , isTlsCheck);

                        //注册poc模块
                        String pbcIp = DataModel.getPbcIp(SipManager.getInstance());
                        String pbcPort = DataModel.getPbcPort(SipManager.getInstance());
                        SCLog.i(TAG, "pbcIP:" + pbcIp + " pbcPort:" + pbcPort);
                        // pbcPort must be a decimal string; otherwise parseInt throws
                        // NumberFormatException inside this callback and the remaining steps do
                        // not run.
                        int port = Integer.parseInt(pbcPort);
                        // The POC module logs in with the platform user name, the SIP password and
                        // the SIP number as its phone number.
                        registerPocModule(pbcIp, port, user,
                                baseBean.getData().getSip().getData().getSipPwd(),
                                baseBean.getData().getSip().getData().getSipTel());
                        //获取平台配置信息接口
                        getConfigInfo(DataModel.getInstance().token, baseBean.getData().getSip().getData().getSipTel());

                        //登陆成功以后，跳转至应用层
                        Intent intentActivity = new Intent(sipManagerContext, VelvirioActivity.class);
                        // Opens the app screen with the message action once SIP and POC
                        // registration have been started.
                        intentActivity.setAction(VelvirioActivity.ACTION_MSG);
                        sipManagerContext.startActivity(intentActivity);

                    }
                    // Reports the account step to messageHandler; together with WHAT_USER_INFO
                    // this starts messaging, push and the contact reload.
                    messageHandler.sendEmptyMessage(WHAT_SERVER_INFO);
                    Log.i(TAG, "ContactXXX sendEmptyMessage WHAT_SERVER_INFO=" + WHAT_SERVER_INFO);

                    SCLog.i(TAG, "开启定位服务");
                } else if (baseBean != null && !TextUtils.isEmpty(baseBean.getMessage())) {
                    Toast.makeText(sipManagerContext, baseBean.getMessage(), Toast.LENGTH_LONG).show();
                    SCLog.e(TAG, "getAccountBean data error：" + baseBean.getMessage());
                } else {
                    Toast.makeText(sipManagerContext, "getAccountBean data error：bean == null", Toast.LENGTH_LONG).show();
                    SCLog.e(TAG, "getAccountBean data error：bean == null");
                }
            }

            @Override
            public void onFailure(Call<AuthBaseBean<AccountBean>> call, Throwable t) {
                Toast.makeText(sipManagerContext, "getAccountBean data error onFailure", Toast.LENGTH_LONG).show();

                SCLog.w(TAG, "getAccountBean error：" + t.toString());
            }
        });
    }


    /**
     * 获取用户信息
     */
    private void getUserInfo(final String host, final int port) {
        // Fetches the signed-in user's profile with the stored token; the same host and port later
        // become the contact manager's remote address.
        try {
            String baseurl = StringUtils.buildURL("http", host, port,
                    "velvirio-core-rest/data/", null).toString();
            DataModel.getInstance().setUrl(baseurl);

            Map<String, String> userMap = new HashMap<>();
            userMap.put("token", DataModel.getInstance().token);

            Call<AuthBaseBean<UserBean>> call2 = RetrofitWrapper.getInstance(sipManagerContext, true)
                    .create(AuthManageService.class)
                    .getUserInfo(userMap);
            call2.enqueue(new Callback<AuthBaseBean<UserBean>>() {
                @Override
                public void onResponse(Call<AuthBaseBean<UserBean>> call, Response<AuthBaseBean<UserBean>> response) {
                    final AuthBaseBean<UserBean> body1 = response.body();
                    // Counts as success only with code 0 and a non-zero orgMemberId; a zero
                    // orgMemberId with no server message is reported as "account binding error".
                    if (body1 != null && body1.getCode() == 0 && body1.getData().getOrgMemberId() != 0) {
                        DataModel.getInstance().setUserBean(body1.getData());

                        try {
                            // If the contact manager rejects the address with
                            // MalformedURLException, the rest of the success path is skipped: no
                            // video init, no user id, no flag, no call receiver and no heartbeat.
                            ContactManager.getInstance(sipManagerContext).init(DataModel.getInstance().token,
                                    host,
                                    port,
                                    body1.getData().getUserId());
                            // Reloads contacts at once; messageHandler reloads them again when
                            // both completion flags are set.
                            updateContact();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(sipManagerContext, "通讯录远程地址设置失败");
                            isRegisting = false;
                            return;
                        }

                        VideoDataManager.getInstance().init(sipManagerContext, body1.getData().getUserId());

                        // The user id is handed to the SIP context before WHAT_USER_INFO is sent,
                        // so it is in place when messageHandler connects messaging.
                        sipContext.setUserId(body1.getData().getUserId());//设置会议用userID
                        messageHandler.sendEmptyMessage(WHAT_USER_INFO);
                        Log.i(TAG, "ContactXXX sendEmptyMessage 222 WHAT_USER_INFO=" + WHAT_USER_INFO);
                        // The call receiver is registered only after a good profile response;
                        // logout and the next init unregister it.
                        SipCallReceiver.register(sipManagerContext, sipCallReceiver);
                        isRegisting = false;
                        // Starts the heartbeat; keepAlive does nothing if a timer already exists.
                        keepAlive();
                    } else if (body1 != null && !TextUtils.isEmpty(body1.getMessage())) {
                        Toast.makeText(sipManagerContext, body1.getMessage(), Toast.LENGTH_LONG).show();
                    } else if (body1 != null && body1.getData() != null && body1.getData().getOrgMemberId() == 0) {
                        Toast.makeText(sipManagerContext, "account binding error", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(sipManagerContext, "getUserInfo bean error", Toast.LENGTH_LONG).show();
                        SCLog.w(TAG, "getUserInfo bean == null");
                    }
                    // Every response path ends by releasing isRegisting, failure branches
                    // included.
                    isRegisting = false;
                }

                @Override
                public void onFailure(Call<AuthBaseBean<UserBean>> call, Throwable t) {
                    Toast.makeText(sipManagerContext, "getUserInfo bean error", Toast.LENGTH_LONG).show();
                    SCLog.w(TAG, t.toString());
                    isRegisting = false;
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取用户信息 da zhou
     */
    private void getUserInfoDaZhou(final String host, final int port, final boolean isTls) {
        // Profile request for the token login; unlike getUserInfo it requests account info only
        // after a good profile and leaves the contact reload to messageHandler.
        try {
            String baseurl = StringUtils.buildURL("http", host, port,
                    "velvirio-core-rest/data/", null).toString();
            DataModel.getInstance().setUrl(baseurl);

            Map<String, String> userMap = new HashMap<>();
            userMap.put("token", DataModel.getInstance().token);

            Call<AuthBaseBean<UserBean>> call2 = RetrofitWrapper.getInstance(sipManagerContext, true)
                    .create(AuthManageService.class)
                    .getUserInfo(userMap);
            call2.enqueue(new Callback<AuthBaseBean<UserBean>>() {
                @Override
                public void onResponse(Call<AuthBaseBean<UserBean>> call, Response<AuthBaseBean<UserBean>> response) {
                    final AuthBaseBean<UserBean> body1 = response.body();
                    // Same success test as getUserInfo: code 0 and a non-zero orgMemberId.
                    if (body1 != null && body1.getCode() == 0 && body1.getData().getOrgMemberId() != 0) {
                        DataModel.getInstance().setUserBean(body1.getData());

                        // Passes the profile user name and an empty password; getAccountBean uses
                        // the name for the POC login.
                        getAccountBean(body1.getData().getUsername(), "", isTls);

                        try {
                            Log.i(TAG, "ContactXXX init 111 userId=" + body1.getData().getUserId());
                            ContactManager.getInstance(sipManagerContext).init(DataModel.getInstance().token,
                                    host,
                                    port,
                                    body1.getData().getUserId());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(sipManagerContext, "通讯录远程地址设置失败");
                            isRegisting = false;
                            return;
                        }

                        VideoDataManager.getInstance().init(sipManagerContext, body1.getData().getUserId());

                        sipContext.setUserId(body1.getData().getUserId());//设置会议用userID
                        messageHandler.sendEmptyMessage(WHAT_USER_INFO);
                        Log.i(TAG, "ContactXXX sendEmptyMessage gx WHAT_USER_INFO=" + WHAT_USER_INFO);
                        SipCallReceiver.register(sipManagerContext, sipCallReceiver);
                        isRegisting = false;
                        keepAlive();
                    } else if (body1 != null && !TextUtils.isEmpty(body1.getMessage())) {
                        Toast.makeText(sipManagerContext, body1.getMessage(), Toast.LENGTH_LONG).show();
                    } else if (body1 != null && body1.getData() != null && body1.getData().getOrgMemberId() == 0) {
                        Toast.makeText(sipManagerContext, "account binding error", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(sipManagerContext, "getUserInfo bean error", Toast.LENGTH_LONG).show();
                        SCLog.w(TAG, "getUserInfo bean == null");
                    }
                    isRegisting = false;
                }

                @Override
                public void onFailure(Call<AuthBaseBean<UserBean>> call, Throwable t) {
                    Toast.makeText(sipManagerContext, "getUserInfo bean error", Toast.LENGTH_LONG).show();
                    SCLog.w(TAG, t.toString());
                    isRegisting = false;
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }


    /**
     * poc注册方法
     */
    public void registerPocModule(String host, int port, String accName, String password, String pocTel) {
        // Order matters: log configuration, then start of the connection to the agent host and
        // port with the shared delegate, then the account login; reConnectPocThread repeats this
        // with the values Base.PM still holds.
        Base.PM.initLogConfig(getInstance().getContext().getPackageName());
        Base.PM.start(host, port, Base.POC_DELEGATE);//登陆到 agent 服务
        Base.PM.login(accName, password, pocTel, SipManager.sipContext.isUsingSimNet());//第四个参数代表是否使用的是移动网络
    }


    /**
     * Wall-clock time in milliseconds of the last completed reconnect; it starts at 0, so the
     * first reconnect always runs.
     */
    long lastConnectTime = 0;

    public void reConnectPocThread(){
        // Example: a last reconnect at 100000 ms and a call at 103000 ms give 3000, below 5000, so
        // the call is ignored; at 106000 ms it proceeds.
        long chaTime =  System.currentTimeMillis()-lastConnectTime;
        Log.d("myLog", "myLog reConnectPocThread chaTime="+chaTime);
        if(chaTime < 5*1000) {//如果5秒之内有登陆，则不用处理
            return;
        }

        // Runs on a pool thread: shuts down the current POC session, pauses 60 ms, then registers
        // again with the stored host, port, account, password and number.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Base.PM.shutdown();

                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "myReLogin reConnectPocThread 重新连接中:"+Base.PM.getHost()
                            +","+Base.PM.getPort()
                            +","+Base.PM.getAccName()
                            +","+Base.PM.getPocTel());
                    registerPocModule(Base.PM.getHost(), Base.PM.getPort(), Base.PM.getAccName(),
                            Base.PM.getPassword(), Base.PM.getPocTel());

                    // Set only after registerPocModule returns without an exception, so a failed
                    // attempt does not start the 5-second quiet period.
                    lastConnectTime = System.currentTimeMillis();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // 保持心跳
    private void keepAlive() {
        // The null guard means repeated user-info responses in one session do not start a second
        // timer.
        if (null == clockManager) {
            clockManager = new ClockManager();
            clockManager.init(sipManagerContext);
            clockManager.start(new Runnable() {
                @Override
                public void run() {
                    // Each tick reads the current token and MAC address afresh, so a newer token
                    // is used without restarting the timer.
                    String token = DataModel.getInstance().token;
                    String uuid = NetUtils.getMacAddress(SipManager.sipContext);
                    RetrofitWrapper.getInstance(sipManagerContext).create(AuthManageService.class)
                            .getHeartBeat(token, "sip", uuid).enqueue(new Callback<AuthBaseBean<Object>>() {
                        @Override
                        public void onResponse(Call<AuthBaseBean<Object>> call, Response<AuthBaseBean<Object>> response) {
                            SCLog.i(TAG, "SipMainActivity:Heart Beating success");
                        }

                        @Override
                        public void onFailure(Call<AuthBaseBean<Object>> call, Throwable t) {
                            SCLog.e(TAG, "SipMainActivity:Heart Beating failure ");
                        }
                    });
                    
                    SCLog.e(TAG, "SipMainActivity:Poc online: "+ Base.POC_DELEGATE.isOnLine() );
                    Base.PM.keepAlive();//调用会议心跳接口
                    // If the POC delegate reports offline, a reconnect goes through
                    // Base.CURRENT_APP; reConnectPocThread ignores calls within 5 seconds of the
                    // last completed reconnect.
                    if(!Base.POC_DELEGATE.isOnLine()){
                        SCLog.e(TAG, "信令 online="+Base.POC_DELEGATE.isOnLine()+",重新请求登录");
                        Base.CURRENT_APP.reConnectPocThread();
                    }
                }
            }, 1, 30 * 1000);
        }
    }

    /**
     * Saves the platform credentials and stores host and port under two key pairs each, then
     * commits them.
     */
    private void commitLoginData2SharePre(String user, String pass, String host, int port) {
        SipConfigurationService cs = sipContext.getConfigurationService();
        cs.putString("ACCUSERNAME.AppConfigurationEntry", user);//云平台用户名
        cs.putString("ACCPASSWORD.AppConfigurationEntry", pass);//云平台密码
        cs.putString("ACCOUTHOST.AppConfigurationEntry", host);//平台服务器ip地址
        cs.putInt("ACCOUTPORT.AppConfigurationEntry", port);//平台服务器端口
        cs.putString("ACCHOST.AppConfigurationEntry", host);//平台服务器ip地址
        cs.putInt("ACCPORT.AppConfigurationEntry", port);//平台服务器端口

        // The timestamp is written only while empty, so it keeps the time of the first login
        // across later ones.
        if (TextUtils.isEmpty(cs.getString("TIME.SipConfigurationEntry", ""))) {
            cs.putString("TIME.SipConfigurationEntry", DateUtils.formatDetail(new Date()));//时间戳
        }


        cs.commit();
    }

    /**
     * Blanks the SIP credentials and sets the port to 0, committing at the end.
     */
    private void clearSipDataInSharePre() {
        SipConfigurationService cs = sipContext.getConfigurationService();
        cs.putString("USERNAME.SipConfigurationEntry", "");//sip用户名
        cs.putString("PASSWORD.SipConfigurationEntry", "");//sip密码
        cs.putString("HOST.SipConfigurationEntry", "");//sip服务器ip地址
        cs.putInt("PORT.SipConfigurationEntry", 0);//sip服务器端口

        cs.commit();
    }

    /**
     * 初始化日志打印
     */
    public void initLogPrint() {
        // Two log setups: the business log, and the SIP log, whose package name comes from the
        // package of SipLogHelper.
        try {
            // 1. 配置应用层日志打印设置
            String bizPath = "velvirio"
                    + File.separator
                    + sipManagerContext.getPackageName()
                    + File.separator
                    + "log" + File.separator + "biz_log";
            //android11及以上的系统不使用外置路径
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // On Android 11 (API 30) and above the business log uses the relative path
                // log/biz_log instead of one under velvirio/<package>.
                bizPath = "log" + File.separator
                        + "biz_log";
            }
            // 应用层日志配置
            LogConfig bizLogConfig = new LogConfig.Builder()
                    .setDirectory(bizPath)
                    .setContext(sipManagerContext)
                    .setDaily(true)
                    .setRetentionPeriodDay(7)
                    .setFileNameSuffix("txt")
                    .build();
            // Business log: daily files with a txt suffix, kept for 7 days, set as the default
            // configuration.
            SCLog.setDefaultLogConfig(bizLogConfig);


            // 2. 配置SIP层日志打印设置
            Package sipLogHelperPackage = SipLogHelper.class.getPackage();
            // Fallback name used when SipLogHelper's class has no Package information, in which
            // case getPackage returns null.
            String packageName = "cn.velvirio.uni-app.sip_log";
            if (null != sipLogHelperPackage) {
                packageName = sipLogHelperPackage.getName();
            }
            // The SIP log directory keeps the velvirio/<package> path at every API level.
            String directory = "velvirio"
                    + File.separator
                    + sipManagerContext.getPackageName()
                    + File.separator
                    + "log" + File.separator + "sip_log";

            LogConfig sipLogConfig = new LogConfig.Builder()
                    .setPackageName(packageName)
                    .setDirectory(directory)
                    .setDaily(true)
                    .setRetentionPeriodDay(7)
                    .setFileNamePrefix("sip_log")
                    .setFileNameSuffix("log")
                    .build();
            SCLog.initLogConfig(sipLogConfig);
            SCLog.i(TAG, "初始化日志成功");
        } catch (Exception e) {
            Log.e(TAG, "初始化日志失败" + e.toString());
        }

        // The crash handler is set up outside the try, so it still runs when the log setup fails.
        CrashHandler crh = CrashHandler.getInstance();
        crh.init(sipManagerContext, sipManagerContext.getPackageName());
    }


    /**
     * 初始化配置
     */
    private void initConfig() {
        // Writes the default video rotation values only for keys not yet present, so values stored
        // earlier survive every login.
        SipConfigurationService cs = sipContext.getConfigurationService();
        if (!cs.contains("VIDEO_RS_ROTATE_FRONT.SipConfigurationEntry")) {
            // 270 - 360 stores -90 for the front-camera remote rotation.
            cs.putInt("VIDEO_RS_ROTATE_FRONT.SipConfigurationEntry", (270 - 360));
        }
        if (!cs.contains("VIDEO_LOCAL_ROTATE_FRONT.SipConfigurationEntry")) {
            cs.putInt("VIDEO_LOCAL_ROTATE_FRONT.SipConfigurationEntry", 90);
        }
        if (!cs.contains("VIDEO_RS_ROTATE_BACK.SipConfigurationEntry")) {
            cs.putInt("VIDEO_RS_ROTATE_BACK.SipConfigurationEntry", 90);
        }
        if (!cs.contains("VIDEO_LOCAL_ROTATE_BACK.SipConfigurationEntry")) {
            cs.putInt("VIDEO_LOCAL_ROTATE_BACK.SipConfigurationEntry", 90);
        }
        cs.commit();
    }

    private void handleAccountChange(Intent intent) {
        // Events without a SipRegEvent extra are ignored.
        SipRegEvent pEvt = intent.getParcelableExtra("EXTRA_SipEventArgsREG_ARGS");
        if (pEvt != null) {
            // A dialog appears only when the current activity is CallActivity and secondActivity()
            // returns an activity; the dialog is attached to that second activity.
            Activity ac = AppActivities.instance().current();
            Activity ac1 = AppActivities.instance().secondActivity();
            if (ac == null || ac1 == null) {
                return;
            }
            if (!ac.getClass().equals(CallActivity.class)) {
                return;
            }
            // The dialog is reused while it belongs to the same activity and rebuilt when the
            // second activity has changed.
            if (accountChangeDialog == null || accountChangeDialog.getContext() != ac1) {
                accountChangeDialog = new BaseDialog(ac1).builder();
            }
            // The reason from the event follows a fixed prefix; the confirm handler does nothing
            // further and the negative button is hidden.
            accountChangeDialog.setMessage("通话连接断开：\n" + pEvt.reason).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButtonHide(true);
            // The isShowing check keeps a later event from stacking a second dialog; it only
            // updates the message.
            if (!accountChangeDialog.isShowing()) {
                accountChangeDialog.show();
            }
        }
    }

    public SipAppComponent getDaggerSipAppComponent() {
        return daggerSipAppComponent;
    }

    public SipContext getSipContext() {
        return sipContext;
    }


    public Context getContext() {
        return sipManagerContext;
    }

    // 电话GIS
    public GisTrailServiceManager getGisTrailServiceManager() {
        return gisTrailServiceManager;
    }

    //内外网模式
    public boolean isInner() {
        return isInner;
    }

    public void setInner(boolean inner) {
        isInner = inner;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Short toast plus an error-level log line with the same text.
     */
    private void toastAndLog(String msg) {
        Toast.makeText(sipManagerContext, msg, Toast.LENGTH_SHORT).show();
        SCLog.e(TAG, msg);
    }

    /**
     * SHA加密
     */
    private String sha(String str) {
        // A null or empty input yields an empty string rather than the digest of no bytes.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("sha-256");
            byte[] bytes = md.digest(str.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff makes negative bytes positive, and single digits get a leading
                // zero: byte -1 gives "ff", byte 10 gives "a" then "0a", so the result is always
                // 64 lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getToken() {
        return DataModel.getInstance().token;
    }

    /*应用结束时的销毁逻辑*/
    public void destroyScSip() {
        SCLog.i(TAG, "------onDestroy-------");
        // Logout runs only while a token is held; the SIP context and the managers are shut down
        // regardless.
        if (null != DataModel.getInstance().token) {
            // 清除账号
            logout();
        }
        // The SIP context is shut down but the static field keeps the reference.
        if (null != sipContext) {
            // 终止 sipContext
            sipContext.destroyContentProvider();
            sipContext.shutdown();// 关闭
        }
        if (sipManagerContext != null) {
            ContactManager.getInstance(sipManagerContext).shutdown();
            PhoneInfoDBManager.getInstance(sipManagerContext).destroy();
            getMessageManager().shutdown();
        }
    }

    /**应用登出*/
    public void logout() {
        SCLog.i(TAG, "------logout ok -------");
        // Push is disconnected and DataModel cleared first, so no request issued during teardown
        // finds the old token in memory.
        PahoHepler.getInstance().disconnect();

        // Clearing DataModel also drops the user bean that loadMsg and messageHandler read.
        DataModel.getInstance().clear();

        if (null != sipContext) {
            // Blanks the persisted token before the SIP logout.
            sipContext.getConfigurationService().putString("TOKEN.AppConfigurationEntry", "", true);//清除登陆获取的token

            SipManager.sipContext.logoutSip();// 注销电话
            SipManager.sipContext.destroyContentProvider();// 关闭
        }

        // Nulling the clock lets keepAlive create a new timer on the next login.
        if (null != clockManager) {
            clockManager.destroy();
            clockManager = null;
        }
        if (null != sipManagerContext) {
            SipCallReceiver.unregister(sipManagerContext, sipCallReceiver);
        }

        // poc注销
        unRegisterPocModule();
        // getInstance().getContext() is this instance's own context field.
        if (getInstance().getContext() != null) {
            getMessageManager().shutdown();
            ContactManager.getInstance(getInstance().getContext()).shutdown();
            DBManager.getInstance(getInstance().getContext()).destroy();
        }
        // Push is disconnected a second time after the other services are shut down.
        PahoHepler.getInstance().disconnect();

        // Finishes every activity tracked by AppActivities.
        AppActivities.instance().finishAll();
    }

    /**
     * poc注销方法
     */
    private static void unRegisterPocModule() {
        // Logout and shutdown run only while the POC delegate reports online; the flag is cleared
        // either way.
        if (Base.POC_DELEGATE.isPocOnLine()) {
            Base.PM.logout();
            Base.PM.shutdown();
        }
        // Clearing the flag here means feedPcmData stops sending audio right away.
        Base.POC_DELEGATE.setPocOnLine(false);
    }


    /**
     * Handler(Callback) binds to the Looper of the thread that builds this instance, so every
     * message here is handled on that thread no matter which thread posts it.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // Persists between messages and holds the OR of the received completion flags.
        private int loadState = 0;

        @Override
        public boolean handleMessage(Message message) {
            Log.i(TAG, "ContactXXX handleMessage msg.what=" + message.what);
            switch (message.what) {
                case WHAT_USER_INFO:
                    loadState |= WHAT_USER_INFO;
                    break;
                case WHAT_SERVER_INFO:
                    loadState |= WHAT_SERVER_INFO;
                    break;
                case WHAT_LOGIN:
                    // A new login starts from no completed steps.
                    loadState = 0;
                    break;
            }
            Log.i(TAG, "ContactXXX handleMessage loadState=" + loadState);
            Log.i(TAG, "ContactXXX handleMessage (WHAT_USER_INFO | WHAT_SERVER_INFO)=" + (WHAT_USER_INFO | WHAT_SERVER_INFO));
            // 用户信息与平台账号信息都获取后，连接消息与推送服务并加载通讯录
            if ((WHAT_USER_INFO | WHAT_SERVER_INFO) == loadState) {
                // loadState stays 3 until the next WHAT_LOGIN, so another user-info or server-info
                // message in between runs this block again.
                if (DataModel.isAppMsgAvailable()) {
                    //初始化后在连接IM
                    String url = getMessageManager().connect(DataModel.getAppMsgUrl(SipManager.this),
                            DataModel.getInstance().token,
                            DataModel.getInstance().getUserBean().getUserId());
                    // Keeps the address returned by connect for later use through DataModel.
                    DataModel.getInstance().setMessageUrl(url);
                } else {
                    ToastUtil.showToast(sipManagerContext, "消息服务地址无效");
                }
                if (DataModel.isApolloAvailable()) {
                    PahoHepler.getInstance().initConfig(SipManager.this);
                    PahoHepler.getInstance().connect();
                } else {
                    ToastUtil.showToast(sipManagerContext, "推送服务地址无效");
                }

                // 获取通讯录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Contacts reload on a plain background thread: the local cache is
                        // cleared, device contacts are loaded, then remote contacts are fetched;
                        // any exception is logged and dropped.
                        try{
                            SCLog.e("TAG", "通讯录加载不出来怎么回事 3");
                            ContactManager.getInstance(sipManagerContext).clearLocalData();
                            ContactManager.getInstance(sipManagerContext).getLocalContactManager().loadLocalData();// 加载本地通讯录
                            ContactManager.getInstance(sipManagerContext).loadRemoteData();
                        }catch(Exception e){
                            SCLog.e("TAG", "通讯录加载不出来怎么回事 4:"+e.getMessage());
                        }
                    }
                }).start();

            }
            // Returning true marks the message as handled.
            return true;
        }
    });

    /**
     * 加载未读消息数
     * 该方法需要在Sip注册成功以后调用
     * 1.消息管理类处于连接状态
     * 2.sip服务器处理正常注册状态
     */
    public void loadMsg() {
        // Quietly does nothing before any login has created the SIP context.
        if (SipManager.sipContext == null) {
            return;
        }
        // Unread counts are loaded only while the SIP context reports a registration.
        if (!SipManager.sipContext.isRegistered()) {
            SCLog.e(TAG, "loadMsg()：加载未读消息数，sip服务未注册");
            return;
        }

        // Builds one item per conversation on the common executor, then sums the unread counts on
        // the main thread and broadcasts the total.
        new AsyncTask<MessageManager, Void, List<MsgItem>>() {
            @Override
            protected List<MsgItem> doInBackground(MessageManager... params) {
                if (params == null || params.length == 0) {
                    return null;
                }
                MessageManager manager = params[0];
                // A disconnected manager returns null, which onPostExecute reports as "load data
                // fail!".
                if (!manager.isConnect()) {
                    return null;
                }
                Long userId = null;
                // Without a profile the user id stays null and null is passed to getConversations.
                if (DataModel.getInstance().getUserBean() != null) {
                    userId = Long.valueOf(DataModel.getInstance().getUserBean().getUserId());
                }
                List<Conversation> conversations = manager.getDaoManager().getConversations(userId);
                List<MsgItem> items = new ArrayList<>();
                for (int i = 0; i < conversations.size(); i++) {
                    Conversation conver = conversations.get(i);

                    MessageInfo info = manager.getDaoManager().getMessageInfoByUUID(conver.getLastMsgId());
                    MsgItem msgItem;
                    // A conversation whose last message is not stored yields an item with empty
                    // text and no time.
                    if (info == null) {
                        //会话中并无消息信息
                        msgItem = new MsgItem(conver.getName(), "", null);
                    } else {
                        String content = info.getMessage();
                        // Video, image, voice and location messages show a fixed bracketed label
                        // instead of their content.
                        if (info.getType() == MessageType.TYPE_VIDEO) {
                            content = "[视频]";
                        } else if (info.getType() == MessageType.TYPE_IMAGE) {
                            content = "[图片]";
                        } else if (info.getType() == MessageType.TYPE_VOICE) {
                            content = "[音频]";
                        } else if (info.getType() == MessageType.TYPE_LOCATION) {
                            content = "[位置]";
                        }
                        msgItem = new MsgItem(conver.getName(), content,
                                MessageManager.parserTimeStr2Date(conver.getSendTime()));
                    }
                    msgItem.convrId = conver.getId();
                    // Each conversation's unread count comes from a separate DAO query.
                    msgItem.unreadCount = manager.getDaoManager().getUnreadCountByConvrId(conver.getId());
                    items.add(msgItem);
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<MsgItem> result) {
                if (result == null) {
                    Toast.makeText(sipManagerContext, "load data fail!", Toast.LENGTH_SHORT).show();
                    return;
                }
                int countMsg = 0;
                for (MsgItem item : result) {
                    if (item.unreadCount > 0) {
                        countMsg = countMsg + item.unreadCount;
                    }
                }
                Log.d(TAG, "unread msg count:" + countMsg);
                //发送消息数量变更广播
                Intent intent = new Intent(SC_UPDATE_MSG);
                // Example: unread counts 2, 0 and 3 give 5; negative counts are skipped by the
                // check above.
                intent.putExtra(SC_UPDATE_MSG_COUNT, countMsg);
                sipManagerContext.sendBroadcast(intent);
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getCommonExecutor(), SipManager.getInstance().getMessageManager());
    }

    /**
     * Same reload sequence as messageHandler, skipped when no context has been set yet.
     */
    public void updateContact() {
        if (sipManagerContext != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        SCLog.e("TAG", "通讯录加载不出来怎么回事 5");
                        ContactManager.getInstance(sipManagerContext).clearLocalData();
                        ContactManager.getInstance(sipManagerContext).getLocalContactManager().loadLocalData();// 加载本地通讯录
                        ContactManager.getInstance(sipManagerContext).loadRemoteData();
                    }catch(Exception e){
                        SCLog.e("TAG", "通讯录加载不出来怎么回事 6:"+e.getMessage());
                    }
                }
            }).start();
        }
    }


    /**
     * 登陆第三方
     */
    public void loginThird(Context context, String host, String port, String user, boolean isTlsCheck) {


        // Third-party login: same checks as login, but a busy login shows "login ing" and no
        // password is taken from the caller.
        SCLog.i(TAG, "-----login-----");
        if (SipManager.sipContext == null) {
            initSipContext(context);
        }

        init(context);

        SCLog.i(TAG, "login : host=" + host + ", port=" + port + ", user=" + user);
        if (isRegisting) {
            toastAndLog("login ing");
            return;
        }
        if (TextUtils.isEmpty(host) || !isIp(host)) {
            toastAndLog("ip error");
            return;
        }
        if (TextUtils.isEmpty(port) || (!TextUtils.isEmpty(port) && (parsePort(port) <= 0 ||
                parsePort(port) > 65535))) {
            toastAndLog("port error");
            return;
        }

        if (sipContext == null) {
            toastAndLog("sipContext = null");
            return;
        }

        if (!sipContext.isNetworkReady()) {
            toastAndLog("Network error");
            return;
        }
        isRegisting = true;
        messageHandler.sendEmptyMessage(WHAT_LOGIN);

        String deviceId = NetUtils.getMacAddress(sipContext);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        // A fixed built-in password is hashed and passed on; connectThirdService leaves it out of
        // the request and only stores it locally.
        connectThirdService("sip", user, sha("abc123"), deviceId, host, Integer.parseInt(port), isTlsCheck);

    }

    /**
     * 获取token(第三方登陆)
     */
    private void connectThirdService(String deviceType, final String user,
                                     final String pass, String deviceId,
                                     final String host, final int port, final Boolean tls) {
        // This base URL has no data path, unlike the other logins; getUserInfo replaces it with
        // the data-path URL after the token arrives.
        try {
            String baseurl = StringUtils.buildURL("http", host, port,
                    "", null).toString();
            DataModel.getInstance().setUrl(baseurl);
            Map<String, String> map = new HashMap<>(2);

            map.put("deviceType", deviceType);
            map.put("accUsername", user);
            map.put("deviceId", deviceId);

            SCLog.i(TAG, "开始登录 connectThirdService: " + map.toString());

            Call<AuthBaseBean<TokenBean>> call = RetrofitWrapper.getInstance(sipManagerContext, true)
                    .create(AuthManageService.class)
                    .getThirdLoginToken(map);
            call.enqueue(new Callback<AuthBaseBean<TokenBean>>() {
                @Override
                public void onResponse(Call<AuthBaseBean<TokenBean>> call, Response<AuthBaseBean<TokenBean>> response) {
                    AuthBaseBean<TokenBean> tokenBeanBase = response.body();
                    // Success continues exactly as in connectService143: store the token, save
                    // login data, then request user info and account info together.
                    if (tokenBeanBase != null && tokenBeanBase.getCode() == 0) {
                        SCLog.i(TAG, "connectThirdService: onResponse: tokenBean= " + tokenBeanBase.getData().toString());
                        String userToken = tokenBeanBase.getData().getToken();
                        DataModel.getInstance().token = userToken;
                        sipContext.getConfigurationService().putString("TOKEN.AppConfigurationEntry", DataModel.getInstance().token, true);
                        commitLoginData2SharePre(user, pass, host, port);
                        getUserInfo(host, port);
                        getAccountBean(user, pass, tls);
                    } else {
                        //服务器出错
                        SCLog.i(TAG, "connectThirdService: onResponse: 数据错误");
                        if (tokenBeanBase != null && !TextUtils.isEmpty(tokenBeanBase.getMessage())) {
                            toastAndLog(tokenBeanBase.getMessage());
                        } else {
                            toastAndLog("login fail 1");
                        }
                        isRegisting = false;
                    }
                }

                @Override
                public void onFailure(Call<AuthBaseBean<TokenBean>> call, Throwable t) {
                    isRegisting = false;
                    toastAndLog("login fail 2");
                    SCLog.w(TAG, t.toString());

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the microphone for POC and registers this object, so feedPcmData receives the
     * captured frames.
     */
    public void requestPocMic() {
        Base.MIC_MG.buildMic().startMicWithStatus(ScMicManager.MIC_STATUS_NEED_POC);
        Base.MIC_MG.addListener(this);
        Base.SV.isMicUsing = true;
    }

    public void releasePocMic() {
        audioSendToastFlag = false;
        // Example: when cloud-eye audio is active and cloudEyeAudioOpen is false, the microphone
        // and listener stay in place; otherwise both are released.
        if (!Base.POC_DELEGATE.isCloudEyeAudio() || cloudEyeAudioOpen) {//如果不是云眼音频，或者是云眼音频但已经关闭
            Base.MIC_MG.removeListener(this); //逻辑调整，实时移除监听
            Base.MIC_MG.stopMicWithStatus(ScMicManager.MIC_STATUS_NEED_POC);
            Base.SV.isMicUsing = false;
        }

    }

    /**
     * Sets this object as the POC PCM callback, so remote audio reaches onNeedHandleByteData and
     * then the player.
     */
    public void requestPocPlayer() {
        Base.PLAY_MG.setContext(sipManagerContext.getApplicationContext());
        Base.PLAY_MG.buildPlayer();
        Base.PM.setPcmCallback(this);
        Base.PLAY_MG.start();
        Base.SV.isPlayerUsing = true;
    }

    public void releasePocPlayer() {
        // The callback is cleared before the player stops, so no more frames are routed to it.
        Base.PM.setPcmCallback(null);
        Base.PLAY_MG.stop();
        receiveAudioToastFlag = false;
        Base.SV.isPlayerUsing = false;
    }

    @Override
    public void feedPcmData(int length, byte[] pcmData) {
        // Audio is sent only while POC is online and either the PTT key is pressed or cloud-eye
        // audio is active.
        boolean isPress = Base.PM.isPTTPressed();
        Log.d(TAG, "feedPcmData: len=" + length + " online==" + Base.POC_DELEGATE.isPocOnLine() + ", isPTTPressed =" + isPress);
        boolean isPushAudioSend = isPress || Base.POC_DELEGATE.isCloudEyeAudio();//PTT和推流时可调用
        if (!Base.POC_DELEGATE.isPocOnLine() || !isPushAudioSend) {//仅在按下或者推流时发送
            return;
        }
        // Copies exactly length bytes into a new array, so the POC manager gets a buffer sized to
        // the valid data and separate from the caller's.
        byte[] audioData = new byte[length];
        System.arraycopy(pcmData, 0, audioData, 0, length);

        Base.PM.onReceiveLocalPcmData(audioData);
        if (!audioSendToastFlag) {
            audioSendToastFlag = true;
        }
    }

    //如果其他地方需要使用音频，需要实现onNeedHandleByteData
    @Override
    public void onNeedHandleByteData(byte[] data) {
        Log.i(TAG, "onNeedHandleByteData: 1");
        // The app-silent setting, read from Base.CS, drops incoming talk audio without playing it.
        boolean slience = Base.CS.getBoolean("GENERIC_APP_SILENT.AppConfigurationEntry", false);
        if (slience) {
            SCLog.e(TAG, "return 收到对讲声音 未播放，静默设置");
            return;
        }
        // An active SIP call session takes priority, so talk audio is dropped during a call.
        if (SipManager.sipContext.getCurrentSession() != null) {
            SCLog.e(TAG, "return 收到对讲声音 未播放，正在通话中");
            return;
        }
        if (!receiveAudioToastFlag) {
            receiveAudioToastFlag = true;
        }
        Base.PLAY_MG.playPcm(data);
        Log.i(TAG, "onNeedHandleByteData: 2");
    }

    /**
     * Both set on the first frame sent or played and reset by releasePocMic and releasePocPlayer.
     */
    private boolean audioSendToastFlag = false;
    private boolean receiveAudioToastFlag = false;
    /**
     * Read by releasePocMic to decide whether cloud-eye audio lets the microphone be released.
     */
    public boolean cloudEyeAudioOpen = false;

    /**
     * gis gps经度
     *
     */
    public StringBuffer getLongitude(){
        // Returns an empty buffer without a location manager or fix, otherwise three decimals:
        // 116.40739 becomes "116.407".
        StringBuffer longitude = new StringBuffer("");
        if(gisTrailServiceManager != null){
            // A latitude of exactly 0 counts as no fix, and this check uses latitude even for the
            // longitude value.
            if(gisTrailServiceManager.getLatitude() == 0d)//未定位
                return longitude;
            else
                longitude.append(String.format("%.3f", gisTrailServiceManager.getLongitude()));//gps定位成功
        }
        return longitude;
    }

    /**
     * Same rule as getLongitude: empty without a manager or when latitude is exactly 0, otherwise
     * three decimals, so 30.12345 becomes "30.123".
     */
    public StringBuffer getLatitude(){
        StringBuffer latitude = new StringBuffer("");
        if(gisTrailServiceManager != null) {
            if(gisTrailServiceManager.getLatitude() == 0d)//未定位
                return latitude;
            else
                latitude.append(String.format("%.3f", gisTrailServiceManager.getLatitude()));
        }
        return latitude;
    }

    /**
     * Returns the address text from the location manager, or an empty string when none exists.
     */
    public String getLocation(){
        if(gisTrailServiceManager != null){
            return gisTrailServiceManager.getLocation();//地址
        }
        return "";
    }
}
