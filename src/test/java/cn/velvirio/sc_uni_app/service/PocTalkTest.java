package cn.velvirio.sc_uni_app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.view.base.Base;
import cn.velvirio.sc_uni_app.vo.PocGroup;

/** PoC talk (jobs 50-52): after login the terminal is on the agent, joins its group and takes the floor once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PocTalkTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void joinGroupAndTakeFloor() throws Exception {
        assertNotNull(run.login());
        NewPocViewHandleManager poc = NewPocViewHandleManager.getInstance();
        assertTrue("PoC login", LoopbackRun.await(poc::isOnLine));

        Base.PM.switchGroup("9001");
        assertTrue("group switch", LoopbackRun.await(() -> "9001".equals(poc.getCurrentTel())));
        Base.PM.requestPtt("9001");
        assertTrue("floor", LoopbackRun.await(() -> {
            PocGroup g = poc.getCurrentGroup();
            return g != null && "8001".equals(g.getSpeaker());
        }));
        Base.PM.releasePtt();
        assertTrue("floor released", LoopbackRun.await(() -> !poc.getCurrentGroup().isSpeaking()));
        assertEquals("9001", poc.getCurrentTel());
        assertFalse(poc.isSosOpenSending());
    }
}
