package com.caldanor.icity.square;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.square.view.SquareActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * 应用广场：列出各类应用；编辑时把一个应用加入“我的收藏”
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SquareJobTest {

    @ClassRule
    public static final TestRule SERVER = CityTestSupport.serverRule();

    @Test
    public void appAddedInEditModeJoinsTheCollection() throws Exception {
        CityTestSupport.loginNewAccount();
        SquareActivity activity = Robolectric.buildActivity(SquareActivity.class).setup().get();
        View apps = activity.findViewById(R.id.rv_square_apps);
        View collection = activity.findViewById(R.id.rv_square_collection);
        assertNotNull(waitFor(apps, "社保查询"));
        assertTrue(find(collection, "社保查询") == null);

        activity.findViewById(R.id.tv_square_edit).performClick();
        idle();
        View item = (View) waitFor(apps, "社保查询").getParent();
        item.findViewById(R.id.image_view_add).performClick();
        assertNotNull(waitFor(collection, "社保查询"));
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView waitFor(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        TextView found = find(root, text);
        while (found == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
            found = find(root, text);
        }
        return found;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
