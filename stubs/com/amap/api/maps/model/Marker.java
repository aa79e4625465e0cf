/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a marker on the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Marker extends MapItem {

	private LatLng mPosition;
	private final ArrayList<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();
	private float mAnchorU;
	private float mAnchorV;
	private boolean mDraggable;
	private boolean mFlat;
	private boolean mPerspective;
	private int mRotateAngle;
	private String mTitle;
	private String mSnippet;
	private Object mObject;

	private boolean mClickable = true;

	public Marker(MapItem.Owner owner, MarkerOptions o) {
		super(owner, o.visible);
		mPosition = o.position;
		if (o.icon != null) {
			mIcons.add(o.icon);
		}
		mAnchorU = o.anchorU;
		mAnchorV = o.anchorV;
		mDraggable = o.draggable;
		mFlat = o.flat;
		mPerspective = o.perspective;
		mTitle = o.title;
		mSnippet = o.snippet;
		mRotateAngle = (int) o.rotateAngle;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setAnchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
	}

	public float getAnchorU() {
		return mAnchorU;
	}

	public float getAnchorV() {
		return mAnchorV;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcons.clear();
		if (icon != null) {
			mIcons.add(icon);
		}
	}

	public ArrayList<BitmapDescriptor> getIcons() {
		return new ArrayList<BitmapDescriptor>(mIcons);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	public void setPerspective(boolean perspective) {
		mPerspective = perspective;
	}

	public void setRotateAngle(float angle) {
		mRotateAngle = (int) angle;
	}

	public float getRotateAngle() {
		return mRotateAngle;
	}

	public void setFlat(boolean flat) {
		mFlat = flat;
	}

	public void setToTop() {
		toTop();
	}

	public void destroy() {
		remove();
		mIcons.clear();
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}
}
