package cn.velvirio.sc_uni_app.view.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sipserver.MeetingRoom;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;

/**
 * Meetings (jobs 41, 44, 46, 47): on the meetings tab's new-meeting page demo1 adds demo2 from the
 * directory in the member picker and starts a voice meeting; the meeting server calls demo2's SIP
 * number in, demo2's phone answers; the host leaves, then the member, and the room closes; the
 * tab's recent meetings page then lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MeetingTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void startMeetingCallInMemberAndEnd() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the SIP account is made 500 ms after login
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        SipContext far = run.farPhone();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("contacts", LoopbackRun.await(() ->
                velvirio.cn.contact.manager.impl.ContactManager.getInstance(main).getOrgMemberByAllTel("8002") != null));
        main.findViewById(R.id.tab_meeting).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tab_meet_new).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.gridView);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick(); // the add cell
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        SelectMeetMemberActivity picker = Robolectric.buildActivity(SelectMeetMemberActivity.class, pick.intent).setup().get();
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.ll_member).performClick();
        ShadowLooper.idleMainLooper();
        View pages = picker.findViewById(R.id.fl_container);
        assertTrue("department", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示部门")));
        assertTrue("member", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示二")));
        picker.findViewById(R.id.btn_add).performClick();
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        main.findViewById(R.id.btn_start_meeting).performClick();
        // the test device is on mobile data: the user agrees to a meeting over it
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MeetingActivity> screenOfMeeting = Robolectric.buildActivity(MeetingActivity.class, next).setup();
        MeetingActivity meeting = screenOfMeeting.get();
        assertTrue("8002 called in", LoopbackRun.await(() -> far.getCurrentSession() != null));
        SipSession member = far.getCurrentSession();
        assertTrue(member.isMeeting());
        member.acceptCall();
        // the meeting number is the dispatch centre's, from the device config the platform gave
        String number = SipManager.sipContext.getConfigurationService().getString("DISPATCH_NUMSipConfigurationEntry", "");
        assertTrue("both in the room", LoopbackRun.await(() -> {
            MeetingRoom room = run.sipServer().roomOf(number);
            return room != null && room.getConnectedMembers().containsAll(Arrays.asList("8001", "8002"));
        }));
        assertTrue(SipManager.sipContext.getCurrentSession().isHost());

        meeting.findViewById(R.id.ll_stop).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(meeting.isFinishing());
        screenOfMeeting.destroy();
        assertTrue("host out", LoopbackRun.await(() -> !run.sipServer().roomOf(number).getConnectedMembers().contains("8001")));
        member.hangUpCall("leave meeting");
        assertTrue("room closed", LoopbackRun.await(() -> run.sipServer().roomOf(number) == null));
        // the recent meetings page lists the meeting that ended
        main.findViewById(R.id.tab_meet_recent).performClick();
        ShadowLooper.idleMainLooper();
        View recent = main.findViewById(R.id.viewPager);
        assertTrue("in recent meetings", LoopbackRun.await(() -> LoopbackRun.lastList(recent, R.id.listView).getAdapter().getCount() == 1));
    }
}
