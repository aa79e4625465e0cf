package cn.velvirio.sc_uni_app.view.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.recent.RecentCallItemActivity;

/**
 * Call another account and hang up (jobs 30-35): demo1 dials 8002 on the calls page, the call
 * screen opens, demo2's phone answers, the call's timer runs from the answer, mute and speaker
 * show their state and a key of its dial
 * pad (opened and hidden again) reaches the far end as DTMF; demo1 hangs up there and both ends
 * are over. The calls page then lists the call (its missed page does not), and the row's detail
 * names demo2. A video call dialled the same way opens the video call screen with its controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CallHangUpTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void dialAnswerHangUp() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        // the SIP account is made 500 ms after login; a 401 seen within the first second drops a call
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        SipContext far = run.farPhone();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the contact list arrives after login; the call screen names the far end from it
        assertTrue("contacts", LoopbackRun.await(() ->
                velvirio.cn.contact.manager.impl.ContactManager.getInstance(main).getOrgMemberByAllTel("8002") != null));
        CallActivity call = dial(main, R.id.btn_voice_call, "语音通话");
        assertTrue("ringing at 8002", LoopbackRun.await(() -> far.getCurrentSession() != null));
        SipSession callee = far.getCurrentSession();
        callee.acceptCall();
        SipSession session = SipManager.sipContext.getCurrentSession();
        assertTrue("connected", LoopbackRun.await(() -> session.getState() == SipInviteEventTypes.CONNECTED));
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_time).getVisibility());
        // the screen names the far end once its contact is looked up: wait for what it shows
        TextView name = call.findViewById(R.id.call_tel);
        assertTrue("names the far end", LoopbackRun.await(() -> "演示二".equals(name.getText().toString())));
        assertTrue("timed from the answer", session.getStartTime() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String time = ((TextView) call.findViewById(R.id.call_time)).getText().toString();
        assertTrue(time, time.startsWith("00:0"));
        LoopbackRun.tapShown(call.findViewById(R.id.mute), "静音"); // the microphone goes off and its button shows it
        assertTrue(call.findViewById(R.id.mute).isSelected() && SipManager.sipContext.isMicrophoneMute());
        LoopbackRun.tap(call.findViewById(R.id.spkr), "免提"); // the speaker goes on and its button shows it
        assertTrue(call.findViewById(R.id.spkr).isSelected() && SipManager.sipContext.isSpeakerOn());
        LoopbackRun.tap(call.findViewById(R.id.keys), "拨号键盘"); // the dial pad replaces the call's buttons
        assertEquals(View.VISIBLE, call.findViewById(R.id.dial_table).getVisibility());
        LoopbackRun.tap(call.findViewById(R.id.dial_5), "5");
        assertTrue("DTMF 5", LoopbackRun.await(() -> run.infoBodies.stream().anyMatch(b -> b.contains("Signal=5"))));
        LoopbackRun.tap(call.findViewById(R.id.hide_dial_table), "隐藏"); // and its hide button brings them back
        assertEquals(View.GONE, call.findViewById(R.id.dial_table).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.linearLayout).getVisibility());

        LoopbackRun.tap(call.findViewById(R.id.voice_hung_up), "挂断");
        assertTrue(call.isFinishing());
        assertTrue("far end hung up", LoopbackRun.await(() -> callee.getState() == SipInviteEventTypes.TERMINATED));
        assertTrue(LoopbackRun.await(() -> SipManager.sipContext.getCurrentSession() == null));

        View pages = main.findViewById(R.id.pager);
        main.findViewById(R.id.missed_call).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("no missed call", LoopbackRun.await(() -> LoopbackRun.lastList(pages, R.id.listView).getCount() == 0));
        main.findViewById(R.id.all_talks).performClick();
        ListView[] recent = new ListView[1];
        assertTrue("listed", LoopbackRun.await(() -> (recent[0] = LoopbackRun.lastList(pages, R.id.listView)).getCount() == 1));
        LoopbackRun.tap(recent[0].getChildAt(0).findViewById(R.id.next_button), "详情");
        Intent item = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RecentCallItemActivity.class.getName(), item.getComponent().getClassName());
        RecentCallItemActivity detail = Robolectric.buildActivity(RecentCallItemActivity.class, item).setup().get();
        assertEquals("演示二", ((TextView) detail.findViewById(R.id.name_label)).getText().toString());
    }

    /** demo1 dials 8002 on the calls page's dial pad with this call button; answers the call screen it opens. */
    private static CallActivity dial(VelvirioActivity main, int button, String words) throws Exception {
        main.findViewById(R.id.tab_call).performClick();
        ShadowLooper.idleMainLooper();
        View pad = main.findViewById(R.id.dial_view);
        LoopbackRun.tapShown(pad.findViewById(R.id.ll_8), "8");
        LoopbackRun.tapShown(pad.findViewById(R.id.ll_0), "0");
        LoopbackRun.tapShown(pad.findViewById(R.id.ll_0), "0");
        LoopbackRun.tapShown(pad.findViewById(R.id.ll_2), "2");
        LoopbackRun.tapShown(pad.findViewById(button), words);

        Intent[] next = new Intent[1];
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue("call screen", LoopbackRun.await(() ->
                (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null
                        && CallActivity.class.getName().equals(next[0].getComponent().getClassName())));
        assertEquals("8002", next[0].getStringExtra("make_call_tel"));
        return Robolectric.buildActivity(CallActivity.class, next[0]).setup().get();
    }

    /** A video call from the dial pad opens the video call screen, whose shown controls include hang-up, which ends it at both ends. */
    @Test
    public void videoCallHangUp() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        SipContext far = run.farPhone();
        CallActivity call = dial(main, R.id.btn_video_call, "视频通话");
        assertTrue("ringing at 8002", LoopbackRun.await(() -> far.getCurrentSession() != null));
        SipSession callee = far.getCurrentSession();
        callee.acceptCall();
        SipSession session = SipManager.sipContext.getCurrentSession();
        assertTrue("connected", LoopbackRun.await(() -> session.getState() == SipInviteEventTypes.CONNECTED));
        assertTrue(session.isVideoCall());
        LoopbackRun.tapShown(call.findViewById(R.id.video_speaker), "免提");
        LoopbackRun.tap(call.findViewById(R.id.video_change), "切换摄像头");
        LoopbackRun.tap(call.findViewById(R.id.video_hung_up), "挂断");
        assertTrue(call.isFinishing());
        assertTrue("far end hung up", LoopbackRun.await(() -> callee.getState() == SipInviteEventTypes.TERMINATED));
    }
}
