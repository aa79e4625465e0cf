package com.caldanor.icity.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.busiweb.WebviewActivity;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.web.NewBridgeWebview;
import com.garbenor.sdk.app.HostWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * H5 的对讲/记录仪入口（watch_oa）经桥交给外勤运行环境；未同意隐私协议时运行环境只提示
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WatchBridgeTest {

    @Test
    public void pttCallReachesTheFieldWorkRuntime() throws Exception {
        SpHelper.getInstance().clearPreferences();
        HostWrapper.init(BaseApplication.getInstance(), false);
        IcityBean bean = new IcityBean();
        bean.setName("执法记录");
        bean.setType("app");
        bean.setLevel(2);
        bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/watch/index.html");
        Intent intent = new Intent(BaseApplication.getInstance(), WebviewActivity.class).putExtra("icityBean", bean);
        NewBridgeWebview web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get().getBridgeWebView();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject call = new JSONObject().put("type", "watch_oa").put("data", new JSONObject().put("weakCode", "g-01").put("type", "1"));
        web.handleMessageFromWeb(new JSONObject().put("handlerName", "bridgeToNative").put("data", call.toString()).toString());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请先同意隐私协议", ShadowToast.getTextOfLatestToast());
    }
}
