package com.caldanor.icity.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.BusCodeJobTest;
import com.caldanor.icity.buscode.CityTestSupport;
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
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Test
    public void elderHomeShowsTheServerModulesAndWeather() throws Exception {
        // 选了关怀模式的用户从桌面启动：主界面之上打开关怀首页，内容在屏幕上
        com.caldanor.icity.base.mmkv.SpHelper.getInstance().writeToPreferences("isOld", true);
        // the router starts screens from the Application it was first set up with; point it at this case's
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", org.robolectric.RuntimeEnvironment.getApplication());
        Activity main = CityTestSupport.startToMain();
        Activity elder = CityTestSupport.open(CityTestSupport.nextStarted(main.getApplication()));
        assertEquals(ElderCareActivity.class, elder.getClass());
        View content = elder.findViewById(R.id.ll_elderly_content);
        assertTrue(CityTestSupport.await(() -> content.isShown() && content.getHeight() > 0));
        int[] at = new int[2];
        content.getLocationOnScreen(at);
        assertTrue("content at y=" + at[1], at[1] < elder.getResources().getDisplayMetrics().heightPixels / 2);
        assertNotNull(CityTestSupport.waitForText(content, "14 ~ 22℃"));
        assertEquals(3, listUnder(CityTestSupport.waitForText(content, "常用服务")).getAdapter().getItemCount());
        assertEquals(2, listUnder(CityTestSupport.waitForText(content, "其他服务")).getAdapter().getItemCount());
    }

    @Test
    public void topSearchEntryOpensTheElderSearch() throws Exception {
        Activity elder = CityTestSupport.open("/older/ElderCareActivity", null);
        View entry = CityTestSupport.waitForText(elder.findViewById(R.id.ll_elderly_content), "搜索服务");
        ((View) entry.getParent()).performClick();
        android.content.Intent search = CityTestSupport.nextStarted(elder.getApplication());
        assertEquals(ElderSearchActivity.class.getName(), search.getComponent().getClassName());
        // 语音搜索页：按住说话的话筒看得见、有图
        Activity speak = CityTestSupport.open(search);
        BusCodeJobTest.tap(speak.findViewById(R.id.img_speech), null);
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
