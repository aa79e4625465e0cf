/*
 * Pictures of the camera screen: the camera's JPEG data is handed back to PictureCamera to be
 * written to the picture file, which then gets the place it was taken: latitude and longitude (and
 * the address as description) written into its EXIF data from the screen's location.
 */
package com.garbenor.videolive.picture;

import android.media.ExifInterface;

import com.garbenor.camera.PictureCamera;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.vediolive.LocationProvider;

public class XPicturePlugin extends ActivityPlugin<BaseActivity> implements PictureCamera.OnPictureCompletePlugin,
		PictureCamera.CameraPictureTakenIntercepter {

	private final PictureCamera mPictureCamera;
	private LocationProvider mLocationProvider;

	public XPicturePlugin(PictureCamera pictureCamera) {
		mPictureCamera = pictureCamera;
		pictureCamera.setCameraPictureTakenIntercepter(this);
	}

	@Override
	public Object onIntercepterTakeData(byte[] data, String filePath) {
		return data;
	}

	public XPicturePlugin setLocationProvider(LocationProvider provider) {
		mLocationProvider = provider;
		return this;
	}

	@Override
	public void onPictureComplete(PictureCamera camera, String filePath) {
		if (camera != mPictureCamera || mLocationProvider == null || filePath == null) {
			return;
		}
		XLocation location = mLocationProvider.getLocation();
		if (location == null) {
			return;
		}
		try {
			ExifInterface exif = new ExifInterface(filePath);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(Math.abs(location.getLatitude())));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(Math.abs(location.getLongitude())));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
			if (location.getAddress() != null) {
				exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, location.getAddress());
			}
			exif.saveAttributes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 30.5 -> "30/1,30/1,0/1000". */
	static String dms(double value) {
		int d = (int) value;
		double m = (value - d) * 60;
		int mi = (int) m;
		int s = (int) Math.round((m - mi) * 60 * 1000);
		return d + "/1," + mi + "/1," + s + "/1000";
	}
}
