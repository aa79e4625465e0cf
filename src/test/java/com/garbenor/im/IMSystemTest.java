package com.garbenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.core.XApplication;
import com.garbenor.standin.FieldState;
import com.garbenor.standin.XmppStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.KeepAliveTaskEx;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** The IM system logs in with the stored credentials and hands IM notices to the notice plugins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMSystemTest {

    private XmppStandIn server;
    private ServiceController<IMSystem> imSystem;
    private XMPPConnection other;
    private IMLoginInfoProvider loginInfo;
    private final BlockingQueue<IMNotice> notices = new LinkedBlockingQueue<IMNotice>();
    private final IMNoticePlugin noticePlugin = new IMNoticePlugin() {
        @Override
        public void onHandleIMNotice(IMNotice notice) {
            notices.add(notice);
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
        XApplication.addManager(noticePlugin);
        IMKernel.getInstance().initial(app);
    }

    @After
    public void tearDown() {
        if (imSystem != null) {
            imSystem.destroy();
        }
        XApplication.removeManager(loginInfo);
        XApplication.removeManager(noticePlugin);
        server.stop();
        if (other != null) {
            other.disconnect();
        }
    }

    private void signIn() throws InterruptedException {
        IMKernel.login("101", "token-101");
        assertTrue(IMKernel.canLogin());
        assertTrue(IMKernel.isLocalUser("101"));
        Application app = RuntimeEnvironment.getApplication();
        imSystem = Robolectric.buildService(IMSystem.class, new Intent(app, IMSystem.class)).create().startCommand(0, 1);
        IMSystem system = imSystem.get();
        for (int i = 0; i < 100 && !system.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue(system.isConnected());
    }

    @Test
    public void theKeepAliveAlarmPingsAnIdleStream() throws Exception {
        // a short keep-alive interval (a setting), so the stream goes idle within the test
        int interval = SmackConfiguration.getKeepAliveInterval();
        SmackConfiguration.setKeepAliveInterval(300);
        try {
            signIn();
            AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm keepAlive = null;
            for (int i = 0; i < 50 && keepAlive == null; i++) {
                Thread.sleep(100);
                for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                    if (KeepAliveTaskEx.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                        keepAlive = a;
                    }
                }
            }
            // the stream has been idle for longer than the interval when the alarm goes off
            Thread.sleep(400);
            // the wake lock held while the alarm was set has been let go
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            shadowOf(am).fireAlarm(keepAlive);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 50 && server.keepAlives.get() == 0; i++) {
                Thread.sleep(100);
            }
            assertTrue(server.keepAlives.get() > 0);
        } finally {
            SmackConfiguration.setKeepAliveInterval(interval);
        }
    }

    @Test
    public void loginKeepsCredentialsAndDeliversNotices() throws Exception {
        signIn();

        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "im.example");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setRosterLoadedAtLogin(false);
        other = new XMPPConnection(config);
        other.connect();
        other.login("102", "token-102", "android");
        Message m = new Message("101@im.example", Message.Type.normal);
        MessageEvent event = new MessageEvent();
        event.mAttris.addAttribute("type", "locate");
        event.mAttris.addAttribute("name", "Li Na");
        event.setContent("where are you");
        m.addExtension(event);
        other.sendPacket(m);

        IMNotice notice = null;
        for (int i = 0; i < 50 && notice == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            notice = notices.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(notice);
        assertEquals("102", notice.mFromId);
        assertEquals("Li Na", notice.mFromName);
        assertTrue(notice.isType("locate"));
        assertEquals("where are you", notice.mContent);
    }
}
