package com.caldanor.icity.busiweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.web.NewBridgeWebview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * H5 页面经桥调用原生：按名字分发到处理函数，回应经回调号回到页面
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebBridgeTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Before
    public void fresh() {
        SpHelper.getInstance().clearPreferences();
    }

    private static NewBridgeWebview openPage(int level) {
        IcityBean bean = new IcityBean();
        bean.setName("通知公告");
        bean.setType("app");
        bean.setLevel(level);
        bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/notice/detail.html?id=1");
        Intent intent = new Intent(BaseApplication.getInstance(), WebviewActivity.class).putExtra("icityBean", bean);
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getBridgeWebView();
    }

    /** 页面发一条 bridgeToNative 消息，返回原生经回调号给页面的回应 */
    private static JSONObject call(NewBridgeWebview web, String data, String callbackId) throws Exception {
        JSONObject msg = new JSONObject().put("handlerName", "bridgeToNative").put("data", data).put("callbackId", callbackId);
        web.handleMessageFromWeb(msg.toString());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.contains(callbackId));
        String quoted = js.substring(js.indexOf("_handleMessageFromNative(") + "_handleMessageFromNative(".length(), js.lastIndexOf(");"));
        JSONObject envelope = new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
        return new JSONObject(envelope.getString("responseData"));
    }

    @Test
    public void openTokenCallIsAnsweredThroughTheCallback() throws Exception {
        ICityHttpOperation.getInstance().setOpenToken("open-123");
        NewBridgeWebview web = openPage(2);
        JSONObject reply = call(web, "{\"type\":\"open_token\"}", "cb_1");
        assertEquals("open-123", reply.getString("openToken"));
    }

    @Test
    public void lowLevelPageIsRefusedNativeFunctions() throws Exception {
        NewBridgeWebview web = openPage(0);
        JSONObject reply = call(web, "{\"type\":\"open_token\"}", "cb_2");
        assertEquals("100", reply.getJSONObject("data").getString("code"));
    }

    @Test
    public void webTabLoadsItsPageFromTheServerSetting() {
        IcityBean bean = new IcityBean();
        bean.setName("城市服务");
        bean.setLevel(2);
        bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/home/index.html");
        WebviewFragment tab = new WebviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("icityBean", bean);
        tab.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        NewBridgeWebview web = tab.getView().findViewById(R.id.bridge_web);
        assertEquals(CityTestSupport.server.baseUrl() + "/icity/apps/home/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** 码页签里的网页页（按页面配置经路由取得）打开后加载它的网址 */
    @Test
    public void codeTabWebPageLoadsItsPage() {
        IcityBean bean = new IcityBean();
        bean.setAppType("app");
        bean.setLevel(2);
        bean.setIsShowTopTitle("0");
        bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/home/index.html");
        Fragment page = (Fragment) ARouter.getInstance().build("/web/NMGWebviewFragment")
                .withParcelable("icityBean", bean).navigation();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        NewBridgeWebview web = page.getView().findViewById(R.id.bridge_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/icity/apps/home/index.html"));
    }
}
