package cn.velvirio.sc_uni_app.example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.moquette.broker.Server;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.moquette.broker.config.MemoryConfig;
import org.eclipse.paho.android.service.MqttService;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.sip.RequestEvent;
import javax.sip.message.Request;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.storage.SipContentProvider;
import cn.jaldevel.sc_sip.user.SCAccount;
import cn.jaldevel.sipserver.SipServer;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.dao.PhoneInfoDBManager;
import cn.velvirio.sc_uni_app.service.NewPocViewHandleManager;
import cn.velvirio.sc_uni_app.view.VelvirioActivity;
import cn.velvirio.sc_uni_app.view.base.Base;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.standin.PlatformServer;
import cn.velvirio.standin.PocAgent;

/**
 * The stand-ins of one run on loopback (platform HTTP, SIP server, PoC agent, MQTT broker) with
 * the demo accounts demo1 (SIP/PoC 8001, talk group 9001) and demo2 (SIP 8002), two cameras, and
 * the example host's login against them. For Robolectric tests with the paused looper.
 */
public final class LoopbackRun extends org.junit.rules.ExternalResource {
    final PlatformServer.Ports ports = new PlatformServer.Ports();
    PlatformServer platform;
    SipServer sipServer;
    PocAgent pocAgent;
    Server broker;
    private String vmName;
    private SCAccount farAccount;
    /** Bodies of the in-dialog INFO requests the SIP server passed on (DTMF digits, PTT, meeting control). */
    public final List<String> infoBodies = new CopyOnWriteArrayList<>();
    /** Topic filters the broker has subscribed its clients to (pushes are QoS 0, not kept: one sent before is lost). */
    private final List<String> subscriptions = new CopyOnWriteArrayList<>();

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        // Retrofit hands its callbacks to the main thread only on an Android VM, as on a device
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        ports.sip = freePort();
        sipServer = new SipServer(PlatformServer.LOOPBACK, ports.sip, "*") {
            @Override
            public void processRequest(RequestEvent event) {
                Request r = event.getRequest();
                if (Request.INFO.equals(r.getMethod()) && r.getRawContent() != null) {
                    infoBodies.add(new String(r.getRawContent(), StandardCharsets.UTF_8));
                }
                super.processRequest(event);
            }
        };
        sipServer.addAccount("8001", "8001pwd");
        sipServer.addAccount("8002", "8002pwd");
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
        broker.startServer(new MemoryConfig(mq), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
        // the client's MQTT runs in Paho's MqttService, which the device would bind
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent(app, MqttService.class)));
        // the phone's hardware H.264 decoder, which video calls and meetings decode with
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(
                        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720)).setColorFormats(new int[] {
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // and the call-history provider its manifest declares, which the device creates at start
        Robolectric.setupContentProvider(SipContentProvider.class, app.getPackageName() + ".sip");
        platform = new PlatformServer(ports);
        platform.addAccount("demo1", "123456", "演示一", "8001", "8001pwd");
        platform.addAccount("demo2", "123456", "演示二", "8002", "8002pwd");
        platform.addVideoNode(1, 0, "城区", null, null);
        platform.addVideoNode(11, 1, "路口一", "34020000001320000001", "7001");
        platform.addVideoNode(12, 1, "路口二", "34020000001320000002", "7002");
        // the IM service pushes its messages through the broker, as the platform's does
        platform.messages.push = (topic, payload) -> broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "im");
        int httpPort = platform.start(0);
        ports.appMsg = httpPort;
        ports.video = httpPort;
    }

    public PlatformServer platform() {
        return platform;
    }

    public PocAgent pocAgent() {
        return pocAgent;
    }

    /** Whether a client of the broker is subscribed to a filter that this topic matches (a push to it now arrives). */
    public boolean subscribed(String topic) {
        for (String filter : subscriptions) {
            if (new Topic(topic).match(new Topic(filter))) return true;
        }
        return false;
    }

    public SipServer sipServer() {
        return sipServer;
    }

    public void stop() {
        // the SDK's own log-out, so the next run in this JVM starts from a fresh session; the pjsip
        // endpoint is one per process (SipApp.deinit frees it for good), so it stays up, as on a device
        try {
            if (DataModel.getInstance().token != null) SipManager.getInstance().logout();
            if (SipManager.sipContext != null) SipManager.sipContext.destroyContentProvider();
            PhoneInfoDBManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
            // the PoC terminal too, when the run ended before it was on line (log-out skips it then)
            if (Base.PM != null) Base.PM.shutdown();
            // the terminal is shut before the agent answers the log-out: the state machine hears it here
            NewPocViewHandleManager.getInstance().onLogoutResult(null);
        } catch (RuntimeException e) {
            System.out.println("shutdown: " + e);
        }
        if (farAccount != null) farAccount.delete();
        SipManager.sipContext = null;
        if (platform != null) platform.stop();
        if (sipServer != null) sipServer.stop();
        if (pocAgent != null) pocAgent.stop();
        if (broker != null) broker.stopServer();
        if (vmName != null) System.setProperty("java.vm.name", vmName);
    }

    /** Runs the main looper until the condition holds or about ten seconds pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 200);
    }

    /** The same, for up to {@code tries} rounds of 50 ms. */
    public static boolean await(BooleanSupplier condition, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The example host logs demo1 in; answers the intent of the screen it then opens, or null. */
    public Intent login() throws Exception {
        return login(new Intent());
    }

    /** The example host logs in with these extras (ExampleHostActivity's) added to the run's address. */
    public Intent login(Intent extras) throws Exception {
        // the SDK's local SIP port is fixed (5098); runs side by side each start it on a free one,
        // as a host that started the SDK before its login would
        if (SipManager.sipContext == null) {
            SipManager.sipContext = new SipContext(RuntimeEnvironment.getApplication());
            int port;
            try (java.net.DatagramSocket udp = new java.net.DatagramSocket(0)) {
                port = udp.getLocalPort();
            }
            SipManager.sipContext.startup(port);
        }
        Intent intent = new Intent(extras).putExtra(ExampleHostActivity.EXTRA_PORT, String.valueOf(ports.appMsg));
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // a log-in runs several server round trips; a loaded machine may take longer than other waits
        await(() -> (next[0] = Shadows.shadowOf(host).getNextStartedActivity()) != null, 600);
        return next[0];
    }

    /**
     * demo2's phone (8002) registered on the SIP server: a second SipContext in this process whose
     * broadcasts stay with it, so the client's receivers hear only demo1's calls.
     */
    public SipContext farPhone() throws Exception {
        return farPhone("8002", "8002pwd");
    }

    /** The same for another account of the SIP server; {@link #farAccount()} is its account. */
    public SipContext farPhone(String tel, String password) throws Exception {
        SipContext b = new SipContext(ownContext());
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:" + tel + "@" + PlatformServer.LOOPBACK);
        cfg.getRegConfig().setRegistrarUri("sip:" + PlatformServer.LOOPBACK);
        cfg.getRegConfig().setTimeoutSec(60);
        cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", tel, 0, password));
        cfg.getSipConfig().getProxies().add("sip:" + PlatformServer.LOOPBACK + ":" + ports.sip);
        farAccount = new SCAccount(cfg, b, PlatformServer.LOOPBACK, ports.sip, tel, password);
        farAccount.create(cfg);
        await(b::isRegistered);
        return b;
    }

    public SCAccount farAccount() {
        return farAccount;
    }

    /** A context whose broadcasts stay with it, so the client's receivers don't hear another phone's calls. */
    private static Context ownContext() {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public void sendBroadcast(Intent intent) {
            }
        };
    }

    /** The last list with this id under the view (the page on top of a stack of pages). */
    public static ListView lastList(View root, int id) {
        ListView found = null;
        if (root.getId() == id && root instanceof ListView) found = (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = lastList(((ViewGroup) root).getChildAt(i), id);
                if (l != null) found = l;
            }
        }
        return found;
    }

    /** Taps the list's row that shows a text starting with this one; false while no row does. */
    public static boolean tapRow(ListView list, String text) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return true;
            }
        }
        return false;
    }

    /** The user taps what he sees: a control on screen, with size and these words. */
    public static void tap(View control, String words) {
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue(words + " shown", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        org.junit.Assert.assertEquals(words, ((TextView) control).getText().toString());
        control.performClick();
    }

    /**
     * The same for a control that holds its words (a key, a row), or is a picture or a switch with
     * its words beside it.
     */
    public static void tapShown(View control, String words) {
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue(words + " shown", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        boolean picture = control instanceof android.widget.ImageView && ((android.widget.ImageView) control).getDrawable() != null
                || control instanceof android.widget.CompoundButton;
        org.junit.Assert.assertTrue(words, shows(control, words) || picture && shows((View) control.getParent(), words));
        control.performClick();
    }

    /** The same for a shown control found by its words under root (one with no id of its own, such as a bar's 返回). */
    public static void tapWords(View root, String words) {
        ShadowLooper.idleMainLooper();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown());
        org.junit.Assert.assertFalse(words + " shown", found.isEmpty());
        tap(found.get(0), words);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    public VelvirioActivity openMain(Intent intent) {
        VelvirioActivity main = Robolectric.buildActivity(VelvirioActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
