package com.caldanor.icity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.buscode.ModulesTwoSupport;
import com.caldanor.icity.map.busi.CircumServiceActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 周边：分类格子点开对应关键词的地图搜索；H5 导航到一个坐标：打开路线规划（详情面板）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NearbyAndRouteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ModulesTwoSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ModulesTwoSupport.stopServer();
    }

    @Test
    public void categoryOpensKeywordSearch() throws Exception {
        Activity nearby = ModulesTwoSupport.open("/cir/CircumActivity", null);
        RecyclerView grid = nearby.findViewById(R.id.circum_icon_recyclerview);
        assertEquals(8, grid.getAdapter().getItemCount());
        TextView bank = ModulesTwoSupport.waitForText(grid, "银行");
        assertNotNull(bank);
        bank.performClick();
        Intent search = ModulesTwoSupport.nextStarted(nearby);
        assertEquals(CircumServiceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("银行", search.getStringExtra("keyWord"));
    }

    @Test
    public void routeToPointOpensRouteDetail() throws Exception {
        Bundle point = new Bundle();
        point.putDouble("lat", 31.209);
        point.putDouble("lng", 107.468);
        Activity route = ModulesTwoSupport.open("/map/RouteActivity", point);
        assertEquals(CircumServiceActivity.class, route.getClass());
        assertEquals(View.VISIBLE, route.findViewById(R.id.poi_detail).getVisibility());
        assertEquals(View.GONE, route.findViewById(R.id.ll_peripheral_bottom).getVisibility());
    }
}
