/*
 * IM system whose connection release, after the base release, also clears the stored login info
 * unless auto-login is on.
 */
package com.garbenor.zhifa_duijiang.im;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.im.IMSystem;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangApplication;

public class ZhifaDuijiangIMSystem extends IMSystem{

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void releaseConnection() {
		super.releaseConnection();
		if(AppAccountManager.isAutoLogin() == false){
			ZhifaDuijiangApplication.clearLoginInfo();
		}
	}
	
}
