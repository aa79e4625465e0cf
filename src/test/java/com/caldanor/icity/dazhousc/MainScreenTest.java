package com.caldanor.icity.dazhousc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.standin.server.CityServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 首页：首次进入的分步引导层、底部标签切换
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static CityServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CityServer.start(0);
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ICityHttpOperation.SERVER_PROPERTY);
    }

    @Before
    public void agreed() {
        SpHelper.getInstance().clearPreferences();
        SpHelper.getInstance().writeToPreferences(SpHelper.APP_PRIVACY_TRUST, true);
    }

    @Test
    public void firstMainLaunchShowsStepGuideOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("hit"));
        assertFalse(SpHelper.getInstance().readBooleanPreferences("guide_show_main", true));
    }

    @Test
    public void tappingCodeTabSelectsIt() {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.code_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 选中的标签隐藏文字、显示动画图标；首页标签恢复文字
        assertEquals(View.GONE, main.findViewById(R.id.tv_code).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_code_l).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home).getVisibility());
    }
}
