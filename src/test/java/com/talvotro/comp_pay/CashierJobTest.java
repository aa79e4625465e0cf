package com.talvotro.comp_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.talvotro.comp_pay.view.CashierActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 收银台：打开订单显示服务器给的渠道（支付宝/微信；银联不在其列）；付款后订单仍待付（计费只答未支付）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CashierJobTest {

    @ClassRule
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

    private static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void channelsShownAndOrderStaysUnpaid() throws Exception {
        String phone = ModulesTwoSupport.loginNewAccount();
        String order = ModulesTwoSupport.post("/standin/pay/order", "mobilePhone", phone, "subject", "test", "amount", "1.00")
                .getJSONObject("data").getString("orderNumber");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class);
        intent.putExtra("pay_order", order);
        intent.putExtra("pay_amount", "1.00");
        CashierActivity activity = Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
        View ali = activity.findViewById(com.talvotro.comp_pay.R.id.fl_cashier_ali);
        View union = activity.findViewById(com.talvotro.comp_pay.R.id.fl_cashier_yinlian);
        long end = System.currentTimeMillis() + 10000;
        while (union.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        assertEquals(View.VISIBLE, ali.getVisibility());
        assertEquals(View.GONE, union.getVisibility());

        ali.performClick();
        activity.findViewById(com.talvotro.comp_pay.R.id.tv_cashier_pay).performClick();
        // 下单签名通过，支付宝答未支付：收银台显示支付失败
        end = System.currentTimeMillis() + 20000;
        while (activity.getFragmentManager().findFragmentByTag("pay_result_hint_dialog") == null && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        assertNotNull(activity.getFragmentManager().findFragmentByTag("pay_result_hint_dialog"));

        String token = com.caldanor.icity.ib.ICityHttpOperation.getInstance().getAccessToken();
        String state = ModulesTwoSupport.post("/icitypay/dzPay/queryPayResult", "orderNumber", order, "access_token", token)
                .getJSONObject("data").getString("state");
        assertEquals("1", state);
    }
}
