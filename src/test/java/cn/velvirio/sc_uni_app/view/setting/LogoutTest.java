package cn.velvirio.sc_uni_app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.service.NewPocViewHandleManager;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;

/**
 * Log out after the example host's login: the heartbeat clock, SIP, PoC and MQTT sessions end
 * without an error, the token is dropped and the main screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LogoutTest {
    private final LoopbackRun run = new LoopbackRun();

    @Before
    public void startServers() throws Exception {
        run.start();
    }

    @After
    public void stopServers() {
        run.stop();
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Intent next = run.login();
        assertNotNull("the main screen was not opened", next);
        VelvirioActivity main = run.openMain(next);
        // the calls page first: it watches the call history before anything has read it
        main.findViewById(R.id.tab_call).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(VelvirioActivity.TAB_CALL, main.getCurrentTab());
        assertNotNull(DataModel.getInstance().token);
        assertTrue("PoC login", LoopbackRun.await(NewPocViewHandleManager.getInstance()::isOnLine));

        SipManager.getInstance().logout();
        ShadowLooper.idleMainLooper();

        assertNull(DataModel.getInstance().token);
        assertEquals("", SipManager.sipContext.getConfigurationService().getString("TOKEN.AppConfigurationEntry", "x"));
        assertTrue(main.isFinishing());
        // the PoC message service's sending and receiving threads end with the session
        assertTrue("PoC threads ended", LoopbackRun.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "sendingTask".equals(t.getName()) || "receiveMsgTask".equals(t.getName()))));
    }
}
