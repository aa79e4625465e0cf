/*
 * Splash entry point: shows the start image, requests auto-login, and after RemainTime ms picks
 * the next screen. The next screen is a guide screen, the main screen or the login screen. Each
 * guide is tracked by a stored version code under its own key, so a logged-in user sees a guide
 * only when its version is newer than the stored one; without login the guide is always shown.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.Guidance;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;

public class StartActivity extends BaseActivity {

	public static final int RemainTime = 2000;
	
	public static boolean IsLoadDexActivityLaunched;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// When this launcher intent arrives in a task that already has activities, finishing here
		// returns the user to that task instead of restarting the splash.
		if(!isTaskRoot()){
	        final Intent intent = getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
	            finish();
	            return;
	        }
	    }
		// The flag is cleared before use so the splash UI and delay are skipped only once.
		if(IsLoadDexActivityLaunched){
			IsLoadDexActivityLaunched = false;
			getWindow().setBackgroundDrawable(null);
			launchGuideOrNext();
		}else{
			try{
				setContentView(R.layout.activity_start);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				ToastManager.getInstance(this).show(R.string.toast_out_of_memory);
				finish();
				System.exit(0);
				return;
			}
			initStartUI(this);
			((ImageView)findViewById(R.id.iv)).setBackgroundColor(getResources().getColor(R.color.start_bg_color));
			ImageView iv = findViewById(R.id.ivBg);
			Guidance guidance = Guidance.read();
			if(guidance != null){
				// A saved Guidance start image, when present, is shown in place of the default
				// background.
				XApplication.setBitmap(iv, guidance.start, 0);
			}
			runStart();
		}
	}
	
	protected void runStart(){
		// Auto-login is requested before the wait; the next screen is chosen only after RemainTime
		// (2000 ms) elapses.
		WQApplication.RequestAutoLogin();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				launchGuideOrNext();
			}
		}, RemainTime);
	}

	public static void initStartUI(Activity activity){
	}
	
	private void launchGuideOrNext(){
		launchGuideActivity(this);
	}
	
	public static void launchGuideActivity(Activity activity){
		if(GuideActivity3.UseGuide){
			if(IMKernel.canLogin()){
				// The version is saved before launching, so this guide shows once per GuideVersion
				// increase.
				if(DBVersion.readPublicVersionCode("guide3") < GuideActivity3.GuideVersion){
					DBVersion.savePublicVersionCode("guide3", GuideActivity3.GuideVersion);
					SystemUtils.launchActivity(activity, GuideActivity3.class);
					activity.finish();
				}else{
					launchNext(activity);
				}
			}else{
				// Without login the guide is shown regardless of the stored version, which is
				// still updated.
				DBVersion.savePublicVersionCode("guide3", GuideActivity3.GuideVersion);
				SystemUtils.launchActivity(activity, GuideActivity3.class);
				activity.finish();
			}
		}else if(GuideActivity.UseGuide && DBVersion.readPublicVersionCode("guide") < GuideActivity.GuideVersion){
			DBVersion.savePublicVersionCode("guide", GuideActivity.GuideVersion);
			SystemUtils.launchActivity(activity, GuideActivity.class);
			activity.finish();
		}else{
			if(IMKernel.canLogin()){
				if(DBVersion.readPublicVersionCode("guide2") < Guide2Activity.GuideVersion){
					DBVersion.savePublicVersionCode("guide2", Guide2Activity.GuideVersion);
					SystemUtils.launchActivity(activity, Guide2Activity.class);
					activity.finish();
				}else{
					launchNext(activity);
				}
			}else{
				DBVersion.savePublicVersionCode("guide2", Guide2Activity.GuideVersion);
				SystemUtils.launchActivity(activity, Guide2Activity.class);
				activity.finish();
			}
		}
	}
	
	/**
	 * Opens the main screen when IMKernel allows login, otherwise the login class, and always
	 * finishes the calling activity.
	 */
	public static void launchNext(Activity activity){
		if(IMKernel.canLogin()){
			SystemUtils.launchActivity(activity, MainActivity.class);
		}else{
			SystemUtils.launchActivity(activity, WQApplication.getLoginClass());
		}
		activity.finish();
	}
}
