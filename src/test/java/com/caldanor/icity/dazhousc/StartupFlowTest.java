package com.caldanor.icity.dazhousc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.guide.GuideActivity;
import com.caldanor.icity.dazhousc.modules.main.activity.PrivacyRemindActivity;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.WechatRemindActivity;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.busiweb.WebviewActivity;
import com.caldanor.standin.server.Operator;

import com.garbenor.core.XApplication;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.sdk.app.SdkHostApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 启动：隐私同意、token 校验、引导页与进入首页（对本机的城市服务替身）
 */
@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    /** 运行时包装与存储是进程内单例：每个用例换一个新 Application，也换新的包装并清空存储 */
    @After
    public void releaseRuntimeWrapper() {
        ReflectionHelpers.setStaticField(HostWrapper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(XApplication.class, "sInstance", null);
        SpHelper.getInstance().clearPreferences();
    }

    @Before
    public void freshInstall() {
        SpHelper.getInstance().clearPreferences();
    }

    /**
     * 主线程与网络线程轮流推进，直到 Splash 启动下一个页面
     */
    static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void firstLaunchAsksForPrivacyConsent() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash.get(), 10000);
        assertNotNull(next);
        assertEquals(PrivacyRemindActivity.class.getName(), next.getComponent().getClassName());
        assertNull(XApplication.getInstance());
        Robolectric.buildActivity(PrivacyRemindActivity.class, next).setup().get()
                .findViewById(R.id.tv_privacy_agree).performClick();
        assertTrue(XApplication.getInstance() instanceof SdkHostApplication);
    }

    @Test
    public void agreedUserPassesTokenCheckToMain() throws Exception {
        SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, true);
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_LOCAL_BUILD_FOR_GUILD, 50);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash.get(), 15000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // checkToken 拿到了服务端发的游客 token
        assertTrue(!ICityHttpOperation.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void unreachableServerStillOpensMain() throws Exception {
        SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, true);
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_LOCAL_BUILD_FOR_GUILD, 50);
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = nextStarted(splash.get(), 15000);
            assertNotNull(next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            System.setProperty(ICityHttpOperation.SERVER_PROPERTY, CityTestSupport.server.baseUrl());
        }
    }

    @Test
    public void newVersionShowsGuideFirst() throws Exception {
        SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash.get(), 15000);
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * 运营方发布的闪屏：第一次启动时主界面把它下载下来，再次启动时显示；点一下，主界面打开它指向的地方
     */
    private static Intent tapAdvert(JSONObject ad, Class<?> opens) throws Exception {
        ad.put("id", 7).put("cityCode", "511700").put("online", 1)
                .put("imgUrl", Operator.picture(CityTestSupport.server, "ad.png")).put("longImgUrl", ad.get("imgUrl"));
        String published = Operator.publish(CityTestSupport.server, "adverts", "[" + ad + "]");
        try {
            SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, true);
            SpHelper.getInstance().writeToPreferences(SpHelper.KEY_LOCAL_BUILD_FOR_GUILD, 50);
            SpHelper.getInstance().writeToPreferences("guide_show_main", false);
            ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                    "mContext", RuntimeEnvironment.getApplication());
            Intent main = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
            Robolectric.buildActivity(MainActivity.class, main).setup();
            assertTrue(CityTestSupport.await(() ->
                    !SpHelper.getInstance().readStringPreference(SpHelper.KEY_SPLASH_AD_DOWNLOAD, "").isEmpty()));

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            android.view.View tap = splash.findViewById(R.id.image_ad_click);
            assertTrue(CityTestSupport.await(() -> tap.getVisibility() == android.view.View.VISIBLE));
            while (shadowOf(splash).getNextStartedActivity() != null) {
                // 第一次启动时打开过的页面不算
            }
            com.caldanor.comp_user_center.UserCenterTestSupport.tap(splash.getWindow().getDecorView(), "点击查看详情");
            Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(opens.getName())) return next;
                Thread.sleep(20);
            }
            throw new AssertionError("the advert opened no " + opens.getSimpleName());
        } finally {
            Operator.publish(CityTestSupport.server, "adverts", published);
        }
    }

    @Test
    public void tappedWebAdvertOpensItsPage() throws Exception {
        String url = "https://www.portal.example:8443/icity/apps/notice/detail.html?id=1";
        Intent page = tapAdvert(new JSONObject().put("type", "web").put("gotoUrl", url).put("relTitle", "城市服务上线"),
                WebviewActivity.class);
        assertEquals(url, page.<IcityBean>getParcelableExtra("icityBean").getGotoUrl());
    }

    /** 小程序闪屏：先提示将打开微信小程序，允许后拉起微信（本机没装微信，提示未安装） */
    @Test
    public void tappedAppletAdvertAsksBeforeOpeningWeChat() throws Exception {
        Intent remind = tapAdvert(new JSONObject().put("type", "applet")
                .put("value", new JSONObject().put("appletId", "gh_0a1b2c3d4e5f").put("path", "pages/bus/index").put("tag", "0")),
                WechatRemindActivity.class);
        assertEquals("gh_0a1b2c3d4e5f", remind.getStringExtra("userName"));
        Activity screen = Robolectric.buildActivity(WechatRemindActivity.class, remind).setup().get();
        screen.findViewById(R.id.tv_agree).performClick();
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
