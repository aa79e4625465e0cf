package com.caldanor.icity.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.contract.BusCodeContract;
import com.caldanor.icity.buscode.presenter.BusCodePresenter;
import com.caldanor.icity.buscode.view.ConfirmPasswordActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 乘车码开通状态：未实名的账户先要实名，不看卡的状态
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BusCodeJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @org.junit.Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    @Test
    public void unverifiedUserIsAskedForRealNameEvenWithACard() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200116677");

        List<CityTestSupport.Call> calls = new ArrayList<>();
        BusCodePresenter presenter = new BusCodePresenter();
        presenter.bindView(CityTestSupport.recordingView(BusCodeContract.BusCodeView.class, calls));
        presenter.initBusCode(false);
        CityTestSupport.Call got = CityTestSupport.await(calls, "onInitBusCode");
        assertNotNull(got);
        assertEquals(BusCodePresenter.UNREALNAME, got.args[0]);
    }

    /** 码页（电子卡）：未实名的账户拿不到码，页面显示服务器的提示 */
    @Test
    public void eCardPageShowsServerHintWithoutRealName() throws Exception {
        CityTestSupport.loginNewAccount();
        androidx.fragment.app.FragmentActivity activity =
                org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.caldanor.icity.buscode.view.DZCodeFragment fragment = new com.caldanor.icity.buscode.view.DZCodeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        android.widget.TextView hint = (android.widget.TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(1);
        long end = System.currentTimeMillis() + 10000;
        while (hint.getText().length() == 0 && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, fragment.getCode());
        assertEquals("请先完成实名认证", hint.getText().toString());
    }

    /** 码页（电子卡）：实名账户拿到码，点码换一个新码 */
    @Test
    public void eCardCodeIsShownAndRenewedOnTap() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token",
                com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken(), "mobile", phone,
                "realName", "张三", "idCard", "110101199001011235");
        androidx.fragment.app.FragmentActivity activity =
                org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.caldanor.icity.buscode.view.DZCodeFragment fragment = new com.caldanor.icity.buscode.view.DZCodeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String first = waitForCode(fragment, null);
        assertNotNull(first);
        ((android.view.ViewGroup) fragment.getView()).getChildAt(0).performClick();
        String second = waitForCode(fragment, first);
        assertNotNull(second);
        assertTrue(!second.equals(first));
    }

    private static String waitForCode(com.caldanor.icity.buscode.view.DZCodeFragment fragment, String old) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((fragment.getCode() == null || fragment.getCode().equals(old)) && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return fragment.getCode() == null || fragment.getCode().equals(old) ? null : fragment.getCode();
    }

    /** 免密支付：打开开关后服务器记下默认额度，再选 100 元 */
    @Test
    public void passwordFreeLimitIsSwitchedOnAndChanged() throws Exception {
        CityTestSupport.loginNewAccount();
        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        android.app.Activity screen = CityTestSupport.open(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), com.caldanor.icity.buscode.view.NoSecurityActivity.class));
        screen.findViewById(R.id.no_security_btn).performClick();
        CityTestSupport.idleFor(800);
        org.json.JSONObject limit = CityTestSupport.post("/icitypay/unionPayCode/queryLimitPay", "access_token", token).getJSONObject("data");
        assertEquals("1", limit.getString("limitState"));
        assertEquals("300", limit.getString("limitPerPay"));
        screen.findViewById(R.id.tv_100).performClick();
        CityTestSupport.idleFor(800);
        assertEquals("100", CityTestSupport.post("/icitypay/unionPayCode/queryLimitPay", "access_token", token)
                .getJSONObject("data").getString("limitPerPay"));
    }

    /** 这个界面接下来用 startActivityForResult 打开的那类页面 */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(android.app.Activity from, Class<?> type)
            throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            CityTestSupport.idleFor(20);
            org.robolectric.shadows.ShadowActivity.IntentForResult next =
                    org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError("nothing started for a result by " + from);
    }

    /**
     * 乘车码从开通到乘车：点立即开通（协议已勾选），在银行页面绑卡，输入支付密码出码；闸机扫码经 socket 要求确认，
     * 输入支付密码扣款，应用经 socket 得知订单，打开支付结果页
     */
    @Test
    public void openedCodeIsScannedAndTheRideCharged() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", token, "mobile", phone,
                "realName", "张三", "idCard", "110101199001011235");
        com.caldanor.icity.ib.util.LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(),
                "110101199001011235", "张三", phone, true, true);
        CityTestSupport.post("/finance/wallet/setWalletPassword", "access_token", token, "newPassword", "135790");
        // the socket helper is a process singleton: an earlier case's connection went to an earlier server
        com.caldanor.icity.buscode.BusCodeSocketHelper.getInstance().disconnectSocket();

        android.app.Activity bus = CityTestSupport.open("/bus/BusCodeActivity", null);
        android.view.ViewGroup root = (android.view.ViewGroup) bus.findViewById(R.id.container).getParent();
        android.view.View notOpened = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            android.view.View child = root.getChildAt(i);
            if (child instanceof android.view.ViewGroup && child.findViewById(R.id.open_code) != null) notOpened = child;
        }
        assertNotNull(notOpened);
        notOpened.findViewById(R.id.open_code).performClick();

        // the bank's page comes as HTML; the user binds a card there and the page tells the app
        org.robolectric.shadows.ShadowActivity.IntentForResult bank = nextForResult(bus, com.caldanor.icity.busiweb.WebviewActivity.class);
        com.caldanor.icity.busiweb.WebviewActivity web = org.robolectric.Robolectric
                .buildActivity(com.caldanor.icity.busiweb.WebviewActivity.class, bank.intent).setup().get();
        assertTrue(org.robolectric.Shadows.shadowOf(web.getBridgeWebView()).getLastLoadData().data.contains("银行卡号"));
        CityTestSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200118899", "bankName", "工商银行");
        web.getBridgeWebView().handleMessageFromWeb(new org.json.JSONObject().put("handlerName", "bridgeToNative")
                .put("data", new org.json.JSONObject().put("type", "busCode")
                        .put("data", new org.json.JSONObject().put("type", "openBankCard")).toString()).toString());
        CityTestSupport.idleFor(100);
        org.robolectric.Shadows.shadowOf(bus).receiveResult(bank.intent, org.robolectric.Shadows.shadowOf(web).getResultCode(),
                org.robolectric.Shadows.shadowOf(web).getResultIntent());

        // pay password sheet: six digits give the code
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm = nextForResult(bus, ConfirmPasswordActivity.class);
        android.app.Activity sheet = org.robolectric.Robolectric.buildActivity(ConfirmPasswordActivity.class, confirm.intent).setup().get();
        ((com.caldanor.icity.buscode.widght.PasswordView) sheet.findViewById(R.id.password_view)).et_code.setText("135790");
        assertTrue(CityTestSupport.await(() -> org.robolectric.Shadows.shadowOf(sheet).getResultIntent() != null));
        android.content.Intent answer = org.robolectric.Shadows.shadowOf(sheet).getResultIntent();
        String qrNo = ((com.caldanor.icity.buscode.model.BusCodeBean) answer.getSerializableExtra("busCodeBean")).getQrNo();
        org.robolectric.Shadows.shadowOf(bus).receiveResult(confirm.intent, android.app.Activity.RESULT_OK, answer);
        assertEquals("乘车时请将二维码对准扫码口", ((android.widget.TextView) bus.findViewById(R.id.pay_code_desc)).getText().toString());

        // a bus terminal scans the code
        assertTrue(CityTestSupport.await(() -> com.caldanor.standin.server.Operator.listening(CityTestSupport.server, phone), 20000));
        CityTestSupport.post("/standin/bus/scan", "qrNo", qrNo);
        android.content.Intent ask = null;
        while (ask == null || !(ask.getSerializableExtra("bean") instanceof com.caldanor.icity.buscode.model.ExcessBean)) {
            ask = CityTestSupport.nextStarted(org.robolectric.RuntimeEnvironment.getApplication());
        }
        android.app.Activity pay = org.robolectric.Robolectric.buildActivity(ConfirmPasswordActivity.class, ask).setup().get();
        ((com.caldanor.icity.buscode.widght.PasswordView) pay.findViewById(R.id.password_view)).et_code.setText("135790");
        com.caldanor.icity.ib.model.IcityBean page = null;
        while (page == null || page.getGotoUrl() == null || !page.getGotoUrl().contains("orderNumber=")) {
            // screens opened earlier on the way are passed over
            page = CityTestSupport.nextStarted(org.robolectric.RuntimeEnvironment.getApplication()).getParcelableExtra("icityBean");
        }
        assertEquals("支付结果", page.getName());
    }

    /**
     * 乘车码磁贴：已登录，从桌面启动到首页点乘车码；它是服务器上的网页应用，页面脚本经网页桥（busCode openBusCode）打开乘车码页
     */
    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void busCodeTileFromTheLauncherOpensTheBusCodeScreen() throws Exception {
        CityTestSupport.loginNewAccount();
        android.app.Activity main = CityTestSupport.startToMain();
        com.caldanor.icity.busiweb.WebviewActivity web = CityTestSupport.openWebApp(main, "乘车码");
        org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(web.getBridgeWebView());
        assertTrue(CityTestSupport.await(() -> page.getLastLoadedUrl() != null));
        // the page the web view loads, from the stand-in; its script makes the bridge call below
        okhttp3.Request get = new okhttp3.Request.Builder().url(page.getLastLoadedUrl()).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(get).execute()) {
            assertTrue(r.body().string().contains("{type:'busCode',data:{type:'openBusCode'}}"));
        }
        // the script's callHandler posts its message to the interface the web view registered for it
        Object bridge = page.getJavascriptInterface(com.caldanor.icity.base.jsbridge.BridgeWebView.JS_INTERFACE);
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        assertNotNull(post.getAnnotation(android.webkit.JavascriptInterface.class));
        post.setAccessible(true);
        post.invoke(bridge, new org.json.JSONObject().put("handlerName", "bridgeToNative")
                .put("data", new org.json.JSONObject().put("type", "busCode")
                        .put("data", new org.json.JSONObject().put("type", "openBusCode")).toString()).toString());
        android.content.Intent bus = CityTestSupport.nextStarted(main.getApplication());
        assertEquals(com.caldanor.icity.buscode.view.BusCodeActivity.class.getName(), bus.getComponent().getClassName());
    }

    /** 首页的社保查询磁贴：网页应用打开服务器上的页面，页面显示它的名字 */
    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void socialSecurityTileOpensItsPageFromTheServer() throws Exception {
        CityTestSupport.loginNewAccount();
        com.caldanor.icity.busiweb.WebviewActivity web = CityTestSupport.openWebApp(CityTestSupport.startToMain(), "社保查询");
        org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(web.getBridgeWebView());
        assertTrue(CityTestSupport.await(() -> page.getLastLoadedUrl() != null));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(CityTestSupport.server.baseUrl() + "/icity/apps/"));
        okhttp3.Request get = new okhttp3.Request.Builder().url(page.getLastLoadedUrl()).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(get).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains("<h1>社保查询</h1>"));
        }
    }

    /** Taps a control as the user does: it must be on screen, have a size, and show the words (its own or its shown labels') or a picture. */
    public static void tap(android.view.View control, String words) {
        assertTrue(control + " not shown", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        if (words != null) assertEquals(words, shownWords(control));
        else assertNotNull(((android.widget.ImageView) control).getDrawable());
        control.performClick();
    }

    private static String shownWords(android.view.View v) {
        if (v instanceof android.widget.TextView) return v.isShown() && v.getHeight() > 0 ? ((android.widget.TextView) v).getText().toString() : "";
        StringBuilder words = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            words.append(shownWords(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return words.toString();
    }

    private static android.widget.PopupWindow nextPopup(android.widget.PopupWindow old) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        assertTrue(CityTestSupport.await(() -> org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow() != old
                && org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().getWidth() > 0));
        return org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
    }

    /** A verified account with a card at the bank and a pay password opens the bus code screen; returns the pay password sheet it asks. */
    public static android.app.Activity busCodeAsksPassword(String phone) throws Exception {
        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", token, "mobile", phone,
                "realName", "张三", "idCard", "110101199001011235");
        com.caldanor.icity.ib.util.LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(),
                "110101199001011235", "张三", phone, true, true);
        CityTestSupport.post("/finance/wallet/setWalletPassword", "access_token", token, "newPassword", "135790");
        CityTestSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200113344", "bankName", "工商银行");
        com.caldanor.icity.buscode.BusCodeSocketHelper.getInstance().disconnectSocket();
        return CityTestSupport.open("/bus/BusCodeActivity", null);
    }

    /** 未开通时乘车码页上的二维码图：点它不出错，也不放大（还没有码） */
    @Test
    public void codePictureTappedBeforeOpeningShowsNothing() throws Exception {
        android.app.Activity bus = busCodeAsksPassword(CityTestSupport.loginNewAccount());
        assertTrue(CityTestSupport.await(() -> bus.findViewById(R.id.open_code) != null && bus.findViewById(R.id.open_code).isShown()));
        tap(bus.findViewById(R.id.bus_code_iv), null);
        CityTestSupport.idleFor(100);
        org.junit.Assert.assertNull(((androidx.fragment.app.FragmentActivity) bus).getSupportFragmentManager().findFragmentByTag("PayCodeFragment"));
    }

    /** 银行卡管理：从乘车码的菜单进入，左滑银行卡出现删除，确认后解绑，列表变为添加银行卡 */
    @Test
    public void cardIsDeletedBySwipeFromTheBusCodeMenu() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        android.app.Activity bus = busCodeAsksPassword(phone);
        android.view.View agreement = bus.findViewById(R.id.agreement);
        assertTrue(agreement.isShown() && agreement.getHeight() > 0);
        tap(bus.findViewById(R.id.open_code), "立即开通");
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm = nextForResult(bus, ConfirmPasswordActivity.class);
        android.app.Activity sheet = org.robolectric.Robolectric.buildActivity(ConfirmPasswordActivity.class, confirm.intent).setup().get();
        ((com.caldanor.icity.buscode.widght.PasswordView) sheet.findViewById(R.id.password_view)).et_code.setText("135790");
        assertTrue(CityTestSupport.await(() -> org.robolectric.Shadows.shadowOf(sheet).getResultIntent() != null));
        org.robolectric.Shadows.shadowOf(bus).receiveResult(confirm.intent, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(sheet).getResultIntent());
        assertEquals("工商银行", ((android.widget.TextView) bus.findViewById(R.id.bank_desc)).getText().toString());
        assertTrue(CityTestSupport.await(() -> bus.findViewById(R.id.bank_layout).isShown() && bus.findViewById(R.id.bank_layout).getHeight() > 0
                && bus.findViewById(R.id.tv_refresh).getHeight() > 0 && bus.findViewById(R.id.bus_code_iv).getHeight() > 0));

        CityTestSupport.drag(CityTestSupport.waitForText(bus.getWindow().getDecorView(), "更多"), 0, 0);
        android.widget.PopupWindow menu = nextPopup(null);
        tap(menu.getContentView().findViewById(R.id.pay_manager), "支付管理");
        android.app.Activity settings = CityTestSupport.open(org.robolectric.Shadows.shadowOf(bus).getNextStartedActivity());
        tap(settings.findViewById(R.id.card_manager), "银行卡管理");
        android.app.Activity cards = CityTestSupport.open(org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView list = cards.findViewById(R.id.rv_bank_cards);
        assertTrue(CityTestSupport.await(() -> list.getChildCount() == 3));
        android.view.View row = list.getChildAt(1);
        assertEquals("工商银行", ((android.widget.TextView) row.findViewById(R.id.bank_name)).getText().toString());
        assertEquals("储蓄卡", ((android.widget.TextView) row.findViewById(R.id.bank_type)).getText().toString());
        assertEquals("**** **** **** 3344", ((android.widget.TextView) row.findViewById(R.id.tv_card_number)).getText().toString());

        // a left swipe across the card row
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() * 0.8f, to = list.getWidth() * 0.2f;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float x = i == 0 ? from : i == 1 ? (from + to) / 2 : to;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 16, actions[i], x, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        android.widget.PopupWindow swipe = nextPopup(menu);
        tap(((android.view.ViewGroup) swipe.getContentView()).getChildAt(0), null);
        android.widget.PopupWindow ask = nextPopup(swipe);
        tap(ask.getContentView().findViewById(R.id.btn_ok), "删除");

        // the bank has no card left: the screen asks to add one
        assertNotNull(CityTestSupport.waitForText(cards.getWindow().getDecorView(), "还没有绑定银行卡"));
        assertEquals("添加银行卡", ((android.widget.TextView) cards.findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals(0, CityTestSupport.post("/icitypay/unionPayCode/queryBindCards", "access_token",
                com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken()).getJSONObject("data").getInt("total"));
    }

    /** 乘车码已在另一台手机上使用：本机输入支付密码后转人脸核验，核验页说明暂不可用，点返回离开 */
    @Test
    public void codeOnANewDeviceGoesToTheFaceCheck() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        android.app.Activity bus = busCodeAsksPassword(phone);
        tap(bus.findViewById(R.id.open_code), "立即开通");
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm = nextForResult(bus, ConfirmPasswordActivity.class);
        // meanwhile the account takes its code on another phone
        String cardId = CityTestSupport.post("/colorfulstonebus/busPay/queryPreposeState", "access_token",
                com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken()).getJSONObject("data").getString("cardId");
        assertEquals("0000", CityTestSupport.post("/colorfulstonebus/busPay/createPayQR", "access_token",
                com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken(), "cardId", cardId,
                "deviceId", "another-phone", "payPassword", "x", "aesKey", "x").getString("code"));

        android.app.Activity sheet = org.robolectric.Robolectric.buildActivity(ConfirmPasswordActivity.class, confirm.intent).setup().get();
        ((com.caldanor.icity.buscode.widght.PasswordView) sheet.findViewById(R.id.password_view)).et_code.setText("135790");
        org.robolectric.shadows.ShadowActivity.IntentForResult face = nextForResult(sheet, com.caldanor.icity.buscode.view.AliFaceActivity.class);
        android.app.Activity check = org.robolectric.Robolectric.buildActivity(com.caldanor.icity.buscode.view.AliFaceActivity.class, face.intent).setup().get();
        // the screen shows its content a moment after it opens
        assertTrue(CityTestSupport.await(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return check.findViewById(R.id.et_commit).isShown();
        }));
        assertTrue(CityTestSupport.waitForText(check.getWindow().getDecorView(), "刷脸验证暂不可用，请在常用设备上使用乘车码").isShown());
        tap(check.findViewById(R.id.et_commit), "返回");
        assertTrue(check.isFinishing());
    }
}
