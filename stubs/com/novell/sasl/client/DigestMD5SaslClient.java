/*
 * Stand-in for aSmack's DIGEST-MD5 SASL client (com.novell.sasl.client.DigestMD5SaslClient, not
 * served), a javax.security.sasl.SaslClient after RFC 2831 with the hook the project's server
 * needs: before answering a challenge the KeyValuePreListener gets the server nonce, and every
 * addKeyValue pair is written into the digest response as one more key="value" directive.
 */
package com.novell.sasl.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

public class DigestMD5SaslClient implements SaslClient {

    public interface KeyValuePreListener {
        void onPreAddKeyValue(String nonce);
    }

    private static KeyValuePreListener keyValuePreListener;
    private static final Map<String, String> extraKeyValues = new LinkedHashMap<String, String>();

    public static void setKeyValuePreListener(KeyValuePreListener listener) {
        keyValuePreListener = listener;
    }

    public static void addKeyValue(String key, String value) {
        synchronized (extraKeyValues) {
            extraKeyValues.put(key, value);
        }
    }

    private final String authorizationId;
    private final String protocol;
    private final String serverName;
    private final CallbackHandler handler;
    private int state = 0;
    private String expectedRspAuth;

    public static SaslClient getClient(String authorizationId, String protocol, String serverName,
                                       Map<String, ?> props, CallbackHandler cbh) {
        return new DigestMD5SaslClient(authorizationId, protocol, serverName, props, cbh);
    }

    public DigestMD5SaslClient(String authorizationId, String protocol, String serverName,
                               Map<String, ?> props, CallbackHandler cbh) {
        this.authorizationId = authorizationId;
        this.protocol = protocol;
        this.serverName = serverName;
        this.handler = cbh;
    }

    @Override
    public String getMechanismName() {
        return "DIGEST-MD5";
    }

    @Override
    public boolean hasInitialResponse() {
        return false;
    }

    @Override
    public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
        Map<String, String> directives = parseDirectives(new String(challenge, StandardCharsets.UTF_8));
        if (state == 0) {
            state = 1;
            return createDigestResponse(directives);
        }
        if (state == 1) {
            state = 2;
            String rspauth = directives.get("rspauth");
            if (rspauth == null || !rspauth.equals(expectedRspAuth)) {
                throw new SaslException("DIGEST-MD5: server authentication failed");
            }
            return new byte[0];
        }
        throw new SaslException("DIGEST-MD5: no more challenges expected");
    }

    private byte[] createDigestResponse(Map<String, String> d) throws SaslException {
        String nonce = d.get("nonce");
        if (nonce == null) {
            throw new SaslException("DIGEST-MD5: challenge without nonce");
        }
        String qop = d.containsKey("qop") ? "auth" : null;
        String realm = d.get("realm");

        NameCallback nameCallback = new NameCallback("username: ");
        PasswordCallback passwordCallback = new PasswordCallback("password: ", false);
        RealmCallback realmCallback = new RealmCallback("realm: ", realm != null ? realm : serverName);
        try {
            handler.handle(new Callback[]{nameCallback, passwordCallback, realmCallback});
        } catch (Exception e) {
            throw new SaslException("DIGEST-MD5: callbacks failed", e);
        }
        String user = nameCallback.getName();
        char[] pwChars = passwordCallback.getPassword();
        String password = pwChars == null ? "" : new String(pwChars);
        if (realmCallback.getText() != null) {
            realm = realmCallback.getText();
        }
        if (realm == null) {
            realm = "";
        }

        KeyValuePreListener listener = keyValuePreListener;
        if (listener != null) {
            listener.onPreAddKeyValue(nonce);
        }

        byte[] rnd = new byte[16];
        new SecureRandom().nextBytes(rnd);
        String cnonce = hex(rnd);
        String nc = "00000001";
        String digestUri = protocol + "/" + serverName;

        byte[] userHash = md5((user + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
        String a1Tail = ":" + nonce + ":" + cnonce + (authorizationId != null && !authorizationId.isEmpty() && !authorizationId.equals(user) ? ":" + authorizationId : "");
        byte[] a1Tb = a1Tail.getBytes(StandardCharsets.UTF_8);
        byte[] a1 = new byte[userHash.length + a1Tb.length];
        System.arraycopy(userHash, 0, a1, 0, userHash.length);
        System.arraycopy(a1Tb, 0, a1, userHash.length, a1Tb.length);
        String ha1 = hex(md5(a1));
        String response = responseValue(ha1, nonce, nc, cnonce, qop, "AUTHENTICATE:" + digestUri);
        expectedRspAuth = responseValue(ha1, nonce, nc, cnonce, qop, ":" + digestUri);

        StringBuilder sb = new StringBuilder();
        sb.append("username=\"").append(user).append("\"");
        if (!realm.isEmpty()) {
            sb.append(",realm=\"").append(realm).append("\"");
        }
        sb.append(",nonce=\"").append(nonce).append("\"");
        sb.append(",cnonce=\"").append(cnonce).append("\"");
        sb.append(",nc=").append(nc);
        if (qop != null) {
            sb.append(",qop=").append(qop);
        }
        sb.append(",digest-uri=\"").append(digestUri).append("\"");
        sb.append(",response=").append(response);
        sb.append(",charset=utf-8");
        if (authorizationId != null && !authorizationId.isEmpty() && !authorizationId.equals(user)) {
            sb.append(",authzid=\"").append(authorizationId).append("\"");
        }
        synchronized (extraKeyValues) {
            for (Map.Entry<String, String> e : extraKeyValues.entrySet()) {
                sb.append(",").append(e.getKey()).append("=\"").append(e.getValue()).append("\"");
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String responseValue(String ha1, String nonce, String nc, String cnonce, String qop, String a2) throws SaslException {
        String ha2 = hex(md5(a2.getBytes(StandardCharsets.UTF_8)));
        String kd = qop != null ? ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2
                : ha1 + ":" + nonce + ":" + ha2;
        return hex(md5(kd.getBytes(StandardCharsets.UTF_8)));
    }

    static Map<String, String> parseDirectives(String s) {
        Map<String, String> map = new HashMap<String, String>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            while (i < n && (s.charAt(i) == ',' || Character.isWhitespace(s.charAt(i)))) i++;
            int eq = s.indexOf('=', i);
            if (eq < 0) break;
            String key = s.substring(i, eq).trim();
            i = eq + 1;
            String value;
            if (i < n && s.charAt(i) == '"') {
                StringBuilder v = new StringBuilder();
                i++;
                while (i < n && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < n) i++;
                    v.append(s.charAt(i++));
                }
                i++;
                value = v.toString();
            } else {
                int comma = s.indexOf(',', i);
                if (comma < 0) comma = n;
                value = s.substring(i, comma).trim();
                i = comma;
            }
            if (!map.containsKey(key)) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static byte[] md5(byte[] data) throws SaslException {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new SaslException("MD5 unavailable", e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @Override
    public boolean isComplete() {
        return state == 2;
    }

    @Override
    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
        throw new IllegalStateException("DIGEST-MD5: no security layer");
    }

    @Override
    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
        throw new IllegalStateException("DIGEST-MD5: no security layer");
    }

    @Override
    public Object getNegotiatedProperty(String propName) {
        return "javax.security.sasl.qop".equals(propName) ? "auth" : null;
    }

    @Override
    public void dispose() {
    }
}
