package com.caldanor.icity.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkStep;

/**
 * A public-transport route: the walking legs in grey, each bus or metro leg in blue with a
 * marker at the station where it is boarded.
 */
public class BusRouteOverlay extends RouteOverlay {
    private final BusPath busPath;

    public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.busPath = path;
    }

    @Override
    protected void addSteps() {
        if (busPath == null) {
            return;
        }
        for (BusStep step : busPath.getSteps()) {
            if (step.getWalk() != null && step.getWalk().getSteps() != null) {
                for (WalkStep walk : step.getWalk().getSteps()) {
                    addLine(toLatLngs(walk.getPolyline()), Color.GRAY);
                }
            }
            RouteBusLineItem line = step.getBusLine();
            if (line != null) {
                addLine(toLatLngs(line.getPolyline()), defaultColor());
                BusStationItem from = line.getDepartureBusStation();
                if (from != null) {
                    addStationMarker(toLatLng(from.getLatLonPoint()), line.getBusLineName());
                }
            }
        }
    }
}
