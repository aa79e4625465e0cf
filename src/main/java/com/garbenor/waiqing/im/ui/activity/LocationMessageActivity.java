/*
 * Shows a location message on a map: one pin at the latitude and longitude passed in the intent,
 * with a title naming whose location it is. Tapping the pin shows a one-line text bubble with the
 * address, and tapping the map removes it. The title-bar button asks WUtils for route planning
 * from the user's own position to this point. The "lat", "lng", "location", "id" and "name" extras
 * feed all of these.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;

public class LocationMessageActivity extends XMapActivity{
	
	/**
	 * The address bubble that is currently shown; there is at most one at a time, and it is null
	 * once the map has been tapped.
	 */
	private XMarker mDetailMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addImageButtonInTitleRight(R.drawable.nav_btn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WUtils.requestRoutePlanning(LocationMessageActivity.this, getMyLocation(), 
		                getInputLatLng(), getLocation());
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		String userId = getIntent().getStringExtra("id");
		// The title picks the first match: the user's own location, the "name" extra, the cached
		// vCard name for the id, or a generic location title when both names are empty.
		if(IMKernel.isLocalUser(userId)){
			baseAttribute.mTitleText = getString(R.string.my_location);
		}else{
			String name = getIntent().getStringExtra("name");
			if(TextUtils.isEmpty(name)){
				name = VCardProvider.getInstance().getCacheName(userId);
			}
			if(TextUtils.isEmpty(name)){
				baseAttribute.mTitleText = getString(R.string.location);
			}else{
				baseAttribute.mTitleText = getString(R.string.location_msg_title, name);
			}
		}
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		XLatLng latLng = getInputLatLng();
        // Nothing is placed when WUtils reports the coordinates as not effective; missing extras
        // give 0,0.
        if (WUtils.isLocationEffective(latLng.getLat(), latLng.getLng())) { 
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(latLng, 18));
            
            XMarkerOptions markerOptions = new XMarkerOptions().position(latLng)
                             .anchor(0.5f, 0f)  
                             .icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_client_red));
            XMarker marker = getMap().addMarker(markerOptions);
            // The pin carries its XLatLng as its object, which is how onMarkerClick tells it apart
            // from the bubble.
            marker.setObject(latLng);  
        }
	}

	@Override
	public boolean onMarkerClick(XMarker marker) {
		Object obj = marker.getObject();
		// Only the pin carries an XLatLng; the bubble's object is the string "detail", so tapping
		// the bubble never creates another one.
		if(obj != null && obj instanceof XLatLng){
			if(mDetailMarker != null){
				// Any earlier bubble is destroyed first, so repeated taps on the pin leave exactly
				// one bubble.
				mDetailMarker.destroy();
			}
			XLatLng latlng = (XLatLng) obj;
			TextView tv = new TextView(LocationMessageActivity.this);
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setBackgroundResource(R.drawable.map_area_statistics);
			tv.setPadding(WUtils.dipToPixel(8), WUtils.dipToPixel(8), WUtils.dipToPixel(8), 0);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setSingleLine(true);
			// Capped at screen width minus 10dp, single line and ellipsized at the end, so a long
			// address cannot run past the screen.
			tv.setMaxWidth(XApplication.getScreenWidth() - WUtils.dipToPixel(10));
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(getLocation());
			
			// With anchor (0.5, 1), the bubble's bottom centre sits on the point, so it is drawn
			// above the location.
			mDetailMarker = getMap().addMarker(new XMarkerOptions().position(latlng).anchor(0.5f, 1)
	                .icon(XBitmapDescriptorFactory.fromView(tv)));
			mDetailMarker.setObject("detail");
		}
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void onMapClick(XLatLng latLng) {
		super.onMapClick(latLng);
		if(mDetailMarker != null){
			mDetailMarker.destroy();
			mDetailMarker = null;
		}
	}
	
	private String getLocation(){
		return getIntent().getStringExtra("location");
	}
	
	private XLatLng getInputLatLng() {
		// A missing extra defaults to 0 for each coordinate.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		return new XLatLng(lat, lng);
	}
	
	
}
