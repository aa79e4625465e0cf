/*
 * Decides whether the app runs in a duplicated or altered environment and, if so, shows a notice
 * that cannot be dismissed and whose OK button finishes the activity. Three checks run in order
 * and stop at the first hit: a second installed package with this app's name, a files directory
 * whose path contains "/data/user/" after the first 11 characters, and a listed package name in
 * this process's memory map. Each check swallows its exceptions and reports false, and hits are
 * written to the "clone_app" log.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.core.R;
import com.garbenor.core.module.AppBaseListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class AppCloneCheckManager implements AppBaseListener{

	
	private static AppCloneCheckManager sInstance = new AppCloneCheckManager();
	public static AppCloneCheckManager getInstance() {
		return sInstance;
	}

	/**
	 * Only the keys are read; each value repeats its key.
	 */
	private HashMap<String, String> mSoftwares = new HashMap<String, String>();
	private   AppCloneCheckManager() {
		addSoftWare("com.xunidingwei.newlocation");
	}
	
	public void checkAndShowNotice(final BaseActivity activity){
		if(check(activity)){
			// The dialog is made non-cancelable, so the only way out is the button.
			activity.showYesNoDialog(R.string.ok, 0, R.string.check_appclone_notice, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						((Activity)activity.getDialogContext()).finish();
					}
					
				}
			}).setCancelable(false);
		}
	}
	
	private void addSoftWare(String pkg){
		mSoftwares.put(pkg,pkg);
	}
	
	private boolean check(Context context){
		
		return check2Pkg(context) || checkFilesDir(context) || checkMaps();
	}
	
	private boolean checkFilesDir(Context context){
		try{
			String dir = context.getFilesDir().getAbsolutePath();
			log("checkFilesDir :" + dir);
			// A path shorter than 11 characters makes substring throw; the catch then returns
			// false.
			String sdir = dir.substring(11, dir.length());
			if(sdir.contains("/data/user/")){
				return true;
			}
		}catch (Exception e) {
		}
		return false;
	}
	
	// Looks for known cloning/location tools among the libraries mapped into this process
	private boolean checkMaps(){
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/self/maps"));
			String line = "";
			while (((line = reader.readLine()) != null)) {
				// Any line that contains a listed name as a substring counts as a hit, and reading
				// stops there.
				for(String pkg : mSoftwares.keySet())
				{
					if(line.contains(pkg)){
						log("checkMaps true");
						return true;
					}
				}
				
			}
		} catch (Exception e) {
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}
	
	private static void log(String msg){
		FileLogger.getInstance("clone_app").log(msg);
	}
	
	private boolean check2Pkg(Context context){
		try{
			String pkgName = context.getPackageName();
			int pkgcount = 0;
			List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
			for(PackageInfo pkg : list){
				if(pkgName.equals(pkg.packageName)){
					// The app's own entry counts once, so a second entry with the same package
					// name is the hit.
					if(++pkgcount > 1){
						log("check2Pkg true");
						return true;
					}
				}
			}
		}catch (Exception e) {
		}
		
		return false;
	}
	
}
