package cn.velvirio.sc_uni_app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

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

import android.app.Application;
import android.content.ComponentName;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Properties;

import cn.jaldevel.sipserver.SipServer;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.standin.PlatformServer;
import cn.velvirio.standin.PocAgent;

/**
 * The host's login against the stand-ins on loopback (platform HTTP, SIP server, PoC agent, MQTT broker) ends on the
 * client's main screen. Also the README's start of the example host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExampleHostRunTest {
    private PlatformServer platform;
    private SipServer sipServer;
    private PocAgent pocAgent;
    private Server broker;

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
        pocAgent.addAccount("demo1", "8001", "8001pwd");
        pocAgent.addGroup(PlatformServer.DEMO_GROUP_NO, "8001");
        ports.pbc = pocAgent.start(0);
        ports.mqtt = freePort();
        Properties mq = new Properties();
        mq.setProperty("host", PlatformServer.LOOPBACK);
        mq.setProperty("port", String.valueOf(ports.mqtt));
        mq.setProperty("allow_anonymous", "true");
        mq.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(mq));
        // the client's MQTT runs in Paho's MqttService, which the device would bind
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent(app, MqttService.class)));
        platform = new PlatformServer(ports);
        platform.addAccount("demo1", "123456", "演示一", "8001", "8001pwd");
    }

    @After
    public void stopServers() {
        System.setProperty("java.vm.name", vmName);
        if (platform != null) platform.stop();
        if (sipServer != null) sipServer.stop();
        if (pocAgent != null) pocAgent.stop();
        if (broker != null) broker.stopServer();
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

        VelvirioActivity main = Robolectric.buildActivity(VelvirioActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(VelvirioActivity.TAB_MSG, main.getCurrentTab());
        StringBuilder screen = new StringBuilder("main screen tabs:");
        for (int id : new int[]{R.id.tab_msg, R.id.tab_poc, R.id.tab_call, R.id.tab_meeting, R.id.tab_video, R.id.tab_setting}) {
            TextView tab = main.findViewById(id);
            screen.append(' ').append(tab.isSelected() ? "[" + tab.getText() + "]" : tab.getText());
        }
        System.out.println(screen);
    }
}
