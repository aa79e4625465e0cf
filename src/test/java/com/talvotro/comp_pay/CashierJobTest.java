package com.talvotro.comp_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.talvotro.comp_pay.view.CashierActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 收银台：打开订单显示服务器给的渠道（支付宝/微信；银联不在其列）；付款后订单仍待付（计费只答未支付）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CashierJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @org.junit.Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    /** The channel's check shows the chosen picture. */
    private static boolean chosen(CashierActivity cashier, int check) {
        return shadowOf(((android.widget.ImageView) cashier.findViewById(check)).getDrawable()).getCreatedFromResId()
                == com.talvotro.comp_pay.R.drawable.icon_selected_pay_type;
    }

    /**
     * 从桌面启动，已登录，打开社保查询，页面要求支付一张订单：收银台列出服务器给的渠道（支付宝/微信；银联不在其列），
     * 点哪一行就选中哪一行；用支付宝付款后订单仍待付（计费只答未支付）
     */
    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void channelsShownAndOrderStaysUnpaid() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        String order = CityTestSupport.post("/standin/pay/order", "mobilePhone", phone, "subject", "test", "amount", "1.00")
                .getJSONObject("data").getString("orderNumber");
        android.app.Activity main = CityTestSupport.startToMain();
        com.caldanor.icity.busiweb.WebviewActivity web = CityTestSupport.openWebApp(main, "社保查询");
        // the page asks the app to pay its order
        web.getBridgeWebView().handleMessageFromWeb(new org.json.JSONObject().put("handlerName", "bridgeToNative")
                .put("data", new org.json.JSONObject().put("type", "WebType_iCityPay")
                        .put("data", new org.json.JSONObject().put("total_amount", "1.00").put("trade_no", order)).toString()).toString());
        CashierActivity activity = (CashierActivity) CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        View union = activity.findViewById(com.talvotro.comp_pay.R.id.fl_cashier_yinlian);
        assertTrue(CityTestSupport.await(() -> union.getVisibility() == View.GONE));
        assertTrue(chosen(activity, com.talvotro.comp_pay.R.id.iv_cashier_ali_check));

        View root = activity.getWindow().getDecorView();
        com.caldanor.comp_user_center.UserCenterTestSupport.tap(root, "微信支付");
        assertTrue(chosen(activity, com.talvotro.comp_pay.R.id.iv_cashier_wechat_check));
        assertFalse(chosen(activity, com.talvotro.comp_pay.R.id.iv_cashier_ali_check));
        com.caldanor.comp_user_center.UserCenterTestSupport.tap(root, "支付宝支付");
        assertTrue(chosen(activity, com.talvotro.comp_pay.R.id.iv_cashier_ali_check));
        com.caldanor.icity.buscode.BusCodeJobTest.tap(activity.findViewById(com.talvotro.comp_pay.R.id.tv_cashier_pay), "支付宝支付1.00元");
        // 下单签名通过，支付宝答未支付：收银台显示支付失败
        assertTrue(CityTestSupport.await(() -> activity.getFragmentManager().findFragmentByTag("pay_result_hint_dialog") != null, 20000));

        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        String state = CityTestSupport.post("/icitypay/dzPay/queryPayResult", "orderNumber", order, "access_token", token)
                .getJSONObject("data").getString("state");
        assertEquals("1", state);
    }
}
