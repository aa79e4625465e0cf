package com.garbenor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/** HTTP runners against a loopback server: common values, the server's error answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XHttpRunnerTest {

	private HttpServer mServer;
	private String mBase;
	private HttpCommonParamsIntercepter mIntercepter;

	/** Answers the posted "name" back, or an error when there is none. */
	@Before
	public void setUp() throws Exception {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/x/hello", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			String name = null;
			for (String kv : bos.toString("UTF-8").split("&")) {
				if (kv.startsWith("name=")) {
					name = URLDecoder.decode(kv.substring(5), "UTF-8");
				}
			}
			String body = name == null ? "{\"errorid\":30000,\"error\":\"no name\"}"
					: "{\"errorid\":0,\"greeting\":\"hello " + name + "\"}";
			byte[] out = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		// The common values: a relative url is completed with the server, a name is added.
		mIntercepter = new HttpCommonParamsIntercepter() {
			@Override
			public String onInterceptAddCommonParams(Event event, String url, RequestParams params) {
				if (event.isEventCode("/x/hello") && !params.contains("name") && event.findParam(String.class) != null) {
					params.add("name", event.findParam(String.class));
				}
				return url.startsWith("http") ? url : mBase + url;
			}
		};
		XApplication.addManager(mIntercepter);
		AndroidEventManager.getInstance().registerEventRunner("/x/hello", new XHttpRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				JSONObject jo = doPost(event, "/x/hello", new RequestParams());
				event.addReturnParam(jo.getString("greeting"));
				event.setSuccess(true);
			}
		});
	}

	@After
	public void tearDown() {
		XApplication.removeManager(mIntercepter);
		mServer.stop(0);
	}

	@Test
	public void postGoesWithTheCommonValuesToTheCompletedUrl() {
		Event e = AndroidEventManager.getInstance().runEvent("/x/hello", "Li");
		assertTrue(e.isSuccess());
		assertEquals("hello Li", e.findReturnParam(String.class));
	}

	@Test
	public void errorAnswerBecomesXHttpException() {
		Event e = AndroidEventManager.getInstance().runEvent("/x/hello");
		assertFalse(e.isSuccess());
		XHttpException x = (XHttpException) e.getFailException();
		assertEquals(30000, x.getErrorId());
		assertEquals("no name", x.getMessage());
	}

	@Test
	public void signIsTheDigestOfTheSortedValuesAndKey() {
		RequestParams a = new RequestParams().add("b", "2").add("a", "1");
		RequestParams b = new RequestParams().add("a", "1").add("b", "2").add("sign", "old");
		assertEquals(XHttpRunner.buildSign(a, "k"), XHttpRunner.buildSign(b, "k"));
		assertFalse(XHttpRunner.buildSign(a, "k").equals(XHttpRunner.buildSign(a, "other")));
	}
}
