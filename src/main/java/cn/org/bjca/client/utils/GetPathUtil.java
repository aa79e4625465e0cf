/*
 * Holds the config directory and the config file name in static fields shared by all callers. On
 * first use the directory defaults to BJCAROOT under the user's home. setProfileDir and
 * setProfileDir_M override these values, and the getters fill in the directory only while it is
 * still null.
 */
package cn.org.bjca.client.utils;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;

import java.io.File;

public class GetPathUtil {
	private static String BJCAROOT_Path;

	private static String Profile_Name = "SVSClient.properties";

	private static String ROOT_NAME = "BJCAROOT";

	/**
	 * 将配置根目录设为 user.home 下的 BJCAROOT，例如 C:\\Users\\Administrator\\BJCAROOT
	 * 
	 * @return 路径是否已设置
	 */
	public static boolean setConfigPath() {
		String SystemPath = System.getProperty("user.home");
		BJCAROOT_Path = SystemPath + File.separator + ROOT_NAME;
		// Concatenation never yields null, so this returns true in every case; an unset user.home
		// gives "null", then the separator, then BJCAROOT.
		if (BJCAROOT_Path != null) {
			return true;
		} else {
			return false;
		}

	}

	public static String getProfilePath() {
		if (BJCAROOT_Path == null) {
			setConfigPath();
		}
		// Unlike getProfileDir, this does not create the directory.
		return BJCAROOT_Path + File.separator + Profile_Name;
	}

	/*
	 * 返回当前系统的文件分隔符
	 */
	public static String getOsFileSeparator() {
		return System.getProperty("file.separator");

	}

	public static String getProfileDir() {
		if (BJCAROOT_Path == null) {
			setConfigPath();
		}
		File file = new File(BJCAROOT_Path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return BJCAROOT_Path;
	}

	public static void setProfileDir(String Profile_Dir) {
		BJCAROOT_Path = Profile_Dir;
	}
	
	/**
	 * @param ProfilePath 配置文件的全路径
	 * 
	 */
	public static void setProfileDir_M(String ProfilePath) {
		
		
		File file = new File(ProfilePath);		
		
		if (!file.exists()) {
			try {
				// The checked exception is caught at once and rethrown as an unchecked
				// IllegalArgumentException that keeps the message and the cause.
				throw new ApplicationNotFoundException("配置文件路径：" + ProfilePath + "  找不到");
			} catch (ApplicationNotFoundException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		
		// A bare file name has no parent, which leaves the path null, so the next getter falls
		// back to the home-directory default.
		BJCAROOT_Path = file.getParent();
		Profile_Name = file.getName();	
	}

}
