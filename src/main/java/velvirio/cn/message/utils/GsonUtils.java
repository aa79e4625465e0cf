/*
 * The Gson set-up of the message SDK.
 */
package velvirio.cn.message.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    /** A Gson that reads and writes dates as "yyyy-MM-dd HH:mm:ss". */
    public static Gson create() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }
}
