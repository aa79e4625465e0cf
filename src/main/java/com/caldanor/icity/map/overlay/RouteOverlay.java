package com.caldanor.icity.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One route drawn on the map: start and end markers, a marker per step when node icons are on,
 * and the path's lines. Subclasses add their path's steps in {@link #addSteps()}.
 */
public abstract class RouteOverlay {
    protected final Context mContext;
    protected final AMap mAMap;
    protected final LatLng startPoint;
    protected final LatLng endPoint;
    protected final List<Marker> stationMarkers = new ArrayList<>();
    protected final List<Polyline> allPolyLines = new ArrayList<>();
    private final List<LatLng> allPoints = new ArrayList<>();
    private Marker startMarker;
    private Marker endMarker;
    protected boolean nodeIconVisible = true;

    protected RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = aMap;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<>();
        if (points != null) {
            for (LatLonPoint p : points) {
                list.add(toLatLng(p));
            }
        }
        return list;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    public void addToMap() {
        if (startPoint != null) {
            startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点"));
            allPoints.add(startPoint);
        }
        if (endPoint != null) {
            endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点"));
            allPoints.add(endPoint);
        }
        addSteps();
    }

    protected abstract void addSteps();

    protected void addStationMarker(LatLng position, String title) {
        if (position == null) {
            return;
        }
        Marker marker = mAMap.addMarker(new MarkerOptions().position(position).title(title).visible(nodeIconVisible));
        stationMarkers.add(marker);
    }

    protected void addLine(List<LatLng> points, int color) {
        if (points == null || points.isEmpty()) {
            return;
        }
        allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(18f)));
        allPoints.addAll(points);
    }

    protected int defaultColor() {
        return Color.parseColor("#537EDC");
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        allPolyLines.clear();
        allPoints.clear();
    }

    /** Moves the camera so the whole route is in view. */
    public void zoomToSpan() {
        if (allPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : allPoints) {
            builder.include(p);
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
}
