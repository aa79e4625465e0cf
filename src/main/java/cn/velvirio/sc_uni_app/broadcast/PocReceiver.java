/*
 * Watches PoC (push-to-talk) traffic from the SIP layer. Each PoC event received stamps the
 * current session's last-response time, and a StopPreCall event is re-broadcast under
 * STOP_PRE_CALL. Each PTT request broadcast on SipSession.PTT_HANDLE schedules a check on the main
 * looper about 5 seconds later. If the session is PoC-ready but no response arrived in time, all
 * calls are hung up. register must be called before onReceive so that receiverHandler exists.
 */
package cn.velvirio.sc_uni_app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.velvirio.sc_uni_app.SipManager;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.app.SipApp;
import cn.jaldevel.sc_sip.poc.SipPoCMessageArgs;
import cn.jaldevel.sc_sip.poc.SipPoCMessageTypes;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

import velvirio.cn.sc_base.log.SCLog;

public class PocReceiver extends BroadcastReceiver {

    private static final String TAG = "PocReceiver";
    // ptt 信息发送后，5秒左右没有返回，则不能通话
    private final static long POC_INFO_RECEIVE_TIMEOUT = 5 * 1000;
    public static final String PTT_GLOBAL_BUTTON = "android.intent.action.GLOBAL_BUTTON";
    public static final String PTT_GLOBAL_BUTTON_EXTRA_KEY_EVENT = "android.intent.extra.KEY_EVENT";
    public static final String PTT_BUTTON_DOWN = "com.chivin.action.MEDIA_PTT_DOWN";
    public static final String PTT_BUTTON_UP = "com.chivin.action.MEDIA_PTT_UP";
    public static final String PTT_BUTTON_DOWN_S10 = "android.intent.action.PTT.down";
    public static final String PTT_BUTTON_UP_S10 = "android.intent.action.PTT.up";
    public final static int PTT_BUTTOM_Q920 = 265;
    public final static int PTT_BUTTOM_Q920_HS = 266;
    public final static String Q920_MODEL = "Q920";

    /**
     * Resolves to "PTT_STATE_CHANGE.PocReceiver"; STOP_PRE_CALL below is built the same way.
     */
    public static final String PTT_STATE_CHANGE = "PTT_STATE_CHANGE" + "."
            + PocReceiver.class.getSimpleName();
    public static final String STOP_PRE_CALL = "STOP_PRE_CALL" + "."
            + PocReceiver.class.getSimpleName();

    private Handler receiverHandler;

    public void register(Context context) {
        // Bound to the main looper, so the delayed PTT checks run on the main thread.
        receiverHandler = new Handler(Looper.getMainLooper());

        IntentFilter ittFilter = new IntentFilter();
        ittFilter.addAction("cn.jaldevel.sip.SipPoCMessageArgs.ACTION_POC_EVENT");
        ittFilter.addAction(SipSession.PTT_HANDLE);
        context.registerReceiver(this, ittFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    public void unregister(Context context) {
        context.unregisterReceiver(this);
        receiverHandler.removeCallbacksAndMessages(null);
        receiverHandler = null;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.equals(action, "cn.jaldevel.sip.SipPoCMessageArgs.ACTION_POC_EVENT")) {

            // The event arguments arrive under the "EXTRA_SipEventArgs" extra key.
            SipPoCMessageArgs args = (SipPoCMessageArgs) intent.getParcelableExtra("EXTRA_SipEventArgs");

            final SipPoCMessageTypes type = args.getType();
            // The message data is logged before the null-type check, so every PoC event is logged
            // even when it carries no type.
            SCLog.e(TAG, args.getMessage().getData().toString());

            if (type == null) {
                return;
            }
            SipContext sipContext = SipManager.sipContext;
            if (sipContext.getCurrentSession() != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // Every PoC event counts as a response, whatever its type. This timestamp is what
                // the delayed PTT check compares against.
                sipContext.getCurrentSession()
                        .setLastResponsePocInfoTime(currentTimeMillis);

                Log.e(TAG, "check ptt Poc Response Time:" + currentTimeMillis);
            }

            switch (type) {
                case StopPreCall:
                    Intent intent1 = new Intent();
                    intent1.setAction(STOP_PRE_CALL);
                    // The enum type is put as a Serializable extra on the forwarded broadcast.
                    intent1.putExtra("type", type);
                    context.sendBroadcast(intent1);
                    break;

                default:
                    break;
            }

        }else  if (TextUtils.equals(SipSession.PTT_HANDLE, intent.getAction())) {
            Serializable serializable = intent.getSerializableExtra("type");
            if (serializable instanceof SipPoCMessageTypes) {
                SipPoCMessageTypes mType = (SipPoCMessageTypes) serializable;
                if (mType == SipPoCMessageTypes.PTT) {
                    SipContext sipContext = SipManager.sipContext;
                    // The request time is captured now, when the PTT broadcast arrives, and the
                    // delayed check compares against it. Without a session the current time is
                    // used instead.
                    final long lastRequestPttInfoTime;
                    if (sipContext.getCurrentSession() == null) {
                        lastRequestPttInfoTime = System.currentTimeMillis();
                    } else {
                        lastRequestPttInfoTime = sipContext.getCurrentSession()
                                .getLastRequestPttInfoTime();
                    }

                    receiverHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.w(TAG, "check ptt InfoTime");
                            SipSession currentSession = sipContext.getCurrentSession();

                            // The check is skipped when the session has ended or is not PoC-ready
                            // by the time it runs.
                            if (currentSession != null && currentSession.isPocReady()) {
                                long resTime = currentSession
                                        .getLastResponsePocInfoTime(lastRequestPttInfoTime);

                                // Example: request at 10000 and response at 16000 gives a gap of
                                // 6000 > 5000, so calls are hung up. A response at 12000 gives
                                // 2000 and nothing happens. A result of 0 is treated as no
                                // response at all.
                                if (resTime == 0
                                        || resTime - lastRequestPttInfoTime > POC_INFO_RECEIVE_TIMEOUT) {
                                    Log.e(TAG, "check ptt InfoTime timeout["
                                            + (resTime - lastRequestPttInfoTime)
                                            + "] request[" + lastRequestPttInfoTime
                                            + "] response[" + resTime + "]");

                                    // The current (main) thread's name is registered with
                                    // sipContext before hangupAllCalls is called on SipApp.ep.
                                    sipContext.libRegisterThread(Thread
                                            .currentThread().getName());
                                    SipApp.ep
                                            .hangupAllCalls("PocReceiver lose response");

                                    receiverHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, 100);

                                }
                            }
                        }
                    }, POC_INFO_RECEIVE_TIMEOUT + 20);
                }
            }

        }


    }

    /**
     * Returns null for null input; otherwise the array always has the same length as the input. An
     * entry whose getString fails is logged and left null, and the loop carries on with the
     * remaining entries.
     */
    private String[] getStrsFromJsonArray(JSONArray data) {
        if (data == null) {
            return null;
        }
        String[] userIdStr = new String[data.length()];

        for (int i = 0; i < data.length(); i++) {
            try {
                userIdStr[i] = data.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userIdStr;
    }
}
