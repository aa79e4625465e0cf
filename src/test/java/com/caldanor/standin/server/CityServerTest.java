package com.caldanor.standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class CityServerTest {
    private CityServer server;

    @Before
    public void up() throws Exception {
        server = CityServer.start(0);
    }

    @After
    public void down() {
        server.stop();
    }

    private JsonObject post(String path, String token, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("access_token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String code(JsonObject o) {
        return o.get("code").getAsString();
    }

    private String smsCode(String phone) throws Exception {
        return post("/standin/outbox", null, "to", phone).getAsJsonObject("data").get("code").getAsString();
    }

    private String registerAndLogin(String phone, String pwd) throws Exception {
        assertEquals("0000", code(post("/usercenter/dazhou/sendVerificationCode", null, "mobilePhone", phone, "type", "register")));
        JsonObject reg = post("/usercenter/dazhou/userRegister", null, "mobilePhone", phone, "verifyCode", smsCode(phone), "password", pwd);
        assertEquals("0000", code(reg));
        return reg.getAsJsonObject("data").getAsJsonObject("accessToken").get("accessToken").getAsString();
    }

    @Test
    public void registerLoginAndLogout() throws Exception {
        assertEquals("0000", code(post("/usercenter/dazhou/sendVerificationCode", null, "mobilePhone", "13800000001", "type", "register")));
        String sent = smsCode("13800000001");
        String wrong = sent.equals("000000") ? "111111" : "000000";
        assertEquals("2205", code(post("/usercenter/dazhou/userRegister", null, "mobilePhone", "13800000001", "verifyCode", wrong, "password", "h1")));
        assertEquals("0000", code(post("/usercenter/dazhou/userRegister", null, "mobilePhone", "13800000001", "verifyCode", sent, "password", "h1")));

        assertEquals("2401", code(post("/usercenter/dazhou/custLogin", null, "mobilePhone", "13800000001", "password", "bad")));
        JsonObject login = post("/usercenter/dazhou/custLogin", null, "mobilePhone", "13800000001", "password", "h1");
        assertEquals("0000", code(login));
        String token = login.getAsJsonObject("data").getAsJsonObject("accessToken").get("accessToken").getAsString();

        JsonObject check = post("/usercenter/access/checkToken.v.2.0", token, "status", "on");
        assertEquals("login", check.getAsJsonObject("data").get("scope").getAsString());
        JsonObject off = post("/usercenter/access/checkToken.v.2.0", token, "status", "off");
        assertEquals("guest", off.getAsJsonObject("data").get("scope").getAsString());
        assertNotEquals(token, off.getAsJsonObject("data").get("access_token").getAsString());
        assertEquals("0003", code(post("/usercenter/dazhou/getPersonalData.V.2.0", token)));
    }

    @Test
    public void smsLoginCodeIsSpentOnceAndThrottled() throws Exception {
        registerAndLogin("13800000002", "h2");
        server.state.offsetMs += CityState.CODE_RESEND_MS;
        assertEquals("0000", code(post("/usercenter/dazhou/sendVerificationCode", null, "mobilePhone", "13800000002", "type", "login")));
        assertEquals("2204", code(post("/usercenter/dazhou/sendVerificationCode", null, "mobilePhone", "13800000002", "type", "login")));
        String sms = smsCode("13800000002");
        assertEquals("0000", code(post("/usercenter/dazhou/custLogin", null, "mobilePhone", "13800000002", "verifyCode", sms)));
        assertEquals("2205", code(post("/usercenter/dazhou/custLogin", null, "mobilePhone", "13800000002", "verifyCode", sms)));
        assertEquals("2401", code(post("/usercenter/dazhou/sendVerificationCode", null, "mobilePhone", "13900000000", "type", "login")));
    }

    @Test
    public void ordersStayUnpaid() throws Exception {
        String token = registerAndLogin("13800000003", "h3");
        String order = post("/standin/pay/order", null, "mobilePhone", "13800000003", "amount", "9.90")
                .getAsJsonObject("data").get("orderNumber").getAsString();
        assertEquals("0001", code(post("/icitypay/dzPay/unifiedOrder", token, "orderNumber", order, "payWay", "ALI_APP", "sign", "X")));
        assertEquals("1", post("/icitypay/dzPay/queryPayResult", token, "orderNumber", order).getAsJsonObject("data").get("state").getAsString());
        assertEquals("0000", code(post("/icitypay/iCityPay/closePay", token, "orderNumber", order, "payFrom", "1")));
        assertEquals("0001", code(post("/icitypay/dzPay/queryPayChannel", token, "orderNumber", order)));
    }

    @Test
    public void listingMessagesMarksThemRead() throws Exception {
        String token = registerAndLogin("13800000004", "h4");
        assertEquals(1, post("/message/notif/queryUnReadCount", token).getAsJsonObject("data").get("allUnReadCount").getAsInt());
        post("/message/notif/showMsgNew", token, "msgType", "system", "page", "1", "limit", "10");
        assertEquals(0, post("/message/notif/queryUnReadCount", token).getAsJsonObject("data").get("allUnReadCount").getAsInt());
    }

    @Test
    public void terminalScanReachesTheOwnersSocket() throws Exception {
        String token = registerAndLogin("13800000005", "h5");
        assertEquals("0000", code(post("/finance/wallet/setWalletPassword", token, "newPassword", "w5")));
        String cardId = post("/standin/bank/bindCard", token, "cardNo", "6222020200001234567")
                .getAsJsonObject("data").get("cardId").getAsString();
        JsonObject qr = post("/colorfulstonebus/busPay/createPayQR", token, "cardId", cardId, "aesKey", "k", "payPassword", "p");
        assertEquals("0000", code(qr));
        String qrNo = qr.getAsJsonObject("data").get("qrNo").getAsString();

        server.busEvents = BusEvents.start(server, 0);
        BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        Socket socket = IO.socket("http://127.0.0.1:" + server.socketPort());
        socket.on(Socket.EVENT_CONNECT, a -> socket.emit("access", new JSONObject(java.util.Collections.singletonMap("access_token", token))));
        socket.on("qrcode_msg", a -> events.add(a[0].toString()));
        socket.connect();
        try {
            long until = System.currentTimeMillis() + 5000;
            while (server.busEvents.listeners(server.state.byPhone("13800000005").id) == 0 && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            assertEquals("0000", code(post("/standin/bus/scan", null, "qrNo", qrNo)));
            String event = events.poll(5, TimeUnit.SECONDS);
            assertTrue(event, event != null && event.contains(qrNo));
            assertEquals("0607", code(post("/standin/bus/scan", null, "qrNo", qrNo)));
            assertEquals("0601", code(post("/icitypay/unionPayCode/closeQrcode", token, "aesKey", "k")));
        } finally {
            socket.disconnect();
        }
    }

    @Test
    public void scannedLicenceCodeWaitsForTheUsersChoice() throws Exception {
        String token = registerAndLogin("13800000006", "h6");
        post("/usercenter/userV21/phoneCheck", token, "mobile", "13800000006", "realName", "张三", "idCard", "110101199001011234");
        String url = post("/operation/qrCode/getQRcodeUrl.V.2.0", token).getAsJsonObject("data").get("url").getAsString();
        String code = url.substring(url.indexOf("accesstoken=") + 12);
        assertEquals("0000", code(post("/scancode/scancode/parseScanCode", null, "scanParam", url)));
        assertEquals("0607", code(post("/standin/licence/request", null, "code", code)));
        assertEquals("2", post("/elecLicenses/elecLicense/getPoliceScanLicences", null, "accesstoken", code)
                .getAsJsonObject("data").get("state").getAsString());
        assertEquals("0001", code(post("/elecLicenses/elecLicense/submitSelectedLicenses", token, "submitFlag", "1")));
        assertEquals("0000", code(post("/elecLicenses/elecLicense/submitSelectedLicenses", token, "submitFlag", "0")));
        assertEquals("0", post("/elecLicenses/elecLicense/getPoliceScanLicences", null, "accesstoken", code)
                .getAsJsonObject("data").get("state").getAsString());
    }
}
