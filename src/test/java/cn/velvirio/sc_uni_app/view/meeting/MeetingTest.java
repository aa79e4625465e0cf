package cn.velvirio.sc_uni_app.view.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.socket.ISocketCallback;
import org.pjsip.socket.UdpSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.call.SipCall;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageTypes;
import cn.jaldevel.sipserver.MeetingRoom;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMeetMemberActivity;
import cn.velvirio.sc_uni_app.view.meeting.list.MeetingMemberChooseAdapter;
import cn.velvirio.sc_uni_app.view.meeting.multi.IncomingMeetingActivity;
import cn.velvirio.sc_uni_app.view.meeting.multi.VideoMultiMeetingFragment;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import cn.velvirio.sc_uni_app.widget.MoveCallView;
import cn.velvirio.sc_uni_app.widget.WindowService;
import cn.velvirio.standin.PlatformServer;

/**
 * Meetings (jobs 41, 42, 44, 46, 47, 48): on the meetings tab's new-meeting page demo1 adds demo2 from the
 * directory in the member picker and starts a voice meeting; the meeting server calls demo2's SIP
 * number in, demo2's phone answers; the host leaves, then the member, and the room closes; the
 * tab's recent meetings page then lists it and opens it.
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
        Intent next = newMeetingWithDemo2(main, false);

        ActivityController<MeetingActivity> screenOfMeeting = Robolectric.buildActivity(MeetingActivity.class, next).setup();
        MeetingActivity meeting = screenOfMeeting.get();
        assertTrue("8002 called in", LoopbackRun.await(() -> far.getCurrentSession() != null));
        SipSession member = far.getCurrentSession();
        assertTrue(member.isMeeting());
        member.acceptCall();
        // the meeting number is the dispatch centre's, from the device config the platform gave, read as MeetingManager
        // reads it (998 until that config is stored: the SDK stores it through Base.CS, the first run's in this JVM)
        String number = SipManager.sipContext.getConfigurationService().getString("DISPATCH_NUMSipConfigurationEntry", "998");
        assertTrue("both in the room", LoopbackRun.await(() -> {
            MeetingRoom room = run.sipServer().roomOf(number);
            return room != null && room.getConnectedMembers().containsAll(Arrays.asList("8001", "8002"));
        }));
        assertTrue(SipManager.sipContext.getCurrentSession().isHost());

        LoopbackRun.tapShown(meeting.findViewById(R.id.ll_stop), "退出会议");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(meeting.isFinishing());
        screenOfMeeting.destroy();
        assertTrue("host out", LoopbackRun.await(() -> !run.sipServer().roomOf(number).getConnectedMembers().contains("8001")));
        member.hangUpCall("leave meeting");
        assertTrue("room closed", LoopbackRun.await(() -> run.sipServer().roomOf(number) == null));
        // the recent meetings page lists the meeting that ended, and the user opens it
        LoopbackRun.tap(main.findViewById(R.id.tab_meet_recent), "最近会议");
        View recent = main.findViewById(R.id.viewPager);
        ListView list = LoopbackRun.lastList(recent, R.id.listView);
        assertTrue("in recent meetings", LoopbackRun.await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1));
        assertTrue("list shown", list.isShown() && list.getChildAt(0).getHeight() > 0);
        assertTrue(LoopbackRun.tapRow(list, "演示一的会议（2人）"));
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingInfoActivity.class.getName(), open.getComponent().getClassName());
        MeetingInfoActivity info = Robolectric.buildActivity(MeetingInfoActivity.class, open).setup().get();
        assertEquals("演示一的会议", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("参会人员（2人）", ((TextView) info.findViewById(R.id.tv_top)).getText().toString());
    }

    /**
     * Video meeting's minimise button (job 37): with the overlay permission granted, the meeting goes to the floating
     * window, whose tap brings the same video meeting back.
     */
    @Test
    public void minimiseVideoMeetingToFloatingWindowAndBack() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        Intent next = newMeetingWithDemo2(main, true);
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, next).setup().get();
        ShadowSettings.setCanDrawOverlays(true); // the user let the app draw over other apps
        LoopbackRun.tapShown(meeting.findViewById(R.id.btn_min), "最小化");
        Intent window = nextOf(WindowService.class, Shadows.shadowOf(meeting)::getNextStartedService);
        assertNotNull("floating window started", window);
        WindowService service = Robolectric.buildService(WindowService.class, window).create().startCommand(0, 1).get();
        // it takes member changes from this app's meeting screen only: its receiver is not exported
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("action_member_update_state")) assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
        }
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        View floating = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof MoveCallView) floating = v;
        }
        assertNotNull("floating view shown", floating);
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)); // a tap
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent back = nextOf(MeetingActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
        assertNotNull("meeting reopened", back);
        assertEquals(MeetingActivity.ACTION_VIDEO, back.getAction());
    }

    /** A new meeting's grid that already holds demo2 (a meeting started again) keeps demo2 when the picker is confirmed. */
    @Test
    public void memberInNewMeetingGridStaysWhenPickerIsConfirmed() throws Exception {
        run.login();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the SIP account is made 500 ms after login
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        MeetingMember demo2 = new MeetingMember("8002");
        demo2.setName("演示二");
        demo2.setMemberType(SipMeetingMemberType.Public);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewMeetingActivity.class)
                .putParcelableArrayListExtra(NewMeetFragment.ARG_MEMBERS, new ArrayList<>(Arrays.asList(demo2)));
        NewMeetingActivity screen = Robolectric.buildActivity(NewMeetingActivity.class, open).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        ShadowLooper.idleMainLooper();
        LoopbackRun.tapShown(grid.getChildAt(grid.getChildCount() - 1), "添加成员");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        SelectMeetMemberActivity picker = Robolectric.buildActivity(SelectMeetMemberActivity.class, pick.intent).setup().get();
        LoopbackRun.tap(picker.findViewById(R.id.btn_add), "确定添加");
        Shadows.shadowOf(screen).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        ArrayList<MeetingMember> members = ((MeetingMemberChooseAdapter) grid.getAdapter()).getItems();
        assertEquals(1, members.size());
        assertEquals("演示二", members.get(0).getName());
        assertEquals(SipMeetingMemberType.Public, members.get(0).getMemberType());
    }

    /**
     * A meeting server that holds multi-screen meetings says so at registration: a video meeting started then opens in four
     * panes, and with demo2 in, its title counts both in the room.
     */
    @Test
    public void multiScreenServerOpensMultiScreenVideoMeeting() throws Exception {
        run.sipServer().setMultiScreen(true);
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        SipContext far = run.farPhone();
        Intent next = newMeetingWithDemo2(main, true);
        assertTrue("multi-screen", next.getBooleanExtra(MeetingActivity.EXTRA_IS_MULTI, false));
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, next).setup().get();
        assertTrue(meeting.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VideoMultiMeetingFragment));
        // demo2's phone answers the video meeting; the room answers the video both asked for, and each pane decodes it
        assertTrue("8002 called in", LoopbackRun.await(() -> far.getCurrentSession() != null));
        far.getCurrentSession().acceptCall();
        String number = SipManager.sipContext.getConfigurationService().getString("DISPATCH_NUMSipConfigurationEntry", "998");
        assertTrue("both in the room", LoopbackRun.await(() -> run.sipServer().roomOf(number) != null
                && run.sipServer().roomOf(number).getConnectedMembers().containsAll(Arrays.asList("8001", "8002"))));
        TextView title = meeting.findViewById(R.id.tv_title);
        LoopbackRun.await(() -> "演示一的会议（2/2人）".equals(title.getText().toString()));
        assertEquals("演示一的会议（2/2人）", title.getText().toString());
        assertTrue(SipManager.sipContext.getCurrentSession().getSessionMediaInfo().isVideoCall());
    }

    /** The host of a multi-screen meeting opens its members and moves demo2 out of the meeting: the room hangs demo2 up. */
    @Test
    public void hostMovesMemberOutOfMultiScreenMeeting() throws Exception {
        run.sipServer().setMultiScreen(true);
        VelvirioActivity main = run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        SipContext far = run.farPhone();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, newMeetingWithDemo2(main, true)).setup().get();
        assertTrue("8002 called in", LoopbackRun.await(() -> far.getCurrentSession() != null));
        far.getCurrentSession().acceptCall();
        String number = SipManager.sipContext.getConfigurationService().getString("DISPATCH_NUMSipConfigurationEntry", "998");
        assertTrue("both in the room", LoopbackRun.await(() -> run.sipServer().roomOf(number) != null
                && run.sipServer().roomOf(number).getConnectedMembers().containsAll(Arrays.asList("8001", "8002"))));
        LoopbackRun.tap(meeting.findViewById(R.id.tv_membs_action), "成员");
        ListView members = meeting.findViewById(R.id.listView);
        View[] row = new View[1];
        assertTrue("demo2 listed", LoopbackRun.await(() -> {
            for (int i = 0; i < members.getChildCount(); i++) {
                View r = members.getChildAt(i);
                if ("演示二".equals(((TextView) r.findViewById(R.id.tv_name)).getText().toString())) row[0] = r;
            }
            return row[0] != null;
        }));
        LoopbackRun.tapShown(row[0].findViewById(R.id.btn_leave), "移出会议");
        assertTrue("demo2 moved out", LoopbackRun.await(() -> !run.sipServer().roomOf(number).getConnectedMembers().contains("8002")));
    }

    /** Over UDP, a pane's video channel (socket 1) that closes leaves the main channel (socket 0) receiving. */
    @Test
    public void closedPaneChannelLeavesMainVideo() throws Exception {
        run.login(); // a meeting's channels open only once logged in
        int free;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            free = probe.getLocalPort();
        }
        UdpSocket.bindLocalPort(free); // the main channel's port, as getLocalUdpPort binds it (kept if bound before)
        try (DatagramSocket room = new DatagramSocket(0)) {
            UdpSocket mainChannel = new UdpSocket("127.0.0.1", room.getLocalPort(), null, 0);
            AtomicInteger got = new AtomicInteger();
            mainChannel.setCallback(new ISocketCallback() {
                @Override public void onReceivedData(int bandCode, byte[] data, int size) { got.set(size); }
                @Override public void dropCurrentPic(int bandCode) { }
                @Override public boolean resetDecoder(int bandCode) { return false; }
            });
            new UdpSocket("127.0.0.1", room.getLocalPort(), null, 1).destroy();
            byte[] rtp = new byte[20];
            rtp[0] = (byte) 0x80;
            rtp[3] = 1;
            room.send(new DatagramPacket(rtp, rtp.length, InetAddress.getLoopbackAddress(), UdpSocket.localPort));
            assertTrue("main channel receives", LoopbackRun.await(() -> got.get() == rtp.length, 40));
            mainChannel.destroy();
        }
    }

    /**
     * A caller outside the directory (a mobile number of Dazhou) starts a multi-screen meeting and calls demo1 in: the
     * incoming meeting screen shows the number and, under it, the number's area from the bundled table.
     */
    @Test
    public void incomingMeetingFromAMobileShowsItsArea() throws Exception {
        run.sipServer().setMultiScreen(true);
        run.openMain(run.login());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("SIP registered", LoopbackRun.await(() -> SipManager.sipContext.isRegistered()));
        assertTrue("area table open", LoopbackRun.await(() ->
                PhoneInfoDBManager.getInstance(RuntimeEnvironment.getApplication()).getPhoneInfoDao() != null));
        run.sipServer().addAccount("13882801234", "caller-pwd");
        SipContext caller = run.farPhone("13882801234", "caller-pwd");
        // the meeting server's number as the client's own meetings read it (MeetingManager)
        String number = SipManager.sipContext.getConfigurationService().getString("DISPATCH_NUMSipConfigurationEntry", "998");
        // the caller's phone asks the meeting server for a multi-screen video meeting, as the SDK's makeMeeting does
        CallOpParam prm = new CallOpParam(false);
        SipHeader callInfo = new SipHeader();
        callInfo.setHName("Call-Info");
        callInfo.setHValue("type=JK_MEET;media=open;meet_type=multi_screen;pstn=");
        prm.getTxOption().getHeaders().add(callInfo);
        SipSession meet = new SipSession(new SipCall(run.farAccount(), -1, caller, false));
        meet.setMeeting(true);
        meet.setHost(true);
        caller.setCurrentSession(meet);
        assertTrue(meet.createOutgoingCall("sip:" + number + "@" + PlatformServer.LOOPBACK, prm));
        assertTrue("caller in the room", LoopbackRun.await(() -> run.sipServer().roomOf(number) != null
                && run.sipServer().roomOf(number).getConnectedMembers().contains("13882801234")));
        meet.sendMeetingConReq(SipMeetingMessageTypes.JoinMeet, "8001");
        Intent[] incoming = new Intent[1];
        assertTrue("incoming meeting", LoopbackRun.await(() -> (incoming[0] = nextOf(IncomingMeetingActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity)) != null));
        IncomingMeetingActivity screen = Robolectric.buildActivity(IncomingMeetingActivity.class, incoming[0]).setup().get();
        assertEquals("13882801234", ((TextView) screen.findViewById(R.id.call_tel)).getText().toString());
        TextView area = screen.findViewById(R.id.tel_area);
        assertTrue(area.isShown());
        assertEquals("四川省 达州市 中国移动", area.getText().toString());
    }

    /** Back from the picker's directory page, demo2 removed at the bottom is unticked on the first page shown again. */
    @Test
    public void pickerRemovalAfterBackReachesShownPage() throws Exception {
        run.openMain(run.login());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SelectMember demo2 = new SelectMember("8002");
        demo2.setType(SelectMember.TYPE_ORG_MEMBER);
        ArrayList<SelectMember> chosen = new ArrayList<>(Arrays.asList(demo2));
        SelectMeetMemberActivity picker = Robolectric.buildActivity(SelectMeetMemberActivity.class,
                new Intent().putParcelableArrayListExtra(SelectMeetMemberActivity.EXTRA_IN_SELECT_MEMBERS, chosen)).setup().get();
        LoopbackRun.tapShown(picker.findViewById(R.id.ll_member), "组织成员");
        ShadowLooper.idleMainLooper();
        picker.onBackPressed();
        ListView[] often = new ListView[1];
        assertTrue("first page back", LoopbackRun.await(() ->
                (often[0] = picker.findViewById(R.id.listView)) != null && often[0].getAdapter() != null));
        boolean[] told = {false};
        often[0].getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        ListView bottom = picker.findViewById(R.id.lv_selected);
        bottom.getAdapter().getView(0, null, bottom).findViewById(R.id.imageButton).performClick();
        assertTrue(told[0]);
    }

    private static Intent nextOf(Class<?> component, Supplier<Intent> next) {
        Intent intent;
        do {
            intent = next.get();
        } while (intent != null && (intent.getComponent() == null || !component.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** From the meetings tab's new-meeting page: demo2 added in the member picker, voice or video chosen, started. */
    private Intent newMeetingWithDemo2(VelvirioActivity main, boolean video) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("contacts", LoopbackRun.await(() ->
                velvirio.cn.contact.manager.impl.ContactManager.getInstance(main).getOrgMemberByAllTel("8002") != null));
        LoopbackRun.tap(main.findViewById(R.id.tab_meeting), "会议");
        ShadowLooper.idleMainLooper();
        LoopbackRun.tap(main.findViewById(R.id.tab_meet_new), "新建会议");
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.gridView);
        LoopbackRun.tapShown(grid.getChildAt(grid.getChildCount() - 1), "添加成员"); // the add cell, after 我
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        SelectMeetMemberActivity picker = Robolectric.buildActivity(SelectMeetMemberActivity.class, pick.intent).setup().get();
        ShadowLooper.idleMainLooper();
        LoopbackRun.tapShown(picker.findViewById(R.id.ll_member), "组织成员");
        ShadowLooper.idleMainLooper();
        View pages = picker.findViewById(R.id.fl_container);
        assertTrue("department", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示部门")));
        assertTrue("member", LoopbackRun.await(() -> LoopbackRun.tapRow(LoopbackRun.lastList(pages, R.id.listView), "演示二")));
        LoopbackRun.tap(picker.findViewById(R.id.btn_add), "确定添加");
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        if (video) LoopbackRun.tap(main.findViewById(R.id.meeting_video), "视频会议");
        LoopbackRun.tap(main.findViewById(R.id.btn_start_meeting), "开始会议");
        // the test device is on mobile data: the user agrees to a meeting over it
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
