/*
 * Serves as the splash and login gate for this app. onCreate announces LoginActivityLaunched and
 * exits at once on a logout relaunch. It then applies any code passed in the intent. After that it
 * either tries automatic login or waits two seconds before launchNext picks the next screen.
 * Automatic login moves on directly when already logged in; otherwise it posts HTTP_Login, or
 * calls launchSetActivityForResult when nothing is stored. The login result comes back through
 * onEventRunEnd.
 */
package com.garbenor.zhifa_duijiang.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.LoginActivityInstance;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.zhifa_duijiang.R;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangActivity;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangApplication;

import org.json.JSONObject;

public class ZhifaDuijiangStartActivity extends BaseActivity implements LoginActivityInstance{
	
	/**
	 * Reopens this activity over a cleared task with the logout extra. That extra makes onCreate
	 * or onNewIntent finish it straight away.
	 */
	public static void logout(Context context){
		Intent intent = SystemUtils.createSingleTaskIntent(context, ZhifaDuijiangStartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("logout", true);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);
		mEventManager.runEvent(WQEventCode.LoginActivityLaunched, new Object[0]);
		if(isLogout()){
			finish();
			return;
		}
		// Runs before the login decision, because requestAutoLogin chooses an HTTP login whenever
		// a weak code is present.
		checkAndUseWeakCode();
		
		
		if(AppAccountManager.isAutoLogin()){
			requestAutoLogin();
		}else{
			// Without auto-login, the screen stays up for 2000 ms. launchNext then routes on and
			// finishes this activity.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					launchNext();
				}
			}, 2000);
		}
	}
	
	protected void checkAndUseWeakCode(){
		String strCode = getIntent().getStringExtra("code");
		// A missing or empty code changes nothing. Otherwise the code, its local URL and the
		// matching API are all switched on together.
		if(!TextUtils.isEmpty(strCode)){
			AppAccountManager.useWeakCode(strCode);
			AppAccountManager.setWeakCodeXzUrl(URLUtils.toLocal("http://203.0.113.26:11081/wq"));
			ZhifaDuijiangApplication.useWeakCodeXZApi();
		}
	}
	
	private boolean isLogout(){
		if(getIntent().getBooleanExtra("logout", false)){
			return true;
		}
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(isLogout()){
			finish();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.zf_duijiang_start_activity;
	}
	
    public void launchNext(){
    	launchNext(this);
    }
    
    /**
     * Checked in order: logged in opens ZhifaDuijiangActivity; auto-login mode returns to the host
     * main screen; otherwise a new-task login opens. The given activity always finishes.
     */
    static void launchNext(Activity activity){
    	if(XApplication.IsLogined()){
    		SystemUtils.launchActivity(activity, ZhifaDuijiangActivity.class);
    	}else if(AppAccountManager.isAutoLogin()){
			AppAccountManager.launchHostMain();
		}else{
    		QavsdkApplication.launchLoginNewTask();
    	}
		activity.finish();
    }
    
	private void requestAutoLogin(){
		if(AppAccountManager.IsLogined())
		{
			launchNext();
		}
		else 
		{
			// A weak code or a stored AppInfo leads to requestHttpLogin. Only when both are absent
			// does it fall to launchSetActivityForResult.
			AppInfo appinfo = AppAccountManager.readAppInfo();
			if(AppAccountManager.hasWeakCode()){
				requestHttpLogin();
			}else if(appinfo == null){
				launchSetActivityForResult();
			}else{
				requestHttpLogin();
			}
		}
	}
	
    /**
     * Raises the login-running flag, which onDestroy clears. It also drops earlier login data and
     * calls LiveService.checkAndLogout before posting HTTP_Login, whose result reaches
     * onEventRunEnd.
     */
    protected void requestHttpLogin(){
    	WQApplication.setLoginRunning(true);
    	ZhifaDuijiangApplication.clearLoginInfo();
    	LiveService.checkAndLogout();
    	pushEventNoProgress(WQEventCode.HTTP_Login, null,null,false);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WQApplication.setLoginRunning(false);
	}
	
	public void launchSetActivityForResult(){
		if(AppAccountManager.isAutoLogin()){
			ZhifaDuijiangApplication.clearLoginInfo();
			AppAccountManager.launchHostMain();
			finish();
		}else{
			XApplication.Logout();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode){
    	// Only request code 200 is handled: any result other than RESULT_OK closes this screen.
    	case 200:
    		if(resultCode != Activity.RESULT_OK){
    			finish();
    		}
    		break;
    	}
    }
    
    @Override
    public void onEventRunEnd(Event event) {
    	super.onEventRunEnd(event);
    	if(event.getEventCode() == WQEventCode.HTTP_Login){
			if(event.isSuccess()){
    			SystemUtils.launchActivity(this, ZhifaDuijiangActivity.class);
    			finish();
			}else{
				JSONObject jo = event.findReturnParam(JSONObject.class);
				// A failure with errorid 11003 returns early, so this screen is neither redirected
				// nor finished.
				if(jo != null && jo.has("errorid") && "11003".equals(jo.optString("errorid"))){
					return;
				}
				// Any other failure shows the message and returns to the host in auto-login mode.
				// The screen then finishes after 200 ms.
				if(AppAccountManager.isAutoLogin()){
					ToastManager.getInstance().show(event.getFailMessage());
					AppAccountManager.launchHostMainActivity();
				}
				postDelayed(new Runnable() {
    				
    				@Override
    				public void run() {
    					finish();
    				}
    			}, 200);
			}
    	}
    }
}
