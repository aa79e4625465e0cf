/*
 * Contract for a marker placed on the map, covering its position, icon, text, orientation and an
 * attached object. setPosition with animateTo false moves the marker at once.
 */
package com.garbenor.map;

import java.util.List;

public interface XMarker extends XMapItem{
	
	public void setToTop();
	public void setObject(Object object);
	public Object getObject();
	public List<XBitmapDescriptor> getIcons();
	public void setTitle(String title);
	public void setSnippet(String snippet);
	public XLatLng getPosition();
	public void setPosition(XLatLng xLatLng);
	public void setPosition(XLatLng xLatLng,boolean animateTo);
	public void destroy();
	public void setRotateAngle(int rotate);
	public void setFlat(boolean b);
	public void setDraggable(boolean draggable);
	public void setAnchor(float anchorU,float anchorV);
	public void setIcon(XBitmapDescriptor des);
    public void setPerspective(boolean perspective);

}
