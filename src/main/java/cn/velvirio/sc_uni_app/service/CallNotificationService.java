/*
 * Shows an ongoing notification while a call or meeting is active and refreshes its text every
 * second with the elapsed time. onCreate fetches the SipContext and registers a receiver for the
 * notification's click broadcast; onStartCommand stores the start intent, builds and posts the
 * notification, then starts a one-second Timer that rebuilds it through updateCallTime. A click
 * sends the broadcast, and onClickNotification opens CallActivity and stops the service, whose
 * onDestroy cancels the timer and removes the notification. notificationBuilder is shared with the
 * timer thread, and setting it to null is what stops further updates.
 */
package cn.velvirio.sc_uni_app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.call.CallActivity;
import cn.velvirio.sc_uni_app.widget.WindowService;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于呼叫通知
 **/
public class CallNotificationService extends Service {
    private static final String TAG = CallNotificationService.class.getName();
    /**
     * The same request code and notification id are reused, so each start replaces the earlier
     * PendingIntent and notification instead of adding new ones.
     */
    private static final int REQUEST_CODE = 512;
    private static final int NOTIFY_ID = 4112;
    private static final String EXTRA_CALL_TYPE = WindowService.CALLTYPE;
    private static final String EXTRA_MEMBER_LEAVE = WindowService.EXTRA_MEMBER_LEAVE;
    private static final String EXTRA_MEMBER_UPDATE_STATE = WindowService.EXTRA_MUPDATE_STATE;
    private static final String ACTION_UPDATE_STATE = "action_member_update_state";
    /**
     * The click action gets the class name as prefix; the receiver in initReceiver listens for
     * exactly this string.
     */
    private static final String ACTION_NOTIFICATION_CLICK = CallNotificationService.class.getCanonicalName() + ".action_notification_click";
    private static final String ACTION_LEAVE = "action_member_leave";

    SipContext sipContext;

    private Intent mIntent;
    private BroadcastReceiver notificationReceiver;
    private Notification.Builder notificationBuilder;
    private Timer callTimer;
    private TimerTask callTimerTask;

    @Override
    public void onCreate() {
        super.onCreate();

        sipContext = SipManager.getInstance().getSipContext();
        initReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // With START_STICKY the system may restart the service with a null intent; then only a
        // toast is shown and no notification or timer is set up.
        if (intent == null) {
            ToastUtil.showToast(this, "WindowService start error", Toast.LENGTH_SHORT);
            return START_STICKY;
        }

        mIntent = intent;
        String content = getCallText();
        // The tap is routed through a broadcast to this service's own receiver, not straight to an
        // Activity, so the service can tidy up before opening the call screen.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, new Intent(ACTION_NOTIFICATION_CLICK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(content);
        if (sipContext != null) {
            if (sipContext.getCurrentSession() != null) {
                // The ticker text depends on whether the current session is a meeting or an
                // ordinary call.
                notificationBuilder.setTicker(getResources().getString(sipContext.getCurrentSession().isMeeting() ? R.string.move_call_view_in_meeting : R.string.move_call_view_in_call));
            }
        }
        // From Android O a notification needs a channel; creating one with an existing id again is
        // allowed and keeps the first settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("sc_uni_app", "通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("sc_uni_app");
        }
        Notification notification = notificationBuilder.build();
        // The flags are set on the built object and must be applied again after every build, as
        // updateCallTime does.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFY_ID, notification);

        // The first update runs at once and then every 1000 ms until the timer is cancelled.
        startTimer();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the notification is removed, so a late tick cannot post it
        // again.
        cancelTimer();
        synchronized (this) {
            notificationBuilder = null;
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.cancel(NOTIFY_ID);
        }

        destroyReceiver();
        sipContext = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initReceiver() {
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onClickNotification();
            }
        };

        registerReceiver(notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_CLICK));
    }

    private void destroyReceiver() {
        if (notificationReceiver != null) {
            // The field is set to null after unregistering, so the second call from onDestroy
            // after a click does nothing instead of unregistering twice.
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    private void startTimer() {
        // Any earlier timer is cancelled first, so repeated onStartCommand calls leave only one
        // timer running.
        cancelTimer();
        callTimer = new Timer();
        callTimerTask = new TimerTask() {
            @Override
            public void run() {
                updateCallTime();
            }
        };
        callTimer.schedule(callTimerTask, 0, 1000);
    }

    private void cancelTimer() {
        if (callTimerTask != null) {
            callTimerTask.cancel();
            callTimerTask = null;
        }

        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    private synchronized void updateCallTime() {
        // This runs on the Timer thread; a null builder (after a click or onDestroy) or no current
        // session makes the tick do nothing.
        if (notificationBuilder == null) {
            return;
        }

        if (sipContext == null) {
            return;
        }

        if (sipContext.getCurrentSession() == null) {
            return;
        }

        try {
            String content = getCallText();
            notificationBuilder.setContentText(content);
            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFY_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCallText() {
        // Without a session the text is empty, so the notification posted at start shows only the
        // title.
        if (sipContext == null) {
            return "";
        }

        if (sipContext.getCurrentSession() == null) {
            return "";
        }

        long timeImp = sipContext.getCurrentSession().getStartTime();
        long timeNow = System.currentTimeMillis();

        // Elapsed time in milliseconds; a session started at 10:00:00 and read at 10:01:05 gives
        // 65000, which DateUtils.reckonByTime formats after the call or meeting label.
        long diffTime = timeNow - timeImp;

        return String.format("%s : %s", getResources().getString(sipContext.getCurrentSession().isMeeting() ? R.string.move_call_view_in_meeting : R.string.move_call_view_in_call), DateUtils.reckonByTime(diffTime));
    }

    private void onClickNotification() {
        // Clearing the builder first stops the timer ticks before the activity starts.
        synchronized (this) {
            notificationBuilder = null;
        }
        Intent myIntent = new Intent(this, CallActivity.class);
        if (mIntent != null) {
            String isJumpFrom = mIntent.getStringExtra(EXTRA_CALL_TYPE);
            // The extra is read from the intent that started the service; when it is missing or
            // empty, CallActivity gets ACTION_NEWCALL set to false.
            if (TextUtils.isEmpty(isJumpFrom)) {
                myIntent.putExtra("ACTION_NEWCALL", false);
            }
        }
        // These flags let the service start an Activity from outside one and bring an existing
        // CallActivity to the front instead of stacking a new copy.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(myIntent);
        destroyReceiver();
        // stopSelf leads to onDestroy, which cancels the timer and removes the notification.
        stopSelf();
    }

    private int getUpdateMember(String userId) {
        int member = 0;
        return member;
    }
}
