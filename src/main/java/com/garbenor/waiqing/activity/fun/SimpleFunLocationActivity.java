/*
 * Shows one location, passed as a Serializable "data" extra, on a map with a text marker, the
 * user's own location marker, and a popup above the marker that offers route planning. onMapLoaded
 * builds the marker and moves the camera to it. The popup opens once the marker projects inside
 * the screen, and a self-reposting Runnable polls for that if it is not there yet. show inflates
 * the popup once and reuses it. updateCurrentSelectViewPos pins the popup above the marker on
 * every camera change. LocationShowProtocol is the data contract, and SimpleLocationShow is a
 * builder-style implementation of it.
 */
package com.garbenor.waiqing.activity.fun;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMapManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.MapUtilsEx;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.List;

public class SimpleFunLocationActivity extends XMapActivity{

	private View mCurrentSelectView;
	private XMarker mCurrentMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place during the base class setup.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onMarkerClick(XMarker marker) {
		Object obj = marker.getObject();
		// Only markers carrying a LocationShowProtocol object, as set in onMapLoaded, open the
		// popup; the base handling still runs afterwards.
		if(obj != null && obj instanceof LocationShowProtocol){
			show((LocationShowProtocol)obj, marker);
		}
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		
		// The "data" extra must be present and implement LocationShowProtocol.
		final LocationShowProtocol locationshow = (LocationShowProtocol) getIntent()
				.getSerializableExtra("data");
		mTextViewTitle.setText(locationshow.getTitleName());
		
		// The marker icon is this TextView rendered to a bitmap by fromView; its bottom padding is
		// 13dp against 4dp on the other sides.
		TextView tv = new TextView(this);
		SystemUtils.setTextColorResId(tv, R.color.white);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		tv.setBackgroundResource(R.drawable.track_map_blue);
		tv.setPadding(WUtils.dipToPixel(4), 
				WUtils.dipToPixel(4),
				WUtils.dipToPixel(4), 
				WUtils.dipToPixel(13));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(locationshow.getMarkerName());
		
		// The coordinates are converted into the map's coordinate system for display, while the
		// tvGo route uses the protocol's raw lat/lng.
		final XLatLng target = XMapManager.convert2Map(new XLatLng(locationshow.getLat(), locationshow.getLng()));
		final XMarker loMarker = getMap().addMarker(new XMarkerOptions().
				position(target).icon(
						XBitmapDescriptorFactory.fromView(tv))
				, false);
		loMarker.setObject(locationshow);
		// Registers the target so that needMoveCamera takes it into account.
		addMoveCameraToMyLocationContain(target);
		moveCamera(target, getDefaultZoom(), false);
		Point point = getMap().getProjection().toScreenLocation(target);
		final Rect rect = new Rect(0, 0, XApplication.getScreenWidth(), XApplication.getScreenHeight());
		// The test uses the full screen size, not the map view's bounds. If the point is off
		// screen, the Runnable reposts itself on the map view until the point lands inside or the
		// activity is finishing.
		if(rect.contains(point.x, point.y)){
			show(locationshow, loMarker);
		}else{
			getMapView().post(new Runnable() {
				
				@Override
				public void run() {
					Point point = getMap().getProjection().toScreenLocation(target);
					if(rect.contains(point.x, point.y)){
						show(locationshow, loMarker);
					}else if(!isFinishing()){
						getMapView().post(this);
					}
				}
			});
		}
	}
	
	public View show(LocationShowProtocol protocol,XMarker loMarker){
		// The first call inflates the popup, wires tvGo and attaches it; later calls only make it
		// visible again.
		if(mCurrentSelectView == null){
			mCurrentSelectView = SystemUtils.inflate(this, R.layout.map_simple_popup);
			mCurrentSelectView.findViewById(R.id.tvGo).setOnClickListener(this);
			
			ViewGroup viewContent = findViewById(R.id.viewContent);
			// With no viewContent in the layout, an overlay FrameLayout is added whose margins
			// make it span exactly the map's vertical extent. For example, content from 0 to 1800
			// and map from 150 to 1700 give a top margin of 150 and a bottom margin of 100.
			if(viewContent == null){
				Rect rect = new Rect();
				getMapView().getGlobalVisibleRect(rect);
				Rect rect1 = new Rect();
				getWindow().findViewById(android.R.id.content).getGlobalVisibleRect(rect1);
				viewContent = new FrameLayout(this);
				android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				lp.topMargin = rect.top - rect1.top;
				lp.bottomMargin = rect1.bottom - rect.bottom;
				addContentView(viewContent, 
						lp);
			}
			
			viewContent.addView(mCurrentSelectView, 
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}else{
			mCurrentSelectView.setVisibility(View.VISIBLE);
		}
		
		TextView tvName = mCurrentSelectView.findViewById(R.id.tvName);
		TextView tvLocation = mCurrentSelectView.findViewById(R.id.tvLocation);
		tvName.setText(protocol.getPopupName());
		tvLocation.setText(protocol.getLocation());
		
		// The tag carries the protocol that the tvGo click reads back.
		mCurrentSelectView.setTag(protocol);
		
		// Measures the natural size first. If it is wider than the screen, for example 1200 on a
		// 1080 screen, it re-measures at exactly 1080 so the text wraps and the positioning uses
		// the real width.
		mCurrentSelectView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if(mCurrentSelectView.getMeasuredWidth() > WQApplication.getScreenWidth()){
			mCurrentSelectView.measure(View.MeasureSpec.makeMeasureSpec(
					WQApplication.getScreenWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		mCurrentMarker = loMarker;
		updateCurrentSelectViewPos(loMarker);
		return mCurrentSelectView;
	}
	
	public void updateCurrentSelectViewPos(XMarker loMarker){
		// Acts only while the popup is visible. It centres the popup over the marker and lifts it
		// above the icon: tx = x − width/2 and ty = y − iconHeight − height, with 37dp assumed
		// when the marker has no icon. For example, a point (540, 900), width 400, height 200 and
		// icon 80 give (340, 620).
		if(loMarker != null && mCurrentSelectView != null && mCurrentSelectView.getVisibility() == View.VISIBLE){
			XBitmapDescriptor bitmap = WUtils.getFirstItem(loMarker.getIcons());
			Point point = getMap().getProjection().toScreenLocation(loMarker.getPosition());
			if(point != null){
				ViewHelper.setTranslationX(mCurrentSelectView, 
						point.x - mCurrentSelectView.getMeasuredWidth() / 2);
				ViewHelper.setTranslationY(mCurrentSelectView, 
						point.y - (bitmap == null ? SystemUtils.dipToPixel(
								this, 37) : bitmap.getHeight()) - mCurrentSelectView.getMeasuredHeight());
			}
		}
	}
	
	@Override
	public void onCameraChange(XCameraPosition camera) {
		super.onCameraChange(camera);
		
		// Keeps the popup pinned to the marker while the map pans or zooms.
		updateCurrentSelectViewPos(mCurrentMarker);
	}
	
	
	@Override
	protected void onMoveCameraToMyLocation(XLatLng latlng) {
		// The base move to the user's location happens only if needMoveCamera allows it.
		if(needMoveCamera()){
			super.onMoveCameraToMyLocation(latlng);
		}
	}
	
	/**
	 * True when any registered location projects outside the screen rectangle; a null or empty
	 * list gives false, so the camera stays put.
	 */
	public boolean needMoveCamera(){
		List<XLatLng> listLatlng = getMoveCameraContainLocations();
		if(!WUtils.isCollectionEmpty(listLatlng)){
			Rect rect = new Rect(0, 0, XApplication.getScreenWidth(), XApplication.getScreenHeight());
			for(XLatLng latlng : listLatlng){
				Point point = getMap().getProjection().toScreenLocation(latlng);
				if(!rect.contains(point.x, point.y)){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Routes from the current location to the selected protocol's coordinates, using its
		// location text as the destination label.
		if(v.getId() == R.id.tvGo){
			if(mCurrentSelectView != null){
				LocationShowProtocol protocol = (LocationShowProtocol) mCurrentSelectView.getTag();
				if(protocol != null){
					XLatLng latlng = new XLatLng(
							protocol.getLat(), protocol.getLng());
					MapUtilsEx.requestRoutePlanning(this, getMyLocation(), 
							latlng, protocol.getLocation());
				}
			}
		}
	}
	
	@Override
	public float getDefaultZoom(){
		// The zoom used for the initial camera move in onMapLoaded.
		return 9;
	}
	
	@Override
	public boolean isAddMyLocationMarker(){
		return true;
	}
	
	/**
	 * The setters return this so they can be chained; unset fields stay null or 0.0.
	 */
	public static class SimpleLocationShow implements LocationShowProtocol{

		private static final long serialVersionUID = 1L;
		/**
		 * 在title显示的名称
		 */
		private String mTitleName;
		/**
		 * 点击marker图标弹出的popup名称
		 */
		private String mPopupName;
		/**
		 * marker图标上的名称
		 */
		private String mMarkerName;
		/**
		 * 位置的经纬度
		 */
		private double mLat,mLng;
		/**
		 * 地址名称
		 */
		private String mLocation;
		
		public SimpleLocationShow setTitleName(String titleName) {
			mTitleName = titleName;
			return this;
		}
		public SimpleLocationShow setPopupName(String popupName) {
			mPopupName = popupName;
			return this;
		}
		public SimpleLocationShow setMarkerName(String markerName) {
			mMarkerName = markerName;
			return this;
		}
		public SimpleLocationShow setLat(double lat) {
			mLat = lat;
			return this;
		}
		public SimpleLocationShow setLng(double lng) {
			mLng = lng;
			return this;
		}
		public SimpleLocationShow setLocation(String location) {
			mLocation = location;
			return this;
		}
		@Override
		public String getTitleName() {
			return mTitleName;
		}
		@Override
		public String getPopupName() {
			return mPopupName;
		}
		@Override
		public String getMarkerName() {
			return mMarkerName;
		}
		@Override
		public double getLat() {
			return mLat;
		}
		@Override
		public double getLng() {
			return mLng;
		}
		@Override
		public String getLocation() {
			return mLocation;
		}
		
	}
	
	/**
	 * Serializable so that an instance can travel as the "data" intent extra.
	 */
	public static interface LocationShowProtocol extends Serializable{
		public String getTitleName();
		public String getPopupName();
		public String getMarkerName();
		public double getLat();
		public double getLng();
		public String getLocation();
	}
}
