package cn.velvirio.sc_uni_app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;

/**
 * The host's login against the stand-ins on loopback ends on the client's main screen, whose
 * pages open; so do the logins with the host's own token and as a third-party user (jobs 1-3).
 * Also the README's start of the example host (it prints the main screen's tabs).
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
        // the number-area table the call screens look numbers up in was copied at login
        PhoneInfoDBManager areas = PhoneInfoDBManager.getInstance(main);
        assertTrue("area table", LoopbackRun.await(() -> areas.getPhoneInfoDao() != null));
        assertNull(areas.getPhoneInfoDao().findFirst("13900000001"));
    }

    @Test
    public void loginWithHostToken() throws Exception {
        String token = run.platform().issueHostToken("demo1");
        Intent next = run.login(new Intent().putExtra(ExampleHostActivity.EXTRA_HOST_TOKEN, token));
        assertNotNull("the main screen was not opened", next);
        assertEquals(VelvirioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("shown as 演示一", LoopbackRun.await(() -> "演示一".equals(DataModel.getShowName())));
    }

    @Test
    public void loginAsThirdPartyUser() throws Exception {
        Intent next = run.login(new Intent().putExtra(ExampleHostActivity.EXTRA_USER, "demo2").putExtra(ExampleHostActivity.EXTRA_THIRD, true));
        assertNotNull("the main screen was not opened", next);
        assertEquals(VelvirioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("shown as 演示二", LoopbackRun.await(() -> "演示二".equals(DataModel.getShowName())));
    }

    /** The app's log file tells of the password login but keeps the password's hash out. */
    @Test
    public void passwordLoginLeavesThePasswordOutOfTheLog() throws Exception {
        assertNotNull("the main screen was not opened", run.login());
        StringBuilder log = new StringBuilder();
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("log"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                log.append(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            }
        }
        assertTrue("login logged", log.toString().contains("connectService143"));
        assertFalse("password hash logged", log.toString().contains(run.platform().account("demo1").passwordSha));
    }
}
