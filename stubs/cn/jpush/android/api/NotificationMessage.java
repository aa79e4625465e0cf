/*
 * Stand-in for the JPush SDK's NotificationMessage (not served): the fields the app reads.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public int notificationId;
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras = "{}";
}
