/*
 * Stand-in for the JPush SDK's CustomMessage (not served).
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{" + messageId + "," + title + "," + message + "," + extra + "}";
    }
}
