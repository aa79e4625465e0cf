package com.caldanor.icity.search;

import static com.caldanor.icity.buscode.ModulesTwoSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityApplication;
import com.caldanor.icity.search.view.IcitySearchActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 通用搜索：输入关键词后按分组展示结果
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IcityApplication.class)
public class SearchJobTest {
    @ClassRule
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

    @Before
    public void pointAtServer() {
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, ModulesTwoSupport.server.baseUrl());
        SpHelper.getInstance().clearPreferences();
    }

    @Test
    public void keywordSearchShowsResultGroupsWithATabPerGroup() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), IcitySearchActivity.class).putExtra("type", "home");
        IcitySearchActivity activity = Robolectric.buildActivity(IcitySearchActivity.class, intent).setup().get();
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
}
