package me.telmevan.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.IMLoginInfoProvider;
import com.garbenor.im.IMSystem;
import com.garbenor.standin.FieldState;
import com.garbenor.standin.XmppStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The talk signals of a group go through the IM system's connection and the XMPP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetManagerTest {

    private XmppStandIn server;
    private ServiceController<IMSystem> imSystem;
    private XMPPConnection other;
    private IMLoginInfoProvider loginInfo;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private final MeetEvent listener = new MeetEvent() {
        public void onConntected() { events.add("connected"); }
        public void onIMConflict() { events.add("conflict"); }
        public void onConnectionClosedOnError() { events.add("closedOnError"); }
        public void onSignalingRoomJoin(String chatId) { events.add("join " + chatId); }
        public void onSignalingRoomLeave(String chatId) { events.add("leave " + chatId); }
        public void onAvRoomJoin() { events.add("avjoin"); }
        public void onAvRoomLeave() { events.add("avleave"); }
        public void onSignalingRoomJoinFaile(String chatId) { events.add("joinfail " + chatId); }
        public void onServiceDestory() { events.add("destroy"); }
        public void onReceiveMessage(String fromUser, String type, String content, String tag, String format) {
            events.add("msg " + fromUser + " " + type + " " + content + " " + tag + " " + format);
        }
    };

    @Before
    public void setUp() throws Exception {
        FieldState state = FieldState.seeded();
        state.users.get("101").imToken = "token-101";
        state.users.get("102").imToken = "token-102";
        server = new XmppStandIn(state, "im.example").start(0);
        final int port = server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        new XApplication(app).init(app);
        loginInfo = new IMLoginInfoProvider() {
            @Override
            public IMLoginInfo createIMLoginInfo(String user, String pwd) {
                return new IMLoginInfo(user, pwd, "im.example", "127.0.0.1", port);
            }
        };
        XApplication.addManager(loginInfo);
        XApplication.addManager(MeetManager.getInstance());
        MeetManager.getInstance().registerMeetEventListener(listener);
        IMKernel.getInstance().initial(app);
        IMKernel.login("101", "token-101");
        imSystem = Robolectric.buildService(IMSystem.class, new Intent(app, IMSystem.class)).create().startCommand(0, 1);
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        MeetManager.getInstance().unRegisterMeetEventListener(listener);
        MeetManager.getInstance().forceClose();
        imSystem.destroy();
        XApplication.removeManager(MeetManager.getInstance());
        XApplication.removeManager(loginInfo);
        server.stop();
        if (other != null) {
            other.disconnect();
        }
    }

    /** The other member uses Smack's plain connection (no stream management). */
    private XMPPConnection loginOther(String user) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "im.example");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setRosterLoadedAtLogin(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(user, "token-" + user, "android");
        return c;
    }

    @Test
    public void speakSignalsReachTheOtherMemberOfTheRoomAndBack() throws Exception {
        MeetManager meet = MeetManager.getInstance();
        meet.joinSignalingRoom("1");
        assertEquals("join 1", events.poll(10, TimeUnit.SECONDS));
        meet.joinAvRoom("1");
        assertEquals("avjoin", events.poll(5, TimeUnit.SECONDS));

        other = loginOther("102");
        PacketCollector toOther = other.createPacketCollector(new PacketTypeFilter(Message.class));
        Presence join = new Presence(Presence.Type.available);
        join.setTo("1@conference.im.example/102");
        other.sendPacket(join);
        Thread.sleep(500);
        assertEquals(2, meet.getOnlineNumber());

        Message stop = new Message("1@conference.im.example", Message.Type.groupchat);
        CommandEvent reply = new CommandEvent();
        reply.content = "<x xmlns=\"xb:rtc:command\">{\"type\":\"2061\",\"text\":\"1\",\"nickname\":\"Li Na\"}</x>";
        stop.addExtension(reply);
        other.sendPacket(stop);
        assertEquals("msg 102 2061 1 1 Li Na", events.poll(5, TimeUnit.SECONDS));

        meet.notifySignalingRoom("Zhang Wei", "1", "2060", "5");
        Message got;
        do {
            got = (Message) toOther.nextResult(5000);
            assertNotNull(got);
        } while (!"1@conference.im.example/101".equals(got.getFrom()));
        CommandEvent cmd = (CommandEvent) got.getExtension(CommandEvent.ElementName, CommandEvent.Namespace);
        assertTrue(cmd.content.contains("\"type\":\"2060\""));
    }

    @Test
    public void sameAccountElsewhereIsAConflictNotARetry() throws Exception {
        other = loginOther("101");
        // the conflict is heard on the connection's reader thread and told on the main thread
        String event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            event = events.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("conflict", event);
        assertTrue(MeetManager.getInstance().isDisconnected());
    }
}
