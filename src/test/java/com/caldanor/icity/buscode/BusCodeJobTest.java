package com.caldanor.icity.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.contract.BusCodeContract;
import com.caldanor.icity.buscode.presenter.BusCodePresenter;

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
}
