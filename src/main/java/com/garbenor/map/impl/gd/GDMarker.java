/*
 * Wraps an AMap Marker as an XMarker, forwarding each call and converting positions and icons
 * between X and AMap types. Instances come from GDMap when markers are added or clicked. Several
 * wrappers may point at the same Marker, since every piece of state lives in the Marker itself.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMapManager;
import com.garbenor.map.XMarker;

import java.util.ArrayList;
import java.util.List;

public class GDMarker implements XMarker{
	
	Marker mMarker;
	
	public GDMarker(Marker m) {
		mMarker = m;
	}
	@Override
	public void setPosition(XLatLng pos) {
		setPosition(pos, true);
	}
	/**
	 * When toMapPos is true, the position first goes through XMapManager.convert2Map; the
	 * one-argument overload always takes this path.
	 */
	@Override
	public void setPosition(XLatLng pos, boolean toMapPos) {
		if(toMapPos){
			pos = XMapManager.convert2Map(pos);
		}
		mMarker.setPosition(GDMap.toLatLng(pos));
	}
	@Override
	public void setAnchor(float anchorU, float anchorV) {
		mMarker.setAnchor(anchorU, anchorV);
	}
	/**
	 * The descriptor must be a GDBitmapDescriptor or the cast throws.
	 */
	@Override
	public void setIcon(XBitmapDescriptor bd) {
		mMarker.setIcon(((GDBitmapDescriptor)bd).mBd);
	}
	@Override
	public void setTitle(String title) {
		mMarker.setTitle(title);
	}
	@Override
	public void setSnippet(String snippet) {
		mMarker.setSnippet(snippet);
	}
	@Override
	public void setDraggable(boolean draggable) {
		mMarker.setDraggable(draggable);
	}
	@Override
	public void setVisible(boolean visible) {
		mMarker.setVisible(visible);
	}
	@Override
	public void setPerspective(boolean perspective) {
		mMarker.setPerspective(perspective);
	}
	@Override
	public void setRotateAngle(int rotateAngle) {
		mMarker.setRotateAngle(rotateAngle);
	}
	@Override
	public void setFlat(boolean flat) {
		mMarker.setFlat(flat);
	}
	@Override
	public void setToTop() {
		mMarker.setToTop();
	}
	@Override
	public void remove() {
		mMarker.remove();
	}
	@Override
	public void destroy() {
		mMarker.destroy();
	}
	@Override
	public void setObject(Object obj) {
		mMarker.setObject(obj);
	}
	/**
	 * Returns the Marker's stored position with no reverse conversion. After setPosition(pos) it
	 * therefore gives the value convert2Map produced, not the original pos.
	 */
	@Override
	public XLatLng getPosition(){
		return GDMap.toXLatLng(mMarker.getPosition());
	}
	/**
	 * Wraps each icon in a new GDBitmapDescriptor, keeping the Marker's order.
	 */
	@Override
	public List<XBitmapDescriptor> getIcons() {
		List<XBitmapDescriptor> list = new ArrayList<>();
		for(BitmapDescriptor b : mMarker.getIcons()){
			list.add(new GDBitmapDescriptor(b));
		}
		return list;
	}
	
	@Override
	public Object getObject() {
		return mMarker.getObject();
	}
	@Override
	public boolean isVisible() {
		return mMarker.isVisible();
	}
}
