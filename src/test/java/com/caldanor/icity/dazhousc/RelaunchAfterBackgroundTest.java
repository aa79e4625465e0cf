package com.caldanor.icity.dazhousc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.dazhousc.core.ShellActivityLifecycleListener;
import com.caldanor.icity.dazhousc.modules.splash.model.AdImageBean;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * 在后台超过 10 分钟后回到前台，有已下载的闪屏时重新打开闪屏页
 */
@RunWith(RobolectricTestRunner.class)
public class RelaunchAfterBackgroundTest {

    @Before
    public void cachedAd() throws Exception {
        // 前面测试留下的页面不算在前台
        ShellActivityLifecycleListener.getInstance().destory();
        SpHelper.getInstance().clearPreferences();
        AdImageBean ad = new AdImageBean();
        ad.type = AdImageBean.TYPE_WEB;
        ad.cityCode = "511700";
        ad.imgUrl = "https://www.portal-one.example:8443/ad.png";
        ad.longImgUrl = ad.imgUrl;
        File image = new File(ad.getAdImagePath());
        image.getParentFile().mkdirs();
        image.createNewFile();
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_SPLASH_AD_DOWNLOAD, JSON.toJSONString(Collections.singletonList(ad)));
    }

    private static void backgroundedAgo(long ms) throws Exception {
        Field outer = ShellActivityLifecycleListener.class.getDeclaredField("outerTime");
        outer.setAccessible(true);
        outer.setLong(ShellActivityLifecycleListener.getInstance(), System.currentTimeMillis() - ms);
    }

    private static Intent returnToForeground(long backgroundMs) throws Exception {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop();
        backgroundedAgo(backgroundMs);
        c.start().resume();
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void longAbsenceShowsSplashAgain() throws Exception {
        Intent next = returnToForeground(11 * 60 * 1000);
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // 闪屏页据此只放广告后关闭，不再走冷启动（校验令牌、进入主界面）
        assertTrue(next.getBundleExtra("args").getBoolean("isAppResumeFromBack"));
    }

    @Test
    public void shortAbsenceDoesNot() throws Exception {
        assertNull(returnToForeground(60 * 1000));
    }
}
