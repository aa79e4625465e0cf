package com.caldanor.icity.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search's points of interest as markers (title and address); the marker's object is the
 * PoiItem so an info-window click can tell which one was picked.
 */
public class MyPoiOverlay {
    private final Context mContext;
    private final AMap mAMap;
    private final List<PoiItem> mPois;
    private final List<Marker> mPoiMarks = new ArrayList<>();

    public MyPoiOverlay(Context context, AMap aMap, List<PoiItem> pois) {
        mContext = context;
        mAMap = aMap;
        mPois = pois == null ? new ArrayList<PoiItem>() : pois;
    }

    public void addToMap() {
        for (PoiItem poi : mPois) {
            Marker marker = mAMap.addMarker(new MarkerOptions()
                    .position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()))
                    .title(poi.getTitle()).snippet(poi.getSnippet()));
            marker.setObject(poi);
            mPoiMarks.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : mPoiMarks) {
            marker.remove();
        }
        mPoiMarks.clear();
    }

    public void zoomToSpan() {
        if (mPois.isEmpty()) {
            return;
        }
        if (mPois.size() == 1) {
            PoiItem p = mPois.get(0);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()), 16));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem p : mPois) {
            builder.include(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()));
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    public int getPoiIndex(Marker marker) {
        return mPoiMarks.indexOf(marker);
    }
}
