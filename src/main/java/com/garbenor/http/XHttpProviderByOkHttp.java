/*
 * Implements XHttpProvider on OkHttp. GET and POST share one lazily built client, and downloads
 * write a URL to a local file while reporting progress and outcome on the passed Event. Two static
 * clients are kept: one whose proxy setup follows ProxyManager and the build type, used by get and
 * post, and one with OkHttp defaults, used for plain HTTP downloads. Downloads of OSS URLs first
 * go through the Aliyun OSS client, with the URL path as the object key, and return on success; on
 * failure, or for any other URL, the file is fetched by HTTP GET. All network calls block the
 * calling thread.
 */
package com.garbenor.http;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.garbenor.aliyun.AliyunClient;
import com.garbenor.aliyun.AliyunCompat;
import com.garbenor.aliyun.AliyunKey;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpProvider;
import com.garbenor.core.http.XHttpProviderParams;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.ProxyManager;
import com.garbenor.utils.SystemUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XHttpProviderByOkHttp implements XHttpProvider{
	
	/**
	 * Shared default client, built by buildHttpClient on the first getClient call; if building
	 * fails it stays null and is rebuilt on the next call.
	 */
	private static OkHttpClient CLINENT;
	
	/**
	 * Shared client for get and post, built lazily by getClientNoProxy; it routes through an HTTP
	 * proxy when ProxyManager reports one.
	 */
	private static OkHttpClient CLINENT_NO_PROXY;
	
	/**
	 * Builds the client with a 6-second connect and write timeout, a 50-second read timeout and a
	 * 50-second cap on the whole call; if building throws, the error is logged and null is
	 * returned.
	 */
	private static OkHttpClient buildHttpClientNoProxy(){
		FileLogger.getInstance("http").log("buildHttpClient");
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.callTimeout(50, TimeUnit.SECONDS)
					.writeTimeout(6, TimeUnit.SECONDS)
					.connectTimeout(6, TimeUnit.SECONDS)
					.readTimeout(50, TimeUnit.SECONDS);
			
			
			// A stored proxy host with a non-zero port, such as a host with port 8080, sends all
			// traffic through that HTTP proxy; otherwise release builds bypass any system proxy,
			// while debug builds keep OkHttp's default proxy selection.
			String oldHost = ProxyManager.getInstance().getOldProxyHost();
			int oldPort = ProxyManager.getInstance().getOldProxyPort();
			if (oldHost != null && oldPort != 0) {
				FileLogger.getInstance("http").log("oldHost:%s,oldPort:%s",oldHost,oldPort);
				builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						oldHost, oldPort)));
			} else {
				if (!SystemUtils.isDebug()) {
					FileLogger.getInstance("http").log("Proxy.NO_PROXY");
					builder.proxy(Proxy.NO_PROXY);
				}
			}
			return builder.build();
		} catch (Exception e) {
			FileLogger.getInstance("http").log(e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses the same timeouts as the other client but sets no proxy, so OkHttp's default proxy
	 * selection applies.
	 */
	private static OkHttpClient buildHttpClient(){
		FileLogger.getInstance("http").log("buildHttpClient");
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.callTimeout(50, TimeUnit.SECONDS)
					.writeTimeout(6, TimeUnit.SECONDS)
					.connectTimeout(6, TimeUnit.SECONDS)
					.readTimeout(50, TimeUnit.SECONDS);
			return builder.build();
		} catch (Exception e) {
			FileLogger.getInstance("http").log(e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Double-checked locking on the class builds the client once; a null result from the builder
	 * leaves the field null, so the next call tries again.
	 */
	public static OkHttpClient getClientNoProxy(){
		if(CLINENT_NO_PROXY == null){
			synchronized (XHttpProviderByOkHttp.class) {
				if(CLINENT_NO_PROXY == null){
					CLINENT_NO_PROXY = buildHttpClientNoProxy();
				}
			}
		}
		return CLINENT_NO_PROXY;
	}
	
	public static OkHttpClient getClient(){
		if(CLINENT == null){
			synchronized (XHttpProviderByOkHttp.class) {
				if(CLINENT == null){
					CLINENT = buildHttpClient();
				}
			}
		}
		return CLINENT;
	}
	
	@Override
	public String get(XHttpProviderParams httpParams) throws Exception {
		
		
		Request request = new Request.Builder()
        .url(httpParams.fixUrl)
        .get()
        .build();
		
		Response response = null;
		// Any failure while executing the call, including timeouts, yields null rather than an
		// exception; only reading the body below can throw to the caller.
		try {
			response = getClientNoProxy().newCall(request).execute();
			if(response == null){
				return null;
			}
		} catch (Throwable e) {
			return null;
		}

		return response.body().string();
	}

	@Override
	public String post(XHttpProviderParams httpParams) throws Exception {
		FileLogger.getInstance("http").log("post");
		RequestBody requestBody;
		// With any file parameter the body is multipart: every file goes under the field name file
		// with its own file name and content type, followed by each plain parameter as a text
		// part. Without files the parameters are sent URL-form-encoded.
		if(!httpParams.requestParams.getFileParams().isEmpty()){
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for(RequestParams.FileWrapper fwp : httpParams.requestParams.getFileParams().values()){
				multipartBuilder.addFormDataPart("file", fwp.file.getName(), RequestBody.create(MediaType.parse(fwp.contentType), fwp.file));
			}
	        for(String key : httpParams.requestParams.getParams().keySet()){
	        	multipartBuilder.addFormDataPart(key, httpParams.requestParams.get(key));
	        }
			requestBody = multipartBuilder.build();
		}else{
			FormBody.Builder builder = new FormBody.Builder();
			for(String key : httpParams.requestParams.getParams().keySet()){
				builder.add(key, httpParams.requestParams.get(key));
			}
			requestBody = builder.build();
		}
		Request request = new Request.Builder()
		        .url(httpParams.fixUrl)
		        .post(requestBody)
		        .build();
		Response response = null;
		try {
			// Errors from execute are logged with their message and turned into a null result, as
			// in get.
			try {
				FileLogger.getInstance("http").log("request execute");
				response = getClientNoProxy().newCall(request).execute();
			} catch (Exception e) {
				FileLogger.getInstance("http").log(e.getMessage());
				return null;
			}
			if(response == null){
				return null;
			}
		} catch (Throwable e) {
			return null;
		}

		return response.body().string();
	}

	@Override
	public void download(Event e, String url, String path) throws Exception {
		// OSS URLs are tried through the Aliyun client first; success returns at once, while any
		// failure is recorded on the event and control falls through to the HTTP download below.
		if(AliyunCompat.isOss(url)){
			try {
				URL oss_url = new URL(url);
				// The object key is the URL path without its leading slash plus any query, so
				// /img/a.jpg?x=1 becomes img/a.jpg?x=1; an empty path makes substring throw, which
				// the outer catch turns into the HTTP fallback.
				StringBuffer object_key = new StringBuffer(oss_url.getPath().substring(1));
				String query = oss_url.getQuery();
				if(!TextUtils.isEmpty(query)){
					object_key.append("?"+query);
				}
				
				GetObjectRequest get = new GetObjectRequest(AliyunKey.OSS_BUCKET_NAME, object_key.toString());
		        
		        // The listener does nothing, so progress is reported only by the read loop below.
		        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
		            @Override
		            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
		            }
		        });
		        
		        GetObjectResult object = AliyunClient.getClient().getObject(get);
		        InputStream input = object.getObjectContent();
	            byte[] buffer = new byte[2 * 1024];
	            FileOutputStream outStream = null;
	            try {
	                long total = 0;
	                // Progress is the percentage of bytes written: with a length of 1000 and 250
	                // bytes read it is 25. When the length is unknown or zero it is reported as 0
	                // for every chunk.
	                long length = object.getContentLength();
	                outStream = FileHelper.createFileOutputStream(path);
	                int read;
	                while ((read = input.read(buffer)) != -1) {
	                    total += read;
	                    outStream.write(buffer, 0, read);
	                    int progress = 0;
	                    if (length > 0) {
	                        progress = (int) ((total * 100) / length);
	                    }
	                    e.setProgress(progress);
	                }
	                outStream.flush();
	                e.setSuccess(true);
	                // Returning here skips the HTTP fallback; the finally block still closes both
	                // streams.
	                return;
	            }catch (IOException ioException) {
	                ioException.printStackTrace();
	                e.setFailException(ioException);
	            } catch(Exception exception){
	            	exception.printStackTrace();
	                e.setFailException(exception);
	            } finally {
	                // Close errors are only printed, so a failure to close one stream does not
	                // stop the other from closing or change the recorded result.
	                try {
	                    if (input != null) {
	                        input.close();
	                    }
	                } catch (Throwable closeError) {
	                    closeError.printStackTrace();
	                }

	                try {
	                    if (outStream != null) {
	                        outStream.close();
	                    }
	                } catch (Throwable closeError) {
	                    closeError.printStackTrace();
	                }

	            }
			} catch (Throwable e1) {
				e1.printStackTrace();
				// Only an Exception can be stored on the event; an Error is printed, and the HTTP
				// download still runs.
				if(e1 instanceof Exception){
					e.setFailException((Exception)e1);
				}
			}
		}
		// A failed OSS download falls back to a plain HTTP download
		Request request = new Request.Builder()
                .url(url)
                .build();
		// Unlike get and post, failures of this call are not caught and propagate to the caller.
		Response response = getClient().newCall(request).execute();
		// Only status 200 counts as success; any other code, even another 2xx, fails the event
		// with the HTTP reason phrase.
		if(response.code() == 200){
			InputStream input = null;
            byte[] buffer = new byte[2 * 1024];
            FileOutputStream outStream = null;
            try {
                long total = 0;
                // contentLength is -1 when the server sends no length, which keeps progress at 0,
                // as in the OSS loop.
                long length = response.body().contentLength();
                input = response.body().byteStream();
                outStream = FileHelper.createFileOutputStream(path);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    total += read;
                    outStream.write(buffer, 0, read);
                    int progress = 0;
                    if (length > 0) {
                        progress = (int) ((total * 100) / length);
                    }
                    e.setProgress(progress);
                }
                outStream.flush();
                e.setSuccess(true);
            }catch (IOException ioException) {
                ioException.printStackTrace();
                e.setFailException(ioException);
            } catch(Exception exception){
            	exception.printStackTrace();
                e.setFailException(exception);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }

                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }

            }
		}else{
			e.setFailException(new Exception(response.message()));
			response.close();
		}
		
	}
	
	
	/**
	 * verify returns true for every host name and session.
	 */
	private static class TrustAllHostnameVerifier implements HostnameVerifier {
		
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
	
	/**
	 * Builds a TLS socket factory whose only trust manager is TrustAllCerts; if context setup
	 * throws, the stack trace is printed and null is returned.
	 */
	private static SSLSocketFactory createSSLSocketFactory() {
		SSLSocketFactory ssfFactory = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new TrustAllCerts() },
					new SecureRandom());

			ssfFactory = sc.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ssfFactory;
	}

	/**
	 * Both check methods return without throwing, so no certificate chain is rejected, and an
	 * empty array is returned as the accepted issuers.
	 */
	private static class TrustAllCerts implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

	}
	

}
