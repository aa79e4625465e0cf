package com.caldanor.comp_update;

import static com.caldanor.icity.buscode.CityTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caldanor.comp_user_center.settings.activity.AboutActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 版本升级：下载新版本安装包（可续传）后进入安装（未授权安装未知来源时先提示去设置）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UpdateAppTest {
    private static final byte[] APK = new byte[200_000];
    private HttpServer apkHost;
    private volatile String lastRange;
    private final CountDownLatch rest = new CountDownLatch(1);

    @Before
    public void startApkHost() throws Exception {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31);
        apkHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apkHost.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            lastRange = range;
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.sendResponseHeaders(from > 0 ? 206 : 200, APK.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(APK, from, APK.length - from);
            }
        });
        apkHost.createContext("/slow.apk", ex -> {
            ex.sendResponseHeaders(200, APK.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(APK, 0, APK.length / 2);
                os.flush();
                rest.await(10, TimeUnit.SECONDS);
                os.write(APK, APK.length / 2, APK.length - APK.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        apkHost.start();
    }

    @After
    public void stopApkHost() {
        apkHost.stop(0);
    }

    private AppVersionBean serverVersion() {
        // 服务端的版本字段
        String url = "http://127.0.0.1:" + apkHost.getAddress().getPort() + "/app.apk";
        return JSON.parseObject("{\"build\":410,\"version\":\"5.6.0\",\"url\":\"" + url
                + "\",\"content\":\"修复已知问题\",\"forceUpdate\":\"0\",\"online\":true}", AppVersionBean.class);
    }

    @Test
    public void newVersionDownloadsThenAsksForInstallPermission() throws Exception {
        AppVersionBean bean = serverVersion();
        assertEquals(410, bean.getVerionBuild());
        assertTrue(bean.isOnline);
        Intent intent = new Intent(BaseApplication.getInstance(), UpdateAppActivity.class)
                .putExtra("update_status", UpdateAppActivity.STATUS_DISCOVERY)
                .putExtra("update_content", bean);
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class, intent).setup().get();
        TextView ok = activity.findViewById(R.id.update_ok);
        ok.performClick();

        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("HintDialog") != null));
        assertArrayEquals(APK, Files.readAllBytes(new File(bean.getApkSavePath()).toPath()));
        assertEquals(activity.getString(R.string.update_install), ok.getText().toString());
        FileInfo saved = UpdateICityDbOperate.getInstance().queryFileInfo("apk_410");
        assertNotNull(saved);
        assertEquals(APK.length, saved.getDownloadLocation());
    }

    @Test
    public void interruptedDownloadResumesFromSavedPosition() throws Exception {
        AppVersionBean bean = serverVersion();
        File apk = new File(bean.getApkSavePath());
        apk.getParentFile().mkdirs();
        int half = APK.length / 2;
        Files.write(apk.toPath(), Arrays.copyOf(APK, half));
        UpdateICityDbOperate db = UpdateICityDbOperate.getInstance();
        db.initDb(BaseApplication.getInstance());
        FileInfo partial = new FileInfo();
        partial.setId("apk_410");
        partial.setUrl(bean.downloadUrl);
        partial.setFilePath(apk.getAbsolutePath());
        partial.setSize(APK.length);
        partial.setDownloadLocation(half);
        db.saveFileInfo(partial);

        DownloadManager.getInstance().startTask(BaseApplication.getInstance(), bean);

        assertTrue(await(() -> apk.length() == APK.length && DownloadManager.getInstance().getCurrent().getDownloadLocation() == APK.length));
        assertEquals("bytes=" + half + "-", lastRange);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void neverDownloadChoiceInAboutPausesTheRunningDownload() throws Exception {
        AppVersionBean bean = serverVersion();
        bean.downloadUrl = bean.downloadUrl.replace("/app.apk", "/slow.apk");
        bean.setVerionBuild(411); // the saved download record outlives the case: keep it apart from build 410
        DownloadManager.getInstance().startTask(BaseApplication.getInstance(), bean);
        assertTrue(await(() -> DownloadManager.getInstance().getCurrent().getDownloadLocation() > 0));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(com.caldanor.comp_user_center.R.id.include_item_wifi_control).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.caldanor.comp_user_center.R.id.btn_never).performClick();
        rest.countDown();

        FileInfo info = DownloadManager.getInstance().getCurrent();
        assertTrue(await(() -> UpdateICityDbOperate.getInstance().queryFileInfo(info.getId()) != null));
        assertTrue(info.getDownloadLocation() < APK.length);
    }
}
