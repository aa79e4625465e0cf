package com.caldanor.icity.busiweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocationClient;
import com.caldanor.comp_user_center.settings.activity.AboutActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.odf.ReadActivity;
import com.caldanor.icity.share.SharePopWindows;
import com.caldanor.icity.web.NewBridgeWebview;
import com.caldanor.icity.web.view.H5PermissionRemindActivity;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.zhifa_video.ZhifaVideoActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * H5 按名字调用的原生功能各到其处理：升级页与 OFD 阅读（路由）、分享面板、下载并分享文件、定位（无权限时先说明）、记录仪（外勤运行环境）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BridgeHandlersTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Before
    public void fresh() {
        SpHelper.getInstance().clearPreferences();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    private static NewBridgeWebview openPage() {
        IcityBean bean = new IcityBean();
        bean.setName("政务服务");
        bean.setType("app");
        bean.setLevel(2);
        bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/service/index.html");
        Intent intent = new Intent(BaseApplication.getInstance(), WebviewActivity.class).putExtra("icityBean", bean);
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getBridgeWebView();
    }

    private static void call(NewBridgeWebview web, String type, JSONObject data, String callbackId) throws Exception {
        String payload = new JSONObject().put("type", type).put("data", data).toString();
        web.handleMessageFromWeb(new JSONObject().put("handlerName", "bridgeToNative").put("data", payload)
                .put("callbackId", callbackId).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return intent;
    }

    @Test
    public void routedCallsOpenTheirScreens() throws Exception {
        NewBridgeWebview web = openPage();
        call(web, "upgrade", new JSONObject(), "cb_1");
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        call(web, "view_odf", new JSONObject().put("path", "/sdcard/doc/notice.ofd").put("title", "通知"), "cb_2");
        Intent read = nextStarted();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("/sdcard/doc/notice.ofd", read.getStringExtra("path"));
        assertEquals("通知", read.getStringExtra("title"));
    }

    @Test
    public void shareCallOpensTheSharePanel() throws Exception {
        NewBridgeWebview web = openPage();
        call(web, "share", new JSONObject().put("url", "https://www.share-portal.example:8443/s/1").put("title", "办事指南"), "cb_3");
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel instanceof SharePopWindows);
        assertTrue(panel.isShowing());
    }

    @Test
    public void documentCallDownloadsTheFileAndOffersItToShare() throws Exception {
        byte[] pdf = "%PDF-1.4 办事指南".getBytes(StandardCharsets.UTF_8);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/guide.pdf", ex -> {
            ex.sendResponseHeaders(200, pdf.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(pdf);
            }
        });
        files.start();
        try {
            // the system's share chooser
            Application app = RuntimeEnvironment.getApplication();
            ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
            IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
            choose.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
            NewBridgeWebview web = openPage();
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/guide.pdf";
            call(web, "shareDocument", new JSONObject().put("docName", "guide").put("docType", "pdf")
                    .put("docUrl", Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)), "cb_6");
            Intent share = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            File shared = new File(FileUtils.getSDCardRoot() + "iCity", stream.getLastPathSegment());
            assertArrayEquals(pdf, Files.readAllBytes(shared.toPath()));
        } finally {
            files.stop(0);
        }
    }

    /** 设备的地址解析：每个新建的 Geocoder 都解析到同一处 */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address here = new Address(Locale.CHINA);
            here.setAddressLine(0, "四川省达州市通川区朝阳路 1 号");
            here.setLocality("达州市");
            here.setSubLocality("通川区");
            return Collections.singletonList(here);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void locationCallIsAnsweredWithTheDevicePosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NewBridgeWebview web = openPage();
        call(web, "reqdata", new JSONObject().put("type", "location"), "cb_4");

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.21);
        fix.setLongitude(107.47);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(fix);
        long end = System.currentTimeMillis() + 5000;
        String js = "";
        while (!js.contains("cb_4") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            js = String.valueOf(shadowOf(web).getLastLoadedUrl());
            Thread.sleep(20);
        }
        assertTrue(js, js.contains("cb_4"));
        assertTrue(js, js.contains("朝阳路 1 号"));
    }

    @Test
    public void locationWithoutPermissionFirstExplainsWhy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NewBridgeWebview web = openPage();
        call(web, "reqdata", new JSONObject().put("type", "location"), "cb_7");
        Intent remind = nextStarted();
        assertEquals(H5PermissionRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("政务服务", remind.getStringExtra("title"));
    }

    @Test
    public void recorderCallOpensTheFieldWorkRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        HostWrapper.init(app, true);
        NewBridgeWebview web = openPage();
        call(web, "watch_oa", new JSONObject().put("weakCode", "g-02").put("type", "2"), "cb_5");
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(ZhifaVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g-02", started.getStringExtra("code"));
    }
}
