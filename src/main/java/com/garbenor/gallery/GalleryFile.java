/*
 * Works out the folders the gallery uses, using static state shared by every caller. The law
 * folder comes from a JSON config file on storage when one can be read. Otherwise it falls back to
 * a Camera folder named after the app, under external storage or internal files. readConfig caches
 * the raw file text in configStr, which getExecuteLawFile parses. The app name and package name
 * are cached the same way.
 */
package com.garbenor.gallery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.GalleryLog;
import com.garbenor.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFile {
	
	/**
	 * This is read from the application when the class loads. setAppPackageName can replace it,
	 * which changes where getAppConfigurationPath looks for the config file.
	 */
	protected static String AppPackageName = XApplication.getApplication().getPackageName();
	protected static String AppName;
	
	public static final String DCIM_FilePath = Environment.
			getExternalStorageDirectory().toString() + "/DCIM";
	
	public static final String Picture_FilePath = Environment.
			getExternalStorageDirectory().toString() + "/Pictures";
	
	public static void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}
	
	/**
	 * Holds the config text from the last non-empty read. It is never cleared, so once set, later
	 * edits to the file are not picked up.
	 */
	private static String configStr;
	
	public static String getConfigStr() {
		return configStr;
	}
	
	/**
	 * 获取路径 子目录下文件名或者目录名
	 * @param path
	 * @param endFileIndex 由下至上层数
	 */
	public static String getSubFileName(String path, int endFileIndex){
		// Counts path segments from the end. For "/a/b/c.jpg" the split gives ["", "a", "b",
		// "c.jpg"], so 1 gives "c.jpg", 2 gives "b" and 4 gives "". An index above the segment
		// count returns null. The index must be at least 1.
		String[] strings = path.split("/");
		if(endFileIndex <= strings.length){
			return strings[strings.length - endFileIndex];
		}
		return null;
	}
	
    protected static String getSystemFolderCachePath(Context context) {
        return context.getFilesDir().toString();
    }
    
    public static String appendFile(String parent, String pathSegment) {
    	// An empty segment returns parent unchanged, so no trailing slash is added.
    	if(TextUtils.isEmpty(pathSegment)) {
    		return parent;
    	}
        return parent + "/" + pathSegment;
    }
    
    /**
     * 如果存在配置文件 优先读取配置文件路径 否则获去默认路径
     * @param context
     */
	public static String getExecuteLawFile(Context context) {
		// The file is read only while nothing is cached. If it is missing or empty, the read is
		// tried again on every call.
		if(TextUtils.isEmpty(configStr)){
			readConfig(context);
		}
		if(!TextUtils.isEmpty(configStr)){
			try {
				JSONObject jo = new JSONObject(configStr);
				String fileName = jo.getString("filepath");
				// The trailing slash is stripped so the join does not produce "//". For example,
				// "/sdcard/law/" with user folder "u1" gives "/sdcard/law/u1", and an empty user
				// folder gives "/sdcard/law".
				if(!TextUtils.isEmpty(fileName) && fileName.endsWith("/")){
					fileName = fileName.substring(0, fileName.length() -1);
				}
				return GalleryFile.appendFile(fileName, UserManager.getInstance().getUserFolder());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when there is no config or the JSON fails to parse, for example when the
		// "filepath" key is missing.
		return getAppCameraParentPath(context);
	}
	
	public static String getLawAppName(Context context) {
		// The looked-up label is cached for the life of the process, even when it is the fallback
		// string.
		if(AppName == null) {
			AppName = getAppNameByPackageName(context, context.getPackageName());
		}
		return AppName;
	}
	
	public static String getAppNameByPackageName(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package falls back to the law_app_name string resource.
			return context.getString(R.string.law_app_name);
			
		}
		String applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
		
		return applicationName;
	}
	
    public static String getAppCameraParentPath(Context context){
        // When storage is mounted the result is <external>/xbcx/data/<package>/Camera/<app name>;
        // otherwise it is <files dir>/Camera/<app name>.
        return (SystemUtils.isExternalStorageMounted() ? 
        		getExternalFolderCachePath(context) : getSystemFolderCachePath(context)) 
        		+ "/Camera" + "/" + getLawAppName(context);
    }
    
    protected static String getExternalFolderCachePath(Context context){
		return Environment.getExternalStorageDirectory().getPath() + "/xbcx/data/" + context.getPackageName();
	}
    
	//读取app配置文件存放路径
	public static String getAppConfigurationPath(Context context) {
		// Gives <storage root>/<package>/xbcx/configuration/mediapath, where the package comes
		// from getAppPackageName.
		return (SystemUtils.isExternalStorageMounted() ?
				Environment.getExternalStorageDirectory().getPath()
				: getSystemFolderCachePath(context)) + "/" + getAppPackageName(context)
				+ "/xbcx/configuration/mediapath";
	}
	
	public static String getAppPackageName(Context context) {
		// Falls back to the context's package only when AppPackageName has been set to null.
		return AppPackageName == null ? context.getPackageName() : AppPackageName;
	}
	
	public static String readConfig(Context context) {
		return readConfig(getAppConfigurationPath(context));
	}
	
	public static String readConfig(String fileName) {
		FileInputStream fileinputstream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				// 读取配置文件
				fileinputstream = new FileInputStream(file);
				inputStreamReader = new InputStreamReader(fileinputstream);
				bufferedReader = new BufferedReader(inputStreamReader);

				StringBuffer sb = new StringBuffer();
				String line_text;
				// Lines are joined with no separator, so the JSON must not need its line breaks.
				while ((line_text = bufferedReader.readLine()) != null) {
					sb.append(line_text);
				}

				// An empty file returns null without touching the cache. A missing file, or any
				// exception while reading, also ends in null.
				if (TextUtils.isEmpty(sb)) {
					return null;
				}
				GalleryLog.i("Gallery", "readConfig ：" + sb.toString());
				configStr = sb.toString();
				return configStr;

			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileinputstream != null) {
				try {
					fileinputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return null;
	}

}
