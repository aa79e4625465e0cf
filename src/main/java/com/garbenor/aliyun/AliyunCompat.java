package com.garbenor.aliyun;

import android.net.Uri;

/** Tells urls of the configured OSS bucket from other urls. */
public class AliyunCompat {

	public static boolean isOss(String url) {
		if (url == null || AliyunKey.OSS_HOST.length() == 0) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.endsWith(AliyunKey.OSS_HOST);
	}
}
