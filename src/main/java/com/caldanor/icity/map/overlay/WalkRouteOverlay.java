package com.caldanor.icity.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * A walking route: one line per step and a marker where each step starts.
 */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.walkPath = path;
    }

    @Override
    protected void addSteps() {
        if (walkPath == null) {
            return;
        }
        for (WalkStep step : walkPath.getSteps()) {
            addLine(toLatLngs(step.getPolyline()), defaultColor());
            if (step.getPolyline() != null && !step.getPolyline().isEmpty()) {
                addStationMarker(toLatLng(step.getPolyline().get(0)), step.getInstruction());
            }
        }
    }
}
