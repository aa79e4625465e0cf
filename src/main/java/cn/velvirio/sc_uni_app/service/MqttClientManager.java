/*
 * Wraps a Paho Android MQTT client: it configures the client, connects asynchronously, keeps a
 * list of subscribed topics, publishes messages and forwards incoming ones to an Android Handler.
 * setConfigBean must run before connect, because it builds the options and the client and installs
 * the callback in receive(). A successful connect subscribes the configured topic again and posts
 * MSG_WHAT_CONNECTED; arriving messages are posted as MSG_WHAT_TOPIC. The isConnect field records
 * that a connection is wanted, separate from the live state that isConnect() returns. The failure
 * and loss callbacks reconnect only while that field is true, and disconnect clears it first.
 */
package cn.velvirio.sc_uni_app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.welnevio.ConfigBean;
import cn.welnevio.IMqttManager;
import cn.welnevio.MessageModel;
import cn.velvirio.sc_uni_app.vo.deviceManage.ConfigQo;
import cn.velvirio.sc_uni_app.vo.deviceManage.JxStateBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import velvirio.cn.sc_base.log.SCLog;

public class MqttClientManager implements IMqttManager {
    private static final String TAG = MqttClientManager.class.getCanonicalName();
    /**
     * Action of the broadcast sent after each delivered publish, built from the canonical class
     * name.
     */
    private static final String PAHOACTION = "PahoHelper." + TAG;
    public static final int MSG_WHAT_CONNECTED = 0X01, MSG_WHAT_TOPIC = 0X02;
    private static final String SET_JX_Config = "setJxConfig";
    private static final String SET_JX_STATUES = "setJxStatus";
    private MqttConnectOptions mqttConnectOptions;
    private MqttAndroidClient mAndroidClient;
    private ConfigBean mConfigBean;
    private List<String> topicList = new ArrayList<>();
    /**
     * Runs the delayed reconnect jobs: 10 seconds after a failed connect, and 1 second inside
     * reconnect().
     */
    private ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(3);
    /**
     * Means the caller wants to stay connected, not that the link is up; connect sets it,
     * disconnect clears it, and the reconnect paths read it.
     */
    private boolean isConnect = false;
    private Handler handler;

    public MqttClientManager(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setConfigBean(Context mContext, ConfigBean configBean) {
        this.mConfigBean = configBean;
        mqttConnectOptions = configBean.buildOptions();
        try {
            // The client id is the configured id prefixed with "android:", e.g. id 42 gives
            // "android:42". If construction throws, mAndroidClient keeps its previous value (null
            // on the first call) and receive() below skips installing the callback.
            mAndroidClient = new MqttAndroidClient(mContext, mConfigBean.getApolloUrl(), "android:" + configBean.getClientId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置监听
        receive();
    }

    @Override
    public boolean connect() {
        // Returns false only when no configuration has been set; otherwise the method returns
        // true, and the result of the asynchronous connect arrives later in iMqttActionListener.
        if (mConfigBean == null) {
            Log.e(TAG, "配置信息未设置，请优先设置基础参数");
            return false;
        }
        try {
            if (mAndroidClient != null && !isConnect()) {
                // Set before the asynchronous call so that the failure listener's delayed retry
                // and connectionLost see that a connection is still wanted.
                isConnect = true;
                mAndroidClient.connect(mqttConnectOptions, null, iMqttActionListener);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            Log.e(TAG, "connect apollo lost");
            exceptionLog(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            SCLog.e(TAG, e.toString());
            SCLog.e(TAG, "connect apollo lost");
        }
        Log.e(TAG, "Apollo Connected success");
        return true;
    }

    @Override
    public void disconnect() {
        try {
            // Cleared before disconnecting so that a connectionLost callback caused by this
            // disconnect does not start a reconnect.
            isConnect = false;
            if (isConnect()) {
                mAndroidClient.disconnect();
            } else {
                Log.e(TAG, "connect close failure");
            }
        } catch (MqttException e) {
            Log.e(TAG, "connect close failure");
            exceptionLog(e);
        }
        Log.e(TAG, "connect close success");
    }

    /**
     * Disconnects, then drops the client and the handler; callbacks that arrive later find a null
     * handler and post nothing.
     */
    public void destroy() {
        if (mAndroidClient != null) {
            disconnect();
            mAndroidClient = null;
        }
        if (handler != null) {
            handler = null;
        }
        threadPool.shutdownNow();
    }

    @Override
    public boolean isConnect() {
        if (mAndroidClient != null) {
            try {
                return mAndroidClient.isConnected();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    @Override
    public boolean publish(String topic, MessageModel message) {
        boolean isSend = false;
        if (!isConnect()) {
            return isSend;
        }
        // Quality of service and the retained flag come from the configuration; a null message is
        // sent as an empty payload, and the text is encoded with the platform default charset.
        boolean retained = mConfigBean.getIsretained();
        String msgStr = message == null ? "" : message.toString();
        try {
            mAndroidClient.publish(topic, msgStr.getBytes(), mConfigBean.getQos(), retained);
            isSend = true;
        } catch (MqttException e) {
            Log.e(TAG, "send topic is" + topic + " , " + msgStr + " failure");
            exceptionLog(e);
            e.printStackTrace();
            return false;
        }
        Log.d(TAG, "send topic " + topic + " success");
        return isSend;
    }

    public void pushJkConfig(ConfigQo content) {
        // Publishes the config object on the notify/config topic, wrapped in a MessageModel whose
        // second argument repeats the action name used as the last topic segment.
        publish("/velvirio-app-manager/notify/config/" + SET_JX_Config, new MessageModel(0, SET_JX_Config, content, "velvirio-app-manager"));
    }

    public void pushJkState(JxStateBean content) {
        publish("/velvirio-app-manager/notify/dev/" + SET_JX_STATUES, new MessageModel(0, SET_JX_STATUES, content, "velvirio-app-manager"));
    }

    @Override
    public boolean subscribe(String topic) {
        // An empty topic counts as success; nothing is subscribed or recorded.
        if (TextUtils.isEmpty(topic)) {
            Log.e(TAG, "主题为空");
            return true;
        }
        try {
            mAndroidClient.subscribe(topic, mConfigBean.getQos());
            // Recorded only after the client accepted the subscribe call; the list is not
            // de-duplicated here, so repeated subscribes add repeated entries.
            topicList.add(topic);
        } catch (MqttException e) {
            Log.e(TAG, "订阅主题【" + topic + "】失败");
            exceptionLog(e);
            return false;
        }
        Log.e(TAG, "订阅主题【" + topic + "】成功");
        return true;
    }

    @Override
    public boolean subscribe(String[] topics) {
        if (topics.length == 0) {
            Log.e(TAG, "没有传入要订阅的主题");
            return true;
        }
        // Stops at the first failing topic and returns false; topics before it stay subscribed and
        // recorded, and empty entries are skipped.
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic)) {
                try {
                    mAndroidClient.subscribe(topic, mConfigBean.getQos());
                    topicList.add(topic);
                } catch (MqttException e) {
                    Log.e(TAG, "订阅主题【" + topic + "】失败");
                    exceptionLog(e);
                    return false;
                }
                Log.e(TAG, "订阅主题【" + topic + "】成功");
            }
        }
        return true;
    }

    @Override
    public boolean unsubscribe(String[] topics) {
        if (topics.length == 0) {
            Log.e(TAG, "没有传入要注销订阅的主题");
            return true;
        }
        for (String topic : topics) {
            if (!TextUtils.isEmpty(topic)) {
                try {
                    mAndroidClient.unsubscribe(topic);
                    removeSubTopic(topic);
                } catch (MqttException e) {
                    Log.e(TAG, "注销订阅主题【" + topic + "】失败");
                    exceptionLog(e);
                    return false;
                }
                Log.e(TAG, "注销订阅主题【" + topic + "】成功");
            }
        }
        return true;
    }

    @Override
    public boolean unsubscribe(String topic) {
        // Unlike the array overload, an empty topic here returns false.
        if (TextUtils.isEmpty(topic)) {
            Log.e(TAG, "topic is null");
            return false;
        }
        try {
            mAndroidClient.unsubscribe(topic);
            removeSubTopic(topic);
        } catch (MqttException e) {
            Log.e(TAG, "Cancel subscription topic " + topic + " failure");
            exceptionLog(e);
            return false;
        }
        Log.e(TAG, "Cancel subscription topic " + topic + " success");
        return true;
    }

    @Override
    public List<String> getSubTopics() {
        // Returns the internal list itself, so callers see later additions and removals, and any
        // change they make alters the manager's own record.
        return topicList;
    }

    private void exceptionLog(MqttException e) {
        Log.e(TAG, "reason " + e.getReasonCode());
        Log.e(TAG, "msg " + e.getMessage());
        Log.e(TAG, "loc " + e.getLocalizedMessage());
        Log.e(TAG, "cause " + e.getCause());
        Log.e(TAG, "excep " + e);
    }

    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.e(TAG, "连接成功 ");
            if (mAndroidClient != null) {
                // The listener can fire after the link has dropped again; in that case nothing is
                // subscribed and no connected message is posted.
                if (!isConnect()) {
                    return;
                }
                // Unsubscribing first removes every copy of the configured topic from topicList,
                // so after the subscribe it holds exactly one entry even after several reconnects.
                unsubscribe(mConfigBean.getTopic());
                subscribe(mConfigBean.getTopic());
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_WHAT_CONNECTED);
                }
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            exception.printStackTrace();
            Log.e(TAG, "连接失败" + exception.toString());
            // 失败后延迟重连; a failure that arrives after destroy schedules nothing
            if (threadPool.isShutdown()) {
                return;
            }
            threadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    if (isConnect) {
                        reconnect();
                    }
                }
            }, 10000, TimeUnit.MILLISECONDS);
        }
    };

    private void receive() {
        if (mAndroidClient == null) {
            Log.e(TAG, "apollo cannot arrived with not has connected");
            return;
        }
        mAndroidClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.e(TAG, "losing apollo connect");
                if (isConnect) {
                    reconnect();
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                String message = new String(mqttMessage.getPayload(), "utf-8");
                if (handler != null) {
                    Message msg = Message.obtain();
                    // Topics are normalised to start with '/', e.g. "velvirio/x" is posted as
                    // "/velvirio/x"; the payload is decoded as UTF-8 and passed in the bundle under
                    // "data".
                    String nowTopic = topic.charAt(0) == '/' ? topic : "/" + topic;
                    msg.obj = nowTopic;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", message);
                    msg.setData(bundle);
                    msg.what = MSG_WHAT_TOPIC;
                    handler.sendMessage(msg);
                }
                SCLog.i(TAG, "receiver topic: " + topic + "\tmessage: " + message + "\t\tthread:" + Thread.currentThread().getName());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.e(TAG, "push success");
                Intent intent = new Intent(PAHOACTION);
                // Uses the context held by the configuration, since this class keeps no context of
                // its own.
                mConfigBean.getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Synchronized so that loss and failure callbacks do not interleave here. It does nothing when
     * the client is gone or already connected; otherwise it frees the client's resources before
     * scheduling connect one second later.
     */
    private synchronized void reconnect() {
        if (mAndroidClient != null) {
            if (!isConnect()) {
                // 解绑资源防止堆栈堆积
                mAndroidClient.unregisterResources();
                // 延迟一秒执行重连
                threadPool.schedule(new Runnable() {
                    @Override
                    public synchronized void run() {
                        connect();
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }


    private void removeSubTopic(String removeTopic) {
        if (TextUtils.isEmpty(removeTopic)) {
            Log.e(TAG, "removeTopic is not null");
        } else {
            // Stepping i back after a removal rechecks the element that shifted into slot i, so
            // every copy goes: removing "/a" from ["/a","/a","/b"] leaves ["/b"].
            for (int i = 0; i < topicList.size(); i++) {
                boolean ifD = topicList.get(i).equals(removeTopic);
                if (ifD) {
                    topicList.remove(i);
                    i--;
                }
            }
        }
    }

}
