package com.caldanor.icity.news;

import static com.caldanor.icity.buscode.CityTestSupport.await;
import static com.caldanor.icity.buscode.CityTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.news.view.CommentActivity;
import com.caldanor.icity.news.view.CommentListActivity;
import com.caldanor.icity.news.view.NewsDetailActivity;

import org.json.JSONArray;
import com.alibaba.android.arouter.launcher.ARouter;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 资讯：频道与新闻列表、新闻详情收藏与分享、写评论与评论列表
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NewsJobsTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    @Before
    public void pointAtServer() {
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, CityTestSupport.server.baseUrl());
        SpHelper.getInstance().clearPreferences();
    }

    /** 服务端开户后用登录接口的响应建立 App 的登录状态 */
    private static void login() throws Exception {
        CityTestSupport.loginNewAccount();
        assertTrue(LoginUtil.getInstance().isLogin());
    }

    private static Intent commentIntent() {
        return new Intent(BaseApplication.getInstance(), CommentActivity.class)
                .putExtra("id", "1").putExtra("type", "news").putExtra("commentType", "comment");
    }

    @Test
    public void favouriteMarksTheNewsCollected() throws Exception {
        login();
        Intent intent = new Intent(BaseApplication.getInstance(), NewsDetailActivity.class).putExtra("newsId", 1);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        ImageView collect = detail.findViewById(R.id.news_detail_collection);
        assertTrue(await(() -> Integer.valueOf(0).equals(collect.getTag())));

        collect.performClick();

        assertTrue(await(() -> Integer.valueOf(1).equals(collect.getTag())));
        assertEquals(detail.getString(R.string.news_collect_success), ShadowToast.getTextOfLatestToast());
    }

    /** 登录后从桌面进首页，搜索“社保”，打开资讯结果 */
    private static NewsDetailActivity newsFromTheLauncher() throws Exception {
        login();
        android.app.Activity main = CityTestSupport.startToMain();
        // the router starts screens from the Application it was first set up with; point it at this case's
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        assertTrue(await(() -> main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search) != null));
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        android.app.Activity search = CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        EditText edit = search.findViewById(com.caldanor.icity.search.R.id.main_search);
        edit.setText("社保");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ((android.view.View) CityTestSupport.waitForText(search.getWindow().getDecorView(), "社保年度缴费开始").getParent()).performClick();
        return (NewsDetailActivity) CityTestSupport.open(CityTestSupport.nextStarted(BaseApplication.getInstance()));
    }

    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void fingerOnTheCommentWordOpensTheComments() throws Exception {
        NewsDetailActivity detail = newsFromTheLauncher();
        android.widget.TextView word = CityTestSupport.waitForText(detail.getWindow().getDecorView(), "评论");
        assertTrue(word.isShown() && word.getWidth() > 0);
        CityTestSupport.drag(word, 0, 0);
        assertEquals(CommentListActivity.class.getName(), CityTestSupport.nextStarted(detail).getComponent().getClassName());
    }

    @Test
    @Config(application = com.caldanor.icity.dazhousc.core.IcityShellApplication.class)
    public void shareSheetShowsEveryTargetAndCopiesTheLink() throws Exception {
        // 从桌面进首页，搜索“社保”打开一条资讯，点分享：八个目标各有图标和名字，点复制链接
        NewsDetailActivity detail = newsFromTheLauncher();
        ImageView share = detail.findViewById(R.id.news_detail_isShare);
        assertTrue(await(share::hasOnClickListeners));
        com.caldanor.icity.buscode.BusCodeJobTest.tap(share, null);

        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.View content = sheet.getContentView();
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        for (String label : new String[]{"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "邮件", "短信", "复制链接"}) {
            ViewGroup row = (ViewGroup) CityTestSupport.waitForText(content, label).getParent();
            assertTrue(label, row.getMeasuredHeight() > 0 && row.getChildAt(0) instanceof ImageView);
        }
        ((android.view.View) CityTestSupport.waitForText(content, "复制链接").getParent()).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.news-portal.example:8443/icity/apps/news/newsShare.html?id=3&appflag=dazhou",
                String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void postedCommentShowsInTheCommentList() throws Exception {
        login();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commentIntent()).setup().get();
        ((EditText) comment.findViewById(R.id.news_comment_et)).setText("线路调整很及时");
        comment.findViewById(R.id.news_comment_send).performClick();
        assertTrue(await(comment::isFinishing));
        assertEquals(CommentActivity.RESULT_COMMENT_OK, shadowOf(comment).getResultCode());

        Intent list = new Intent(BaseApplication.getInstance(), CommentListActivity.class).putExtra("id", "1").putExtra("type", "news");
        CommentListActivity listActivity = Robolectric.buildActivity(CommentListActivity.class, list).setup().get();
        RecyclerView rv = listActivity.findViewById(R.id.news_comment_list);
        assertTrue(await(() -> rv.getAdapter().getItemCount() == 1));
    }

    @Test
    public void failedCommentRequestKeepsTheEditorOpen() throws Exception {
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, "http://127.0.0.1:1");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commentIntent()).setup().get();
        ((EditText) comment.findViewById(R.id.news_comment_et)).setText("线路调整很及时");
        comment.findViewById(R.id.news_comment_send).performClick();
        assertTrue(await(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(comment.isFinishing());
    }

    @Test
    public void newsTabListsTheChosenChannel() throws Exception {
        Fragment tab = (Fragment) ARouter.getInstance().build("/news/NewsFragment").navigation();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ViewGroup channels = tab.getView().findViewById(R.id.news_channel_bar);
        RecyclerView list = tab.getView().findViewById(R.id.news_list);
        JSONArray types = post("/news/news/getNewsType").getJSONArray("data");
        assertTrue(await(() -> channels.getChildCount() == types.length() && list.getAdapter().getItemCount() > 0));

        channels.getChildAt(1).performClick();
        String type = types.getJSONObject(1).getString("type");
        int expected = post("/news/news/list", "type", type, "page", "1", "limit", "12").getJSONObject("data").getJSONArray("items").length();
        assertTrue(await(() -> channels.getChildAt(1).isSelected() && list.getAdapter().getItemCount() == expected));
        // 每条资讯是一行，整页列得下
        assertTrue(await(() -> list.getChildCount() == expected));
    }
}
