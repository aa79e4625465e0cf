package com.caldanor.icity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.view.CommonToolbar;
import com.caldanor.icity.buscode.BusCodeJobTest;
import com.caldanor.icity.buscode.CityTestSupport;
import com.caldanor.icity.busiweb.BridgeHandlersTest;
import com.caldanor.icity.map.busi.CircumServiceActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.annotation.Config;

/**
 * 周边：定位后列出附近的地点，分类格子点开该类地点的地图搜索（近的在前），选一处后步行路线给出直线距离；
 * H5 导航到一个坐标：打开路线规划（详情面板）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NearbyAndRouteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CityTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CityTestSupport.stopServer();
    }

    @Test
    @Config(shadows = BridgeHandlersTest.StreetGeocoder.class)
    public void categoryListsNearbyPlacesAndWalkRouteGivesItsLength() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity nearby = CityTestSupport.open("/cir/CircumActivity", null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2125);
        fix.setLongitude(107.4665);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(fix);
        // 猜你喜欢：定位处附近的美食和景点
        assertNotNull(CityTestSupport.waitForText(nearby.getWindow().getDecorView(), "示例川菜馆（朝阳路店）"));
        RecyclerView grid = nearby.findViewById(R.id.circum_icon_recyclerview);
        assertEquals(8, grid.getAdapter().getItemCount());
        TextView bank = CityTestSupport.waitForText(grid, "银行");
        assertNotNull(bank);
        bank.performClick();
        Intent search = CityTestSupport.nextStarted(nearby);
        assertEquals(CircumServiceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("银行", search.getStringExtra("keyWord"));

        Activity map = CityTestSupport.open(search);
        RecyclerView list = map.findViewById(R.id.rv_circum_bottom);
        assertNotNull(CityTestSupport.waitForText(list, "示例银行朝阳路支行"));
        // 3 公里内的三家银行，近的在前（远处的支行不在其中）
        assertEquals(3, list.getAdapter().getItemCount());
        String[] order = {"示例银行朝阳路支行", "示例银行西外支行", "示例银行南外支行"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((TextView) list.getChildAt(i).findViewById(R.id.circum_guess_like_item_name)).getText().toString());
        }
        String metres = ((TextView) list.getChildAt(0).findViewById(R.id.circum_guess_like_item_distance)).getText().toString();

        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.poi_detail).getVisibility());
        CityTestSupport.idleFor(200);
        // 地点面板：到该处的距离和所在的省、市、区、地址
        assertEquals("距离" + metres.replace("m", "米") + " 四川省达州市通川区朝阳中路52号",
                ((TextView) map.findViewById(R.id.poi_address)).getText().toString());
        BusCodeJobTest.tap(map.findViewById(R.id.ll_peripheral_car), "驾车");
        BusCodeJobTest.tap(map.findViewById(R.id.ll_peripheral_bus), "公交");
        BusCodeJobTest.tap(map.findViewById(R.id.ll_peripheral_walk), "步行");
        CityTestSupport.idleFor(500);
        ((CommonToolbar) map.findViewById(R.id.tital_layout)).mCompleteTv.performClick();
        Activity detail = CityTestSupport.open(CityTestSupport.nextStarted(map));
        assertEquals(WalkRouteDetailActivity.class, detail.getClass());
        ListView lines = (ListView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // 直线步行：长度即到该处的距离
        assertEquals(metres.replace("m", "米"), lines.getAdapter().getItem(0).toString().split(" · ")[0]);
    }

    /** 第一处选了步行，回到列表点开另一处（驾车已选中）：路线详情是驾车的 */
    @Test
    @Config(shadows = BridgeHandlersTest.StreetGeocoder.class)
    public void anotherPlaceAfterAWalkShowsItsDriveDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity nearby = CityTestSupport.open("/cir/CircumActivity", null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2125);
        fix.setLongitude(107.4665);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(fix);
        assertNotNull(CityTestSupport.waitForText(nearby.getWindow().getDecorView(), "示例川菜馆（朝阳路店）"));
        CityTestSupport.waitForText(nearby.findViewById(R.id.circum_icon_recyclerview), "银行").performClick();
        Activity map = CityTestSupport.open(CityTestSupport.nextStarted(nearby));
        RecyclerView list = map.findViewById(R.id.rv_circum_bottom);
        assertNotNull(CityTestSupport.waitForText(list, "示例银行西外支行"));

        list.getChildAt(0).performClick();
        CityTestSupport.idleFor(200);
        BusCodeJobTest.tap(map.findViewById(R.id.ll_peripheral_walk), "步行");
        CityTestSupport.idleFor(500);
        BusCodeJobTest.tap(map.findViewById(R.id.ll_peripheral_back), "返回列表");
        list.getChildAt(1).performClick();
        CityTestSupport.idleFor(500);
        ((CommonToolbar) map.findViewById(R.id.tital_layout)).mCompleteTv.performClick();

        assertEquals(DriveRouteDetailActivity.class.getName(), CityTestSupport.nextStarted(map).getComponent().getClassName());
    }

    @Test
    public void routeToPointOpensRouteDetail() throws Exception {
        Bundle point = new Bundle();
        point.putDouble("lat", 31.209);
        point.putDouble("lng", 107.468);
        Activity route = CityTestSupport.open("/map/RouteActivity", point);
        assertEquals(CircumServiceActivity.class, route.getClass());
        assertEquals(View.VISIBLE, route.findViewById(R.id.poi_detail).getVisibility());
        assertEquals(View.GONE, route.findViewById(R.id.ll_peripheral_bottom).getVisibility());
        // 面板：离用户所在处的直线距离，和反查到的所在区域（不写 null）
        TextView place = route.findViewById(R.id.poi_address);
        assertTrue(place.getText().toString(), CityTestSupport.await(() -> place.getText().toString().matches("距离\\d+米 四川省达州市通川区")));
    }
}
