package org.jivesoftware.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbenor.standin.FieldState;
import com.garbenor.standin.XmppStandIn;
import com.novell.sasl.client.DigestMD5SaslClient;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.StreamErrorXMPPException;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.sm.StreamManagementer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMXMPPConnectionTest {

    private FieldState state;
    private XmppStandIn server;
    private final ArrayList<SMXMPPConnection> connections = new ArrayList<SMXMPPConnection>();

    @Before
    public void setUp() throws Exception {
        state = FieldState.seeded();
        state.users.get("101").imToken = "token-101";
        state.users.get("102").imToken = "token-102";
        server = new XmppStandIn(state, "im.example").start(0);
    }

    @After
    public void tearDown() {
        DigestMD5SaslClient.setKeyValuePreListener(null);
        server.stop();
        for (SMXMPPConnection c : connections) {
            c.disconnect();
        }
    }

    private SMXMPPConnection login(String user, String token) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "im.example");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setRosterLoadedAtLogin(false);
        config.setReconnectionAllowed(false);
        SMXMPPConnection c = new SMXMPPConnection(config);
        connections.add(c);
        c.connect();
        c.login(user, token, "android");
        return c;
    }

    @Test
    public void loginSendsXbTokenEnablesStreamManagementAndRelaysMessages() throws Exception {
        DigestMD5SaslClient.setKeyValuePreListener(new DigestMD5SaslClient.KeyValuePreListener() {
            @Override
            public void onPreAddKeyValue(String nonce) {
                DigestMD5SaslClient.addKeyValue("xb-token", "t-" + nonce.length());
            }
        });
        SMXMPPConnection a = login("101", "token-101");
        SMXMPPConnection b = login("102", "token-102");
        assertTrue(a.isAuthenticated());
        assertEquals("101@im.example/android", a.getUser());
        assertTrue(server.xbTokens.get("101").startsWith("t-"));
        assertTrue(a.getStreamManager().isSmEnabled());

        PacketCollector collector = b.createPacketCollector(new PacketTypeFilter(Message.class));
        Message m = new Message("102@im.example", Message.Type.chat);
        m.setBody("over");
        a.sendPacket(m);
        Message got = (Message) collector.nextResult(5000);
        assertNotNull(got);
        assertEquals("over", got.getBody());
        // the message's text is kept out of the log on shared storage
        Date now = new Date();
        File log = new File(DebugLog.debugparentpath + "/" + new SimpleDateFormat("yy-MM-dd").format(now)
                + "/imlog_" + new SimpleDateFormat("MM-dd").format(now) + ".txt");
        assertTrue(log.exists());
        assertFalse(new String(Files.readAllBytes(log.toPath()), "gbk").contains("<body>over</body>"));
    }

    @Test
    public void wrongPasswordFailsLogin() throws Exception {
        try {
            login("101", "not-the-token");
            fail("login must fail");
        } catch (XMPPException expected) {
        }
    }

    @Test
    public void secondLoginOfSameUserEndsFirstWithConflict() throws Exception {
        SMXMPPConnection first = login("101", "token-101");
        final CountDownLatch closed = new CountDownLatch(1);
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        first.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
            }

            public void connectionClosedOnError(Exception e) {
                error.set(e);
                closed.countDown();
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
            }

            public void reconnectionFailed(Exception e) {
            }
        });
        login("101", "token-101");
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertTrue(error.get() instanceof StreamErrorXMPPException);
        assertEquals("conflict", ((StreamErrorXMPPException) error.get()).getStreamError().getCode());
        assertFalse(first.isConnected());
    }

    @Test
    public void ackForMoreStanzasThanSentIsACounterError() throws Exception {
        SMXMPPConnection c = new SMXMPPConnection(new ConnectionConfiguration("127.0.0.1", 1, "im.example"));
        StreamManagementer sm = c.getStreamManager();
        sm.unacknowledgedStanzas = new ArrayBlockingQueue<Packet>(10);
        sm.startSendCheckOut();
        sm.unacknowledgedStanzas.add(new Message("a@im.example"));
        sm.unacknowledgedStanzas.add(new Message("b@im.example"));
        sm.processHandledCount(1);
        assertEquals(1, sm.unacknowledgedStanzas.size());
        try {
            sm.processHandledCount(3);
            fail("acking 2 with 1 queued must fail");
        } catch (StreamManagementException.StreamManagementCounterError expected) {
            assertEquals(1, expected.getAckedStanzas().size());
        }
        sm.unacknowledgedStanzas = null;
        sm.checksendout.reset();
    }
}
