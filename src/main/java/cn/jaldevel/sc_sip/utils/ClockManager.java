/*
 * Runs a Runnable repeatedly using AlarmManager broadcasts that this object receives itself.
 * init() registers the receiver and must come before start(); start() schedules the first alarm
 * after an offset. Each delivery matching the current alarm id then schedules the next alarm one
 * interval later and runs the action. cancel() and destroy() clear the id, so a broadcast that
 * arrives late is dropped.
 */
package cn.jaldevel.sc_sip.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ClockManager extends BroadcastReceiver {

    private static final String TAG = ClockManager.class.getName();
    private static final String DEFAULT_ACTION_ALARM_REPEAT =
            ClockManager.class.getCanonicalName() + ".action_alarm_repeat";
    private static final String DEFAULT_ACTION_ALARM_ONCE_ABOVE_23 =
            ClockManager.class.getCanonicalName() + ".action_alarm_once_above_23";
    private static final String DEFAULT_ACTION_ALARM_ONCE =
            ClockManager.class.getCanonicalName() + ".action_alarm_once";
    private static final String EXTRA_UUID =
            ClockManager.class.getCanonicalName() + ".extra_uuid";
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.CHINA);
    /**
     * Each action ends with this instance's own UUID, so two ClockManager instances never receive
     * each other's alarms.
     */
    private final String actionAlarmRepeat;
    private final String actionAlarmOnce;
    private final String actionAlarmOnceAbove23;
    private AlarmManager alarmManager;
    private PendingIntent clockIntent;
    private Context context;
    private long alarmIntervalMillis;
    private Runnable clockAction;
    /**
     * Id of the current run, sent as an extra; onReceive ignores any broadcast whose id differs,
     * including those left over from an earlier start().
     */
    private String alarmUuid;

    public ClockManager() {
        String uuid = UUID.randomUUID().toString();
        actionAlarmRepeat = DEFAULT_ACTION_ALARM_REPEAT + "." + uuid;
        actionAlarmOnce = DEFAULT_ACTION_ALARM_ONCE + "." + uuid;
        actionAlarmOnceAbove23 = DEFAULT_ACTION_ALARM_ONCE_ABOVE_23 + "." + uuid;
    }

    /**
     * A null context is ignored, leaving alarmManager null, so a later start() schedules nothing.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionAlarmRepeat);
        intentFilter.addAction(actionAlarmOnce);
        intentFilter.addAction(actionAlarmOnceAbove23);
        this.context.registerReceiver(this, intentFilter);
    }

    /**
     * Example: offset 5000 and delay 60000 fire first about 5 s after the call. Each delivery then
     * re-arms 60 s later and runs the action, so it runs at about 5 s, 65 s, 125 s and so on.
     */
    public void start(Runnable clockAction, long offset, long delay) {
        if (clockIntent != null) {
            cancel();
        }
        this.clockAction = clockAction;
        String uuid = UUID.randomUUID().toString();
        setAlarmTime(alarmManager, uuid, offset);
        // The id is assigned only after scheduling; onReceive compares against it, so it must be
        // set before the broadcast is handled.
        alarmUuid = uuid;
        alarmIntervalMillis = delay;
    }

    public void cancel() {
        if (clockIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(clockIntent);
            clockIntent = null;
        }
        alarmUuid = null;
        alarmIntervalMillis = 0;
    }

    /**
     * Unregisters only when init() stored a context, so calling it without init() or calling it
     * twice is harmless.
     */
    public void destroy() {
        if (clockIntent != null) {
            cancel();
        }
        if (context != null) {
            context.unregisterReceiver(this);
        }
        context = null;
    }

    /**
     * A negative delay, a missing AlarmManager or an empty id schedules nothing and leaves
     * clockIntent as it was.
     */
    private void setAlarmTime(AlarmManager alarmManager, String uuid, long alarmInMillis) {
        if (alarmManager == null || TextUtils.isEmpty(uuid) || (alarmInMillis < 0)) {
            return;
        }
        // A zero delay sends the broadcast at once. If the PendingIntent was cancelled, it falls
        // through and schedules an alarm with no delay instead.
        if (alarmInMillis == 0) {
            Intent intent = new Intent(actionAlarmOnce);
            intent.putExtra(EXTRA_UUID, uuid);
            // Request code 0 and an extras-blind intent match mean every schedule for an action
            // reuses one PendingIntent; FLAG_UPDATE_CURRENT replaces its id extra with the new
            // one.
            clockIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                clockIntent.send();
                return;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(actionAlarmOnceAbove23);
            intent.putExtra(EXTRA_UUID, uuid);
            clockIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Exact wall-clock alarm that may fire while the device is idle, waking it if needed.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + alarmInMillis,
                    clockIntent);
            Log.d(TAG, ">= 23 startTime " + dateFormat.format(new Date()) + " uuid : " + uuid);
        } else {
            Intent intent = new Intent(actionAlarmOnce);
            intent.putExtra(EXTRA_UUID, uuid);
            clockIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Lets the alarm fire anywhere within a 1000 ms window after the target time.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmInMillis, 1000, clockIntent);
            Log.d(TAG, "19~23 startTime " + dateFormat.format(new Date()) + " uuid : " + uuid);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String uuid = intent.getStringExtra(EXTRA_UUID);
        // Requires both ids to be present and equal; after cancel() alarmUuid is null, so every
        // later broadcast stops here.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(alarmUuid) || !alarmUuid.equals(uuid)) {
            return;
        }
        if (alarmIntervalMillis > 0) {
            // Re-arms before running the action, so an exception thrown by the action does not
            // stop the next alarm from being scheduled.
            setAlarmTime(alarmManager, alarmUuid, alarmIntervalMillis);
            if (clockAction != null) {
                clockAction.run();
            }
        }
    }
}
