/*
 * Base for location callbacks that splits each XLocation by its exception's error code. Code 0
 * goes to the abstract onLocationSuccess, and every other code goes to onLocationFail, which does
 * nothing by default.
 */
package com.garbenor.locate;

import com.garbenor.core.FileLogger;
import com.garbenor.map.XLocation;

public abstract class BaseLocationProcessor implements LocateService.XBLocationProcessor{

	protected boolean mIsPermissionDeny;//定位权限拒绝
	protected boolean mHasMockSoftware;//模拟定位软件
	public BaseLocationProcessor() {
	}
	@Override
	public void onRequestLocationUpdates() {
		 
	}
	
	@Override
	public void onRemoveLocationUpdates() {
		 
	}
	
	@Override
	public void onLocationChanged(XLocation location) {
		if(location.getException().getErrorCode()==0){
			onLocationSuccess(location);
		}else {
			 
			// Code 31 sets mIsPermissionDeny, which nothing here ever resets. Every other failure
			// code is written to the "locate" log.
			if(location.getException().getErrorCode()==31){
				mIsPermissionDeny = true;
				onLocationFail(location);
			}else{
				onLocationFail(location);
				FileLogger.getInstance("locate").log("location e:"+ location.getException().getErrorCode());
			}
		}
	}
	protected abstract void onLocationSuccess(XLocation location);
	protected void onLocationFail(XLocation location){}
		
}
