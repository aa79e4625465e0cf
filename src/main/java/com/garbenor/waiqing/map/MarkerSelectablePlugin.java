/*
 * Keeps one map marker per item of type T and tracks two kinds of highlight: a single clicked
 * item, and a set of multi-selected items chosen by a SelectChecker. foreachCreateMarker builds
 * options for a whole list and hands them to replaceMarkers, which compares them with the markers
 * already shown. Clicks arrive through onMarkerClicked and onMapClick and are handled by
 * selectClickMarker or cancelClickSelectStatus. Every new marker goes through addMarker, which
 * places it on the activity's map or in a MarkerClusterManager and records it in the
 * item-to-marker table that all lookups and removals use.
 */
package com.garbenor.waiqing.map;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.MapUtils;
import com.garbenor.map.MarkerClusterManager;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MarkerSelectablePlugin<T> extends ActivityPlugin<XMapActivity> implements XMapActivity.OnMarkerClickPlugin,XMapActivity.OnMapClickPlugin{
	
	/**
	 * Item-to-marker table keyed by the item's equals and hashCode; only addMarker, destoryMarker
	 * and clearMarkers change it.
	 */
	private HashMap<T, XMarker> mMapIdToMarkers = new HashMap<T, XMarker>();
	private MarkerCreator<T> mMarkerCreator;
	/**
	 * The one item drawn with the clicked look, or null; new lists are matched against it by
	 * equals.
	 */
	private T mClickSelectItem;
	/**
	 * Used as a set; only the keys are ever read.
	 */
	private HashMap<T, T> mSelectItems = new HashMap<T, T>();
	private List<T> mCurrentItems;
	private Class<T> mItemClass;
	private boolean mIsMarkerClickable = true;
	
	private MarkerClusterManager mMarkerClusterManager;
	
	private SelectChecker<T> mSelectChecker;
	private OnClickMarkerSelectListener<T> mOnClickMarkerSelectListener;
	
	public MarkerSelectablePlugin(Class<T> cls,MarkerCreator<T> markerCreator) {
		mItemClass = cls;
		mMarkerCreator = markerCreator;
	}
	
	public MarkerSelectablePlugin<T> setSelectChecker(SelectChecker<T> selectChecker){
		mSelectChecker = selectChecker;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setIsMarkerClickable(boolean clickable){
		mIsMarkerClickable = clickable;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setOnClickMarkerSelectListener(OnClickMarkerSelectListener<T> l){
		mOnClickMarkerSelectListener = l;
		return this;
	}
	
	/**
	 * Wraps the current creator, so later options carry only a position from latLngProvider, which
	 * is all addMarker reads in cluster mode.
	 */
	public MarkerSelectablePlugin<T> setMarkerClusterManager(MarkerClusterManager clusterManager,XLatLngProvider<T> latLngProvider){
		mMarkerClusterManager = clusterManager;
		mMarkerCreator = new MarkerCreatorClusterWrapper<T>(latLngProvider, mMarkerCreator);
		return this;
	}
	
	/**
	 * Example: with items A, B and C, where A equals the clicked item and the checker accepts C, A
	 * gets clicked options, C gets selected options and joins the new set, and B gets normal
	 * options. If the old clicked item is not in the list, the click is dropped without calling
	 * the listener.
	 */
	public void foreachCreateMarker(List<T> items){
		mCurrentItems = items;
		boolean clickHasInResult = false;
		HashMap<T, T> selectItems = new HashMap<T, T>();
		HashMap<T, XMarkerOptions> map = new HashMap<T, XMarkerOptions>();
		for(T bean:items){
			XMarkerOptions markerOption = null;
			if(bean.equals(mClickSelectItem)){
				clickHasInResult = true;
				
				markerOption = mMarkerCreator.onCreateSelectMarkerOptions(bean, true);
				// Keeps the instance from the new list, so later callbacks receive the fresh
				// object rather than the earlier equal one.
				mClickSelectItem = bean;
			}else if(mSelectChecker != null){
				if(mSelectChecker.isSelect(bean)){
					selectItems.put(bean, bean);
					markerOption = mMarkerCreator.onCreateSelectMarkerOptions(bean, false);
				}
			}
			if(markerOption == null){
				markerOption = mMarkerCreator.onCreateMarkerOptions(bean);
			}
			map.put(bean, markerOption);
		}
		if(clickHasInResult == false){
			mClickSelectItem = null;
		}
		
		// Only items without a marker use these options; markers for items kept from the previous
		// list are not redrawn.
		replaceMarkers(map);
		
		mSelectItems.clear();
		mSelectItems.putAll(selectItems);
	}

	public XMarkerOptions createMarkerOptions(T bean){
		// In cluster mode this skips the position-only wrapper and asks the caller's own creator
		// for the full options.
		MarkerCreator<T> creator = mMarkerClusterManager == null ? mMarkerCreator : ((MarkerCreatorClusterWrapper<T>)mMarkerCreator).mWrapCreator;
		XMarkerOptions option = null;
		if(bean.equals(mClickSelectItem)){
			option = creator.onCreateSelectMarkerOptions(bean, true);
			mClickSelectItem = bean;
		}else if(mSelectChecker != null && mSelectChecker.isSelect(bean)){
			option = creator.onCreateSelectMarkerOptions(bean, false);
		}
		if(option == null){
			option = creator.onCreateMarkerOptions(bean);
		}
		return option;
	}
	
	public List<T> getCurrentItems(){
		// Returns an empty list before the first foreachCreateMarker call.
		return mCurrentItems == null ? Collections.<T>emptyList() : mCurrentItems;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClicked(XMarker marker) {
		Object obj = marker.getObject();
		// A null object or one that is not a T returns false, so the click is not consumed here.
		if(mIsMarkerClickable && obj != null && mItemClass.isInstance(obj)){
			selectClickMarker((T)obj);
			return true;
		}
		return false;
	}

	@Override
	public void onMapClick(XLatLng latLng) {
		cancelClickSelectStatus();
	}
	
	public void selectClickMarker(T obj){
		// Restores the previously clicked item first; the new one is then redrawn by removing and
		// re-adding its marker.
		cancelClickSelectStatus();
		destoryMarker(obj);
		XMarkerOptions markerOption = mMarkerCreator.onCreateSelectMarkerOptions(obj, true);
		addMarker(markerOption, obj);
		mClickSelectItem = obj;
		if(mOnClickMarkerSelectListener != null){
			mOnClickMarkerSelectListener.onClickMarkerSelected(obj);
		}
	}
	
	/**取消当前选中状态*/
	public void cancelClickSelectStatus(){
		if(mClickSelectItem != null){
			boolean normal = true;
			// A clicked item that the checker also accepts goes back to the multi-select look;
			// otherwise it goes back to the normal look.
			if(mSelectChecker != null && mSelectChecker.isSelect(mClickSelectItem)){
				destoryMarker(mClickSelectItem);
				XMarkerOptions markerOption = mMarkerCreator.onCreateSelectMarkerOptions(mClickSelectItem, false);
				addMarker(markerOption, mClickSelectItem);
				normal = false;
			}
			if(normal){
				setNormalStatus(mClickSelectItem);
			}
			mClickSelectItem = null;
			// A null argument tells the listener that no item is clicked any more.
			if(mOnClickMarkerSelectListener != null){
				mOnClickMarkerSelectListener.onClickMarkerSelected(null);
			}
		}
	}
	
	/**清除多选状态*/
	public void clearMultiSelectMarker(){
		for(T obj:mSelectItems.keySet()){
			// updateMarker changes existing markers in place and adds any that are missing.
			updateMarker(obj, mMarkerCreator.onCreateMarkerOptions(obj));
		}
		mSelectItems.clear();
	}
	
	public void clearMarkers(){
		for(XMarker marker:mMapIdToMarkers.values()){
			marker.remove();
		}
		mMapIdToMarkers.clear();
	}
	
	public void replaceMarkers(HashMap<T, XMarkerOptions> datas){
		//先移除不用的
		List<T> copyIds = new ArrayList<T>(mMapIdToMarkers.keySet());
		for(T obj:copyIds){
			if(datas.containsKey(obj) == false){
				destoryMarker(obj);
			}
		}
		//添加新的
		for(Map.Entry<T, XMarkerOptions> entry:datas.entrySet()){
			T obj = entry.getKey();
			if(mMapIdToMarkers.containsKey(obj) == false){
				addMarker(entry.getValue(),obj);
			}
		}
	}
	
	public boolean removeMarker(T obj){
		return destoryMarker(obj);
	}
	
	/**
	 * An existing marker is changed in place and raised to the top; a missing one is created.
	 */
	public void updateMarker(T obj,XMarkerOptions markerOption){
		XMarker marker = getMarker(obj);
		if(marker == null){
			addMarker(markerOption, obj);
		}else{
			MapUtils.setMarkerOptions(marker, markerOption);
			marker.setToTop();
		}
	}
	
	private void setNormalStatus(T obj){
		destoryMarker(obj);
		XMarkerOptions markerOption = mMarkerCreator.onCreateMarkerOptions(obj);
		addMarker(markerOption, obj);
	}
	
	/**
	 * The SelectChecker is not consulted, so a later foreachCreateMarker rebuilds the set from the
	 * checker alone.
	 */
	public void addMultiSelectMarker(T obj){
		updateMarker(obj, mMarkerCreator.onCreateSelectMarkerOptions(obj,false));
		mSelectItems.put(obj, obj);
	}

	/**
	 * Returns false when the item had no marker, so removing an unknown item does nothing.
	 */
	private boolean destoryMarker(T obj){
		XMarker marker = mMapIdToMarkers.remove(obj);
		if(marker != null){
			marker.remove();
			return true;
		}
		return false;
	}
	
	public XMarker getMarker(T obj){
		return mMapIdToMarkers.get(obj);
	}
	
	public XMarker addMarker(XMarkerOptions option,T obj){
		XMarker marker;
		if(mMarkerClusterManager == null){
			marker = mActivity.getMap().addMarker(option);
		}else{
			// In cluster mode only the position and the item reach the cluster manager.
			marker = mMarkerClusterManager.addMarker(obj, option.getPos());
		}
		marker.setObject(obj);
		mMapIdToMarkers.put(obj, marker);
		return marker;
	}
	
	public boolean containMarker(T obj){
		return mMapIdToMarkers.containsKey(obj);
	}
	
	public interface SelectChecker<T>{
		public boolean isSelect(T bean);
	}
	
	public interface OnClickMarkerSelectListener<T>{
		public void onClickMarkerSelected(T item);
	}
	
	/**
	 * Unlike createMarkerOptions, this also adds a checker-accepted item to the selected set.
	 */
	public XMarker addMarker(T obj) {
		XMarkerOptions markerOption = null;
		if(obj.equals(mClickSelectItem)){
			markerOption = mMarkerCreator.onCreateSelectMarkerOptions(obj, true);
			mClickSelectItem = obj;
		}else if(mSelectChecker != null && mSelectChecker.isSelect(obj)){
			mSelectItems.put(obj, obj);
			markerOption = mMarkerCreator.onCreateSelectMarkerOptions(obj, false);
		}
		if(markerOption == null){
			markerOption = mMarkerCreator.onCreateMarkerOptions(obj);
		}
		return addMarker(markerOption, obj);
	}

	public static interface XLatLngProvider<T>{
		public XLatLng onBuildLatLng(T obj);
	}
	
	public static interface MarkerCreator<T>{
		public XMarkerOptions onCreateMarkerOptions(T obj);
		public XMarkerOptions onCreateSelectMarkerOptions(T obj,boolean clicked);
	}
	
	/**
	 * Used only for clustering; it gives position-only options for both looks and keeps the
	 * original creator for createMarkerOptions.
	 */
	private static class MarkerCreatorClusterWrapper<T> implements MarkerCreator<T>{

		private XLatLngProvider<T> mLatLngProvider;
		private MarkerCreator<T> mWrapCreator;
		
		public MarkerCreatorClusterWrapper(XLatLngProvider<T> latLngProvider,
				MarkerCreator<T> wrapMarkerCreator) {
			mLatLngProvider = latLngProvider;
			mWrapCreator = wrapMarkerCreator;
		}

		@Override
		public XMarkerOptions onCreateMarkerOptions(T obj) {
			return new XMarkerOptions().position(mLatLngProvider.onBuildLatLng(obj));
		}

		@Override
		public XMarkerOptions onCreateSelectMarkerOptions(T obj,
				boolean clicked) {
			return new XMarkerOptions().position(mLatLngProvider.onBuildLatLng(obj));
		}
		
	}
}
