/*
 * Shows the members of one group as labelled markers on a map, next to the user's own position.
 * The list comes from "/api/intercom/nearby/samegrouploc", with the group id from the launch
 * intent sent as intercom_id. onCreate registers the request runner, fires the first request and
 * builds the map with its overlay buttons. onPostCreate then starts a location lookup, and
 * onGetLocationFinished draws the own marker and circle and centres the camera on them. Each
 * successful response replaces the member list, redraws every marker and schedules the next quiet
 * request. The delay is 5 s or 60 s depending on the real-time toggle, so polling runs as a chain
 * of requests.
 */
package com.garbenor.duijiang.nearby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.duijiang_core.R;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.impl.gd.GDLocateCreator;
import com.garbenor.map.impl.gd.GDMapCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberLocationActivity extends BaseActivity implements XLocationManager.OnGetLocationListener,ScopePickView.OnPickListener{
	
	/**
	 * Delay in milliseconds before the next poll while real-time location is on; onEventRunEnd
	 * picks between this and the value below.
	 */
	private static final int REAL_TIME_REFRESH_TIME_INTERVAL = 5000;
	private static final int NORMAL_REFRESH_TIME_INTERVAL = 60000;
	private static final String EXTRA_GROUP_ID = "extra_group_id";
	
	/**
	 * Members from the last successful response. The list is cleared and refilled as a whole, so
	 * it never mixes two responses.
	 */
	private List<NearbyMapActivity.NearbyPeople> mNearbyPeopleList;
	/**
	 * Markers currently drawn for mNearbyPeopleList. updateMarker removes them all before adding
	 * new ones, so no old marker stays on the map.
	 */
	private List<XMarker> mMarkerList;
	private String mGroupId;
 
	/**
	 * Null until the first successful location fix. The own marker, the circle and the camera
	 * moves all read it.
	 */
	private XLocation mMyLocation;
    
    /**
     * Created on the first fix and only moved after that, so there is at most one own-location
     * marker.
     */
    private XMarker mMyLocationMarker;
    private XCircle mMyLocationCircle;
    
    /**
     * Zoom level used when the camera is centred on the own location after a fix.
     */
    private int mMapZoom = 15;
    
    private ImageView mIvRealTimeLocation;
    
    private XMap mMap;
    
    private boolean mIsRealTimeLocation;	//是否实时定位
    
    private int mPollToken;
    
	/**
	 * The group id travels as an intent extra and is read back in onCreate.
	 */
	public static void launch(Activity activity,String groupId){
		Intent intent = new Intent(activity, GroupMemberLocationActivity.class);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
		mMarkerList = new ArrayList<XMarker>();
		mNearbyPeopleList = new ArrayList<NearbyMapActivity.NearbyPeople>();
		// The runner and listener are registered before the first refresh, so that its result
		// reaches onEventRunEnd.
		mEventManager.registerEventRunner("/api/intercom/nearby/samegrouploc", new SimpleGetListRunner(
				"/api/intercom/nearby/samegrouploc", NearbyMapActivity.NearbyPeople.class));
		addAndManageEventListener("/api/intercom/nearby/samegrouploc");
		
		// The first request shows a progress dialog. Later polls made by the chain run without
		// one.
		refresh(false);
		
		// Map and locate creators are set on the XMap class before the instance is built from the
		// R.id.map view.
		XMap.setMapCreator(new GDMapCreator());
		XMap.setLocateCreator(new GDLocateCreator());
		mMap = new XMap(this, R.id.map);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(false);
		
	    ImageView ivBack = new ImageView(this);
	    ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	    ivBack.setPadding(Utils.dpToPx(5), 0, Utils.dpToPx(5), 0);
	    ivBack.setImageResource(R.drawable.bt_back_gray_nb);
	    ivBack.setScaleType(ImageView.ScaleType.CENTER);
	    // -2 is wrap_content, so the back button is as wide as its icon plus padding and 50 dp
	    // tall.
	    FrameLayout.LayoutParams lpLeftTop = new FrameLayout.LayoutParams(-2, Utils.dpToPx(50));
	    lpLeftTop.gravity = Gravity.TOP | Gravity.LEFT;
	    addContentView(ivBack, lpLeftTop);
		
		ImageView ivRefresh = new ImageView(this);
		ivRefresh.setImageResource(R.drawable.map_bt_refresh_nb);
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual refresh shows progress and moves the camera back to the own location.
				refresh(false);
				if (mMyLocation != null) {
					mMap.animateCamera(XCameraUpdateFactory.changeLatLng(MapUtils.toLatLng(mMyLocation)));
				}
			}
		});
		FrameLayout.LayoutParams lpBottomRefresh = new FrameLayout.LayoutParams(-2, -2);
		lpBottomRefresh.leftMargin = Utils.dpToPx(10);
		lpBottomRefresh.rightMargin = Utils.dpToPx(10);
		lpBottomRefresh.bottomMargin = Utils.dpToPx(10);
		lpBottomRefresh.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addContentView(ivRefresh, lpBottomRefresh);
		
		mIvRealTimeLocation = new ImageView(this);
		mIvRealTimeLocation.setImageResource(R.drawable.map_bt_realtimelocat_open);
		mIvRealTimeLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag and swaps the icon: the "open" image shows while real-time is
				// off, the "close" image while it is on. The quiet request that follows makes the
				// next scheduled delay use the new interval.
				mIsRealTimeLocation = !mIsRealTimeLocation;
				mIvRealTimeLocation.setImageResource(mIsRealTimeLocation?R.drawable.map_bt_realtimelocat_close:R.drawable.map_bt_realtimelocat_open);
				refresh(true);
			}
		});
		FrameLayout.LayoutParams lpBottom = new FrameLayout.LayoutParams(-2, -2);
		lpBottom.bottomMargin = Utils.dpToPx(10);
		lpBottom.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addContentView(mIvRealTimeLocation, lpBottom);
	}
	
	private void updateMarker(){
		// Redraws from scratch: every old marker is removed, then one marker is added per member.
		// Latitude and longitude are parsed from the member's string fields, and the member object
		// is attached to its marker.
		for(XMarker marker : mMarkerList) {
        	marker.remove();
        }
        mMarkerList.clear();
        for(NearbyMapActivity.NearbyPeople people : mNearbyPeopleList) {
        	XLatLng latlng = new XLatLng(Utils.parseDouble(people.lat), Utils.parseDouble(people.lng));
        	XMarker marker = mMap.addMarker(new XMarkerOptions()
					.position(latlng)
					.icon(createMarkerIcon(people)));
			marker.setObject(people);
			mMarkerList.add(marker);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only this request code is handled here. A failed response schedules nothing, so the
		// polling chain stops until the next manual refresh or toggle.
		if (event.isEventCode("/api/intercom/nearby/samegrouploc")){
			if (event.isSuccess()) {
				// Clearing first means a null or empty result leaves the map with no member
				// markers.
				mNearbyPeopleList.clear();
				List<NearbyMapActivity.NearbyPeople> nearbyPeopleList = event.findReturnParam(List.class);
				if(nearbyPeopleList != null && !nearbyPeopleList.isEmpty()){
					mNearbyPeopleList.addAll(nearbyPeopleList);
				}
				updateMarker();
				// Every success schedules the next quiet refresh. For example, with real-time off
				// the next request goes out 60000 ms later.
				final int token = ++mPollToken;
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (token == mPollToken) {
							refresh(true);
						}
					}
				}, mIsRealTimeLocation?REAL_TIME_REFRESH_TIME_INTERVAL:NORMAL_REFRESH_TIME_INTERVAL);
			}
		}
	}
	
	/**
	 * isNoProgress true sends the request without a progress dialog, as background polls and the
	 * toggle do. False shows one.
	 */
	private void refresh(boolean isNoProgress){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("intercom_id", mGroupId);
		if (isNoProgress) {
			pushEventNoProgress("/api/intercom/nearby/samegrouploc", paramsMap);
		} else {
			pushEvent("/api/intercom/nearby/samegrouploc", paramsMap);
		}
	}

    private XBitmapDescriptor createMarkerIcon(NearbyMapActivity.NearbyPeople nearbyPeople){
    	// The member's name is drawn on a styled single-line TextView, and that view is turned
    	// into the marker bitmap.
    	TextView tv = new TextView(this);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	tv.setSingleLine(true);
    	tv.setIncludeFontPadding(false);
    	tv.setBackgroundResource(R.drawable.map_bt_leisure_s);
    	tv.setTextColor(Utils.getColor(R.color.white));
    	tv.setText(nearbyPeople.name);
    	tv.setGravity(Gravity.CENTER_HORIZONTAL);
    	return XBitmapDescriptorFactory.fromView(tv);
    }

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// This layout supplies the R.id.map view that onCreate binds the XMap to.
		baseAttribute.mActivityLayoutId = R.layout.activity_nearby_map;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The locating dialog is dismissed in onGetLocationFinished, whether or not the fix
		// succeeds.
		showXProgressDialog(getString(R.string.locating));
		// The request waits up to 30 * 1000 = 30000 ms, asks for an address description and has
		// auto-clear turned off.
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder()
		.setAutoClear(false).setTimeOut(30 * 1000).setNeedDesc(true));
	}

	@Override
	protected void onDestroy() {
		// The location listener is cancelled before super.onDestroy, so no fix is delivered to a
		// destroyed activity.
		XLocationManager.cancelLocationListener(this);
		super.onDestroy();
	}

	@Override
	public void onGetLocationFinished(XLocation location,boolean bSuccess) {
		dismissXProgressDialog();
		if(bSuccess){
			mMyLocation = location;
			addMyLocationMarker();
			// The circle radius comes from parsing the fixed string "500".
			updateLocationCircle(Utils.parseFloat("500", 0.0f));
			// Centres on the fix at zoom mMapZoom, which is 15 unless changed.
			mMap.animateCamera(XCameraUpdateFactory.newLatLngZoom(MapUtils.toLatLng(mMyLocation), mMapZoom));
		}else{
			mToastManager.show(R.string.toast_locate_fail);
		}
	}
	
	/**
     * 画我的位置范围圆圈
     * @param radius 半径
     */
    public void updateLocationCircle(float radius) {
        // Needs mMyLocation to be set. The first call adds a circle with a light-blue fill at
        // alpha 76 of 255 and a stroke of width 2. Later calls only move and resize that same
        // circle.
        if (mMyLocationCircle == null) {
            mMyLocationCircle = mMap.addCircle(new XCircleOptions()
                    .center(MapUtils.toLatLng(mMyLocation))
                    .radius(radius).fillColor(Color.argb(76, 115, 194, 255))
                    .strokeColor(Color.rgb(32, 138, 220)).strokeWidth(2));
        } else {
            mMyLocationCircle.setCenter(MapUtils.toLatLng(mMyLocation));
            mMyLocationCircle.setRadius(radius);
        }
    }

    public void addMyLocationMarker() {
    	// Does nothing until both the map and a location fix exist.
    	if (mMap != null) {
    		if(mMyLocation != null){
    			addMyLocationMarker(mMyLocation);
    		}
    	}
    }
    public void addMyLocationMarker(XLocation myLocation) {
        if (mMyLocationMarker == null) {
        	// An anchor of 0.5, 0.5 puts the centre of the icon on the location point instead of
        	// its bottom edge.
        	mMyLocationMarker = mMap.addMarker(new XMarkerOptions()
                    .position(MapUtils.toLatLng(myLocation))
                    .anchor(0.5f, 0.5f)
                    .icon(XBitmapDescriptorFactory
                            .fromResource(R.drawable.map_ic_mylocation)));
        } else {
        	mMyLocationMarker.setPosition(MapUtils.toLatLng(myLocation));
        }
    }

	@Override
	public void onPicked(ScopePickView.NameValue nameValue) {
	}
}
