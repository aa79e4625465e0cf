/*
 * The form of one request: string values in insertion order, plus files for a multipart upload.
 */
package com.garbenor.core.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	/** A file part and its content type. */
	public static class FileWrapper {
		public final File file;
		public final String contentType;

		public FileWrapper(File file, String contentType) {
			this.file = file;
			this.contentType = contentType;
		}
	}

	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, FileWrapper> mFileParams = new LinkedHashMap<String, FileWrapper>();

	public RequestParams() {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RequestParams(Map map) {
		if (map != null) {
			for (Object o : map.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (e.getKey() != null && e.getValue() != null) {
					mParams.put(e.getKey().toString(), e.getValue().toString());
				}
			}
		}
	}

	public RequestParams(RequestParams other) {
		mParams.putAll(other.mParams);
		mFileParams.putAll(other.mFileParams);
	}

	public RequestParams add(String key, String value) {
		if (key != null && value != null) {
			mParams.put(key, value);
		}
		return this;
	}

	public RequestParams put(String key, String value) {
		return add(key, value);
	}

	public RequestParams put(String key, int value) {
		return add(key, String.valueOf(value));
	}

	public RequestParams put(String key, File file) {
		return put(key, file, "application/octet-stream");
	}

	public RequestParams put(String key, File file, String contentType) {
		if (key != null && file != null) {
			mFileParams.put(key, new FileWrapper(file, contentType));
		}
		return this;
	}

	public String get(String key) {
		return mParams.get(key);
	}

	public boolean contains(String key) {
		return mParams.containsKey(key) || mFileParams.containsKey(key);
	}

	public void remove(String key) {
		mParams.remove(key);
		mFileParams.remove(key);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public Map<String, FileWrapper> getFileParams() {
		return mFileParams;
	}

	/** The string values as a url query ("a=1&b=2"), url-encoded. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return mParams.toString() + (mFileParams.isEmpty() ? "" : " files=" + mFileParams.keySet());
	}
}
