/*
 * Builds storage paths for photos, videos, screenshots, configuration and crop files. Media names
 * combine an IMG_ or VID_ prefix, the user number when one exists, and a yyMMdd_HHmmss timestamp,
 * and they go into a per-user, per-day folder under the app's data root. The storage root is
 * chosen once by getExternalFolderRootPath and cached in storagepath for the life of the process,
 * so Internal must be set before the first lookup.
 */
package com.garbenor.videolive.video;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garbenor.app.AppAplication;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPath {

	/**
	 * Read only during the first root lookup; later changes have no effect once storagepath is
	 * cached.
	 */
	public static boolean Internal = true;// true pic video save path not sdcard(include exSdcard)
	/**
	 * Cached mount point or files directory; it is empty until the first getExternalFolderRootPath
	 * call.
	 */
	private static String storagepath;
	public static String generatePicturePath(){
    	//生成图片的文件名
    	final String number = VideoBaseApplication.getUserNumber();
    	final String name;
    	if(TextUtils.isEmpty(number)){
    		name ="IMG_"+formatFileName() + ".jpg";
    	}else{
    		name ="IMG_"+number+"_"+formatFileName() + ".jpg";
    	}
    	
    	return getAppCameraPath(XApplication.getApplication())+name;
    }
    
    public static String generateVideoPath(String admand){
    	final String number = VideoBaseApplication.getUserNumber();
    	final String name;
    	if(TextUtils.isEmpty(number)){
    		// The suffix follows the timestamp, giving VID_<number>_<yyMMdd_HHmmss>l.mp4 for "l".
    		// Timestamps have one-second resolution, so two calls with the same suffix within one
    		// second give the same name.
    		name = "VID_"+formatFileName() + admand + ".mp4";
    	}else{
    		name = "VID_"+number+"_"+formatFileName() + admand + ".mp4";
    	}
    	return getAppCameraPath(XApplication.getApplication())+name;
    }
    public static String formatFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = DateFormatUtils.getDateFormat("yyMMdd_HHmmss");
        return dateFormat.format(date);
    }
	protected static String getExternalFolderCachePath(Context pContext){
		return getExternalFolderRootPath(pContext)+"/xbcx/data/"+pContext.getPackageName()+"/";
	}
	public static String getExternalFolderRootPath(Context ctx){
		// Computed once; later calls return the cached value even if cards are mounted or removed.
		if(TextUtils.isEmpty(storagepath)){
			GetLocalFileUtils.SDCardInfo newPath = null;
			for(GetLocalFileUtils.SDCardInfo sdCardInfo:GetLocalFileUtils.getAllSDCard(ctx)){
				if(!sdCardInfo.isMounted()){
					continue;
				}
				// In internal mode the first mounted internal card wins and all other cards are
				// skipped.
				if(Internal){
					if(sdCardInfo.isInternal()){
						newPath = sdCardInfo;
						break;
					}
					continue;
				}
				
				// Otherwise an internal card is kept only as a fallback, and the search goes on
				// for another card.
				if(sdCardInfo.isInternal()){
					newPath = sdCardInfo;
					continue;
				}
				
				// Writability probe: a small "debug" file is written at the mount point, and any
				// write failure skips the card; the first card that passes wins.
				File file = new File(sdCardInfo.getMountPoint(),"debug");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					fos.write("debug".getBytes());
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					continue;
				} catch (IOException e1) {
					e1.printStackTrace();
					continue;
				} finally {
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
				newPath = sdCardInfo;
				break;
			}
			if(newPath!=null){
				storagepath = newPath.getMountPoint();
			}else{
				// When no mounted card qualifies, the app's private files directory is used.
				storagepath = ctx.getFilesDir().getAbsolutePath();
			}
		}
		return storagepath;
	}
	public static boolean isExternalStorageMounted(){
    	return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
	
	public static String getAppConfigurationUsers(Context ctx){
		String prefix = ctx.getFilesDir()+"/";
		// Uses the external storage root when it is mounted, and the private files directory
		// otherwise.
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			prefix = android.os.Environment.getExternalStorageDirectory().getPath()+"/";
		}
		return prefix + "xbcx/configuration/users.txt";
	}
	
	public static String getAppConfigurationPath(Context pContext){
    	String ret = null;
    	if(SystemUtils.isExternalStorageMounted()){
    		ret =  Environment.getExternalStorageDirectory().getPath();
    	}else{
    		ret =  getSystemFolderCachePath(pContext);
    	}
    	String appPackgeName = AppAplication.getAppContext().getPackageName();
    	// One package name uses a shared folder; every other package gets its own per-package
    	// folder.
    	if("com.garbenor.waiqing_videolive".equals(appPackgeName)){
    		return ret + "/xbcx/configuration/mediapath";
    	}
    	return  ret + "/xbcx/"+appPackgeName+"/configuration/mediapath";
    }
	protected static String getSystemFolderCachePath(Context pContext){
		return pContext.getFilesDir().toString();
    }
    
    public static String getAppCameraParentPath(Context pContext){
    	return getExternalFolderCachePath(pContext)+"Camera/"+pContext.getString(R.string.app_name)+"/";
    }
    
	public static String getAppCameraPath(Context pContext) {
		final String number = VideoBaseApplication.getUserNumber();
		// With no user number the folder is the user name; otherwise it is name_number. Either is
		// followed by a yyyyMMdd day folder.
		if(TextUtils.isEmpty(number)){
			return getAppCameraParentPath(pContext)+VideoBaseApplication.getUserName()+"/"
					+ timeFolder() + "/";
		}
		
    	return getAppCameraParentPath(pContext)+VideoBaseApplication.getUserName()+"_"+number+"/"
    			+ timeFolder() + "/";
    }
	
	private static String timeFolder(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = DateFormatUtils.getDateFormat("yyyyMMdd");
        String folder = dateFormat.format(date);
        return folder;
	}
	
	public static String getAppScreenShotPath(Context pContext){
    	return getExternalFolderCachePath(pContext)+"ScreenShot/"+VideoBaseApplication.getUserName()+"/";
    }
    
    public static String getRecordVedioPath(Context pContext,String pFileName){
    	return getAppCameraPath(pContext)+pFileName;
    }
	
	public static String getVideoBackCropPath(final Context pContext){
		return getExternalFolderCachePath(pContext)+"crop.png";
	}
}
