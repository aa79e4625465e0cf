/*
 * Installs secondary dex files at application startup and can first pause until they are ready.
 * attachBaseContext checks a resource flag and skips all work in ":loaddex" or ":locate"
 * processes. Otherwise it compares the SHA1 digest of each assets/classesN.dex in the APK manifest
 * with the value stored in preferences named after the app version. On a mismatch it launches
 * LoadDexActivity and polls until the digests match or ten seconds pass, then calls
 * MultiDex.install. installFinish stores the current digests so that later checks return false.
 */
package com.garbenor.core.multidex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class XMultiDex {
	
	/**
	 * Set only when the flag is "1", and getPackageInfo dereferences it, so attachBaseContext must
	 * run before needWait or installFinish.
	 */
	static Application sApplication;
	static XMultiDexListener sListener;
	
	public static void setXMultiDexListner(XMultiDexListener l){
		sListener = l;
	}

	public static void attachBaseContext(Application application,Context context){
		
		if("1".equals(application.getString(R.string.use_multi_dex))){
			sApplication = application;
			
			long ms = System.currentTimeMillis();
			// Processes whose name contains ":loaddex" or ":locate" skip both the wait and
			// MultiDex.install.
			if(quickStart() == false){
				if(needWait(context)){
					waitForDexopt(context);
				}
				MultiDex.install(application);
				System.out.println("attach Elapsed:"+(System.currentTimeMillis()-ms));
			}
		}
    }
	
	private static boolean quickStart(){
		String processName = XApplication.getCurProcessName(sApplication);
		if(TextUtils.isEmpty(processName) == false && (processName.contains(":loaddex") || processName.contains(":locate"))){
			System.out.println("loadDex:process-"+processName+" quick start");
			return true;
		}
		return false;
	}
    
	// Returns true while any secondary dex digest in the APK manifest differs from the stored one
  	private static boolean needWait(Context context){
		// Naming the file by versionName means a new app version starts with no stored digests.
		// MODE_MULTI_PROCESS is meant to let polling see digests that another process commits.
		SharedPreferences preferences = context.getSharedPreferences(getPackageInfo().versionName,getSharedPreferencesMode());
		final String apkZipName = context.getApplicationInfo().sourceDir;
		JarFile jarFile = null;
		try{
			jarFile = new JarFile(apkZipName);
			Manifest manifest = jarFile.getManifest();
			Map<String, Attributes> m = manifest.getEntries();
			// Scanning starts at classes2 and stops at the first missing index. If only classes2
			// and classes4 are listed, just classes2 is checked.
			int index = 2;
			Attributes attributes = m.get("assets/classes"+index+".dex");
			while(attributes != null){
				String sha1 = attributes.getValue("SHA1-Digest");
				System.out.println("loadDex:dex"+index+"-sha1:"+sha1);

				// A key that was never stored reads as "", so any present digest counts as changed
				// until installFinish has written it.
				if(!TextUtils.equals(sha1, preferences.getString(getDexSharedPreferenceKey(index), ""))){
					return true;
				}
				index++;
				String key = "assets/classes"+index+".dex";
				attributes = m.get(key);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(jarFile != null){
				try {
					jarFile.close();
				} catch (Throwable e) {}
			}
		}
		return false;
	}
  	
  	private static PackageInfo getPackageInfo(){
  		PackageManager packageManager = sApplication.getPackageManager();
  		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(sApplication.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			// Returns an empty PackageInfo instead of null, so callers can read versionName
			// without a null check on the object.
			packageInfo = new PackageInfo();
		}
		return packageInfo;
	}
   
	public static void installFinish(Context context){
		SharedPreferences preferences = context.getSharedPreferences(getPackageInfo().versionName,getSharedPreferencesMode());
		
		final String apkZipName = context.getApplicationInfo().sourceDir;
		JarFile jarFile = null;
		try{
			jarFile = new JarFile(apkZipName);
			Manifest manifest = jarFile.getManifest();
			Map<String, Attributes> m = manifest.getEntries();
			int index = 2;
			Attributes attributes = m.get("assets/classes"+index+".dex");
			Editor editor = preferences.edit();
			while(attributes != null){
				String sha1 = attributes.getValue("SHA1-Digest");
				// Uses the same key format that needWait reads, for example index 3 gives
				// "dex3-SHA1-Digest".
				editor.putString(getDexSharedPreferenceKey(index), sha1);
				index++;
				String key = "assets/classes"+index+".dex";
				attributes = m.get(key);
			}
			// Digests are written in a single synchronous commit.
			editor.commit();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			IoUtils.closeSilently(jarFile);
		}
	}
	
	private static String getDexSharedPreferenceKey(int index){
		return "dex"+index+"-SHA1-Digest";
	}
    
    private static void waitForDexopt(Context context){
    	if(sListener != null){
    		sListener.onLoadDexActivityLaunched();
    	}
    	Intent intent = new Intent(sApplication, LoadDexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
        long ms = System.currentTimeMillis();
        // Polls every 200 ms. After 10 s it returns with digests still differing, and
        // attachBaseContext installs anyway. An interrupt is only logged, and the loop continues.
        while(needWait(context)){
        	try {
        		long elapsed = System.currentTimeMillis()-ms;
        		System.out.println("loadDex:wait ms:"+elapsed);
        		if(elapsed >= 10*1000){
        			return;
        		}
        		
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
    
    private static int getSharedPreferencesMode(){
    	return Context.MODE_MULTI_PROCESS;
    }
    
    /**
     * onLoadDexActivityLaunched fires in waitForDexopt before LoadDexActivity is started.
     */
    public static interface XMultiDexListener{
    	public void onLoadDexActivityCreated(Activity a);
    	public void onLoadDexActivityLaunched();
    }
}
