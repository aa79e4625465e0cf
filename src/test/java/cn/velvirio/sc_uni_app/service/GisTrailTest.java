package cn.velvirio.sc_uni_app.service;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.api.GisTrailImpl;
import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.sc_uni_app.vo.DataModel;

/**
 * GPS trail: after login the position the SDK is given goes to the platform's AppMsg service
 * (its gis/updateGis), whose answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GisTrailTest {
    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void positionIsSentAfterLogin() throws Exception {
        run.openMain(run.login());
        assertTrue("AppMsg address", LoopbackRun.await(DataModel::isAppMsgAvailable));
        SipManager.getInstance().getGisTrailServiceManager().sendLocation(104.07, 30.67);
        assertTrue("answered", LoopbackRun.await(() -> ShadowLog.getLogsForTag(GisTrailImpl.class.getName()).stream()
                .anyMatch(l -> l.msg.startsWith("sendLocation: onResponse: ") && l.msg.contains("/velvirio-app-msg/gis/updateGis?longitude=104.07"))));
    }
}
