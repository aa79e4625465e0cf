/*
 * The OSS client for the host and keys in AliyunKey; reset drops it so the next use is built
 * from new keys.
 */
package com.garbenor.aliyun;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.garbenor.core.XApplication;

public class AliyunClient {

	private static OSS sClient;

	public static synchronized OSS getClient() {
		if (sClient == null) {
			OSSCredentialProvider cp = new OSSPlainTextAKSKCredentialProvider(AliyunKey.OSS_ACCESSID, AliyunKey.OSS_ACCESSKEY);
			String endpoint = AliyunKey.OSS_HOST.contains("://") ? AliyunKey.OSS_HOST : "http://" + AliyunKey.OSS_HOST;
			sClient = new OSSClient(XApplication.getApplication(), endpoint, cp);
		}
		return sClient;
	}

	public static synchronized void reset() {
		sClient = null;
	}
}
