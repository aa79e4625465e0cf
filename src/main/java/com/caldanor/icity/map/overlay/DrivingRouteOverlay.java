package com.caldanor.icity.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.List;

/**
 * A driving route: one line per step, coloured by traffic when colourful lines are on, and a
 * marker at each pass-through point.
 */
public class DrivingRouteOverlay extends RouteOverlay {
    private final DrivePath drivePath;
    private final List<LatLonPoint> throughPoints;
    private boolean isColorfulline = true;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context, aMap, start, end);
        this.drivePath = path;
        this.throughPoints = throughPoints;
    }

    public void setIsColorfulline(boolean colorful) {
        isColorfulline = colorful;
    }

    @Override
    protected void addSteps() {
        if (drivePath == null) {
            return;
        }
        for (DriveStep step : drivePath.getSteps()) {
            addLine(toLatLngs(step.getPolyline()), isColorfulline ? trafficColor(step.getTMCs()) : defaultColor());
            if (step.getPolyline() != null && !step.getPolyline().isEmpty()) {
                addStationMarker(toLatLng(step.getPolyline().get(0)), step.getInstruction());
            }
        }
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) {
                addStationMarker(toLatLng(p), "途经点");
            }
        }
    }

    /** The step's worst traffic state: 畅通 green, 缓行 yellow, 拥堵 red, 严重拥堵 dark red. */
    private int trafficColor(List<TMC> tmcs) {
        int level = 0;
        if (tmcs != null) {
            for (TMC tmc : tmcs) {
                String status = tmc.getStatus();
                if ("严重拥堵".equals(status)) {
                    level = Math.max(level, 3);
                } else if ("拥堵".equals(status)) {
                    level = Math.max(level, 2);
                } else if ("缓行".equals(status)) {
                    level = Math.max(level, 1);
                }
            }
        }
        switch (level) {
            case 3:
                return Color.parseColor("#990033");
            case 2:
                return Color.RED;
            case 1:
                return Color.YELLOW;
            default:
                return Color.GREEN;
        }
    }
}
