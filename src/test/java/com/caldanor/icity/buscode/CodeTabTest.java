package com.caldanor.icity.buscode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.view.DZCodeFragment;
import com.caldanor.icity.ib.ICityHttpOperation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 码页签：按服务器的页面配置建页；已实名用户的码页拿到一个码
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CodeTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CityTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CityTestSupport.stopServer();
    }

    @Test
    public void verifiedUserGetsACodeOnTheCodeTab() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", ICityHttpOperation.getInstance().getAccessToken(),
                "mobile", phone, "realName", "张三", "idCard", "110101199001011235");
        com.caldanor.icity.ib.util.LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(),
                "110101199001011235", "张三", phone, false, true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tab = (Fragment) ARouter.getInstance().build("/health/CodeFragment").navigation();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        DZCodeFragment page = null;
        long end = System.currentTimeMillis() + 20000;
        while ((page == null || page.getCode() == null) && System.currentTimeMillis() < end) {
            CityTestSupport.idleFor(50);
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof DZCodeFragment) page = (DZCodeFragment) f;
            }
        }
        assertNotNull(page);
        assertNotNull(page.getCode());
    }

    /** 码页签关掉后，登录变化不再通知它 */
    @Test
    public void closedCodeTabNoLongerWatchesLogin() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tab = (Fragment) ARouter.getInstance().build("/health/CodeFragment").navigation();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        java.lang.reflect.Field watchers = com.caldanor.icity.ib.util.LoginUtil.class.getDeclaredField("loginWatchers");
        watchers.setAccessible(true);
        org.junit.Assert.assertFalse(((java.util.List<?>) watchers.get(com.caldanor.icity.ib.util.LoginUtil.getInstance())).contains(tab));
    }

    /** 乘车码页：只做了手机号实名的用户要先刷脸，点“去认证”进入人脸实名 */
    @Test
    public void busCodePageSendsPhoneVerifiedUserToFaceCheck() throws Exception {
        String phone = CityTestSupport.loginNewAccount();
        CityTestSupport.post("/usercenter/userV21/phoneCheck", "access_token", ICityHttpOperation.getInstance().getAccessToken(),
                "mobile", phone, "realName", "张三", "idCard", "110101199001011235");
        com.caldanor.icity.ib.util.LoginUtil.getInstance().updateAuth(BaseApplication.getUserInfo(),
                "110101199001011235", "张三", phone, false, true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = (Fragment) ARouter.getInstance().build("/health/BusCodeFragment").navigation();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // as the code tab's pager and OnShow hand visibility to it
        page.setUserVisibleHint(true);
        ((com.caldanor.icity.buscode.view.CodeFragment.OnShow) page).userVisible(true);

        android.view.View auth = null;
        long end = System.currentTimeMillis() + 20000;
        while (auth == null && System.currentTimeMillis() < end) {
            CityTestSupport.idleFor(50);
            auth = page.getView().findViewById(R.id.tv_auth);
        }
        assertNotNull(auth);
        assertTrue(auth.isShown() && auth.getWidth() > 0 && auth.getHeight() > 0);
        org.junit.Assert.assertEquals("去认证", ((android.widget.TextView) auth).getText().toString());
        auth.performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(com.caldanor.icity.face.activity.FaceAccountVerifyActivity.class.getName(),
                next.getComponent().getClassName());
    }
}
