package com.caldanor.busi_home;

import static com.caldanor.icity.buscode.CityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.model.HomePageBean;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.module.HomeFactory;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.BusCodeJobTest;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.message.manager.MessageManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * 首页：按服务端模块搭页面、天气、消息角标、公告“更多”列表
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomePageFragmentTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Before
    public void fresh() {
        SpHelper.getInstance().clearPreferences();
        HomeFactory.clearModuleByType();
    }

    private static HomePageFragment showHome() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomePageFragment home = new HomePageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    @Test
    public void homeShowsServerModulesAndWeather() throws Exception {
        HomePageFragment home = showHome();
        assertTrue(await(() -> home.getHomePageBean() != null));
        HomePageBean bean = home.getHomePageBean();
        ViewGroup container = home.getContentView();
        // 顶部栏 + 服务端的模块（便民服务、热门服务、公告）
        assertTrue(bean.moduleType.contains(HomePageBean.ModuleType.BMFW));
        assertTrue(bean.moduleType.contains(HomePageBean.ModuleType.HOT_SERVICE));
        assertTrue(bean.moduleType.contains(HomePageBean.ModuleType.NOTICE_ROTATION));
        assertTrue(container.getChildCount() >= 2);
        assertTrue(await(() -> ((TextView) home.getView().findViewById(R.id.temperature_num)).getText().length() > 0));
        assertEquals("18", ((TextView) home.getView().findViewById(R.id.temperature_num)).getText().toString());
    }

    @Test
    public void unreadCountEventShowsTheMessageBadge() throws Exception {
        HomePageFragment home = showHome();
        View badge = home.getView().findViewById(R.id.home_module_top_msg_red_point);
        MessageManager.updateUnReadMsgCount(3);
        assertTrue(await(() -> badge.getVisibility() == View.VISIBLE));
        MessageManager.updateUnReadMsgCount(0);
        assertTrue(await(() -> badge.getVisibility() == View.GONE));
    }

    @Test
    public void unchangedHomeKeepsTheShownModules() throws Exception {
        HomePageFragment home = showHome();
        assertTrue(await(() -> home.getHomePageBean() != null));
        HomePageBean shown = home.getHomePageBean();
        int modules = home.getContentView().getChildCount();
        home.showDynamicHome(true, new HomePageBean(true));
        assertEquals(shown, home.getHomePageBean());
        assertEquals(modules, home.getContentView().getChildCount());
    }

    @Test
    public void noticeMoreListsEveryNotice() throws Exception {
        HomePageFragment home = showHome();
        assertTrue(await(() -> home.getView().findViewById(R.id.icon_notice) != null));
        home.getView().findViewById(R.id.icon_notice).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoticesMoreActivity.class.getName(), started.getComponent().getClassName());
        NoticesMoreActivity list = Robolectric.buildActivity(NoticesMoreActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_more_theme);
        assertTrue(rows.getAdapter().getItemCount() > 0);
        assertEquals(NoticesMoreActivity.list.size(), rows.getAdapter().getItemCount());
    }

    @Test
    public void departmentMoreOpensTheWholeList() throws Exception {
        // 从桌面启动到首页：部门服务多于 4 项时，点“更多”打开全部部门服务
        android.app.Activity main = CityTestSupport.startToMain();
        assertTrue(await(() -> main.findViewById(R.id.home_special_topic_click_all) != null));
        TextView title = main.findViewById(R.id.home_special_topic_title);
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        assertEquals("部门服务", title.getText().toString());
        BusCodeJobTest.tap(main.findViewById(R.id.home_special_topic_click_all), "更多");
        Intent started = CityTestSupport.nextStarted(main);
        assertEquals(CardsMoreActivity.class.getName(), started.getComponent().getClassName());
        CardsMoreActivity list = (CardsMoreActivity) CityTestSupport.open(started);
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.rv_more_theme)).getAdapter().getItemCount());
        assertTrue(CityTestSupport.waitForText(list.getWindow().getDecorView(), "社保查询") != null);
    }

    @Test
    public void hidingHomeReportsTheUserIdNotTheToken() throws Exception {
        // 登录后切走首页：埋点的 userId 是用户 id，不是登录凭证
        CityTestSupport.loginNewAccount();
        String token = SpHelper.getInstance().readStringPreference(SpHelper.KEY_ACCESS_TOKEN, "-1");
        String custId = String.valueOf(SpHelper.getInstance().getUserInfoBean().getCustId());
        HomePageFragment home = showHome();
        home.getParentFragmentManager().beginTransaction().hide(home).commitNow();
        String leave = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CountlyUtil")) {
            if (item.msg.startsWith("event home_leaveTimestamp") && item.msg.contains("userId=")) leave = item.msg;
        }
        assertNotNull(leave);
        assertTrue(leave, leave.matches(".*userId=" + custId + "[,}].*"));
        assertFalse(leave, leave.contains(token));
    }

    @Test
    public void classModuleType4ShowsTheRecommendBlock() throws Exception {
        // 分类服务里的推荐分组（classModule_type4）显示为推荐九宫格，而不是空白行
        HomePageFragment home = showHome();
        assertTrue(await(() -> home.getHomePageBean() != null));
        ServiceBean.ServiceBeanDetail detail = new ServiceBean.ServiceBeanDetail();
        detail.setModuleType("classModule_type4");
        detail.setModuleTitle("为你推荐");
        ArrayList<HomePageItemBean> items = new ArrayList<>();
        items.add(new HomePageItemBean(new org.json.JSONObject().put("name", "社保查询")));
        detail.setValue(items);
        ServiceBean service = new ServiceBean();
        service.setLowerList(new ArrayList<>());
        service.getLowerList().add(detail);
        HomePageBean bean = new HomePageBean();
        bean.moduleType.add(HomePageBean.ModuleType.CARDS);
        bean.moduleTitle.add("分类服务");
        bean.moduleGotoUrl.add("");
        bean.modulesArray.put(0, new ArrayList<>());
        bean.itemBeans.add(service);
        home.showDynamicHome(true, bean);
        assertNotNull(CityTestSupport.waitForText(home.getContentView(), "为你推荐"));
    }
}
