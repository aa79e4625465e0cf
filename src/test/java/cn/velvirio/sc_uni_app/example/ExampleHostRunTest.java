package cn.velvirio.sc_uni_app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;

/**
 * The host's login against the stand-ins on loopback ends on the client's main screen, whose
 * pages open. Also the README's start of the example host (it prints the main screen's tabs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExampleHostRunTest {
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
    public void loginOpensMainScreen() throws Exception {
        Intent next = run.login();
        assertNotNull("the main screen was not opened", next);
        assertEquals(VelvirioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VelvirioActivity.ACTION_MSG, next.getAction());
        System.out.println("example host: login ok, opened " + next.getComponent().getShortClassName());

        VelvirioActivity main = run.openMain(next);
        assertEquals(VelvirioActivity.TAB_MSG, main.getCurrentTab());
        StringBuilder screen = new StringBuilder("main screen tabs:");
        for (int id : new int[]{R.id.tab_msg, R.id.tab_poc, R.id.tab_call, R.id.tab_meeting, R.id.tab_video, R.id.tab_setting}) {
            TextView tab = main.findViewById(id);
            screen.append(' ').append(tab.isSelected() ? "[" + tab.getText() + "]" : tab.getText());
        }
        System.out.println(screen);
        int[] tabs = {R.id.tab_poc, R.id.tab_meeting, R.id.tab_video, R.id.tab_setting};
        int[] pages = {VelvirioActivity.TAB_POC, VelvirioActivity.TAB_MEETING, VelvirioActivity.TAB_VIDEO, VelvirioActivity.TAB_SETTING};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], main.getCurrentTab());
        }
    }
}
