/*
 * Stand-in for the city app's backend: the bus ride code (colorfulstonebus/*, icitypay/unionPayCode/*, its web app's page),
 * the e-card code and the cashier (icitypay/dzPay/*, closePay). Bank cards are bound at the bank's own
 * page, which cannot be had: /standin/bank/bindCard plays the bank's callback. No payment channel can
 * complete here, so every order stays unpaid (state 1) until it is closed.
 */
package com.caldanor.standin.server;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PayApi {
    private final CityServer s;
    private final CityState st;

    PayApi(CityServer s) {
        this.s = s;
        this.st = s.state;
    }

    static CityState.Order newOrder(CityState st, CityState.Account a, String subject, String amount) {
        CityState.Order o = new CityState.Order();
        o.orderNumber = "DZ" + st.now() + st.digits(4);
        o.accountId = a.id;
        o.subject = subject == null || subject.isEmpty() ? "城市服务订单" : subject;
        o.amount = amount == null || amount.isEmpty() ? "0.00" : amount;
        o.createTime = st.now();
        st.orders.put(o.orderNumber, o);
        return o;
    }

    private String conf(String key) {
        return UserCenterApi.str(s.content("busCode"), key);
    }

    void register() {
        s.route(r -> s.ok(status(s.need(r))), "/colorfulstonebus/busPay/queryPreposeState");
        s.route(this::createPayQR, "/colorfulstonebus/busPay/createPayQR");
        s.route(this::confirmConsume, "/icitypay/unionPayCode/addnOpNotif");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (!a.busOpen) return s.fail("0001", "乘车码未开通");
            // BusPaySettingPresenter reads 0601 as a wrong wallet password
            if (r.p("payPassword").isEmpty() || r.p("aesKey").isEmpty()) return s.fail("0601", "钱包密码错误");
            a.busOpen = false;
            st.busCodes.values().removeIf(q -> q.accountId == a.id && !q.used);
            return s.ok(null);
        }, "/icitypay/unionPayCode/closeQrcode");
        // The bank's card-binding page, handed to the app as HTML text: it posts the card to the bank
        // (/standin/bank/bindCard) and then tells the app through the web bridge (busCode openBankCard).
        s.route(r -> s.ok("<html><head><meta charset=\"utf-8\"><title>添加银行卡</title></head><body><form id=\"f\">"
                + "<input type=\"hidden\" name=\"mobilePhone\" value=\"" + s.need(r).phone + "\">"
                + "<p>银行卡号 <input name=\"cardNo\" inputmode=\"numeric\"></p><p>开户银行 <input name=\"bankName\"></p>"
                + "<button type=\"submit\">确认绑定</button></form><script>document.getElementById('f').onsubmit=function(e){"
                + "e.preventDefault();fetch('" + s.baseUrl() + "/standin/bank/bindCard',{method:'POST',body:new URLSearchParams(new FormData(this))})"
                + ".then(function(r){return r.json();}).then(function(j){if(j.code!=='0000'){alert(j.message);return;}"
                + "window.WebViewJavascriptBridge.callHandler('bridgeToNative',JSON.stringify({type:'busCode',data:{type:'openBankCard'}}));});};"
                + "</script></body></html>"), "/icitypay/unionPayCode/openCard");
        // The bus code web app (app 101): its page opens the app's own bus code screen through the web bridge.
        s.route(r -> new CityServer.Raw(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>乘车码</title></head>"
                + "<body><p>正在打开乘车码…</p><script>function go(){window.WebViewJavascriptBridge.callHandler('bridgeToNative',"
                + "JSON.stringify({type:'busCode',data:{type:'openBusCode'}}));}if(window.WebViewJavascriptBridge){go();}"
                + "else{document.addEventListener('WebViewJavascriptBridgeReady',go,false);}</script></body></html>")
                .getBytes(StandardCharsets.UTF_8)), "/icity/apps/busCode/index.html");
        s.route(r -> {
            CityState.Account a = s.need(r);
            List<Object> items = new ArrayList<>();
            synchronized (a.cards) {
                items.addAll(a.cards);
            }
            return s.ok(st.map("items", CityServer.GSON.toJson(items), "total", items.size()));
        }, "/icitypay/unionPayCode/queryBindCards");
        s.route(r -> {
            CityState.Account a = s.need(r);
            synchronized (a.cards) {
                boolean removed = a.cards.removeIf(c -> r.p("cardId").equals(c.get("cardId")));
                if (!removed) return s.fail("0001", "银行卡不存在");
                if (a.cards.isEmpty()) a.busOpen = false;
            }
            return s.ok(null);
        }, "/icitypay/unionPayCode/removeCard");
        s.route(r -> {
            CityState.Account a = s.need(r);
            return s.ok(st.map("limitState", a.limitState, "limitPerPay", a.limitPerPay));
        }, "/icitypay/unionPayCode/queryLimitPay");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String state = r.p("limitState");
            if (!state.equals("0") && !state.equals("1")) return s.fail("0001", "参数错误");
            if (state.equals("1")) {
                try {
                    BigDecimal v = new BigDecimal(r.p("limitPerPay"));
                    if (v.signum() <= 0 || v.compareTo(new BigDecimal("1000")) > 0) return s.fail("0001", "免密额度须在0到1000元之间");
                } catch (NumberFormatException e) {
                    return s.fail("0001", "免密额度格式不正确");
                }
                a.limitPerPay = r.p("limitPerPay");
            }
            a.limitState = state;
            return s.ok(null);
        }, "/icitypay/unionPayCode/setLimitPay");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (a.idCard.isEmpty()) return s.fail("0014", "请先完成实名认证");
            CityState.QrCode q = issue(a, "ecard");
            return s.ok(q.qrNo);
        }, "/icitypay/eCard/genCodeNo");

        // cashier
        s.route(r -> {
            CityState.Order o = order(r);
            if (o == null) return s.fail("0001", "订单不存在");
            if (!"1".equals(o.state)) return s.fail("0001", "订单状态不可支付");
            return s.ok(s.content("payChannels"));
        }, "/icitypay/dzPay/queryPayChannel");
        s.route(this::unifiedOrder, "/icitypay/dzPay/unifiedOrder");
        s.route(r -> {
            CityState.Order o = order(r);
            if (o == null) return s.fail("0001", "订单不存在");
            return s.ok(st.map("orderNumber", o.orderNumber, "state", o.state, "successTime", "", "amount", o.amount));
        }, "/icitypay/dzPay/queryPayResult");
        s.route(r -> {
            CityState.Order o = order(r);
            if (o == null) return s.fail("0001", "订单不存在");
            if ("2".equals(o.state)) return s.fail("0001", "订单已支付");
            o.state = "3";
            return s.ok(null);
        }, "/icitypay/iCityPay/closePay");

        // the bank's card-binding page calls back here (stand-in for the bank); the app shows the number's last four
        // digits after its own mask and the card type as a word
        s.route(r -> {
            CityState.Account a = st.byPhone(r.p("mobilePhone"));
            if (a == null) a = s.need(r);
            String no = r.p("cardNo").replace(" ", "");
            if (!no.matches("\\d{12,19}")) return s.fail("0001", "卡号格式不正确");
            Map<String, Object> card = st.map("cardId", st.newId(), "bankName", r.any("bankName").isEmpty() ? "银行卡" : r.p("bankName"),
                    "bankCard", no.substring(no.length() - 4), "cardType", r.any("cardType").isEmpty() ? "储蓄卡" : r.p("cardType"));
            synchronized (a.cards) {
                a.cards.add(card);
            }
            return s.ok(card);
        }, "/standin/bank/bindCard");
    }

    private CityState.Order order(Req r) {
        CityState.Account a = s.need(r);
        CityState.Order o = st.orders.get(r.p("orderNumber"));
        return o == null || o.accountId != a.id ? null : o;
    }

    private Map<String, Object> status(CityState.Account a) {
        Map<String, Object> card;
        synchronized (a.cards) {
            card = a.cards.isEmpty() ? null : a.cards.get(0);
        }
        Map<String, Object> m = st.map("bindCardState", card != null, "openState", a.busOpen,
                "payPasswordState", !a.walletPassword.isEmpty(), "isOpenColorfulStoneBus", a.busOpen ? "1" : "0",
                "iconUrl", conf("iconUrl"), "isInit", true, "payPasswordCheckResult", a.payFailures < 3);
        if (card != null) m.putAll(card);
        return m;
    }

    private CityState.QrCode issue(CityState.Account a, String cardId) {
        CityState.QrCode q = new CityState.QrCode();
        q.qrNo = "62" + st.digits(17);
        q.accountId = a.id;
        q.cardId = cardId;
        long seconds = Long.parseLong(conf("qrValidSeconds").isEmpty() ? "60" : conf("qrValidSeconds"));
        q.validUntil = st.now() + seconds * 1000;
        st.busCodes.put(q.qrNo, q);
        return q;
    }

    private Object createPayQR(Req r) {
        CityState.Account a = s.need(r);
        Map<String, Object> card = null;
        synchronized (a.cards) {
            for (Map<String, Object> c : a.cards) if (c.get("cardId").equals(r.p("cardId"))) card = c;
        }
        if (card == null) return s.fail("0001", "请先绑定银行卡");
        if (a.walletPassword.isEmpty()) return s.fail("0001", "请先设置支付密码");
        // a device the account has not taken its code on must pass the face check first
        if (a.busDeviceId.isEmpty()) a.busDeviceId = r.p("deviceId");
        else if (!a.busDeviceId.equals(r.p("deviceId"))) return s.fail("0097", "请在新设备上完成人脸验证");
        if (!a.busOpen) {
            // Opening the code needs the pay password. It travels encrypted under a key only the bank
            // side can unwrap, so the stand-in can check that it was given, not what it is.
            if (r.p("payPassword").isEmpty() || r.p("aesKey").isEmpty()) return s.fail("0095", "请输入支付密码");
            a.busOpen = true;
        }
        // one live code per user: a new one replaces the old
        st.busCodes.values().removeIf(q -> q.accountId == a.id && !q.used && !"ecard".equals(q.cardId));
        CityState.QrCode q = issue(a, r.p("cardId"));
        return s.ok(st.map("openState", "1", "qrNo", q.qrNo, "qrValidTime", Long.toString((q.validUntil - st.now()) / 1000),
                "iconUrl", conf("iconUrl")));
    }

    /** A bus terminal scanned a code (stand-in for the acquirer): the owner's app hears of it by socket. */
    Object terminalScan(Req r) {
        CityState.QrCode q = st.busCodes.get(r.p("qrNo"));
        if (q == null || q.used || "ecard".equals(q.cardId)) return s.fail("0607", "无效的二维码");
        if (st.now() > q.validUntil) return s.fail("0601", "二维码已过期");
        CityState.Account a = st.accounts.get(q.accountId);
        q.used = true;
        q.voucherNum = r.any("voucherNum").isEmpty() ? st.digits(8) : r.p("voucherNum");
        q.upReserved = r.p("upReserved");
        q.reqReserved = r.p("reqReserved");
        String fare = r.any("amount").isEmpty() ? conf("fare") : r.p("amount");
        boolean free = "1".equals(a.limitState) && new BigDecimal(fare).compareTo(new BigDecimal(a.limitPerPay)) <= 0;
        if (free) {
            CityState.Order o = newOrder(st, a, "公交乘车", fare);
            q.orderNumber = o.orderNumber;
            emit(a, "order_msg", st.map("orderNumber", o.orderNumber));
            return s.ok(st.map("orderNumber", o.orderNumber, "needConfirm", false));
        }
        emit(a, "qrcode_msg", st.map("qrNo", q.qrNo, "voucherNum", q.voucherNum, "upReserved", q.upReserved,
                "reqReserved", q.reqReserved, "uniqueId", st.newId(), "isFace", "0"));
        return s.ok(st.map("needConfirm", true));
    }

    private void emit(CityState.Account a, String event, Map<String, Object> data) {
        if (s.busEvents != null) s.busEvents.send(a.id, event, data);
    }

    private Object confirmConsume(Req r) {
        CityState.Account a = s.need(r);
        CityState.QrCode q = st.busCodes.get(r.p("qrNo"));
        if (q == null || q.accountId != a.id || !q.used) return s.fail("0095", "无效的乘车码");
        if (q.orderNumber != null) return s.fail("0095", "该笔消费已确认");
        if (!r.p("voucherNum").equals(q.voucherNum)) return s.fail("0095", "消费信息不一致");
        if (r.p("payPassword").isEmpty() || r.p("aesKey").isEmpty()) {
            a.payFailures++;
            return s.envelope("0096", "支付密码错误", st.map("failNum", Integer.toString(a.payFailures)));
        }
        CityState.Order o = newOrder(st, a, "公交乘车", conf("fare"));
        q.orderNumber = o.orderNumber;
        emit(a, "order_msg", st.map("orderNumber", o.orderNumber));
        return s.ok(st.map("orderNumber", o.orderNumber));
    }

    private Object unifiedOrder(Req r) throws Exception {
        CityState.Order o = order(r);
        if (o == null) return s.fail("0001", "订单不存在");
        if (!"1".equals(o.state)) return s.fail("0001", "订单状态不可支付");
        String payWay = r.p("payWay");
        boolean known = false;
        for (JsonElement c : s.content("payChannels").getAsJsonArray()) if (payWay.equals(UserCenterApi.str(c, "payWay"))) known = true;
        if (!known) return s.fail("0001", "不支持的支付方式");
        // The merchant key is the one the app's cashier is configured with.
        String key = com.talvotro.comp_pay.presenter.CashierPresenter.SIGN_KEY;
        String expect = md5("orderNumber=" + o.orderNumber + "&payWay=" + payWay + "&key=" + key).toUpperCase(Locale.ROOT);
        if (!expect.equals(r.p("sign"))) return s.fail("0001", "签名校验失败");
        o.payWay = payWay;
        // The pay data goes to the payment app, which is not here: the order stays unpaid.
        return s.ok(st.map("orderNumber", o.orderNumber, "payData", "out_trade_no=" + o.orderNumber + "&total_amount=" + o.amount
                + "&subject=" + o.subject + "&pay_way=" + payWay));
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
