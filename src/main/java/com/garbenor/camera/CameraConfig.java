/*
 * Static device helpers. They keep a current camera position, decide from the build model and
 * brand whether captured images need a 90-degree turn, and read the firmware version string from a
 * content provider, parsing it to a float.
 */
package com.garbenor.camera;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garbenor.core.XApplication;

public class CameraConfig {
	
	/**
	 * Shared by all callers. It is written by setPosition and read only by isCameraId.
	 */
	public static int position;
	public static void setPosition(int positon) {
		CameraConfig.position = positon;
	}
	
	public static boolean isCameraId(int positon) {
		return CameraConfig.position==positon;//当前是指定值
	}
	
	/**拍照和视频是否需要调整90度旋转（B350/B310按当前摄像头判断，其他机型按Z3判断）*/
	public static boolean isCamera90(){
		// For the two listed models the answer depends on the current XCamera id. Otherwise only
		// the model string is checked, whereas the int overload also checks the brand, so the two
		// overloads can differ.
		if(isB350() || isB310()){
			return XCamera.isCameraId(0);
		}
		return isZ3();
	}

	public static boolean isCamera90(int cameraId){
		if(isB350() || isB310()){
			return cameraId==0;
		}
		return isHisenseZ3();
	}

	public static boolean isHisenseZ3(){
		return android.os.Build.MODEL != null && android.os.Build.BRAND != null
				&& android.os.Build.MODEL.contains("Z3A1") && android.os.Build.BRAND.equals("Hisense");
	}
	public static boolean isZ3(){
		String model = CameraConfig.getSystemModel();
		if(!TextUtils.isEmpty(model)){
			return model.contains("Z3A1");
		}
		return false;
	}
	
	public static boolean isCamera180(){
		return false;
	}
	
	/**判断是否是B350*/
	public static boolean isB350(){
		return android.os.Build.MODEL != null && android.os.Build.BRAND != null
				&& android.os.Build.MODEL.contains("B350") && android.os.Build.BRAND.equals("JZN");
	}

	public static boolean isB310(){
		return android.os.Build.MODEL != null && android.os.Build.BRAND != null
				&& android.os.Build.MODEL.contains("B310") && android.os.Build.BRAND.equals("JZN");
	}
	
	/**获取手机型号 {@link android.os.Build#MODEL}*/
	public static String getSystemModel(){
		return android.os.Build.MODEL;
	}
	/**获取系统固件版本，解析失败时返回0*/
    public static float getSystemVerCode(){
    	// Returns 0 when the version is null or not a number, because the parse exception is
    	// caught. "2.5", for example, gives 2.5f.
    	float verCode = 0.0f;
    	try {
			String vc = getSystemVersion();
			verCode = Float.valueOf(vc);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return verCode;
    }
	public static String getSystemVersion() {
		String version = "";
		final String CONTENT_URI = "content://com.garbenor.xdeamon.update.SystemUpdateContentProvider/softwareupdate/current";
		Cursor cursor = null;
		try {
			cursor = XApplication.getApplication().getContentResolver()
					.query(Uri.parse(CONTENT_URI), new String[] { "ver" },
							null, null, null);
			if(cursor!=null){
				// version becomes null when the cursor has no rows. It keeps its initial value
				// when the query gives no cursor or throws.
				version = cursor.moveToNext() ? cursor.getString(0) : null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the cursor is closed even after an exception.
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return version;
	}



}
