/*
 * Turns in-app broadcasts about new chat messages and notices into system notifications, with a
 * screen wake, a short vibration and the default notification sound. registerReceiver must run
 * first: it starts the worker HandlerThread and registers the filter. onReceive then posts message
 * and notice work to that thread. The ACTION_MESSAGE_ACTIVITY_START and
 * ACTION_MESSAGE_ACTIVITY_STOP broadcasts toggle isMainStart, which suppresses message
 * notifications while the chat page is open. The start broadcast also cancels every notification
 * id this instance has posted, using the ids recorded in notificationIds.
 */
package cn.velvirio.sc_uni_app.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.text.SpannableString;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.ScreenLockUtils;
import cn.velvirio.sc_uni_app.view.msg.ChatRoomActivity;
import cn.velvirio.sc_uni_app.view.msg.MentionManager;
import cn.velvirio.sc_uni_app.view.msg.NoticeDetailActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.MsgItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import velvirio.cn.message.event.MessageEventArgs;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.Notice;
import velvirio.cn.message.utils.MentionUtils;
import velvirio.sc_video.model.PushVideoRecord;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getCanonicalName();
    /**
     * Minimum gap in milliseconds between two vibrations from vibrationOnce.
     */
    private static final long VIBRATION_LEAST_DURATION = 2500;
    /**
     * Channel of the message and notice notifications. It is silent, as startAlarm plays the sound.
     */
    private static final String CHANNEL_ID = "sc_uni_app_message";

    public static final String ACTION_PUSH_CAMERA = TAG + ".action_push_camera";
    public static final String ACTION_NEW_MESSAGE = TAG + ".action_new_message";
    public static final String ACTION_NEW_NOTICE = TAG + ".action_new_notice";
    public static final String ACTION_MESSAGE_ACTIVITY_START = TAG + ".action_message_start";
    public static final String ACTION_MESSAGE_ACTIVITY_STOP = TAG + ".action_message_stop";

    public static final String EXTRA_MESSAGE_DATA = TAG + ".extra_message_data";
    public static final String EXTRA_NOTICE_DATA = TAG + ".extra_notice_data";

    /**
     * Static, so the vibrationOnce throttle is shared by every caller in the process rather than
     * held per receiver instance.
     */
    private static long lastVibrationTime = 0;

    /**
     * Queue of message beans still waiting to be notified. Beans skipped for a missing
     * conversation or do-not-disturb stay here and are re-evaluated with every later message,
     * until handleMessage clears the queue while the chat page is open.
     */
    private List<MessageBean> messageList = new ArrayList<>();

    private HandlerThread handlerThread;
    private Handler threadHandler;

    /**
     * Ids of every notification posted by this instance, kept so handleMainStart can cancel them
     * all at once.
     */
    private HashSet<Integer> notificationIds = new HashSet<>();
    private boolean isMainStart = false;
    protected Vibrator mVibrator;


    public void registerReceiver(Context context) {
        // A fresh HandlerThread is created on every call, so isAlive is false here and the thread
        // is always started before its looper is read.
        handlerThread = new HandlerThread(TAG + ".Notification");
        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }
        threadHandler = new Handler(handlerThread.getLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUSH_CAMERA);
        filter.addAction("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED");
        filter.addAction(ACTION_NEW_MESSAGE);
        filter.addAction(ACTION_NEW_NOTICE);
        filter.addAction(ACTION_MESSAGE_ACTIVITY_START);
        filter.addAction(ACTION_MESSAGE_ACTIVITY_STOP);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app (and the
        // system).
        context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
        if (handlerThread != null) {
            handlerThread.quit();
        }
        // After this, any new-message or new-notice broadcast would post to a null handler, so
        // this must be the last call on the receiver.
        threadHandler = null;
    }

    /**
     * Runs on the thread the receiver was registered with. Mention bookkeeping and the start/stop
     * flags are handled inline here. Message and notice notifications are only wrapped in a
     * Runnable and handed to the worker thread, so the slower database and notification work
     * happens off this thread.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Runnable runnable = null;
        if ("cn.jaldevel.message.MessageEventArgs.ACTION_RECEIVED".equals(action)) {
            // The message service puts a MessageEventArgs under this extra key. Each non-null
            // MessageInfo it carries is stored per conversation, so showNotification can later
            // prefix a mention head.
            final MessageEventArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
            // 记录收到消息中的@提醒信息
            List<MessageInfo> messageInfoList = java.util.Arrays.asList(args.getDatas());
            for (MessageInfo messageInfo : messageInfoList) {
                if (messageInfo != null) {
                    MentionManager.setMentionInfo(messageInfo.getConversationId(), messageInfo);
                }
            }
        } else if (ACTION_PUSH_CAMERA.equals(action)) {
            PushVideoRecord record = intent.getParcelableExtra(EXTRA_MESSAGE_DATA);
            if (record == null) {
                return;
            }

        } else if (ACTION_NEW_MESSAGE.equals(action)) {
            final MessageBean msgBean = intent.getParcelableExtra(EXTRA_MESSAGE_DATA);
            if (msgBean == null) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    handleMessage(context, msgBean);
                }
            };
        } else if (ACTION_NEW_NOTICE.equals(action)) {
            final Notice notice = intent.getParcelableExtra(EXTRA_NOTICE_DATA);
            if (notice == null) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    handleNotice(context, notice);
                }
            };
        } else if (ACTION_MESSAGE_ACTIVITY_START.equals(action)) {
            handleMainStart(context);
        } else if (ACTION_MESSAGE_ACTIVITY_STOP.equals(action)) {
            handleMainStop(context);
        }

        // 执行对应任务
        if (runnable != null) {
            threadHandler.post(runnable);
        }
    }

    /**
     * Runs on the worker thread. The new bean is appended to the queue, and each queued bean is
     * then turned into a MsgItem. A bean is skipped when its conversation is not found, or when
     * the conversation is on do-not-disturb and the message does not @ the current user. Every
     * bean that became an item is removed from the queue. If at least one item was built, the
     * screen is woken, the device vibrates and sounds once, and one notification is posted per
     * item.
     */
    private void handleMessage(Context context, MessageBean msgBean) {
        messageList.add(msgBean);
        if (messageList.size() == 0) {
            return;
        }

        // 亮屏
        if (ScreenLockUtils.isScreenLocked(context)) {
            ScreenLockUtils.wakeScreen(context);
        }

        // 聊天页面打开过程中，不再处理接收到的任何新消息
        if (isMainStart) {
            messageList.clear();
            return;
        }

        // 消息服务未连接时不处理
        MessageManager messageManager = SipManager.getInstance().getMessageManager();
        // When not connected the queue is kept as is, so these beans are retried on the next
        // incoming message.
        if (!messageManager.isConnect()) {
            return;
        }

        Map<MessageBean, MsgItem> msgInfoMap = new HashMap<>(messageList.size());
        List<MessageBean> removedList = new ArrayList<>();
        for (MessageBean bean : messageList) {
            MessageType messageType = MessageType.convert(bean.getType());

            // 消息通知
            Conversation conversation = messageManager.getDaoManager().getConversation(bean.getConversationId());
            if (conversation == null){
                continue;
            }

            boolean isMentionedAll = false;

            if (conversation.isGroupChat() && messageType == MessageType.TYPE_TEXT) {
                // Only group text messages are checked for an @ of the current user. An @ lets the
                // message through even when the conversation is on do-not-disturb.
                isMentionedAll = MentionUtils.messageAtSelf(bean.getContent(), DataModel.getUserId());
            }

            if (conversation.getState().getDoNotDisturb() && !isMentionedAll) {
                continue;
            }

            String content = bean.getContent();
            String details;
            if (messageType == MessageType.TYPE_VIDEO) {
                details = "[视频]";
            } else if (messageType == MessageType.TYPE_IMAGE) {
                details = "[图片]";
            } else if (messageType == MessageType.TYPE_VOICE) {
                details = "[音频]";
            } else if (messageType == MessageType.TYPE_OTHER_FILE) {
                details = "[文件]" + bean.getFileName();
            }else {
                // Text messages get their raw mention markup converted to display form. Media and
                // file types get a fixed bracketed label instead, with the file name appended for
                // files.
                details = MentionUtils.mention2Show(content).toString();
            }
            MsgItem item = new MsgItem(conversation.getName(), details, bean.getSendTimeDate());
            item.convrId = bean.getConversationId();
            // Unread count is read from the database at build time. showNotification uses it to
            // add a count prefix when it is above 1.
            item.unreadCount = messageManager.getDaoManager().getUnreadCountByConvrId(bean.getConversationId());
            msgInfoMap.put(bean, item);
            removedList.add(bean);
        }
        messageList.removeAll(removedList);

        if (msgInfoMap.size() == 0) {
            return;
        }

        // 亮屏
        if (ScreenLockUtils.isScreenLocked(context)) {
            ScreenLockUtils.wakeScreen(context);
        }

        startVibrator(context);
        // 播放通知声音
        startAlarm(context);

        // 显示通知
        for (Map.Entry<MessageBean, MsgItem> item : msgInfoMap.entrySet()) {
            showNotification(context, item.getKey(), item.getValue());
        }


        // This Handler binds to the current thread's looper, which is the worker thread. With the
        // pattern in startVibrator, 800 ms covers the first 500 ms off phase and the 300 ms on
        // phase, so roughly one buzz is felt before the repeat is cancelled.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                stopVibrator();
            }
        }, 800);
    }

    /**
     * Example: sender "A", details "hi" and unreadCount 3 give "[3]A: hi". With unreadCount 0 or 1
     * the text is just "A: hi".
     */
    private void showNotification(Context context, MessageBean msg, MsgItem item) {
        String name = item.name;
        String details;
        if (item.unreadCount <= 1) {
            details = msg.getSenderName() + ": " + item.details;
        } else {
            details = "[" + item.unreadCount + "]" + msg.getSenderName() + ": " + item.details;
        }

        //@mention 显示
        String mentionText = MentionUtils.mention2Show(details).toString();
        SpannableString mentionStr = new SpannableString(mentionText);
        //判断该会话是否被@，给消息加上前缀
        if(MentionManager.isMentioned(item.convrId)){
             // The mention head is added only when MentionManager holds a mention record for this
             // conversation, which onReceive stores from received message events.
             mentionStr = MentionManager.addMentionHead(mentionText);
        }

        long when = msg.getSendTimeDate() != null ? msg.getSendTimeLong() : System.currentTimeMillis();
        // The cast binds before the mask, so the long id is first truncated to its low 32 bits,
        // then the top three bits are cleared, which keeps the id non-negative. Example:
        // 0x1_2000_0005 truncates to 0x20000005 and masks to 5. The same conversation always maps
        // to the same id, so a newer message replaces that conversation's previous notification.
        int notificationId = (int) (long) msg.getConversationId() & 0x1fffffff;

        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ChatRoomActivity.EXTRA_DATA, item);
        // Using the notification id as the request code keeps one PendingIntent per conversation.
        // FLAG_CANCEL_CURRENT replaces the old one, so the extras carry the latest MsgItem.
        PendingIntent mainIntent = PendingIntent.getActivity(context, notificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Notification noti = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.icon_notification)
                .setTicker("你有新的消息")
                .setContentTitle(name)
                .setContentText(mentionStr)
                .setWhen(when)
                .setContentIntent(mainIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);
        notificationManager.notify(notificationId, noti);

        synchronized (notificationIds) {
            notificationIds.add(notificationId);
        }
    }

    /**
     * Runs on the worker thread. It follows the same wake, vibrate, sound and notify sequence as
     * handleMessage, but with no queue, and it is not suppressed by isMainStart.
     */
    private void handleNotice(Context context, Notice notice) {
        // 如果是自己创建的公告，那么忽略。
        if (notice.getCreatorId() == DataModel.getUserId()) {
            return;
        }

        // 亮屏
        if (ScreenLockUtils.isScreenLocked(context)) {
            ScreenLockUtils.wakeScreen(context);
        }

        startVibrator(context);
        // 播放通知声音
        startAlarm(context);

        // 显示通知
        showNotification(context, notice);

        new Handler().postDelayed(new Runnable(){
            public void run() {
                stopVibrator();
            }
        }, 800);
    }

    private void showNotification(Context context, Notice notice) {
        // The title comes from a string resource formatted with the creator's name.
        String title = context.getString(R.string.notice_notification_title, notice.getCreatorName());

        String details = notice.getTitle();
        long when = notice.getCreateTime();
        // Same truncate-then-mask scheme as the message id, but this mask keeps bit 29 and bits 0
        // to 27.
        int notificationId = (int) notice.getId() & 0x2fffffff;

        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NoticeDetailActivity receives only the notice id, not the whole Notice.
        intent.putExtra("extra_notice_id", notice.getId());
        PendingIntent mainIntent = PendingIntent.getActivity(context, notificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Notification noti = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.icon_notification)
                .setTicker("你有新的公告")
                .setContentTitle(title)
                .setContentText(details)
                .setWhen(when)
                .setContentIntent(mainIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager);
        notificationManager.notify(notificationId, noti);

        synchronized (notificationIds) {
            notificationIds.add(notificationId);
        }
    }

    /**
     * From Android O a notification needs a channel; creating one with an existing id again is
     * allowed and keeps the first settings.
     */
    private void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Returns true only when this app's process is listed with an importance other than
     * foreground. Returns false when it is in the foreground or is not in the list at all.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Called inline from onReceive. It cancels every recorded notification and then sets the flag,
     * so handleMessage drops new messages until handleMainStop clears it.
     */
    public void handleMainStart(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (notificationIds) {
            for (int id : notificationIds) {
                notificationManager.cancel(id);
            }
            notificationIds.clear();
        }

        isMainStart = true;
    }

    public void handleMainStop(Context context) {
        isMainStart = false;
    }

    private void startAlarm(Context context) {
        // Uses the user's default notification sound. If none is configured, or it cannot be
        // loaded, nothing plays.
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alarm == null) {
            return;
        }
        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), alarm);
        if (r != null) {
            r.play();
        }
    }

    private void startVibrator(Context context) {
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrator != null) {
            synchronized (mVibrator) {
                // Starting at index 0 of {500, 300, 500, 300}, the vibrator waits 500 ms, buzzes
                // 300 ms, and repeats indefinitely because the repeat index is 0. Only
                // stopVibrator ends it.
                long[] pattern = {500, 300, 500, 300}; // OFF/ON/OFF/ON...
                mVibrator.vibrate(pattern, 0);
            }
        }
    }

    private void stopVibrator() {
        if (mVibrator != null) {
            synchronized (mVibrator) {
                mVibrator.cancel();
                // Clearing the field makes the next startVibrator fetch the Vibrator service
                // again.
                mVibrator = null;
            }
        }
    }

    /**
     * Single 300 ms buzz, throttled through the static timestamp. Example: a call at t=1000
     * vibrates; a call at t=3000 returns early because 2000 < 2500. lastVibrationTime is updated
     * only when a Vibrator was obtained.
     */
    public static void vibrationOnce(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastVibrationTime < VIBRATION_LEAST_DURATION) {
            return;
        }

        Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(300);
            lastVibrationTime = now;
        }
    }
}
