/*
 * Holds app-wide map settings and the coordinate convertor that translates between plain
 * coordinates and the map's own coordinates. The single instance is created eagerly and registers
 * itself as an application manager. The static helpers always go through the current convertor,
 * which by default returns the same coordinates unchanged. The isMapConvertor flag does not affect
 * these helpers; callers such as XMapActivity check it themselves.
 */
package com.garbenor.map;

import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;

import java.util.ArrayList;
import java.util.List;

public class XMapManager implements AppBaseListener{

    private static XMapManager sInstance = new XMapManager();

    /**
     * Static and mutable, so setMaxZoom changes it for every caller.
     */
    private static int MAX_ZOOM = 18;

    private XLatLngConvertor xLatLngConvertor = new XLatLngConvertorImpl();

    private XMapManager(){
        XApplication.addManager(this);
    }

    public static XMapManager getInstance(){
        return sInstance;
    }

    public static void setMaxZoom(int maxZoom){
        MAX_ZOOM = maxZoom;
    }

    /**
     * The replacement is used by every static conversion from then on.
     */
    public void setLatLngConvertor(XLatLngConvertor xLatLngConvertor){
        this.xLatLngConvertor = xLatLngConvertor;
    }

    public XLatLngConvertor getLatLngConvertor(){
        return xLatLngConvertor;
    }

    /**
     * Converts map coordinates back to plain coordinates.
     */
    public static XLatLng map2Latlng(double lat,double lng){
        return getInstance().getLatLngConvertor().map2Latlng(lat,lng);
    }

    public static XLatLng latLng2Map(double lat,double lng){
        return getInstance().getLatLngConvertor().latLng2Map(lat,lng);
    }

    /**
     * Same as latLng2Map.
     */
    public static XLatLng convert2Map(double lat,double lng){
        return getInstance().getLatLngConvertor().latLng2Map(lat,lng);
    }

    public static XLatLng convert2Position(XLatLng xLatLng){
        return map2Latlng(xLatLng.latitude,xLatLng.longitude);
    }

    public static XLatLng convert2Map(XLatLng xLatLng){
        return latLng2Map(xLatLng.latitude,xLatLng.longitude);
    }

    /**
     * Returns a new list and leaves the input untouched; a null list throws NullPointerException
     * in the loop.
     */
    public static List<XLatLng> convert2Map(List<XLatLng> xLatLngList){
        List<XLatLng> list = new ArrayList<>();
        for(XLatLng xLatLng : xLatLngList){
            list.add(XMapManager.latLng2Map(xLatLng.latitude,xLatLng.longitude));
        }
        return list;
    }

    public static List<XLatLng> convert2Position(List<XLatLng> xLatLngList){
        List<XLatLng> list = new ArrayList<>();
        for(XLatLng xLatLng : xLatLngList){
            list.add(XMapManager.map2Latlng(xLatLng.latitude,xLatLng.longitude));
        }
        return list;
    }

    private static class XLatLngConvertorImpl implements XLatLngConvertor{

        @Override
        public XLatLng map2Latlng(double lat, double lng) {
            return new XLatLng(lat,lng);
        }

        @Override
        public XLatLng latLng2Map(double lat, double lng) {
            return new XLatLng(lat,lng);
        }

    }

    public static float zoom(float zoom){
        return Math.min(MAX_ZOOM,zoom);
    }
    
    /**
     * A flag read by callers to decide whether to convert; the conversion methods here ignore it.
     */
    private boolean isMapConvertor;
    
    public void setMapConvertor(boolean map){
    	isMapConvertor = map;
    }
    
    public boolean isMapConvertor(){
    	return isMapConvertor;
    }
}
