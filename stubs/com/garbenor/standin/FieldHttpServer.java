/*
 * Stand-in for the field-work company HTTP API (server lookup, login, intercom groups, records,
 * broadcasts, nearby dispatch, locus, approvals, org, settings, uploads), which cannot be had.
 * Requests come as GET query or POST form/multipart, as the app's OkHttp provider sends them;
 * answers are JSON objects computed from the request and FieldState, errors as
 * {"errorid":n,"error":"..."}. Any path prefix "/xz" or "/wq" (the app's server bases) is
 * ignored. Purchased functions are answered unpaid: the company has bought none.
 */
package com.garbenor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class FieldHttpServer {

	/** Error ids the app's runners look at. */
	public static final int ERR_NO_COMPANY = 11001, ERR_SSO_CODE = 11010, ERR_LOGIN = 10002, ERR_SESSION = 20000,
			ERR_PERMISSION = 40001, ERR_NOT_FOUND = 40004, ERR_UNPAID = 40010,
			ERR_GROUP_DELETED = 10086, ERR_NOT_IN_GROUP = 10087, ERR_PARAM = 40000;

	public static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int id;

		public ApiError(int id, String msg) {
			super(msg);
			this.id = id;
		}
	}

	/** One request: merged query and body parameters, uploaded files, and the caller. */
	public class Req {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		FieldState.User user;

		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public String first(String... keys) {
			for (String k : keys) {
				if (p(k).length() > 0) {
					return p(k);
				}
			}
			return "";
		}

		/** The logged-in caller: by ses_token when sent, else by user and login_sign. */
		public FieldState.User me() throws ApiError {
			if (user != null) {
				return user;
			}
			FieldState.User u;
			String token = first("ses_token");
			if (token.length() > 0) {
				u = state.userBySesToken(token);
				if (u == null || (p("user").length() > 0 && !u.uid.equals(p("user")))) {
					throw new ApiError(ERR_SESSION, "login expired");
				}
			} else {
				// the user the common params name, proven by login_sign made with the login key
				u = state.users.get(p("user"));
				if (u == null || u.loginKey == null || !sign(params, u.loginKey).equals(p("login_sign"))) {
					throw new ApiError(ERR_SESSION, "login expired");
				}
			}
			user = u;
			return u;
		}
	}

	/**
	 * The app's request sign: MD5 (hex) of "k=v&" for every value sorted by key, "sign" and
	 * "login_sign" left out, followed by the key.
	 */
	public static String sign(Map<String, String> params, String key) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if (!"sign".equals(k) && !"login_sign".equals(k)) {
				sb.append(k).append('=').append(params.get(k)).append('&');
			}
		}
		return FieldState.md5(sb.append(key).toString());
	}

	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private final FieldState state;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer server;
	private final List<HttpServer> extras = new ArrayList<HttpServer>();
	private int xmppPort;
	private String host = "127.0.0.1";

	public FieldHttpServer(FieldState state) {
		this.state = state;
		ApiRoutes.register(this, state);
	}

	public void route(String path, Handler h) {
		routes.put(path.toLowerCase(Locale.ROOT), h);
	}

	public void setXmppPort(int port) {
		this.xmppPort = port;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public String getHost() {
		return host;
	}

	/** Base URL the server lookup hands out: this machine, company API under /xz. */
	public String baseUrl() {
		return "http://" + host + ":" + getPort() + "/xz";
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public FieldHttpServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	/**
	 * Answers on one more port too: the recorder reaches the streaming server's HTTP API on fixed
	 * ports (10008, 88) of its configured address.
	 */
	public void listenAlso(int port) throws IOException {
		HttpServer extra = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		extra.createContext("/", this::serve);
		extra.setExecutor(Executors.newCachedThreadPool());
		extra.start();
		extras.add(extra);
	}

	public void stop() {
		for (HttpServer s : extras) {
			s.stop(0);
			((java.util.concurrent.ExecutorService) s.getExecutor()).shutdownNow();
		}
		if (server != null) {
			server.stop(0);
			((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
		}
	}

	static String normalize(String path) {
		String p = path;
		for (String prefix : new String[] { "/xz/", "/wq/" }) {
			if (p.startsWith(prefix)) {
				p = p.substring(prefix.length() - 1);
			}
		}
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.toLowerCase(Locale.ROOT);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = normalize(ex.getRequestURI().getPath());
			if (path.startsWith("/files/")) {
				byte[] data = state.files.get(path.substring("/files/".length()));
				reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
				return;
			}
			Req r = new Req();
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				parseMultipart(body, ct, r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			}
			Handler h = routes.get(path);
			Object out;
			if (h == null) {
				out = Json.obj("errorid", ERR_NOT_FOUND, "error", "no such path: " + path);
				reply(ex, 404, Json.write(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
				return;
			}
			try {
				synchronized (state) {
					out = h.handle(r);
				}
			} catch (ApiError e) {
				out = Json.obj("errorid", e.id, "error", e.getMessage());
			}
			reply(ex, 200, Json.write(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static void parseForm(String s, Map<String, String> out) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	static void parseMultipart(byte[] body, String contentType, Req r) {
		int bi = contentType.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String boundary = contentType.substring(bi + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					String key = r.files.containsKey(name) ? name + r.files.size() : name;
					r.files.put(key, data);
					r.fileNames.put(key, filename);
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		String needle = " " + key + "=\"";
		int i = head.indexOf(needle);
		if (i < 0) {
			needle = ";" + key + "=\"";
			i = head.indexOf(needle);
		}
		if (i < 0) {
			return null;
		}
		int s = i + needle.length();
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static List<Object> list(Iterable<?> items) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : items) {
			l.add(o);
		}
		return l;
	}

	static List<Object> empty() {
		return Collections.emptyList();
	}
}
