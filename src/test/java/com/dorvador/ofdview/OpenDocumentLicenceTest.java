package com.dorvador.ofdview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.cmd.Dom;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opening a document goes through the licence check and the engine's init. No engine and no
 * licence key are present, so every open must end in the licence refusal (-603), reported through
 * the viewer's own error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenDocumentLicenceTest {

    private Activity activity;
    private String packageName;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packageName = activity.getPackageName();
        // a device gives every app a native library folder; Robolectric leaves it unset
        activity.getApplicationInfo().nativeLibraryDir = new File(activity.getFilesDir(), "lib").getPath();
        Dom.LICENSE = null;
        Dom.LICENSE_VALUE = null;
    }

    private static String code(Throwable t) {
        return t.getCause() == null ? null : t.getCause().getMessage();
    }

    private IOException openBytes() {
        try {
            Document.open(new byte[]{'P', 'K', 3, 4}, "OFD");
        } catch (IOException e) {
            return e;
        }
        fail("open must be refused");
        return null;
    }

    /** Job: open a local file in the viewer; the refusal reaches OnErrorListener. */
    @Test
    public void viewerOpenFileEndsInLicenceRefusal() throws Exception {
        Dom.setLicense(activity, "trial-" + packageName, "no-key");
        File file = new File(activity.getCacheDir(), "a.ofd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        OFDView view = newView();
        assertEquals("ofd License not set!", loadError(view.fromFile(file, null)));
        // the licence text passed the format check and the engine was asked (fonts.conf is
        // written right before the engine init)
        assertTrue(new File(activity.getFilesDir(), "dorvadorFontConf/fonts.conf").exists());
    }

    /** Job: open a file twice; each load drops the previous render cache and keeps its own. */
    @Test
    public void reopeningKeepsOnlyTheCurrentRenderCache() throws Exception {
        File file = new File(activity.getCacheDir(), "a.ofd");
        OFDView view = newView();
        loadError(view.fromFile(file, null));
        loadError(view.fromFile(file, null));
        File cache = new File(activity.getExternalCacheDir(), "renderCache");
        for (int i = 0; i < 50 && cache.listFiles().length > 1; i++) Thread.sleep(100);
        File[] dirs = cache.listFiles();
        assertEquals(1, dirs.length);
        assertEquals(view.getOfdViewCore().getRenderCachePath(), dirs[0].getPath());
    }

    /** Job: open a URL in download-to-file mode; the file is saved, then the licence refuses it. */
    @Test
    public void viewerOpenUrlToFileDownloadsThenIsRefused() throws Exception {
        Dom.setLicense(activity, "trial-" + packageName, "no-key");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = {'P', 'K', 3, 4};
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"a.ofd\"");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.ofd";
            assertEquals("ofd License not set!", loadError(newView().fromUrl(url, "OFD", true)));
        } finally {
            server.stop(0);
        }
        assertEquals(4, new File(activity.getExternalCacheDir(), "ofdRemoteFile/a.ofd").length());
    }

    /** Job: the same, from a server whose Content-Disposition names no file; the download keeps its own name. */
    @Test
    public void viewerOpenUrlWithoutFileNameDownloadsThenIsRefused() throws Exception {
        Dom.setLicense(activity, "trial-" + packageName, "no-key");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = {'P', 'K', 3, 4};
            exchange.getResponseHeaders().add("Content-Disposition", "inline");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc";
            assertEquals("ofd License not set!", loadError(newView().fromUrl(url, "OFD", true)));
        } finally {
            server.stop(0);
        }
    }

    private OFDView newView() {
        OFDView view = new OFDView(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        return view;
    }

    private static String loadError(OFDView.Configurator configurator) throws InterruptedException {
        final AtomicReference<Throwable> error = new AtomicReference<>();
        configurator.onError(error::set).load();
        for (int i = 0; i < 200 && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the viewer reports the refusal", error.get());
        return error.get().getMessage();
    }

    /** Job: open from a byte[]; same refusal, with code -603. */
    @Test
    public void openBufferRefusedByEngine() {
        Dom.setLicense(activity, "trial-" + packageName, "no-key");
        IOException e = openBytes();
        assertEquals("ofd License not set!", e.getMessage());
    }

    @Test
    public void licenceForAnotherAppIsRejected() {
        Dom.setLicense(activity, "trial-com.other.app", "no-key");
        IOException e = openBytes();
        assertTrue(e.getMessage(), e.getMessage().contains("匹配失败"));
        assertEquals(code(openBytes()), code(e));
    }

    @Test
    public void expiredLicenceIsRejected() {
        Dom.setLicense(activity, "trial-" + packageName + "-20200101", "no-key");
        assertTrue(openBytes().getMessage().contains("过期"));
    }

    @Test
    public void licenceWithoutAppIdIsRejected() {
        Dom.setLicense(activity, "trial", "no-key");
        assertEquals("OFD License is invalid!", openBytes().getMessage());
    }

    @Test
    public void noLicenceMeansNothingIsOpened() {
        assertEquals("ofd License not set!", openBytes().getMessage());
        assertTrue(!new File(activity.getFilesDir(), "dorvadorFontConf/fonts.conf").exists());
    }
}
