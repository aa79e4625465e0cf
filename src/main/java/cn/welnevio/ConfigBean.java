/*
 * Holds the settings an Android MQTT client needs (broker URL, credentials, topics, a client id
 * prefix, QoS and a retained flag) and turns them into Paho MqttConnectOptions. The constructors
 * replace an empty user name, password or URL with fixed defaults. buildOptions applies the
 * credential defaults again, so a setter that stored an empty value still gives usable options.
 * getClientId joins the id prefix to a UUID built from device identifiers, or to a random UUID
 * when those cannot be read.
 */
package cn.welnevio;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class ConfigBean {
        private String apolloUrl;
        private String apolloUserName;
        private String apolloUserPassword;
        private String[] topic;
        private String apolloId;
        private Context context;
        private int qos;
        private boolean isretained;

        /**
         * Only the first two constructors call this; the four-argument constructor skips it, so
         * there qos stays 0 and isretained stays false.
         */
        private void initConfigBean(){
                this.qos = 1;
                this.isretained = false;
                this.apolloUserName = "admin";
                this.apolloUserPassword = "password";
        }
        /**
         * With this constructor apolloUrl stays null until setApolloUrl is called.
         */
        public ConfigBean(Context context) {
                this.context = context;
                initConfigBean();
        }

        public ConfigBean(Context context, String apolloUrl) {
                this.context = context;
                initConfigBean();
                // A null or empty URL falls back to a broker on the local host at port 61613.
                this.apolloUrl = TextUtils.isEmpty(apolloUrl) ? "tcp://127.0.0.1:61613" : apolloUrl;
        }

        public ConfigBean(Context context, String apolloUserName, String apolloUserPassword, String apolloUrl) {
                this.context = context;
                this.apolloUserName = TextUtils.isEmpty(apolloUserName) ? "admin" : apolloUserName;
                this.apolloUserPassword = TextUtils.isEmpty(apolloUserPassword) ? "password" : apolloUserPassword;
                this.apolloUrl = TextUtils.isEmpty(apolloUrl) ? "tcp://127.0.0.1:61613" : apolloUrl;
        }

        /**
         * qos is stored as given; no range check is made here.
         */
        public ConfigBean(Context context, String apolloUserName, String apolloUserPassword, String apolloUrl, int qos, boolean isretained) {
                this.context = context;
                this.apolloUserName = TextUtils.isEmpty(apolloUserName) ? "admin" : apolloUserName;
                this.apolloUserPassword = TextUtils.isEmpty(apolloUserPassword) ? "password" : apolloUserPassword;
                this.apolloUrl = TextUtils.isEmpty(apolloUrl) ? "tcp://127.0.0.1:61613" : apolloUrl;
                this.qos = qos;
                this.isretained = isretained;
        }

        public int getQos() {
                return qos;
        }

        public void setQos(int qos) {
                this.qos = qos;
        }

        public boolean getIsretained() {
                return isretained;
        }

        public void setIsretained(boolean isretained) {
                this.isretained = isretained;
        }

        public String getApolloUserName() {
                return apolloUserName;
        }

        public void setApolloUserName(String apolloUserName) {
                this.apolloUserName = apolloUserName;
        }

        public String getApolloUserPassword() {
                return apolloUserPassword;
        }

        public void setApolloUserPassword(String apolloUserPassword) {
                this.apolloUserPassword = apolloUserPassword;
        }

        public String getApolloUrl() {
                return apolloUrl;
        }

        public Context getContext() {
                return context;
        }

        public void setApolloUrl(String apolloUrl) {
                this.apolloUrl = apolloUrl;
        }

        public String getClientId() {
                String serial;
                UUID uuid;
                // Any exception inside the try, such as a null device id, a null androidId or a
                // missing permission, leads to the random fallback.
                try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The high 64 bits come from this object's hashCode, so two ConfigBean
                        // instances on the same device can give different ids; the low 64 bits put
                        // the device id hash in the upper half and OR in the androidId hash.
                        uuid = new UUID((long) hashCode(), ((long) tm.getDeviceId().hashCode() << 32) | (androidId.hashCode() & 0xffffffffL));
                } catch (Exception e) {
                        // fall back to a random id when device identifiers are unavailable
                        uuid = UUID.randomUUID();
                }
                serial = uuid.toString();
                // If setApolloId was never called, string concatenation makes the prefix the text
                // "null".
                return this.apolloId + serial;
        }

        public MqttConnectOptions buildOptions() {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setUserName(TextUtils.isEmpty(getApolloUserName()) ? "admin" : getApolloUserName()); //用户名
                options.setPassword((TextUtils.isEmpty(getApolloUserPassword()) ? "password" : getApolloUserPassword()).toCharArray()); //密码
                // Ten seconds, in Paho's unit for this option.
                options.setConnectionTimeout(10);   //连接超时
                // 如果设置为true，客户端和服务器之间的连接将不会保持状态
                options.setCleanSession(true);
                // URL, topics, qos and the retained flag are not part of these options; callers
                // read them from the getters.
                return options;
        }

        public String getApolloId() {
                return apolloId;
        }

        public void setApolloId(String apolloId) {
                this.apolloId = apolloId;
        }

        public String[] getTopic() {
                // The stored array itself is returned, so changes made by the caller also change
                // this bean.
                return topic;
        }

        public void setTopic(String[] topic) {
                this.topic = topic;
        }
}
