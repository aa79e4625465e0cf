package com.garbenor.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FieldHttpServerTest {

	private FieldServers servers;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	String post(String path, String... kv) throws Exception {
		return post(servers, path, kv);
	}

	/** POSTs form fields (key, value, ...) the way the app's OkHttp provider does; the answer's text. */
	public static String post(FieldServers servers, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=')
					.append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest req = HttpRequest.newBuilder(URI.create(servers.http.baseUrl() + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return CLIENT.send(req, HttpResponse.BodyHandlers.ofString()).body();
	}

	static String field(String json, String key) {
		return XmppStandIn.flatJson(json).get(key);
	}

	String login(String account) throws Exception {
		String r = post("/index/login", "com_id", "1", "account", account, "pwd", FieldState.md5("123456"));
		return field(r, "ses_token");
	}

	@Test
	public void serverLookupAndLogin() throws Exception {
		String api = post("/special/getapi", "account", "demo");
		assertEquals(servers.http.baseUrl(), field(api, "url"));
		assertEquals(String.valueOf(servers.xmpp.getPort()), field(api, "import"));
		assertEquals("11001", field(post("/special/getapi", "com_name", "nobody"), "errorid"));

		assertEquals("10002", field(post("/index/login", "account", "li", "pwd", FieldState.md5("wrong")), "errorid"));
		String ok = post("/index/login", "com_id", "1", "account", "li", "pwd", FieldState.md5("123456"));
		assertEquals("102", field(ok, "uid"));
		// unpaid: nothing purchased
		assertTrue(ok.contains("\"fun_list\":[]"));
	}

	@Test
	public void tokenIsChecked() throws Exception {
		assertEquals("20000", field(post("/intercom/index/list", "ses_token", "forged"), "errorid"));
		String token = login("li");
		// the walkie-talkie's way: user plus login_sign made with the login key
		String key = servers.state.users.get("102").loginKey;
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		p.put("user", "102");
		p.put("device", "intercom");
		String sign = FieldHttpServer.sign(p, key);
		assertTrue(post("/intercom/index/list", "user", "102", "device", "intercom", "login_sign", sign).contains("Patrol"));
		assertEquals("20000", field(post("/intercom/index/list", "user", "102", "device", "radio", "login_sign", sign), "errorid"));
		String list = post("/intercom/index/list", "ses_token", token);
		assertTrue(list, list.contains("\"name\":\"Patrol\""));
		// a token of one user cannot speak for another
		assertEquals("20000", field(post("/intercom/index/list", "ses_token", token, "user", "101"), "errorid"));
	}

	@Test
	public void groupMembershipRulesRecordsAndBroadcasts() throws Exception {
		String zhang = login("zhang");
		String li = login("li");
		String gid = field(post("/appintercom/intercom/create", "ses_token", zhang, "uids", "103", "name", "pair"), "id");
		// li is not in zhang's new group: record refused with the id the recorder acts on
		assertEquals("10087", field(post("/intercom/record/add", "ses_token", li, "intercom_id", gid, "url", "u", "size", "3"), "errorid"));
		String patrol = servers.state.groupsOf("102").get(0).id;
		post("/intercom/record/add", "ses_token", li, "intercom_id", patrol, "url", "http://x/a.amr", "size", "12");
		String recs = post("/intercom/record/list", "ses_token", zhang, "intercom_id", patrol);
		assertTrue(recs, recs.contains("\"url\":\"http://x/a.amr\"") && recs.contains("\"played\":false"));
		// dissolved group: recorder gets "deleted"
		post("/appintercom/intercom/dissove", "ses_token", zhang, "id", gid);
		assertEquals("10086", field(post("/intercom/record/add", "ses_token", zhang, "intercom_id", gid), "errorid"));
		// only leaders broadcast; the notice reaches members
		assertEquals("40001", field(post("/intercom/broadcast/start", "ses_token", li, "group_ids", patrol), "errorid"));
		String bid = field(post("/intercom/broadcast/start", "ses_token", zhang, "group_ids", patrol), "id");
		String notice = post("/intercom/broadcast/notice", "ses_token", li);
		assertTrue(notice, notice.contains("\"id\":\"" + bid + "\"") && !notice.contains("broadcasting"));
	}

	@Test
	public void hostWeakCodeIsChecked() throws Exception {
		// an unknown code: the app's "sso code error" branch
		assertEquals("11010", field(post("/special/getapi", "ses_token", "c1"), "errorid"));
		assertEquals("11010", field(post("/index/login", "h5_ses_token", "c1"), "errorid"));
		servers.state.weakCodes.put("c1", "102");
		assertEquals("1", field(post("/api/core/login/config", "ses_token", "c1"), "com_id"));
		assertEquals("102", field(post("/index/login", "h5_ses_token", "c1"), "uid"));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		String li = login("li");
		assertEquals("10002", field(post("/setting/pwd", "ses_token", li, "oldpwd", FieldState.md5("wrong"), "pwd", "x"), "errorid"));
		assertEquals(FieldState.md5("123456"), servers.state.users.get("102").pwdMd5);
	}

	@Test
	public void purchasedFunctionAnsweredUnpaid() throws Exception {
		String li = login("li");
		assertEquals("40010", field(post("/fun/analyze", "ses_token", li), "errorid"));
		assertEquals("[]", post("/x/index/modules", "ses_token", li).replaceAll(".*\"list\":(\\[\\]).*", "$1"));
		assertFalse(post("/index/auth", "ses_token", li).contains("errorid"));
	}
}
