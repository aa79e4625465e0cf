package com.caldanor.icity.message;

import static com.caldanor.icity.buscode.CityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.config.BaseConfig;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.message.view.MessageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 消息中心：分类标签与列表，长按选择后删除
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageCenterTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    /** 新开的账户收到一条系统欢迎消息 */
    @Before
    public void loginNewAccount() throws Exception {
        CityTestSupport.loginNewAccount();
    }

    @org.junit.Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    /** 从桌面进首页点消息：在系统消息的列表上水平向左滑，翻到服务通知 */
    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void swipeOnTheListTurnsToServiceNotices() throws Exception {
        android.app.Activity main = CityTestSupport.startToMain();
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        com.caldanor.comp_user_center.UserCenterTestSupport.tap(main.getWindow().getDecorView(), "消息");
        android.app.Activity center = CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        RecyclerView list = center.findViewById(R.id.recycler_news_list);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getWidth() > 0));
        androidx.viewpager.widget.ViewPager pager = center.findViewById(R.id.news_viewpager);
        assertEquals("系统消息", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        CityTestSupport.drag(list, -list.getWidth() * 0.7f, 0);

        assertEquals("服务通知", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void chosenMessageIsDeletedOnTheServer() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(await(() -> {
            list[0] = activity.findViewById(R.id.recycler_news_list);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1;
        }));
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        list[0].getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_bottom_controller).getVisibility());

        activity.findViewById(R.id.ll_del_chosen).performClick();
        PopupWindow confirmPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Thread.sleep(BaseConfig.MIN_CLICK_DELAY_TIME + 50);
        confirmPopup.getContentView().findViewById(R.id.tv_popup_delete_chosen_confirm).performClick();

        assertTrue(await(() -> list[0].getAdapter().getItemCount() == 0));
        Request req = new Request.Builder().url(CityTestSupport.server.baseUrl() + "/message/notif/showMsgNew")
                .header("access_token", ICityHttpOperation.getInstance().getAccessToken())
                .post(new FormBody.Builder().add("msgType", "system").build()).build();
        assertTrue(await(() -> {
            try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
                String msgList = new JSONObject(r.body().string()).getJSONObject("data").getString("msgList");
                return new JSONObject(msgList).getJSONArray("items").length() == 0;
            }
        }));
    }
}
