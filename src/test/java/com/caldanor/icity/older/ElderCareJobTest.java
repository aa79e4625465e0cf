package com.caldanor.icity.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.older.view.ElderCareActivity;
import com.caldanor.icity.older.view.ElderSearchActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 关怀模式首页：按页面编码取服务器的栏目与应用，并显示天气
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ElderCareJobTest {

    @ClassRule
    public static final TestRule SERVER = ModulesTwoSupport.serverRule();

    @Test
    public void elderHomeShowsTheServerModulesAndWeather() throws Exception {
        Activity elder = ModulesTwoSupport.open("/older/ElderCareActivity", null);
        assertEquals(ElderCareActivity.class, elder.getClass());
        View content = elder.findViewById(R.id.ll_elderly_content);
        assertNotNull(ModulesTwoSupport.waitForText(content, "14 ~ 22℃"));
        assertEquals(3, listUnder(ModulesTwoSupport.waitForText(content, "常用服务")).getAdapter().getItemCount());
        assertEquals(2, listUnder(ModulesTwoSupport.waitForText(content, "其他服务")).getAdapter().getItemCount());
    }

    @Test
    public void topSearchEntryOpensTheElderSearch() throws Exception {
        Activity elder = ModulesTwoSupport.open("/older/ElderCareActivity", null);
        View entry = ModulesTwoSupport.waitForText(elder.findViewById(R.id.ll_elderly_content), "搜索服务");
        ((View) entry.getParent()).performClick();
        assertEquals(ElderSearchActivity.class.getName(),
                ModulesTwoSupport.nextStarted(elder.getApplication()).getComponent().getClassName());
    }

    /** The app list of the module whose title view is given. */
    private static RecyclerView listUnder(View title) {
        for (View v = title; v != null; v = (View) v.getParent()) {
            RecyclerView list = find(v);
            if (list != null) return list;
        }
        return null;
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
