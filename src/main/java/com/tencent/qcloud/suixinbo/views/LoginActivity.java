/*
 * Entry screen that decides, after a 2 s delay, where the user goes: straight to the live activity
 * when a uid is already known, into an auto-login request, to the system settings login screen, or
 * to a local company, account and password form. Login requests are pushed as HTTP_Login events,
 * and their outcome arrives in onEventRunEnd, which on success starts the service and opens the
 * live activity. When a user is already logged in, it also starts and binds the service to clear a
 * notification, and it unbinds on destroy. Static flags let other code know whether this screen is
 * showing and whether the settings login is pending.
 */
package com.tencent.qcloud.suixinbo.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.XDialog;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.service.LiveIBinder;
import com.garbenor.duijiang.uis.Activity_Duijiang;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(idString="etAccount")
	EditText etAccount;
	@ViewInject(idString="etCompany")
	EditText etCompany;
	@ViewInject(idString="etPwd")
	EditText etPwd;
	@ViewInject(idString="btnLogin")
	ImageView btnLogin;

	private ServiceConnection connetion;
	private Runnable mLaunchRunnable;
	/**
	 * Set when the settings login is launched and cleared when its result comes back.
	 */
	public static boolean hasLunchSetActivity;
	public static boolean showcopyrightText;

	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// creation runs.
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);
		long applicationTimes = SharedPreferenceDefine.getLongValue("ApplicationTimes" ,1);
		// Finishing here skips the binding below, so connetion stays null and onDestroy does not
		// unbind.
		if(applicationTimes == 1 && Activity_Duijiang.create){
			finish();
			return;
		}
		QavsdkApplication.LoginActivityshow=true;
		
		VedioLiveDebugLog.write("LoginActivity onCreate");
		
		AndroidEventManager.getInstance().runEvent(EventCode.LoginActivityLaunched);
		
		FinalActivity.initInjectedView(this, LoginActivity.class,getWindow().getDecorView());
		
		// The delayed task shows a usable form only when mIsX1Phone is false, there is no uid and
		// auto-login is off, which is exactly the case this check leaves visible.
		if (QavsdkApplication.mIsX1Phone || !TextUtils.isEmpty(QavsdkApplication.getUid()) ||AppAccountManager.isAutoLogin()) {
			btnLogin.setVisibility(View.GONE);
			etAccount.setVisibility(View.GONE);
			etPwd.setVisibility(View.GONE);
			etCompany.setVisibility(View.GONE);
		}
		if (! showcopyrightText){
			findViewById(R.id.copyright).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.copyright).setVisibility(View.VISIBLE);
		}
		if (XApplication.IsLogined()){
			// Kept in a field so onDestroy can unbind; it is created, and the service bound, only
			// when a user is already logged in.
			connetion=new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName paramComponentName) {
				}

				@Override
				public void onServiceConnected(ComponentName paramComponentName,
						IBinder paramIBinder) {
					((LiveIBinder)paramIBinder).getService().cleanZuoMianNotify();
				}
			};
			VedioLiveDebugLog.write("LoginActivity bindService");
			Intent service=new Intent(this, QavsdkApplication.service);
			// The service is started as well as bound, so it keeps running after this activity
			// unbinds.
			ServiceCompat.startForegroundService(this, service);
			bindService(service, connetion, BIND_AUTO_CREATE);
		}
		// Runs 2000 ms after creation; auto-login is checked before any stored uid.
		mLaunchRunnable = new Runnable() {
			
			@Override
			public void run() {
				VedioLiveDebugLog.write("LoginActivity Runnable");
				
				if(AppAccountManager.isAutoLogin()){
					requestAutoLogin();
				}else{
					if (TextUtils.isEmpty(QavsdkApplication.getUid())) {
						try {
							VedioLiveDebugLog.write("LoginActivity Runnable 1");
							
							findViewById(R.id.copyright).setVisibility(View.GONE);
							findViewById(R.id.ivBg).setVisibility(View.GONE);
							if (QavsdkApplication.mIsX1Phone){
								// When mIsCanChange is false, the dialog can only be closed
								// through its button, which finishes this activity.
								if (! QavsdkApplication.mIsCanChange){
									XDialog dialog=new XDialog(LoginActivity.this);
									dialog.setTitle(getString(R.string.duijiang_bound_tiptitle));
									dialog.setMessage(getString(R.string.duijiang_bound_tip));
									dialog.setPositiveButton(getString(R.string.duijiang_good), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface paramDialogInterface, int paramInt) {
											finish();
										}
									});
									dialog.setCancelable(false);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}else{
									lunchSetActivityForResult();
								}
							}else {
								btnLogin.setOnClickListener(LoginActivity.this);
								registerEditTextForClickOutSideHideIMM(etCompany);
								registerEditTextForClickOutSideHideIMM(etAccount);
								registerEditTextForClickOutSideHideIMM(etPwd);
								etCompany.setText(QavsdkApplication.getCompanyName());
								etAccount.setText(QavsdkApplication.getUname());
								// The password is always cleared, while company and user name are
								// prefilled from stored values.
								etPwd.setText("");
							}
						} catch (Exception e) {
							// Any exception while setting up the form is only logged, and the
							// screen stays as it was.
							VedioLiveDebugLog.write("LoginActivity Runnable 2");
						}
					}
					else {
						
						VedioLiveDebugLog.write("LoginActivity Runnable 3");
						
						// A stored uid skips login entirely.
						SystemUtils.launchActivity(LoginActivity.this, QavsdkApplication.live);
						finish();
					}
				}
			}
		};
		XApplication.getMainThreadHandler().postDelayed(mLaunchRunnable, 2000);
		
		
	}

	/**
	 * There are three outcomes: an existing login opens the live activity; missing app info logs
	 * out and goes to the settings login; otherwise a login event is pushed with no account or
	 * password, unlike the form's request.
	 */
	private void requestAutoLogin() {
		FileLogger.InfoLogger.log("requestAutoLogin");
		if (AppAccountManager.IsLogined()){
			FileLogger.InfoLogger.log("requestAutoLogin isLogined");
			final Class live = QavsdkApplication.live;
			SystemUtils.launchActivity(LoginActivity.this,live);
			finish();
		}else{
			if (AppAccountManager.readAppInfo() == null){
				XApplication.Logout();
				lunchSetActivityForResult();
			}else{
				FileLogger.InfoLogger.log("requestAutoLogin pushEvent login");
				pushEvent(WQEventCode.HTTP_Login);
			}
		}
	}

    @Override
    public void finish() {
        super.finish();
    }

    private void lunchSetActivityForResult(){
        FileLogger.InfoLogger.log("lunchSetActivityForResult");
        hasLunchSetActivity = true;
		if (AppAccountManager.isAutoLogin()){
            XApplication.Logout();
            // With auto-login, the host main screen takes the place of the settings login and this
            // activity closes.
            AppAccountManager.launchHostMain();
            finish();
        }else{
            try {
                // Builds a context for the settings package so that its login activity can be
                // started by class name with request code 1234, passing this package's name. If
                // that package is absent, only a stack trace is printed and the screen stays open.
                Context context = createPackageContext("com.android.settings", Context.CONTEXT_RESTRICTED);
                Intent intent = new Intent();
                intent.putExtra("package_name",getPackageName());
                intent.setClassName(context,"com.garbenor.settings.XLoginActivity");
                startActivityForResult(intent,1234);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cleared even when onCreate finished early before setting it.
		QavsdkApplication.LoginActivityshow=false;
		if (mLaunchRunnable != null) {
			XApplication.getMainThreadHandler().removeCallbacks(mLaunchRunnable);
		}
		if (connetion!=null) {
			unbindService(connetion);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		VedioLiveDebugLog.write("LoginActivity onNewIntent");
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.duijiang_login;
	}

	
	@Override
	public void onClick(View v) {
		
		// Fields are checked in the order company, account, password, and only the first empty one
		// is reported.
		if (TextUtils.isEmpty(etCompany.getText().toString())) {
			mToastManager.show(R.string.login_toast_input_company);
            return;
        }
        
        if (TextUtils.isEmpty(etAccount.getText().toString())) {
        	mToastManager.show(R.string.login_toast_input_user);
            return;
        }
        
        if (TextUtils.isEmpty(etPwd.getText().toString())) {
        	mToastManager.show(R.string.login_toast_input_pwd);
            return;
        }
        
        // All three values are stored before the request, but only account and password travel
        // with the event.
        QavsdkApplication.setCompanyName(etCompany.getText().toString());
        QavsdkApplication.setUname(etAccount.getText().toString());
        QavsdkApplication.setUpassword(etPwd.getText().toString());
        
        pushEvent(WQEventCode.HTTP_Login, etAccount.getText().toString(), etPwd.getText().toString());
	}
	
    public void onEventRunEnd(Event evt) {
        super.onEventRunEnd(evt);

        if (evt.getEventCode() == WQEventCode.HTTP_Login) {
            FileLogger.InfoLogger.log("login end");
        	// A failed login without auto-login is only logged, which leaves the form in place for
        	// another try.
        	if (evt.isSuccess()) {
				notifyLogined();
        	}else{
        		FileLogger.InfoLogger.log("login fail");
                if(AppAccountManager.isAutoLogin()){
                    XApplication.Logout();
                    ToastManager.getInstance().show(evt.getFailMessage());
                    AppAccountManager.launchHostMain();
                    // Closing waits 200 ms after the toast and the host launch instead of
                    // happening at once.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },200);
                }
        	}
        }
    }

    private void notifyLogined() {

		// Success alone is not enough: if there is no uid afterwards, the session is logged out
		// and the activity stays open.
		if (!TextUtils.isEmpty(QavsdkApplication.getUid())) {
			VedioLiveDebugLog.write("LoginActivity lunch ExLiveActivity");
			ServiceCompat.startForegroundService(this, QavsdkApplication.service);
			SystemUtils.launchActivity(LoginActivity.this, QavsdkApplication.live);
			finish();
		}else{
			XApplication.Logout();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 1234 matches the request code used to launch the settings login.
    	if (requestCode == 1234) {
    		hasLunchSetActivity = false;
			if (resultCode == RESULT_OK) {
				// User info is reloaded from the system, and the live activity opens only if that
				// yields a uid.
				QavsdkApplication.getUserInfoFromSystem();
				if (!TextUtils.isEmpty(QavsdkApplication.getUid())) {
					VedioLiveDebugLog.write("LoginActivity lunch 2 ExLiveActivity");
					SystemUtils.launchActivity(LoginActivity.this, QavsdkApplication.live);
				}
			}
			// Finishes on any result, so a cancelled settings login leaves nothing of this
			// activity on screen.
			finish();
		}
    }
}
