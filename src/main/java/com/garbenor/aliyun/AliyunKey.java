/*
 * Where the OSS object store is and the keys to reach it, as the server hands them out at login.
 */
package com.garbenor.aliyun;

public class AliyunKey {

	public static String OSS_BUCKET_NAME = "";
	public static String OSS_HOST = "";
	public static String OSS_ACCESSID = "";
	public static String OSS_ACCESSKEY = "";
	public static String IMAGE_SERVICE = "";

	public static void initHost(String bucketName, String host) {
		OSS_BUCKET_NAME = bucketName == null ? "" : bucketName;
		OSS_HOST = host == null ? "" : host;
	}

	public static void initKey(String accessId, String accessKey) {
		OSS_ACCESSID = accessId == null ? "" : accessId;
		OSS_ACCESSKEY = accessKey == null ? "" : accessKey;
	}

	public static void setImageService(String imageService) {
		IMAGE_SERVICE = imageService;
	}
}
