package cn.velvirio.sc_uni_app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import cn.jaldevel.sipserver.SipServer;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.standin.PlatformServer;
import cn.velvirio.standin.PocAgent;

/**
 * The host's login against the stand-ins on loopback (platform HTTP, SIP server, PoC agent) ends on the
 * client's main screen. Also the README's start of the example host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExampleHostRunTest {
    private PlatformServer platform;
    private SipServer sipServer;
    private PocAgent pocAgent;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private String vmName;

    @Before
    public void startServers() throws Exception {
        // Retrofit hands its callbacks to the main thread only on an Android VM, as on a device
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        PlatformServer.Ports ports = new PlatformServer.Ports();
        ports.sip = freePort();
        sipServer = new SipServer(PlatformServer.LOOPBACK, ports.sip, "*");
        sipServer.addAccount("8001", "8001pwd");
        sipServer.start();
        pocAgent = new PocAgent();
        pocAgent.addAccount("8001", "8001pwd");
        pocAgent.addGroup(PlatformServer.DEMO_GROUP_NO, "8001");
        ports.pbc = pocAgent.start(0);
        platform = new PlatformServer(ports);
        platform.addAccount("demo1", "123456", "演示一", "8001", "8001pwd");
    }

    @After
    public void stopServers() {
        System.setProperty("java.vm.name", vmName);
        if (platform != null) platform.stop();
        if (sipServer != null) sipServer.stop();
        if (pocAgent != null) pocAgent.stop();
    }

    @Test
    public void loginOpensMainScreen() throws Exception {
        int httpPort = platform.start(0);
        Intent intent = new Intent().putExtra(ExampleHostActivity.EXTRA_PORT, String.valueOf(httpPort));
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(host).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull("the main screen was not opened", next);
        assertEquals(VelvirioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VelvirioActivity.ACTION_MSG, next.getAction());
        System.out.println("example host: login ok, opened " + next.getComponent().getShortClassName());
    }
}
