/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): base of the elements an AMap holds; removing one takes it off its map.
 */
package com.amap.api.maps.model;

public abstract class MapItem {

	/** The map that holds the element. */
	public interface Owner {
		void removeItem(MapItem item);

		void toTop(MapItem item);
	}

	private final Owner mOwner;
	private boolean mVisible;
	private float mZIndex;
	private boolean mRemoved;

	protected MapItem(Owner owner, boolean visible) {
		mOwner = owner;
		mVisible = visible;
	}

	public void remove() {
		if (!mRemoved) {
			mRemoved = true;
			mOwner.removeItem(this);
		}
	}

	public boolean isRemoved() {
		return mRemoved;
	}

	void toTop() {
		mOwner.toTop(this);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
