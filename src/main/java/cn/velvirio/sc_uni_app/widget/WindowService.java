/*
 * The floating call window: while a call or meeting is minimised it shows a small movable view
 * (MoveCallView) over other apps with the elapsed time; tapping it reopens the call (CallActivity)
 * or the meeting (MeetingActivity with the intent's action, host and members) and ends the
 * window. Member changes sent while it floats (action_member_update_state, action_member_leave)
 * keep the meeting's list current for the reopened screen.
 */
package cn.velvirio.sc_uni_app.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.call.CallActivity;
import cn.velvirio.sc_uni_app.view.meeting.MeetingActivity;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

public class WindowService extends Service {
    public static final String CALLTYPE = "CALLTYPE";
    public static final String EXTRA_MEMBER_LEAVE = "EXTRA_MEMBER_LEAVE";
    public static final String EXTRA_MUPDATE_STATE = "EXTRA_MUPDATE_STATE";
    private static final String ACTION_UPDATE_STATE = "action_member_update_state";
    private static final String ACTION_LEAVE = "action_member_leave";

    private WindowManager windowManager;
    private MoveCallView moveCallView;
    private Intent startIntent;
    private long startTime;
    private final ArrayList<MeetingMember> members = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (moveCallView != null) {
                moveCallView.setStartTime(startTime);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver memberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_STATE.equals(intent.getAction())) {
                MeetingMember m = intent.getParcelableExtra(EXTRA_MUPDATE_STATE);
                if (m != null) {
                    removeByTel(m.getTel());
                    members.add(m);
                }
            } else if (ACTION_LEAVE.equals(intent.getAction())) {
                MeetingMember m = intent.getParcelableExtra(EXTRA_MEMBER_LEAVE);
                if (m != null) removeByTel(m.getTel());
            }
        }
    };

    private void removeByTel(String tel) {
        for (int i = members.size() - 1; i >= 0; i--) {
            if (tel != null && tel.equals(members.get(i).getTel())) members.remove(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_STATE);
        filter.addAction(ACTION_LEAVE);
        // On Android 13 and later, RECEIVER_NOT_EXPORTED takes the member changes only from this
        // app (MeetingActivity), not from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(memberReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(memberReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startIntent = intent;
        if (intent != null) {
            ArrayList<MeetingMember> list = intent.getParcelableArrayListExtra(MeetingActivity.EXTRA_LIST);
            members.clear();
            if (list != null) members.addAll(list);
        }
        if (moveCallView == null) {
            startTime = System.currentTimeMillis();
            moveCallView = new MoveCallView(this);
            moveCallView.setTitleText("MEETING".equals(intent == null ? null : intent.getStringExtra(CALLTYPE))
                    ? R.string.move_call_view_in_meeting : R.string.move_call_view_in_call);
            moveCallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reopen();
                }
            });
            WindowManager.LayoutParams lp = moveCallView.getInitLayoutParams();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            windowManager.addView(moveCallView, lp);
            handler.post(ticker);
        }
        return START_NOT_STICKY;
    }

    private void reopen() {
        Intent open;
        if (startIntent != null && "MEETING".equals(startIntent.getStringExtra(CALLTYPE))) {
            open = new Intent(this, MeetingActivity.class);
            open.setAction(startIntent.getAction());
            open.putExtra(MeetingActivity.EXTRA_HOST, (MeetingMember) startIntent.getParcelableExtra(MeetingActivity.EXTRA_HOST));
            open.putParcelableArrayListExtra(MeetingActivity.EXTRA_LIST, members);
        } else {
            open = new Intent(this, CallActivity.class);
            open.putExtra("ACTION_NEWCALL", false);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(open);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        if (moveCallView != null) {
            windowManager.removeView(moveCallView);
            moveCallView = null;
        }
        unregisterReceiver(memberReceiver);
        super.onDestroy();
    }
}
