package cn.velvirio.sc_uni_app.view.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sipserver.MeetingRoom;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

/**
 * Meetings (jobs 41, 44, 47): demo1 sets up a voice meeting with 8002 and starts it; the meeting
 * server calls 8002 in, demo2's phone answers; the host leaves, then the member, and the room closes;
 * the main screen's recent meetings page then lists it.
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
        RecentMeetFragment recent = new RecentMeetFragment(); // the meetings tab's recent page
        main.getSupportFragmentManager().beginTransaction().add(recent, "recent").commitNow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        SipContext far = run.farPhone();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        ArrayList<MeetingMember> members = new ArrayList<>(Collections.singletonList(new MeetingMember("8002")));
        NewMeetingActivity setUp = Robolectric.buildActivity(NewMeetingActivity.class,
                new Intent().putParcelableArrayListExtra(NewMeetFragment.ARG_MEMBERS, members)).setup().get();
        setUp.findViewById(R.id.btn_start_meeting).performClick();
        // the test device is on mobile data: the user agrees to a meeting over it
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent next = Shadows.shadowOf(setUp).getNextStartedActivity();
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
        assertTrue("in recent meetings", LoopbackRun.await(() -> ((ListView) recent.getView().findViewById(R.id.listView)).getAdapter().getCount() == 1));
    }
}
