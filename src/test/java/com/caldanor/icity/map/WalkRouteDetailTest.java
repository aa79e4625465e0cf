package com.caldanor.icity.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * 步行路线详情：总距离/时间一行，随后每段的指引
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalkRouteDetailTest {

    @Test
    public void showsTotalThenEachStep() {
        WalkStep first = new WalkStep();
        first.setInstruction("向东步行200米");
        WalkStep second = new WalkStep();
        second.setInstruction("右转步行1000米到达终点");
        WalkPath path = new WalkPath();
        path.setSteps(Arrays.asList(first, second));
        path.setDistance(1200);
        path.setDuration(900);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkRouteDetailActivity.class);
        intent.putExtra("walk_path", path);
        WalkRouteDetailActivity activity = Robolectric.buildActivity(WalkRouteDetailActivity.class, intent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1.2公里 · 15分钟", list.getAdapter().getItem(0));
        assertEquals("右转步行1000米到达终点", list.getAdapter().getItem(2));
    }
}
