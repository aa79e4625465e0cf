/*
 * Hides map items that lie outside the visible area and shows them again when they come back into
 * view. Once built, it listens on the map it was given: after each finished camera move it tests
 * every tracked item's stored bounds against the visible region. It also drops items when they are
 * removed or the map is cleared. The two maps are kept in step, and an item's key is present in
 * the visible map exactly while it is shown.
 */
package com.garbenor.map;

import java.util.HashMap;
import java.util.Map;

public class XMapItemBoundsDrawManager implements OnCameraChangeListener,OnMapClearListener,
        OnMapItemRemoveListener{
    private XMap mMap;
    private HashMap<XMapItem,XLatLngBounds> mMapBoundsDrawMapItem = new HashMap<>();
    private HashMap<XMapItem,XMapItem> mMapVisibleMapItems = new HashMap<>();

    public XMapItemBoundsDrawManager(XMap xMap){
        this.mMap = xMap;
        xMap.addOnCameraChangeListener(this);
        xMap.addOnMapClearListener(this);
        xMap.addOnMapItemRemoveListener(this);
    }

    /**
     * Bounds are computed once, here, so later changes to a marker's position or a line's points
     * are not tracked. Item types other than marker, polyline and polygon are marked visible but
     * get no bounds, so they are never toggled.
     */
    public XMapItemBoundsDrawManager addToBoundsDraw(XMapItem xMapItem){
        if(xMapItem instanceof XMarker){
            XMarker xMarker = (XMarker) xMapItem;
            mMapBoundsDrawMapItem.put(xMapItem,new XLatLngBounds(new SingleLatLngBoundsImpl(xMarker.getPosition())));
        }else if(xMapItem instanceof XPolyline){
            XPolyline xPolyline = (XPolyline) xMapItem;
            mMapBoundsDrawMapItem.put(xMapItem,new XLatLngBounds(xPolyline.getPoints()));
        }else if(xMapItem instanceof XPolygon){
            XPolygon xPolygon = (XPolygon) xMapItem;
            mMapBoundsDrawMapItem.put(xMapItem,new XLatLngBounds(xPolygon.getPoints()));
        }
        // Every new item is assumed visible until the next finished camera move decides otherwise.
        mMapVisibleMapItems.put(xMapItem,xMapItem);
        return this;
    }

    @Override
    public void onMapItemRemoved(XMapItem xMapItem) {
        this.mMapBoundsDrawMapItem.remove(xMapItem);
        this.mMapVisibleMapItems.remove(xMapItem);
    }

    @Override
    public void onMapCleared(XMap xMap) {
        this.mMapBoundsDrawMapItem.clear();
        this.mMapVisibleMapItems.clear();
    }

    @Override
    public void onCameraChange(XCameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(XCameraPosition cameraPosition) {
        for(Map.Entry<XMapItem,XLatLngBounds> entry : mMapBoundsDrawMapItem.entrySet()){
            XMapItem xMapItem = entry.getKey();
            // setVisible is called only on a change of state: put returning null means the item
            // was hidden, and remove returning non-null means it was shown.
            if(mMap.getProjection().getVisibleRegion().getBounds().intersects(entry.getValue()) == true){
                XMapItem oldValue = mMapVisibleMapItems.put(xMapItem,xMapItem);
                if(oldValue == null){//map item current not visible
                    xMapItem.setVisible(true);
                }
            }else{
                XMapItem oldValue = mMapVisibleMapItems.remove(xMapItem);
                if(oldValue != null){//map item current is visible
                    xMapItem.setVisible(false);
                }
            }
        }
    }

    /**
     * A single point used as a bounds: northeast and southwest are the same point, and it
     * intersects another bounds exactly when that bounds contains the point.
     */
    private static class SingleLatLngBoundsImpl implements XLatLngBoundsInterface{

        private XLatLng mLatLng;

        public SingleLatLngBoundsImpl(XLatLng xLatLng){
            this.mLatLng = xLatLng;
        }

        @Override
        public boolean contains(XLatLng xLatLng) {
            return mLatLng.equals(xLatLng);
        }

        @Override
        public XLatLng getNortheast() {
            return mLatLng;
        }

        @Override
        public XLatLng getSouthwest() {
            return mLatLng;
        }

        @Override
        public XLatLngBounds including(XLatLng xLatLng) {
            XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
            builder.include(mLatLng);
            builder.include(xLatLng);
            return builder.build();
        }

        @Override
        public boolean intersects(XLatLngBounds xLatLngBounds) {
            return xLatLngBounds.contains(mLatLng);
        }
    };
}
