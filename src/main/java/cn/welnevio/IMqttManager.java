/*
 * An MQTT client of the platform push service: configure, connect, publish, (un)subscribe.
 */
package cn.welnevio;

import android.content.Context;
import java.util.List;

public interface IMqttManager {

    void setConfigBean(Context context, ConfigBean configBean);

    boolean connect();

    void disconnect();

    boolean isConnect();

    boolean publish(String topic, MessageModel message);

    boolean subscribe(String topic);

    boolean subscribe(String[] topics);

    boolean unsubscribe(String[] topics);

    boolean unsubscribe(String topic);

    List<String> getSubTopics();
}
