/*
 * Image downloader that strips the gray-image suffix from URIs before loading. It opens HTTP
 * connections through the system default proxy when SystemUtils reports a WAP network and a proxy
 * host is set. Stream loading is routed to getStreamFromOtherSource.
 */
package com.tencent.qcloud.suixinbo;

import android.content.Context;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class DJXImageDownloader extends BaseImageDownloader {
	
	public DJXImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		VedioLiveDebugLog.write("createConnection :" + url);
		// Uri.encode leaves the listed characters unescaped, so URL delimiters and existing
		// %-escapes survive while other characters, such as spaces, get percent-encoded.
		url = Uri.encode(DJXImageDecoder.removeGrayPicUrl(url),"@#&=*+-_.,:!?()/~'%");
		HttpURLConnection conn = null;
		if(SystemUtils.isWapNet()){
			String proxyHost = Proxy.getDefaultHost();
			int port = Proxy.getPort(XApplication.getApplication());
			// On a WAP network with no default proxy host, the connection is opened directly, the
			// same as on other networks.
			if(TextUtils.isEmpty(proxyHost)){
				conn = (HttpURLConnection) new URL(url).openConnection();
			}else{
				conn = (HttpURLConnection) new URL(url).openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port)));
			}
		}else{
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		// The gray suffix is removed here as well, because this path receives the URI with
		// "_offline" still attached.
		return getStreamFromOtherSource(DJXImageDecoder.removeGrayPicUrl(imageUri), extra);
	}
	
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
    	return null;
    }
}
