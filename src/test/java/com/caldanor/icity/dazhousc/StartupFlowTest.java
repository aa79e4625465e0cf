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
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.dazhousc.modules.guide.GuideActivity;
import com.caldanor.icity.dazhousc.modules.main.activity.PrivacyRemindActivity;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.ib.ICityHttpOperation;

import com.garbenor.core.XApplication;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.sdk.app.SdkHostApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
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
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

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
            System.setProperty(ICityHttpOperation.SERVER_PROPERTY, ModulesTwoSupport.server.baseUrl());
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
}
