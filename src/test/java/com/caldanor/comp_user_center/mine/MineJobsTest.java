package com.caldanor.comp_user_center.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.comp_user_center.wallet.NewWalletActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * “我的”页：登录后头部显示未读消息数，服务端配置的模块（我的证照）列出各自的入口；首页的钱包入口和“我的”页的钱包卡片都打开钱包页
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MineJobsTest extends UserCenterTestSupport {

    @After
    public void logout() {
        LoginUtil.getInstance().doLogOut("");
    }

    @Test
    public void mineTabShowsUnreadMessagesAndTheLicenceModule() throws Exception {
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        RecyclerView list = mineList(main);
        // a new account has its welcome message unread
        TextView badge = list.getChildAt(0).findViewById(R.id.top_msg_red_tv);
        assertTrue(await(() -> badge.isShown() && "1".contentEquals(badge.getText()), 10000));
        list.scrollToPosition(1);
        assertNotNull(CityTestSupport.waitForText(list, "社保查询"));
    }

    @Test
    public void walletItemOnTheHomeShowsTheWallet() throws Exception {
        // 登录后回首页，点顶部的“我的钱包”：钱包页显示钱包密码与支付宝的状态（新账户都还没有）
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        main.findViewById(com.caldanor.icity.dazhousc.R.id.home_tab).performClick();
        tapRow(main, "我的钱包");
        Activity wallet = next(RuntimeEnvironment.getApplication());
        assertTrue(wallet instanceof NewWalletActivity);
        TextView password = wallet.findViewById(R.id.tv_wallet_password_state);
        TextView alipay = wallet.findViewById(R.id.tv_wallet_alipay_state);
        assertTrue(await(() -> wallet.getString(R.string.user_center_un_set).contentEquals(password.getText()), 10000));
        assertEquals(wallet.getString(R.string.user_center_un_bind), alipay.getText().toString());
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_wallet_error).getVisibility());
    }

    @Test
    public void walletCardOnTheMineTabShowsTheWallet() throws Exception {
        // 登录后在“我的”页头部下方的卡片里点“我的钱包”：打开钱包页，而不是登录页
        MainActivity main = openMineTab();
        loginFromMine(main, "abc12345");
        tap(mineList(main), "我的钱包");
        assertTrue(next(RuntimeEnvironment.getApplication()) instanceof NewWalletActivity);
    }
}
