package com.caldanor.icity.map.busi;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * 到一个坐标的路线（路由 /map/RouteActivity，参数 lat、lng）：周边服务页直接进入该地点的路线规划
 */
@Route(path = "/map/RouteActivity")
public class RouteActivity extends CircumServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);
        getIntent().putExtra("isRecommend", true)
                .putExtra("poiItem", new PoiItem("", new LatLonPoint(lat, lng), "", ""));
        super.onCreate(savedInstanceState);
    }
}
