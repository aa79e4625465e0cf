package com.caldanor.icity.busi_msb_banshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceDetailsContract;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.busi_msb_banshi.model.MsbBusinessModuleBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServiceDetailsPresenter;
import com.caldanor.icity.busi_msb_banshi.view.MsbBusinessViewPager;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.buscode.CityTestSupport;
import com.google.android.material.tabs.TabLayout;
import com.kunminx.linkage.bean.ServiceGroupedItem;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务页：按区域分的服务栏目、某类办事指南、办事大厅的模块，都取自替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    @Test
    public void serviceTabShowsOneTabPerRegion() throws Exception {
        Fragment fragment = mount("/business/service");
        TabLayout tabs = fragment.getView().findViewById(R.id.tabLayout);
        long end = System.currentTimeMillis() + 10000;
        while (tabs.getTabCount() == 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, tabs.getTabCount());
        assertEquals("个人服务", tabs.getTabAt(0).getText().toString());
        // the first region's first column lists its services
        while (!shows(fragment.getView(), "社保查询") && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shows(fragment.getView(), "社保查询"));
    }

    @Test
    public void guideColumnListsItsEventsByName() throws Exception {
        // 从桌面启动到主界面，点服务标签，再点「办事指南」栏目
        android.app.Activity main = CityTestSupport.startToMain();
        main.findViewById(com.caldanor.icity.dazhousc.R.id.service_tab).performClick();
        View root = main.getWindow().getDecorView();
        View tab = CityTestSupport.waitForText(root, "办事指南");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        assertNotNull(CityTestSupport.waitForText(root, "养老保险参保登记"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void guideOfOneTypeComesAsHeadersAndEvents() throws Exception {
        List<CityTestSupport.Call> calls = new ArrayList<>();
        new ServiceDetailsPresenter(CityTestSupport.recordingView(ServiceDetailsContract.ServiceDetailsView.class, calls)).getData("guide");
        CityTestSupport.Call got = CityTestSupport.await(calls, "onGetData");
        assertNotNull(got);
        assertEquals(true, got.args[0]);
        @SuppressWarnings("unchecked")
        List<ServiceGroupedItem> rows = (List<ServiceGroupedItem>) got.args[1];
        // 社保: header + 2 events, 户籍: header + 1 event, then the blank tail
        assertEquals(6, rows.size());
        assertTrue(rows.get(0).isHeader);
        assertEquals("养老保险参保登记", rows.get(1).info.name);
        assertEquals("社保", rows.get(1).info.getGroup());
    }

    @Test
    public void businessHallShowsItsModules() throws Exception {
        Fragment fragment = mount("/business/business");
        long end = System.currentTimeMillis() + 10000;
        while (!shows(fragment.getView(), "人社局") && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // title bar apps, the one-stop cards' title and the department tabs
        assertTrue(shows(fragment.getView(), "乘车码"));
        assertTrue(shows(fragment.getView(), "一站式办理"));
        assertTrue(shows(fragment.getView(), "人社局"));
    }

    @Test
    public void businessHallIsAtItsTopBeforeItScrolls() throws Exception {
        Fragment fragment = mount("/business/business");
        long end = System.currentTimeMillis() + 10000;
        while (!shows(fragment.getView(), "人社局") && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ICitySwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        ScrollView modules = (ScrollView) fragment.getView().findViewById(R.id.content_layout).getParent();
        // the modules run past the screen; the hall opens at their top
        assertTrue(modules.canScrollVertically(1));
        assertTrue(refresh.isChildScrollToTop());
        assertFalse(refresh.isChildScrollToBottom());
        modules.scrollTo(0, modules.getChildAt(0).getHeight());
        assertFalse(refresh.isChildScrollToTop());
        assertTrue(refresh.isChildScrollToBottom());
    }

    /** 多模块栏快速换数据：空模块和非叶子模块不成页，页签仍与各页对应，页中列出新的应用 */
    @Test
    public void fastModuleUpdateSkipsNonLeafModules() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        MsbBusinessViewPager pager = new MsbBusinessViewPager(activity);
        activity.setContentView(pager);
        pager.setData(Arrays.asList(module("人社局", 1, "社保查询"), module("公安局", 1, "户籍办理")), false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        pager.setData(Arrays.asList(module("医保局", 1, "医保缴费"), module("社保", 0, "养老"), null, module("税务局", 1, "个税申报")), true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        PagerAdapter pages = viewPager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals("医保局", pages.getPageTitle(0));
        assertEquals("税务局", pages.getPageTitle(1));
        assertTrue(shows(viewPager, "医保缴费"));
    }

    private static MsbBusinessModuleBean module(String name, int isLeaf, String appName) {
        MsbBusinessModuleBean module = new MsbBusinessModuleBean();
        module.setModuleName(name);
        module.setIsLeaf(isLeaf);
        BusinessAppBean app = new BusinessAppBean();
        app.setAppName(appName);
        module.setApps(Arrays.asList(app));
        return module;
    }

    /** The routed fragment, shown in an AppCompat activity. */
    private static Fragment mount(String path) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        Fragment fragment = (Fragment) ARouter.getInstance().build(path).navigation();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
