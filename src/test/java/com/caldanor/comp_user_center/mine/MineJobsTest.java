package com.caldanor.comp_user_center.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.UserCenterTestSupport;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.util.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * “我的”页：登录后头部显示未读消息数，服务端配置的模块（我的证照）列出各自的入口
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
        assertNotNull(ModulesTwoSupport.waitForText(list, "社保查询"));
    }
}
