package cn.velvirio.sc_uni_app.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.service.NewPocViewHandleManager;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;

/** Log out (job 4): the session's token and PoC presence go, and the client's screens close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LogoutTest {
    private final LoopbackRun run = new LoopbackRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void logoutClosesTheClient() throws Exception {
        VelvirioActivity main = run.openMain(run.login());
        assertTrue(LoopbackRun.await(NewPocViewHandleManager.getInstance()::isPocOnLine));
        assertNotNull(DataModel.getInstance().token);

        SipManager.getInstance().logout();
        LoopbackRun.await(main::isFinishing);

        assertTrue(main.isFinishing());
        assertNull(DataModel.getInstance().token);
        assertFalse(NewPocViewHandleManager.getInstance().isPocOnLine());
    }
}
