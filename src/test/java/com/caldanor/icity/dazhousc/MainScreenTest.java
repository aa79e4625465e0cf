package com.caldanor.icity.dazhousc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_update.UpdateAppActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.dazhousc.modules.main.view.EmptyHomeFragment;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.ShortcutUtil;
import com.caldanor.icity.busiweb.BridgeHandlersTest;
import com.caldanor.icity.older.view.ElderCareActivity;
import com.caldanor.standin.server.Operator;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * 首页：首次进入的分步引导层、底部标签切换
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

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

    /**
     * 各标签页换成空白页，只看标签切换本身
     */
    private static void blankTabPages() {
        String[][] tabs = {{"/home/HomeFragment", "home"}, {"/web/WebFragment", "web"}, {"/health/CodeFragment", "health"},
                {"/business/service", "business"}, {"/mine/MineFragment", "mine"}};
        for (String[] tab : tabs) {
            ARouter.getInstance().addRouteGroup(atlas -> atlas.put(tab[0],
                    RouteMeta.build(RouteType.FRAGMENT, EmptyHomeFragment.class, tab[0], tab[1], -1, Integer.MIN_VALUE)));
        }
    }

    @Test
    public void tappingCodeTabSelectsIt() throws InterruptedException {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        blankTabPages();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 首页标签的动画加载完之前不响应点击
        LottieAnimationView homeAnim = main.findViewById(R.id.image_home_l);
        long end = System.currentTimeMillis() + 5000;
        while (homeAnim.getComposition() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        main.findViewById(R.id.code_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 选中的标签隐藏文字、显示动画图标；首页标签恢复文字
        assertEquals(View.GONE, main.findViewById(R.id.tv_code).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_code_l).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home).getVisibility());
    }

    @Test
    public void pinnedShortcutReachesTheMainScreenAndOpensItsService() throws Exception {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        blankTabPages();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IcityBean bean = new IcityBean();
        bean.setType("native");
        bean.setCode("N_oldperson");
        bean.setName("关怀长辈");
        ShortcutUtil.addShortcut(main, bean, "511700");
        Intent pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // 快捷方式里写的类名由清单里的别名接到主界面
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(pinned, 0).activityInfo.targetActivity);
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class, pinned).setup();
        assertEquals(ElderCareActivity.class.getName(),
                CityTestSupport.nextStarted(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }

    @Test
    public void squareItemSwitchesToTheServiceTab() throws Exception {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        blankTabPages();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 标签随服务器的标签配置建好、首页选中（首页动画已载入）之后
        LottieAnimationView homeAnim = main.findViewById(R.id.image_home_l);
        assertTrue(CityTestSupport.await(() -> homeAnim.getComposition() != null));
        IcityBean square = new IcityBean();
        square.setType("native");
        square.setCode("N_square");
        ClickHelperUtil.getInstance().doJump(square, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_service).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home).getVisibility());
    }

    /** 标签字典隐藏视频标签时是四个标签：首页选中、动画载入后，点码标签切过去 */
    @Test
    public void fourTabModeSwitchesTabs() throws Exception {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        blankTabPages();
        String dict = Operator.publish(CityTestSupport.server, "dict", "{\"appDict|common\": \"0,0,0\"}");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LottieAnimationView homeAnim = main.findViewById(R.id.image_home_l);
            assertTrue(CityTestSupport.await(() -> main.findViewById(R.id.video_tab).getVisibility() == View.GONE));
            CityTestSupport.await(() -> homeAnim.getComposition() != null);
            main.findViewById(R.id.code_tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, main.findViewById(R.id.tv_code).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.image_code_l).getVisibility());
        } finally {
            Operator.publish(CityTestSupport.server, "dict", dict);
        }
    }

    /** 有新版本时进首页打开升级页；点“以后再说”后，当天再进首页不再打开 */
    @Test
    public void updateLaterIsNotAskedAgainTheSameDay() throws Exception {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        blankTabPages();
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", RuntimeEnvironment.getApplication());
        String version = Operator.publish(CityTestSupport.server, "version", "{\"android\": {\"build\": 410, \"version\": \"5.6.0\","
                + " \"url\": \"\", \"content\": \"修复已知问题\", \"forceUpdate\": \"0\", \"size\": \"1000\", \"online\": true}}");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent update = CityTestSupport.nextStarted(RuntimeEnvironment.getApplication());
            assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());
            Robolectric.buildActivity(UpdateAppActivity.class, update).setup().get()
                    .findViewById(com.caldanor.comp_update.R.id.update_later).performClick();

            SpHelper.getInstance().writeToPreferences("exist_new_version_app_online", false);
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(CityTestSupport.await(() -> SpHelper.getInstance().readBooleanPreferences("exist_new_version_app_online", false)));
            CityTestSupport.idleFor(500);
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals(UpdateAppActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
            }
        } finally {
            Operator.publish(CityTestSupport.server, "version", version);
        }
    }

    /** 主界面申请定位权限；允许后定到的城市记下来 */
    @Test
    @Config(shadows = BridgeHandlersTest.StreetGeocoder.class)
    public void grantedLocationIsStored() throws Exception {
        SpHelper.getInstance().writeToPreferences("guide_show_main", false);
        blankTabPages();
        android.location.LocationManager system = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(system);
        device.setLocationEnabled(true);
        device.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // 用户在系统对话框里点允许
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.21);
        fix.setLongitude(107.47);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // 定位在后台线程上开始，位置一直有
        assertTrue(CityTestSupport.await(() -> {
            device.simulateLocation(fix);
            return SpHelper.getInstance().readStringPreference("location_city_code", "").startsWith("达州,");
        }));
    }
}
