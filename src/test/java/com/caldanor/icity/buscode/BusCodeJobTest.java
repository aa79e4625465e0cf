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
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

    @Test
    public void unverifiedUserIsAskedForRealNameEvenWithACard() throws Exception {
        String phone = ModulesTwoSupport.loginNewAccount();
        ModulesTwoSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200116677");

        List<ModulesTwoSupport.Call> calls = new ArrayList<>();
        BusCodePresenter presenter = new BusCodePresenter();
        presenter.bindView(ModulesTwoSupport.recordingView(BusCodeContract.BusCodeView.class, calls));
        presenter.initBusCode(false);
        ModulesTwoSupport.Call got = ModulesTwoSupport.await(calls, "onInitBusCode");
        assertNotNull(got);
        assertEquals(BusCodePresenter.UNREALNAME, got.args[0]);
    }

    /** 码页（电子卡）：未实名的账户拿不到码，页面显示服务器的提示 */
    @Test
    public void eCardPageShowsServerHintWithoutRealName() throws Exception {
        ModulesTwoSupport.loginNewAccount();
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
        String phone = ModulesTwoSupport.loginNewAccount();
        ModulesTwoSupport.post("/usercenter/userV21/phoneCheck", "access_token",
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
        ModulesTwoSupport.loginNewAccount();
        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        android.app.Activity screen = ModulesTwoSupport.open(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), com.caldanor.icity.buscode.view.NoSecurityActivity.class));
        screen.findViewById(R.id.no_security_btn).performClick();
        ModulesTwoSupport.idleFor(800);
        org.json.JSONObject limit = ModulesTwoSupport.post("/icitypay/unionPayCode/queryLimitPay", "access_token", token).getJSONObject("data");
        assertEquals("1", limit.getString("limitState"));
        assertEquals("300", limit.getString("limitPerPay"));
        screen.findViewById(R.id.tv_100).performClick();
        ModulesTwoSupport.idleFor(800);
        assertEquals("100", ModulesTwoSupport.post("/icitypay/unionPayCode/queryLimitPay", "access_token", token)
                .getJSONObject("data").getString("limitPerPay"));
    }

    /** 这个界面接下来用 startActivityForResult 打开的那类页面 */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(android.app.Activity from, Class<?> type)
            throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ModulesTwoSupport.idleFor(20);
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
        String phone = ModulesTwoSupport.loginNewAccount();
        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        ModulesTwoSupport.post("/usercenter/userV21/phoneCheck", "access_token", token, "mobile", phone,
                "realName", "张三", "idCard", "110101199001011235");
        com.caldanor.icity.ib.util.LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(),
                "110101199001011235", "张三", phone, true, true);
        ModulesTwoSupport.post("/finance/wallet/setWalletPassword", "access_token", token, "newPassword", "135790");
        // the socket helper is a process singleton: an earlier case's connection went to an earlier server
        com.caldanor.icity.buscode.BusCodeSocketHelper.getInstance().disconnectSocket();

        android.app.Activity bus = ModulesTwoSupport.open("/bus/BusCodeActivity", null);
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
        ModulesTwoSupport.post("/standin/bank/bindCard", "mobilePhone", phone, "cardNo", "6222020200118899", "bankName", "工商银行");
        web.getBridgeWebView().handleMessageFromWeb(new org.json.JSONObject().put("handlerName", "bridgeToNative")
                .put("data", new org.json.JSONObject().put("type", "busCode")
                        .put("data", new org.json.JSONObject().put("type", "openBankCard")).toString()).toString());
        ModulesTwoSupport.idleFor(100);
        org.robolectric.Shadows.shadowOf(bus).receiveResult(bank.intent, org.robolectric.Shadows.shadowOf(web).getResultCode(),
                org.robolectric.Shadows.shadowOf(web).getResultIntent());

        // pay password sheet: six digits give the code
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm = nextForResult(bus, ConfirmPasswordActivity.class);
        android.app.Activity sheet = org.robolectric.Robolectric.buildActivity(ConfirmPasswordActivity.class, confirm.intent).setup().get();
        ((com.caldanor.icity.buscode.widght.PasswordView) sheet.findViewById(R.id.password_view)).et_code.setText("135790");
        assertTrue(ModulesTwoSupport.await(() -> org.robolectric.Shadows.shadowOf(sheet).getResultIntent() != null));
        android.content.Intent answer = org.robolectric.Shadows.shadowOf(sheet).getResultIntent();
        String qrNo = ((com.caldanor.icity.buscode.model.BusCodeBean) answer.getSerializableExtra("busCodeBean")).getQrNo();
        org.robolectric.Shadows.shadowOf(bus).receiveResult(confirm.intent, android.app.Activity.RESULT_OK, answer);
        assertEquals("乘车时请将二维码对准扫码口", ((android.widget.TextView) bus.findViewById(R.id.pay_code_desc)).getText().toString());

        // a bus terminal scans the code
        assertTrue(ModulesTwoSupport.await(() -> com.caldanor.standin.server.Operator.listening(ModulesTwoSupport.server, phone), 20000));
        ModulesTwoSupport.post("/standin/bus/scan", "qrNo", qrNo);
        android.content.Intent ask = null;
        while (ask == null || !(ask.getSerializableExtra("bean") instanceof com.caldanor.icity.buscode.model.ExcessBean)) {
            ask = ModulesTwoSupport.nextStarted(org.robolectric.RuntimeEnvironment.getApplication());
        }
        android.app.Activity pay = org.robolectric.Robolectric.buildActivity(ConfirmPasswordActivity.class, ask).setup().get();
        ((com.caldanor.icity.buscode.widght.PasswordView) pay.findViewById(R.id.password_view)).et_code.setText("135790");
        com.caldanor.icity.ib.model.IcityBean page = null;
        while (page == null || page.getGotoUrl() == null || !page.getGotoUrl().contains("orderNumber=")) {
            // screens opened earlier on the way are passed over
            page = ModulesTwoSupport.nextStarted(org.robolectric.RuntimeEnvironment.getApplication()).getParcelableExtra("icityBean");
        }
        assertEquals("支付结果", page.getName());
    }
}
