/*
 * Plugin for a location field in FillActivity. On attach, for new records only, it marks the field
 * as locating and asks the activity for a location, and a successful fix is written into the field
 * as a DataContext with a description and coordinates. Clicking the field opens
 * ChooseLocationActivity with the current value, an optional title and, when provinces are
 * removed, a result plugin that returns street names. On submit, the field's text and coordinates
 * become the location, lat, lng and location_abbr parameters.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.location;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XRegeocodeAddress;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;

public class ChooseLocationFillHandler extends ActivityPlugin<FillActivity>
	implements FieldsBaseActivity.InfoItemChildViewClickHandler,FieldsBaseActivity.InfoItemClickHandler,FillActivity.FillDataContextHttpValueProvider,Runnable,
	IdPluginCallback,FillActivity.SetDataContextIdPlugin,FillActivity.GetLocationPlugin{
	
	/**
	 * True from attach until a value arrives from elsewhere. After that, location fixes are
	 * ignored.
	 */
	private boolean mGetLocation;
	private String mId;
	/**
	 * True only while this plugin writes its own fix, so a find-result callback reached during
	 * that write does not stop locating.
	 */
	private boolean mSetDataFromSelf;
	private boolean mIsAutoRefreshLocation = true;
	private int mTitleResId;
	private boolean mIsRemoveProvinces;
	
	public ChooseLocationFillHandler setTitleResId(int res){
		mTitleResId = res;
		return this;
	}
	
	public ChooseLocationFillHandler setIsAutoRefreshLocation(boolean isAuto){
		mIsAutoRefreshLocation = isAuto;
		return this;
	}
	
	public ChooseLocationFillHandler setIsRemoveProvinces(boolean isRemoveProvinces){
		mIsRemoveProvinces = isRemoveProvinces;
		return this;
	}
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		if(mId != null){
			activity.addIgoneDraftId(mId);
		}
		
		// Auto-locating requires the option to be on and the activity not to be modifying an
		// existing record. The work is posted, so it runs in a later main-thread message rather
		// than inside attach.
		if(isAutoRefreshLocation()){
			mGetLocation = true;
			XApplication.getMainThreadHandler().post(this);
		}
	}
	
	public boolean isAutoRefreshLocation(){
		if(mIsAutoRefreshLocation == false){
			return false;
		}
		return mActivity.isModify() == false;
	}
	
	@Override
	public void pluginRegistered(String id) {
		mId = id;
		// mActivity may still be null here, in which case the id is stored and added on attach.
		if(mActivity != null){
			mActivity.addIgoneDraftId(mId);
		}
	}
	
	@Override
	public void run() {
		InfoItemAdapter.InfoItem infoItem = mActivity.findInfoItem(mId);
		if(infoItem != null){
			infoItem.setRefresh(WUtils.getString(R.string.info_item_locating));
			mActivity.notifyInfoItemChanged(mId);
		}
		// The field shows the locating text before the request is made, so progress is visible
		// while waiting.
		mActivity.requestLocate();
	}
	
	@Override
	public void onRequestLocate() {
	}
	
	@Override
	public void onHandleFindResult(String id, DataContext result) {
		// A value set by anything other than this plugin, such as the chooser's result, ends
		// auto-locating and clears the indicator.
		if(mSetDataFromSelf == false){
			mGetLocation = false;
			cancelRefresh();
		}
	}
	
	public void cancelRefresh(){
		InfoItemAdapter.InfoItem infoItem = mActivity.findInfoItem(mId);
		if(infoItem != null){
			infoItem.isRefresh(false);
			mActivity.notifyInfoItemChanged(mId);
		}
	}
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		if(mGetLocation && success){
			// With mIsRemoveProvinces, only the street is kept instead of the full description. It
			// is used as both the id and the shown string.
			String abbr = XLocationManager.getLocationDesc(location);
			if(mIsRemoveProvinces){
				abbr = location.getStreet();
			}
			DataContext dc = new DataContext(
					abbr,
					abbr);
			dc.object = new SerializableLatLng(location.getLatitude(),location.getLongitude());
			
			mSetDataFromSelf = true;
			// The finally block clears the flag even if the update throws, so later chooser
			// results are still recognised.
			try{
				mActivity.setDataContextUpdateUI(mId, dc);
			}finally{
				mSetDataFromSelf = false;
			}
		}else{
			// A failed fix, or one arriving after the user has chosen, only stops the indicator.
			cancelRefresh();
		}
	}
	
	@Override
	public void onHandleInfoItemClicked(InfoItemAdapter.InfoItem item, int editTextId,
			View clickedView) {
		// Clicking the row opens the chooser only for non-editable items, while a child-view click
		// always opens it.
		if(item.mUseEdit == false){
			launchChooseLocationActivity(item);
		}
	}

	@Override
	public void onHandleChildViewClicked(InfoItemAdapter.InfoItem infoItem, int childViewId,
			View clickedView) {
		launchChooseLocationActivity(infoItem);
	}
	
	public void launchChooseLocationActivity(InfoItemAdapter.InfoItem item){
		FillActivity.InfoItemLaunchInfo launchInfo = mActivity.getInfoItemLaunchInfo(item.getId());
		if(launchInfo != null){
	        Bundle bundle = new Bundle();
	        if(launchInfo.mDataContext != null){
	            bundle.putSerializable("data", launchInfo.mDataContext);
	        }
	        if(mTitleResId != 0){
	        	bundle.putString("title", mActivity.getString(mTitleResId));
	        }
	        // Passes LocationResultDataPlugin by class name, so the chooser fills and returns the
	        // street instead of the full address.
	        if(mIsRemoveProvinces){
	        	ActivityValueTransfer.addPluginClassName(bundle, LocationResultDataPlugin.class);
	        }
	        SystemUtils.launchActivityForResult(mActivity, ChooseLocationActivity.class,bundle, launchInfo.mRequestCode);
		}
	}

	@Override
	public void onBuildFillHttpValue(String id, DataContext dc,
			Propertys propertys) {
		// Only values that carry coordinates produce parameters. Both location and location_abbr
		// receive the DataContext id.
		SerializableLatLng latLng = dc.getItem(SerializableLatLng.class);
		if(latLng != null){
			propertys.put("location", dc.getId());
			propertys.put("lat", latLng.lat);
			propertys.put("lng", latLng.lng);

			propertys.put("location_abbr", dc.getId());
		}
	}
	
	private static class LocationResultDataPlugin implements ChooseLocationActivity.ResultDataPlugin{

		@Override
		public void onSetResultData(ChooseLocationActivity activity,
				Intent data, PoiItem poiItem) {
			// Returns the direction field, which onLocationComplete fills with the geocoded
			// street.
			data.putExtra("location", poiItem.getDirection());
		}

		@Override
		public void onLocationComplete(ChooseLocationActivity activity,
				XRegeocodeAddress address, PoiItem poiItem) {
			// An empty street leaves the direction unchanged.
			if(!TextUtils.isEmpty(address.getStreet())){
				poiItem.setDirection(address.getStreet());
			}
		}
		
	}
}
