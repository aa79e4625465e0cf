/*
 * Relative server paths that double as event codes for the locate HTTP runners. The fields are
 * public, static and not final, so a reassignment only reaches runners registered after it
 * happens.
 */
package com.garbenor.locate;

public class LocateUrl {

	/**
	 * 获取定位信息
	 */
	public static String GetLocateInfo = "/loc/locus/islocation";
	/**
	 * A successful result of this event makes LocateManager restart the service with a forced info
	 * fetch.
	 */
	public static String AgreeLocus = "/loc/locus/agree";
	/**
	 * 轮询上传
	 */
	public static String UploadLocation = "/loc/locus/timeupload";
	/**
	 * 即时上传
	 */
	public static String UploadTimelyLocation = "/locus/online";
	/**
	 * 异常上报
	 */
	public static String UploadUnusual = "/locus/upstatus";
	
	public static String IM_SendPing = "xxx";
	
	/**
	 * 在线定位
	 */
	public static String LocusRealTimeLocate = "/loc/locus/onlinelocate";
	
	/**
	 * 在线补点
	 */
	public static String LocusRealTimeLocationFix = "/loc/locus/onlinefix";
	
}
