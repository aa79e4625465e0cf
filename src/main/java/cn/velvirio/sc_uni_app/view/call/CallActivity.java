/*
 * The screen of a one-to-one call. SipCallReceiver opens it with the session id ("id"), the
 * remote number ("make_call_tel"), the direction ("out_going") and the invite event ("args").
 * It shows VoiceCallFragment, or VideoCallFragment for a video session, hands the fragment the
 * current session and refreshes it on every invite event of that session and once a second
 * (elapsed time). A terminated session, or a fragment's hang-up, ends the screen through
 * doTerminated.
 */
package cn.velvirio.sc_uni_app.view.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.service.CallNotificationService;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;

public class CallActivity extends BaseActivity implements OnChangeFragmentListener {
    /** Whether the video call is shown in landscape; the video fragment picks its layout by it. */
    public static boolean landscape = false;

    public boolean outGoing;
    public String remote_tel;
    private int sessionId = -1;
    private SipSession session;
    private ICallView currentFragment;
    private boolean terminated;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (currentFragment != null && session != null && session.getState() == SipInviteEventTypes.CONNECTED) {
                currentFragment.updateTimeView();
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SipInviteEvent event = intent.getParcelableExtra(SipInviteEvent.EXTRA_ARGS);
            if (event == null || (sessionId >= 0 && event.sessionId != sessionId)) return;
            if (event.eventType == SipInviteEventTypes.TERMINATED) {
                doTerminated();
            } else if (currentFragment != null) {
                currentFragment.updateView(intent);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    public void initView() {
        readIntent(getIntent());
        registerReceiver(inviteReceiver, new IntentFilter(SipInviteEvent.ACTION_INVITE_EVENT));
        handler.post(timeTicker);
        if (session == null) {
            doTerminated();
            return;
        }
        Fragment fragment = session.isVideoCall() ? VideoCallFragment.newInstance() : new VoiceCallFragment();
        ((ICallView) fragment).setSession(session);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    private void readIntent(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra("id")) sessionId = intent.getIntExtra("id", -1);
        if (intent.hasExtra("out_going")) outGoing = intent.getBooleanExtra("out_going", false);
        if (intent.hasExtra("make_call_tel")) remote_tel = intent.getStringExtra("make_call_tel");
        session = sipContext == null ? null : sipContext.getCurrentSession();
        if (session != null && sessionId < 0) sessionId = session.getId();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        if (currentFragment != null && session != null) {
            currentFragment.setSession(session);
            currentFragment.updateView();
        }
    }

    @Override
    public void setCurrentFragment(ICallView fragment) {
        currentFragment = fragment;
        if (session != null) fragment.setSession(session);
    }

    /** The call is over: leaves the screen and drops the call notification. */
    public void doTerminated() {
        if (terminated) return;
        terminated = true;
        stopService(new Intent(this, CallNotificationService.class));
        handler.removeCallbacks(timeTicker);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onBackPressed() {
        // a call is left by hanging up, not by the back key
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeTicker);
        try {
            unregisterReceiver(inviteReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        super.onDestroy();
    }
}
