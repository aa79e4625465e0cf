/*
 * Attaches a login form to a host activity as a plugin and decides which login path to take. On
 * attach it overlays the login layout, injects its fields, registers the module-fetch runner and
 * handlers for login, logout and conflict events, then runs checkLogin. In auto-login mode it
 * pushes HTTP_Login with stored account data. On Xb ROM devices it hides the form and starts the
 * settings package's login activity for result. Otherwise the form's click handler validates
 * input, saves company and account and pushes HTTP_Login with an encoded password. Once getUser_2
 * is non-empty the form hides, ChangeUserPlugin instances refresh and modules are requested unless
 * video back is already authed.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.x.security.Encrypter;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.util.XbLog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;
import com.garbenor.videolive.SimpleViewActivityPlugin;
import com.garbenor.videolive.X1App;
import com.tencent.qcloud.suixinbo.XDialog;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.vediolive.http.GetMdules;
import com.garbenor.waiqing.vediolive.http.VideoUrls;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VedioLiveLogin extends ActivityPlugin<BaseActivity>
	implements BaseActivity.ActivityEventHandler,View.OnClickListener{
	
	/**
	 * Implementations registered as XApplication managers replace the default MD5 password
	 * encoding used by getEncrptPwd.
	 */
	public interface PwdEncrypter extends AppBaseListener{
		String onEncryptPwd(String orgPwd);
	}
	
	/**
	 * Looks up the instance cached under the class name in the activity's id tags, creating,
	 * registering and caching one only on first call, so repeated calls share one plugin and one
	 * set of handlers.
	 */
	public static VedioLiveLogin get(BaseActivity activity){
		VedioLiveLogin vll = (VedioLiveLogin) activity.getIdTag(VedioLiveLogin.class.getName());
		if(vll == null){
			vll = new VedioLiveLogin();
			activity.registerPlugin(vll);
			activity.setIdTag(VedioLiveLogin.class.getName(), vll);
		}
		return vll;
	}

	/**
	 * Filled by FinalActivity.initInjectedView from loginView by id name, so these stay null until
	 * onAttachActivity has inflated the layout.
	 */
	@ViewInject(idString="compny")
	EditText compny;
	@ViewInject(idString="name")
	EditText name;
	@ViewInject(idString="password")
	EditText password;
	@ViewInject(idString="login")
	TextView login;

	/**
	 * Null-checked during attach before its visibility and text are set.
	 */
	@ViewInject(idString="tvXzUrl")
	EditText tvXzUrl;
	
	View loginView;
	
	@Override
	protected void onAttachActivity(final BaseActivity activity) {
		super.onAttachActivity(activity);
		
		// Auto-login reads stored app info up front; on an Xb ROM the X1 login state is checked
		// and the guide may show; only the remaining case subscribes the activity to
		// LoginActivityLaunched here.
		if(AppAccountManager.isAutoLogin()){
			AppAccountManager.readAppInfo();
		}else if(X1App.isXbRom()){
			X1App.checkLogin();
			
			//首次进入显示引导页
			if(mActivity.getSharedPreferences("common", Context.MODE_PRIVATE).getBoolean("guide", true)){
				SimpleViewActivityPlugin.get(mActivity)
				.setViewAdapter(new SimpleViewActivityPlugin.SimpleViewAdapter(R.layout.layout_guide){
					@Override
					public View getView(View view, ViewGroup parent,Object... obj) {
						view = super.getView(view, parent,obj);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SimpleViewActivityPlugin.get(mActivity).destory();
								mActivity.getSharedPreferences("common", Context.MODE_PRIVATE).edit().putBoolean("guide", false).commit();
							}
						});
						return view;
					}
				}).show();
			}
		}else{
			activity.addAndManageEventListener(EventCode.LoginActivityLaunched);
		}
		loginView = SystemUtils.inflate(activity, R.layout.layout_login);
		activity.addContentView(loginView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// A clickable overlay consumes touches so they do not reach the views beneath it.
		loginView.setClickable(true);
		FinalActivity.initInjectedView(this, loginView);
		
		compny.setVisibility(VideoBaseApplication.isLoginCompany() ? View.VISIBLE : View.GONE);
		
		if(tvXzUrl!=null){
			if(isXz()){
				tvXzUrl.setVisibility(View.VISIBLE);
				tvXzUrl.setText(VideoUrls.getServerHost());
			}else{
				tvXzUrl.setVisibility(View.GONE);
			}
		}
		
		// Tapping outside these fields hides the soft keyboard.
		activity.registerEditTextForClickOutSideHideIMM(compny);
		activity.registerEditTextForClickOutSideHideIMM(name);
		activity.registerEditTextForClickOutSideHideIMM(password);
		
		setCompny();
		
		// Registered before checkLogin, which can push VideoUrls.GetMdules straight away through
		// checkAndRequestModules.
		AndroidEventManager.getInstance().registerEventRunner(VideoUrls.GetMdules, new GetMdules());
		
		checkLogin();
		mActivity.registerActivityEventHandlerEx(WQEventCode.HTTP_Login, this);
		mActivity.registerActivityEventHandlerEx(EventCode.IM_LoginOuted, this);
		mActivity.registerActivityEventHandlerEx(EventCode.IM_Conflict, this);
		mActivity.registerActivityEventHandlerEx(EventCode.LoginActivityLaunched, this);
		login.setOnClickListener(this);
	}
	
	/**
	 * True only when the is_xz string resource equals "1" and the build is debug; for example
	 * is_xz "1" in a release build gives false, so the server-host field stays hidden.
	 */
	public boolean isXz(){
		String is_xz = mActivity.getString(R.string.is_xz);
		if("1".equals(is_xz)){
			return SystemUtils.isDebug();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Auto-login hides every form view and requests auto-login; an Xb ROM hides the form and
	 * launches the system login only if X1App reports no login; otherwise the company and last
	 * account are refilled and the form shows only while getUser_2 is empty, else modules are
	 * requested.
	 */
	public void checkLogin(){
		XbLog.info("checkLogin");
		if(AppAccountManager.isAutoLogin()){
			compny.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			login.setVisibility(View.GONE);
			loginView.setVisibility(View.GONE);
			requestAutoLogin();
		}else{
			if(X1App.isXbRom()){
				loginView.setVisibility(View.GONE);
				compny.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				password.setVisibility(View.GONE);
				login.setVisibility(View.GONE);
				
				if(!X1App.isLogin()){
					lunchSetActivityForResult(mActivity);
				}
			}else{
				setCompny();
				name.setText(SharedPreferenceDefine.getStringValue("login_account",""));
				if(TextUtils.isEmpty(VideoBaseApplication.getUser_2())){
					loginView.setVisibility(View.VISIBLE);
				}else{
					loginView.setVisibility(View.GONE);
					checkAndRequestModules();
				}
			}
		}
	}
	
	/**
	 * Modules are fetched only while video back auth is missing, so a call after authentication
	 * does nothing.
	 */
	private void checkAndRequestModules(){
		if(!VideoBaseApplication.isVideoBackAuthed()){
			requestModules();
		}
	}
	
	private void requestModules(){
		mActivity.pushEventNoProgress(VideoUrls.GetMdules);
	}
	
	/**
	 * Used after a conflict logout; unlike checkLogin, an empty user on an Xb device sends the
	 * user to the system login instead of showing the form.
	 */
	private void notifyLoginUI(){
		setCompny();
		name.setText(SharedPreferenceDefine.getStringValue("login_account",""));
		if(TextUtils.isEmpty(VideoBaseApplication.getUser_2())){
			if(X1App.isXbDevice()){
				loginView.setVisibility(View.GONE);
				lunchSetActivityForResult(mActivity);
			}else{
				loginView.setVisibility(View.VISIBLE);
			}
		}else{
			loginView.setVisibility(View.GONE);
			checkAndRequestModules();
		}
	}
	
	/**
	 * When already logged in it goes straight to notifyLogined. Otherwise stored login info is
	 * cleared and HTTP_Login is pushed with null parameters if hasWeakCode is true or stored app
	 * info exists; with neither, the login screen is launched, which in auto-login mode logs out
	 * and returns to the host main.
	 */
	private void requestAutoLogin(){
		if(AppAccountManager.IsLogined()){
			notifyLogined();
		}else{
			AppInfo appInfo = AppAccountManager.readAppInfo();
			if(AppAccountManager.hasWeakCode()){
				VideoBaseApplication.clearLoginInfo();
				mActivity.pushEvent(WQEventCode.HTTP_Login, null, null,false);
			}else if(appInfo != null){
				VideoBaseApplication.clearLoginInfo();
				mActivity.pushEvent(WQEventCode.HTTP_Login, null, null,false);
			}else{
				VideoBaseApplication.clearLoginInfo();
				lunchSetActivityForResult(mActivity);
			}
		}
	}
	
	/**
	 * Not logged in launches the login screen; logged in shows a dialog that cannot be cancelled
	 * and whose only button finishes the activity.
	 */
	private void checkX1Login(){
		if(!XApplication.IsLogined()){
			lunchSetActivityForResult(mActivity);
		} else {
			XDialog dialog = new XDialog(mActivity);
			dialog.setTitle(mActivity.getString(R.string.duijiang_bound_tiptitle));
			dialog.setMessage(mActivity.getString(R.string.duijiang_bound_tip));
			dialog.setPositiveButton(mActivity.getString(R.string.duijiang_good), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	/**
	 * In auto-login mode it logs out, launches the host main and finishes the activity. Otherwise
	 * it builds a restricted context for the settings package, targets its login activity with
	 * this package's name as an extra, and starts it with request code 1234, which
	 * onActivityResult matches; if the package is missing the exception is only printed and
	 * nothing starts.
	 */
	public static void lunchSetActivityForResult(Activity activity){
		FileLogger.InfoLogger.log("lunchSetActivityForResult");
		if(AppAccountManager.isAutoLogin()){
			XApplication.Logout();
			FileLogger.InfoLogger.log("launchHostMainActivity");
			AppAccountManager.launchHostMain();
			activity.finish();
		}else{
			try {
				Context context = activity.createPackageContext("com.android.settings",Context.CONTEXT_RESTRICTED);
				Intent intent = new Intent();
				intent.putExtra("package_name", activity.getPackageName());
				intent.setClassName(context, "com.garbenor.settings.XLoginActivity");
				activity.startActivityForResult(intent, 1234);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful 1234 result with a non-empty getUser_2 returns early; RESULT_OK with
		// an empty user, or a cancelled result, falls through and finishes the activity unless
		// X1App reports a login.
		if(requestCode == 1234 && resultCode == Activity.RESULT_OK){
			X1App.checkLogin();
			AndroidEventManager.getInstance().notifyEvent(VideoBaseApplication.Logined);
			if(!TextUtils.isEmpty(VideoBaseApplication.getUser_2())){
				loginView.setVisibility(View.GONE);
				for(ChangeUserPlugin cup : mActivity.getPlugins(ChangeUserPlugin.class)){
					cup.updateUi();
				}
				checkAndRequestModules();
				return;
			}
		}
		if(!X1App.isLogin()){
			mActivity.finish();
		}
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// A failed HTTP_Login on an Xb ROM leaves state as it is; elsewhere loginout resets the
		// form or exits.
		if(event.getEventCode() == WQEventCode.HTTP_Login){
			if(event.isSuccess()){
				notifyLogined();
			}else if(X1App.isXbRom()){
				//不能退出
			}else{
				loginout();
			}
		}else if(event.getEventCode() == EventCode.LoginActivityLaunched && event.findParam(XConflictActivity.class) != null){
			XApplication.Logout();
			notifyLoginUI();
			checkX1Login();
		}
	}
	/**
	 * Logined is broadcast and the form hidden in every case, but ChangeUserPlugin refresh and the
	 * module request happen only when getUser_2 is non-empty.
	 */
	private void notifyLogined(){
		AndroidEventManager.getInstance().notifyEvent(VideoBaseApplication.Logined);
		loginView.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(VideoBaseApplication.getUser_2())){
			for(ChangeUserPlugin cup : mActivity.getPlugins(ChangeUserPlugin.class)){
				cup.updateUi();
			}
			checkAndRequestModules();
		}
	}
	
	/**
	 * A saved "login_company" value wins; VideoBaseApplication's company name is only the default
	 * when nothing is saved.
	 */
	private void setCompny(){
		String lastCompany = VideoBaseApplication.getCompanyName();
		compny.setText(SharedPreferenceDefine.getStringValue("login_company", lastCompany));
	}
	
	/**
	 * On a non-Xb device without auto-login it clears the user, refills the company and shows the
	 * form with an empty password while keeping the account name; otherwise it logs out, launches
	 * the host main and finishes.
	 */
	public void loginout(){
				if(!VideoBaseApplication.isXbDevice() && !AppAccountManager.isAutoLogin()){
					VideoBaseApplication.setUser("");
					setCompny();
					loginView.setVisibility(View.VISIBLE);
					password.setText("");
				}else{
					XApplication.Logout();
					AppAccountManager.launchHostMain();
					mActivity.finish();
				}
	}

	@Override
	public void onClick(View v) {
		String company = SystemUtils.getTrimText(compny);
		String username = SystemUtils.getTrimText(name);
		String pwd = SystemUtils.getTrimText(password);
		
		// When the company field is hidden the username doubles as the company name, so user
		// "alice" stores company "alice".
		if(compny.isShown()){
			if(TextUtils.isEmpty(company)){
				ToastManager.getInstance(mActivity).show(R.string.login_toast_input_company);
				return;
			}else{
				VideoBaseApplication.setCompanyName(company);
			}
		}else{
			VideoBaseApplication.setCompanyName(username);
		}
		if(TextUtils.isEmpty(username)){
			ToastManager.getInstance(mActivity).show(R.string.login_toast_input_user);
			return;
		}
		if(TextUtils.isEmpty(pwd)){
			ToastManager.getInstance(mActivity).show(R.string.login_toast_input_pwd);
			return;
		}
		
		// Reached only after every check passes, so rejected input leaves the URL settings
		// untouched.
		VideoBaseApplication.setAPPURL(null);
		VideoUrls.setServerHost(SystemUtils.getTrimText(tvXzUrl));
		
		
		String user = name.getText().toString().trim();
		SharedPreferenceDefine.setStringValue("login_company", company);
		SharedPreferenceDefine.setStringValue("login_account", user);
		VideoBaseApplication.setCompanyName(compny.isShown() ? company : username);
		
		// Parameters are the account, the encoded password and the raw password.
		mActivity.pushEvent(WQEventCode.HTTP_Login, user, getEncrptPwd(pwd),pwd);
	}
	
	/**
	 * The first manager returned wins; a null or empty result from it, or no manager at all, falls
	 * back to Encrypter.encryptByMD5 of the raw password.
	 */
	public static String getEncrptPwd(String pwd){
		String encryptPwd = null;
		// 只使用第一个注册的加密器，否则使用MD5
		for(PwdEncrypter pe : XApplication.getManagers(PwdEncrypter.class)){
			encryptPwd = pe.onEncryptPwd(pwd);
			break;
		}
		return TextUtils.isEmpty(encryptPwd) ? Encrypter.encryptByMD5(pwd) : encryptPwd;
	}
}
