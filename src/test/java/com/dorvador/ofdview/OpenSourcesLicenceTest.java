package com.dorvador.ofdview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.ofdonline.OFDOnlineFile;
import com.dorvador.ofdview.stream.FileStream;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The other document sources (URL, stream, online package, new document) reach the engine and
 * its licence refusal; the sources' own fetches run against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenSourcesLicenceTest {

    private static final byte[] CONTENT = {'P', 'K', 3, 4};
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String base;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir(), "lib").getPath();
        Dom.setLicense(app, "trial-" + app.getPackageName(), "no-key");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(path + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = path.equals("/enhance/open")
                    ? "{\"code\":0,\"uid\":\"u-1\"}".getBytes(StandardCharsets.UTF_8) : CONTENT;
            if (!path.endsWith("nameless.ofd")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"a.ofd\"");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String refusal(ThrowingOpen open) {
        try {
            open.run();
        } catch (IOException e) {
            return e.getMessage();
        }
        fail("open must be refused");
        return null;
    }

    interface ThrowingOpen {
        void run() throws IOException;
    }

    @Test
    public void openUrlDownloadsThenIsRefused() {
        assertEquals("ofd License not set!", refusal(() -> Document.openUrl(base + "/a.ofd", "OFD", false)));
        assertTrue(requests.get(0).startsWith("/a.ofd"));
    }

    /** A download without a file name (Content-Disposition) is not taken as a document. */
    @Test
    public void downloadWithoutFileNameIsFileNotExist() {
        assertEquals("file not exist!", refusal(() -> Document.openUrl(base + "/nameless.ofd", "OFD", false)));
    }

    @Test
    public void unreachableUrlIsFileNotExist() {
        server.stop(0);
        assertEquals("file not exist!", refusal(() -> Document.openUrl(base + "/a.ofd", "OFD", false)));
    }

    @Test
    public void openStreamIsRefused() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.ofd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CONTENT);
        }
        assertEquals("ofd License not set!", refusal(() -> Document.open(new FileStream(file.getPath()), "OFD")));
    }

    @Test
    public void onlinePackageIsRefusedByTheEngine() {
        String msg = refusal(() -> Document.open(new OFDOnlineFile("docs/a.ofd", "127.0.0.1",
                String.valueOf(server.getAddress().getPort())), "OFD"));
        assertEquals("ofd License not set!", msg);
    }

    @Test
    public void newDocumentIsRefused() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.ofd").getPath();
        assertEquals("ofd License not set!", refusal(() -> Document.createDocument(1, 210, 297, path)));
        assertEquals("ofd pages is 0", refusal(() -> Document.createDocument(0, 210, 297, path)));
    }
}
