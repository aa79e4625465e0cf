/*
 * Handles JPush callbacks for the app. It keeps the registration id in preferences and reports a
 * changed id to the server. On an arriving notification it refreshes the unread badge and may
 * ring. On an opened notification it routes to the right screen: onNotifyMessageOpened calls goTo,
 * which parses the extras into the jPushBean field, and goTo then calls doOpen, which either jumps
 * inside the running app or restarts at the splash screen. gotoSplash reads the field rather than
 * a parameter, so the field must be set before doOpen runs. Tag, alias and mobile-number results
 * are forwarded to TagAliasOperatorHelper.
 */
package com.caldanor.icity.dazhousc.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.dazhousc.core.ShellActivityLifecycleListener;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.dazhousc.util.ShellClickHelperUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.message.manager.MessageManager;

import io.reactivex.functions.Consumer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver extends JPushMessageService {
    private static final String TAG = "JPushMessageReceiver";
    /**
     * Last bean parsed by goTo; shared with gotoSplash, which puts it into the splash intent.
     */
    private JPushBean jPushBean;

    @Override
    public void onRegister(Context context, String registrationId) {
        //给后台服务器，调用pushtoken接口
        LogProxy.i(TAG, "onRegister: " + registrationId);
        // The comparison runs before the new id is stored; otherwise it would always match and the
        // server would never be told. An unchanged id is stored again without a request, unless the
        // last report failed. An empty id clears the stored id and marks the token as not received.
        if (!TextUtils.isEmpty(registrationId)) {
            if (!TextUtils.equals(registrationId, SpHelper.getInstance().readStringPreference("jPushRegisterId"))
                    || !SpHelper.getInstance().readBooleanPreferences("IS_RECEIVE_PUSHTOKEN", false)) {
                updatePushToken(registrationId);
            }
            SpHelper.getInstance().writeToPreferences("jPushRegisterId", registrationId);
            SpHelper.getInstance().writeToPreferences("IS_RECEIVE_PUSHTOKEN", true);
        } else {
            SpHelper.getInstance().writeToPreferences("IS_RECEIVE_PUSHTOKEN", false);
            SpHelper.getInstance().removeValueForKey("jPushRegisterId");
        }
        LogProxy.e(TAG, "getDeviceId: " + getDeviceId(context));
    }

    /**
     * Posts the stored DEVICE_ID together with the new push token and retries once on failure.
     * The success consumer is empty and nothing from the reply is kept. On error the token is
     * marked as not received, so the next onRegister sends it again.
     */
    private void updatePushToken(String pushToken) {
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        map.put("pushToken", pushToken);
        requestBuilder.url("https://api.example:8443/usercenter/access/updatePushTokenByDeviceToken.v.2.0").post().params(map).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        requestBuilder.execute().subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogProxy.e(TAG, "updatePushToken failed: " + throwable);
                SpHelper.getInstance().writeToPreferences("IS_RECEIVE_PUSHTOKEN", false);
            }
        });
    }

    /**
     * Scans every key of the extras and parses the string under result as a JSON object. When
     * there is no result key, jPushBean is cleared and doOpen is not run. A result string that is
     * not valid JSON throws JSONException before doOpen is reached.
     */
    private void goTo(Context context, int notificationId, JSONObject jsonObject) throws JSONException {
        Iterator<String> iterator = jsonObject.keys();
        String key;
        jPushBean = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (TextUtils.equals("result", key)) {
                String extrasStr = jsonObject.optString(key);
                LogProxy.d(TAG, "goTo: " + extrasStr);
                jPushBean = new JPushBean(new JSONObject(extrasStr));
            }

        }
        if (jPushBean != null) {
            doOpen(context, jPushBean);
        }
    }

    /**
     * Sends the action action.msg.updateUI through LocalBroadcastManager, so only receivers
     * registered for it in this process get it.
     */
    private void sendBroadCast(Context mContext) {
        LogProxy.d(TAG, "sendBroadCast:[PushReceiver]  ");
        Intent intent = new Intent("action.msg.updateUI");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Resets the unread count to 0 and removes every notification of the app, not only the tapped
     * one. In the foreground the jump helper gets the bean directly; otherwise the app restarts at
     * the splash screen with the bean in the intent. The msgId is reported on both paths whenever
     * a bean exists.
     */
    private void doOpen(Context mContext, JPushBean jPushBean) {
        //清空未读小红点数
        MessageManager.updateUnReadMsgCount(0);
        JPushInterface.clearAllNotifications(mContext);
        if (ShellActivityLifecycleListener.getInstance().isAppForeground()) {
            ShellClickHelperUtil.getInstance().doJumpWithCheckNoticeState(jPushBean);
        } else {
            //如果没有在前台
            gotoSplash(mContext);
        }
        if (jPushBean!=null) {
            CountlyUtil.getInstance().markNotificationMsgPoint(jPushBean.getMsgId());
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        //收到消息
        LogProxy.e(TAG, "[onMessage] " + customMessage);
    }


    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        try {
            // Extras arrive as a JSON string; a parse failure is caught and dropped, so the tap
            // then does nothing.
            JSONObject jsonObject = new JSONObject(notificationMessage.notificationExtras);
            LogProxy.d(TAG, "onReceive: " + jsonObject.toString());
            goTo(context, notificationMessage.notificationId, jsonObject);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        //TODO 通知按钮被点击
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        //收到通知
        LogProxy.e(TAG, "[onNotifyMessageArrived] " + notificationMessage.notificationExtras);
        //收到消息，刷新一下小红点
        sendBroadCast(context);
     try {
        // getJSONObject and getString throw when result, value or code is missing, and the catch
        // below drops the error, so such notifications still refresh the badge but never ring. The
        // ring plays only for code bell while the app is in the background.
        JSONObject jsonObject = new JSONObject(notificationMessage.notificationExtras);
        String stringPreferences = jsonObject.getJSONObject("result").getJSONObject("value").getString("code");
        if ("bell".equals(stringPreferences)){
            //增加提示音
                 if (!ShellActivityLifecycleListener.getInstance().isAppForeground()) {
                     //非点击消息，走到这里就播放办公的铃声
                     NotifationPlayer.getInstance().init(context).playOfficeRing();
                 }
        }
     } catch (Exception e) {
         e.printStackTrace();
     }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        LogProxy.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
        //清除当前所有通知
        JPushInterface.clearAllNotifications(context);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        LogProxy.e(TAG, "[onConnected] " + b);
        LogProxy.e(TAG, "[onConnected] " + JPushInterface.getRegistrationID(context));
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogProxy.e(TAG, "[onCommandResult] " + cmdMessage);
        Log.e(TAG, "[onCommandResult]" + cmdMessage);
        if (cmdMessage != null) {
            // Only command 10000 with an extra bundle is handled. It reads the vendor token and
            // maps platform codes 1 to 8 to a label, logging any other code as unkown; the token
            // is only logged.
            if (10000 == cmdMessage.cmd && cmdMessage.extra != null) {
                String token = cmdMessage.extra.getString("token");
                String platform;
                switch (cmdMessage.extra.getInt("platform")) {
                    case 1:
                        platform = "小米";
                        break;
                    case 2:
                        platform = "华为";
                        break;
                    case 3:
                        platform = "魅族";
                        break;
                    case 4:
                        platform = "OPPO";
                        break;
                    case 5:
                        platform = "VIVO";
                        break;
                    case 6:
                        platform = "ASUS";
                        break;
                    case 7:
                        platform = "荣耀";
                        break;
                    case 8:
                        platform = "FCM";
                        break;
                    default:
                        platform = "unkown";
                }
                Log.e(TAG, "获取到" + platform + "的 token:" + token);

            }
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Each result goes to TagAliasOperatorHelper first and then to the JPush base
        // implementation; the same order holds in the three handlers below.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        LogProxy.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    /**
     * Asks JCoreManager.onEvent for event 8 and returns the answer only when it is a String; any
     * other result, including null, gives an empty string.
     */
    public static String getDeviceId(Context context) {
        int event = 8;
        String result = "";
        Object obj = JCoreManager.onEvent(context, null, event, null, null);
        if (obj instanceof String) {
            result = (String) obj;
        }
        return result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that may not be an
     * Activity, and CLEAR_TASK drops the existing task so the splash screen starts fresh. The bean
     * goes in under the key JPushBean through writeToParcel. Start failures are printed and
     * otherwise ignored.
     */
    private void gotoSplash(Context mContext) {
        try {
            Intent intent = new Intent(mContext, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putParcelable("JPushBean", jPushBean);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
