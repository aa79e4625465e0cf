package com.caldanor.icity.search;

import static com.caldanor.icity.buscode.CityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.BusCodeJobTest;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.news.view.NewsDetailActivity;
import com.caldanor.icity.search.view.IcitySearchActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 通用搜索：输入关键词后按分组展示结果
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Rule
    public final TestRule host = CityTestSupport.releaseHostRule();

    @Before
    public void pointAtServer() {
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, CityTestSupport.server.baseUrl());
        SpHelper.getInstance().clearPreferences();
    }

    @Test
    public void keywordSearchShowsResultGroupsWithATabPerGroup() throws Exception {
        // 从桌面启动（同意隐私、跳过引导）到首页，点顶部搜索框
        android.app.Activity main = CityTestSupport.startToMain();
        assertTrue(await(() -> main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search) != null));
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        IcitySearchActivity activity = (IcitySearchActivity) CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        EditText edit = activity.findViewById(R.id.main_search);
        edit.setText("社保");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertTrue(await(() -> {
            RecyclerView rv = activity.findViewById(R.id.search_rv);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2;
        }));
        LinearLayout tabs = activity.findViewById(R.id.search_tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals("社保", activity.getmKey());
        // 应用行显示应用名；点资讯行打开该条资讯
        View root = activity.getWindow().getDecorView();
        assertNotNull(CityTestSupport.waitForText(root, "社保查询"));
        ((View) CityTestSupport.waitForText(root, "社保年度缴费开始").getParent()).performClick();
        Intent news = CityTestSupport.nextStarted(BaseApplication.getInstance());
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(3, news.getIntExtra("newsId", 0));
    }

    @Test
    public void emptyBoxSearchesTheHintWordAndRecommendedWordsShow() throws Exception {
        // 打开搜索：框里提示推荐词，下方列出其余推荐词；空框直接搜索，搜的是提示词
        android.app.Activity main = CityTestSupport.startToMain();
        // the router starts screens from the Application it was first set up with; point it at this case's
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        assertTrue(await(() -> main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search) != null));
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        IcitySearchActivity activity = (IcitySearchActivity) CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        EditText edit = activity.findViewById(R.id.main_search);
        assertTrue(await(() -> "社保".contentEquals(String.valueOf(edit.getHint()))));
        assertNotNull(CityTestSupport.waitForText(activity.getWindow().getDecorView(), "公积金"));
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("社保", activity.getmKey());
        assertEquals("社保", edit.getText().toString());
        assertTrue(await(() -> {
            RecyclerView rv = activity.findViewById(R.id.search_rv);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2;
        }));
    }

    @Test
    public void wordsSpokenInElderSearchAreSearchedOnOpening() throws Exception {
        // 关怀模式的语音搜索把识别出的文字以 key 交给搜索页
        Intent intent = new Intent(BaseApplication.getInstance(), IcitySearchActivity.class)
                .putExtra("type", "home").putExtra("key", "社保");
        IcitySearchActivity activity = Robolectric.buildActivity(IcitySearchActivity.class, intent).setup().get();
        assertTrue(await(() -> {
            RecyclerView rv = activity.findViewById(R.id.search_rv);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2;
        }));
        assertEquals("社保", activity.getmKey());
    }

    @Test
    public void historyAndRecommendedWordsEachShowARowAndTheWordedRowClearsHistory() throws Exception {
        // 从首页搜索框搜过 5 个词，再次打开搜索：5 条历史、3 个推荐词各占一行；点“清除历史记录”清空历史
        android.app.Activity main = CityTestSupport.startToMain();
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        assertTrue(await(() -> main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search) != null));
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        IcitySearchActivity first = (IcitySearchActivity) CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        String[] words = {"社保", "公积金", "挂号", "天气", "钱包"};
        for (String word : words) {
            EditText edit = first.findViewById(R.id.main_search);
            edit.setText(word);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(await(() -> word.equals(first.getmKey())));
        }
        first.finish();
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        IcitySearchActivity again = (IcitySearchActivity) CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        RecyclerView history = again.findViewById(R.id.search_history_rv);
        RecyclerView recommend = again.findViewById(R.id.search_recommend_rv);
        assertTrue(await(() -> history.getChildCount() == 6 && recommend.getChildCount() == 3));
        for (String word : words) {
            assertTrue(word, CityTestSupport.waitForText(history, word).isShown()
                    && CityTestSupport.waitForText(history, word).getHeight() > 0);
        }
        for (String word : new String[]{"公积金", "乘车码", "挂号"}) {
            assertTrue(word, CityTestSupport.waitForText(recommend, word).getHeight() > 0);
        }
        BusCodeJobTest.tap(again.findViewById(R.id.history_item_show), "清除历史记录");
        assertTrue(await(() -> again.findViewById(R.id.search_history).getVisibility() == View.GONE));
    }

    @Test
    public void theDeleteIconClearsTheBoxInASplitScreenWindow() throws Exception {
        // 分屏时搜索页在下半屏：窗口从屏幕顶端往下 800 px 开始，触点的屏幕位置比窗口内位置低 800 px
        android.app.Activity main = CityTestSupport.startToMain();
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", main.getApplication());
        assertTrue(await(() -> main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search) != null));
        main.findViewById(com.caldanor.busi_home.R.id.home_module_top_search).performClick();
        IcitySearchActivity activity = (IcitySearchActivity) CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        EditText edit = activity.findViewById(R.id.main_search);
        edit.requestFocus();
        edit.setText("社保");
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        float x = at[0] + edit.getWidth() - 10;
        float y = at[1] + edit.getHeight() / 2f;
        // the user taps the delete icon at the right end of the box
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(0, 0, action, x, y + 800, 0);
            touch.offsetLocation(0, -800);
            activity.dispatchTouchEvent(touch);
            touch.recycle();
        }
        assertEquals("", edit.getText().toString());
    }
}
