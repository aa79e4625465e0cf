package cn.jaldevel.sc_sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.event.SipRegEvent;
import cn.jaldevel.sc_sip.meeting.MeetingManager;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageArgs;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageState;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageTypes;
import cn.jaldevel.sc_sip.user.SCAccount;
import cn.jaldevel.sipserver.SipServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.socket.AudioTcpSocket;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two accounts on the SIP server stand-in (loopback): A logs in through SipContext, B is the far
 * phone (an SCAccount with its own SipContext). Needs the stand-in libsc_sip.so on java.library.path
 * (stubs/native/build.sh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SipContextCallTest {

    private static SipServer server;
    private SipContext a;
    private SipContext b;
    private SCAccount accountB;
    private final List<Intent> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        boolean found = false;
        for (String dir : System.getProperty("java.library.path", "").split(java.io.File.pathSeparator)) {
            found |= new java.io.File(dir, System.mapLibraryName("sc_sip")).isFile();
        }
        org.junit.Assume.assumeTrue("stand-in libsc_sip not on java.library.path (stubs/native/build.sh)", found);
        server = new SipServer("127.0.0.1", 0, "velvirio");
        server.addAccount("1001", "pa");
        server.addAccount("1002", "pb");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void listen() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SipInviteEvent.ACTION_INVITE_EVENT);
        filter.addAction(SipRegEvent.ACTION_REGISTRATION_CHANGED);
        filter.addAction(SipMeetingMessageArgs.ACTION_MEETING_EVENT);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private long inviteEvents(SipInviteEventTypes type) {
        return events.stream().filter(i -> SipInviteEvent.ACTION_INVITE_EVENT.equals(i.getAction()))
                .map(i -> (SipInviteEvent) i.getParcelableExtra(SipInviteEvent.EXTRA_ARGS))
                .filter(e -> e.eventType == type).count();
    }

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void loginBoth() throws Exception {
        // the library endpoint (and its transport) is one per process: later startups reuse it
        a = new SipContext(app());
        a.startup(freePort());
        a.loginToSip("1001", "pa", "127.0.0.1", server.getPort());
        await("A registered", a::isRegistered);
        {
            b = new SipContext(app());
            AccountConfig cfg = new AccountConfig();
            cfg.setIdUri("sip:1002@127.0.0.1");
            cfg.getRegConfig().setRegistrarUri("sip:127.0.0.1");
            cfg.getRegConfig().setTimeoutSec(60);
            cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", "1002", 0, "pb"));
            cfg.getSipConfig().getProxies().add("sip:127.0.0.1:" + server.getPort());
            accountB = new SCAccount(cfg, b, "127.0.0.1", server.getPort(), "1002", "pb");
            accountB.create(cfg);
            await("B registered", b::isRegistered);
        }
        // SipContext drops the current call 1 s after any 401 it sees; the login challenges pass first
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @After
    public void logout() {
        if (a != null) {
            a.logoutSip();
        }
        if (accountB != null) {
            accountB.delete();
        }
    }

    @Test
    public void a_registerCallAnswerHangUpAndMessage() throws Exception {
        listen();
        loginBoth();
        assertTrue(a.hasSuccessRegister());

        a.makeCall("1002", SipCallMediaType.Audio);
        await("B's invite broadcast", () -> inviteEvents(SipInviteEventTypes.INCOMING) == 1);
        SipSession callee = b.getCurrentSession();
        assertNotNull(callee);
        assertFalse(callee.isOutgoing());
        assertEquals("1001", callee.getRemotePartyDisplayName());
        assertTrue(a.getCurrentSession().isOutgoing());

        callee.acceptCall();
        await("both connected", () -> inviteEvents(SipInviteEventTypes.CONNECTED) == 2);
        assertTrue(a.getCurrentSession().isInCall());
        assertTrue(callee.isInCall());
        assertEquals(a.getCurrentSession().getCallIDString(), callee.getCallIDString());

        SipSession caller = a.getCurrentSession();
        caller.hangUpCall("test over");
        await("both terminated", () -> inviteEvents(SipInviteEventTypes.TERMINATED) == 2);
        assertFalse(caller.isInCall());
        assertFalse(callee.isInCall());
        // a second hangup finds the call over: the session still reports it as terminated
        caller.hangUpCall("again");
        assertTrue(caller.isHungUp());
        await("terminated again", () -> inviteEvents(SipInviteEventTypes.TERMINATED) == 3);
        a.removeCurrentSession();
        b.removeCurrentSession();

        assertTrue(a.sendMessage("1002", "{\"op\":\"notify\",\"scope\":\"meeting\",\"type\":\"meeting_state\",\"chairman\":\"1001\"}",
                "application/xml"));
        await("MESSAGE at B", () -> events.stream().anyMatch(i -> SipMeetingMessageArgs.ACTION_MEETING_EVENT.equals(i.getAction())));
        SipMeetingMessageArgs meeting = events.stream()
                .filter(i -> SipMeetingMessageArgs.ACTION_MEETING_EVENT.equals(i.getAction())).findFirst().get()
                .getParcelableExtra(SipMeetingMessageArgs.EXTRA_EMBEDDED);
        assertEquals(SipMeetingMessageTypes.MeetingState, meeting.getType());
        assertEquals("1001", meeting.getMessage().optString("chairman"));
    }

    /** Records what MeetingManager tells its listeners. */
    private static class MeetingRecorder implements MeetingManager.MeetingEventListener {
        final List<String> joined = new CopyOnWriteArrayList<>();
        volatile SipSession connected;

        @Override
        public void handleConnected(SipSession session) {
            connected = session;
        }

        @Override
        public void handleJoin(List<String> joinTels) {
            joined.addAll(joinTels);
        }

        @Override
        public void handleTerminated() {
        }

        @Override
        public void handleAllLocked(boolean isAllLocked) {
        }

        @Override
        public void handleAllAudience(boolean isAllAudience, List<String> members) {
        }

        @Override
        public void handleSource(String vSrc) {
        }

        @Override
        public void handleLookVideo(String oldTel, String newTel) {
        }

        @Override
        public void handleLeave(List<String> leaves) {
        }

        @Override
        public void handleMembers(List<String> allMembers, List<String> offlineList, List<String> leaveList) {
        }

        @Override
        public void handleMemberStateChange(String tel, boolean isVideo, Integer volLevel, SipMeetingMessageState state) {
        }

        @Override
        public void closeWebcam(String closeTel) {
        }
    }

    @Test
    public void a2_meetingCallsInAMember() throws Exception {
        listen();
        loginBoth();
        MeetingManager meeting = a.getMeetingManager(null);
        MeetingRecorder recorder = new MeetingRecorder();
        meeting.registerReceiver(recorder);

        a.makeMeeting("8001", true, "", false);
        await("host in the meeting", () -> recorder.connected != null && "1001".equals(meeting.getHostTel()));
        assertTrue(a.getCurrentSession().isHost());

        assertTrue(meeting.addMeetingMember("1002"));
        await("member invited", () -> inviteEvents(SipInviteEventTypes.INCOMING) == 1);
        SipSession member = b.getCurrentSession();
        assertTrue(member.isMeeting());
        member.acceptCall();
        await("join told to the host", () -> recorder.joined.contains("1002"));
        assertEquals(java.util.Arrays.asList("1001", "1002"), server.roomOf("8001").getConnectedMembers());

        a.getCurrentSession().hangUpCall("leave meeting");
        await("member alone", () -> server.roomOf("8001").getConnectedMembers().equals(java.util.Collections.singletonList("1002")));
        member.hangUpCall("leave meeting");
        await("room closed", () -> server.roomOf("8001") == null);
        a.meetingStop();
        a.removeCurrentSession();
        b.removeCurrentSession();
    }

    @Test
    public void b_callToUnregisteredNumberEndsTerminated() throws Exception {
        listen();
        loginBoth();
        a.makeCall("1003", SipCallMediaType.Audio);
        await("terminated", () -> inviteEvents(SipInviteEventTypes.TERMINATED) == 1);
        assertFalse(a.getCurrentSession().isInCall());
        assertEquals(SipInviteEventTypes.TERMINATED, a.getCurrentSession().getState());
        a.removeCurrentSession();
    }

    @Test
    public void b2_pttResponseAfterAnEarlyPollIsStillSeen() throws Exception {
        listen();
        loginBoth();
        a.makeCall("1003", SipCallMediaType.Audio);
        await("terminated", () -> inviteEvents(SipInviteEventTypes.TERMINATED) == 1);
        SipSession session = a.getCurrentSession();
        session.setLastRequestPttInfoTime(1000);
        // polled before the peer answers: nothing yet, and the request stays waiting
        assertEquals(0, session.getLastResponsePttInfoTime(1000));
        assertEquals(0, session.getLastResponsePocInfoTime(1000));
        session.setLastResponsePttInfoTime(2500);
        session.setLastResponsePocInfoTime(2600);
        assertEquals(2500, session.getLastResponsePttInfoTime(1000));
        assertEquals(2600, session.getLastResponsePocInfoTime(1000));
        a.removeCurrentSession();
    }

    @Test
    public void c_wrongPasswordIsRefused() throws Exception {
        listen();
        loginBoth();
        a.loginToSip("1001", "wrong", "127.0.0.1", server.getPort());
        await("registration result", () -> events.stream().anyMatch(i -> SipRegEvent.ACTION_REGISTRATION_CHANGED.equals(i.getAction())
                && ((SipRegEvent) i.getParcelableExtra(SipRegEvent.EXTRA_ARGS)).code == 401));
        assertFalse(a.isRegistered());
        assertEquals(null, server.contactOf("1001"));
    }

    /** A call's audio over TCP to a media server that refuses it says so, and leaves no channel registered. */
    @Test
    public void d_refusedAudioTcpChannelIsReported() throws Exception {
        int closed;
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        assertThrows(IOException.class, () -> new AudioTcpSocket("127.0.0.1", closed));
        assertNull(AudioTcpSocket.getInstance());
    }
}
