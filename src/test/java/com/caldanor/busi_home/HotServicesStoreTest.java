package com.caldanor.busi_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.busi_home.module.HomeFactory;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.HistoryUtil;
import com.caldanor.icity.busi_msb_banshi.db.CollectDbOperate;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.standin.server.CityServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 热门服务：登录用户收藏的服务（本地库 table_app_collect）顶替服务端下发的热门服务；收藏改了首页跟着换
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HotServicesStoreTest {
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
    public void fresh() {
        LoginUtil.getInstance().doLogOut("");
        SpHelper.getInstance().clearPreferences();
        HomeFactory.clearModuleByType();
        // the app's start opens the local database (IcityApplication.initWorkThread)
        ICityDbOperate.getInstance().initDb(RuntimeEnvironment.getApplication());
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static void login(String phone) throws Exception {
        post("/usercenter/dazhou/sendVerificationCode", "mobilePhone", phone, "type", "register");
        String code = post("/standin/outbox", "to", phone).getJSONObject("data").getString("code");
        post("/usercenter/dazhou/userRegister", "mobilePhone", phone, "verifyCode", code, "password", "pw", "deviceToken", "t");
        LoginUtil.getInstance().doLogin(post("/usercenter/dazhou/custLogin", "mobilePhone", phone, "password", "pw"));
        assertTrue(LoginUtil.getInstance().isLogin());
    }

    private static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static ServiceBean.SquareItemBean service(int id, String name) {
        ServiceBean.SquareItemBean item = new ServiceBean.SquareItemBean();
        item.id = id;
        item.name = name;
        item.cityCode = "511700";
        item.type = "app";
        item.code = "c" + id;
        item.level = 2;
        item.gotoUrl = "https://www.city-app.example:8443/icity/apps/" + id;
        item.description = name;
        item.isShowTopTitle = "1";
        item.appType = "1";
        item.security = "0";
        item.imgUrl = "";
        return item;
    }

    /** 首页所在的页面；用例结束时销毁，首页随之注销它的收藏变化监听 */
    private ActivityController<FragmentActivity> host;

    @After
    public void closeHome() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    private HomePageFragment showHome() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HomePageFragment home = new HomePageFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    /** 热门服务格子里第一格的名字（最后一格总是“更多”） */
    private static String firstTile(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(0);
        return tile == null ? null : ((TextView) tile.itemView.findViewById(R.id.home_shortcut_title)).getText().toString();
    }

    @Test
    public void savedServicesReplaceTheServerHotServicesAndFollowEdits() throws Exception {
        login("13700000001");
        String custId = String.valueOf(SpHelper.getInstance().getUserInfoBean().getCustId());
        CollectDbOperate.getInstance().insertData(custId, Collections.singletonList(service(501, "不动产查询")));

        HomePageFragment home = showHome();
        assertTrue(await(() -> home.getView().findViewById(R.id.home_module_hot_service_recycler) != null));
        RecyclerView grid = home.getView().findViewById(R.id.home_module_hot_service_recycler);
        assertTrue(await(() -> "不动产查询".equals(firstTile(grid))));
        assertEquals(2, grid.getAdapter().getItemCount());

        // 收藏页保存后通知（CollectActivity.showCollectApp）
        CollectDbOperate.getInstance().insertData(custId, java.util.Arrays.asList(service(502, "社保查询"), service(503, "公积金")));
        HistoryUtil.getInstance().doHistoryChange();
        RecyclerView shown = home.getView().findViewById(R.id.home_module_hot_service_recycler);
        assertTrue(await(() -> "社保查询".equals(firstTile(shown))));
        assertEquals(3, shown.getAdapter().getItemCount());
    }

    @Test
    public void loggedOutUserSeesTheServerHotServices() throws Exception {
        CollectDbOperate.getInstance().insertData("0", Collections.singletonList(service(501, "不动产查询")));
        HomePageFragment home = showHome();
        assertTrue(await(() -> home.getView().findViewById(R.id.home_module_hot_service_recycler) != null));
        RecyclerView grid = home.getView().findViewById(R.id.home_module_hot_service_recycler);
        // 服务端的热门服务是 4 个应用，加“更多”
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 5));
        assertTrue(!"不动产查询".equals(firstTile(grid)));
    }
}
