/*
 * One run of an event code: the params it was pushed with, the values its runner returns, success
 * or failure, cancel state, progress and tags. Codes are ints (EventCode counters) or strings (URL
 * paths); an event is equal to another with the same code and the same params.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Event {

	final Object mCode;
	final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	private volatile boolean mSuccess;
	private volatile boolean mCancel;
	private Exception mFailException;
	private String mFailMessage;
	private int mProgress;
	private HashMap<String, Object> mTags;
	private List<EventManager.OnEventListener> mListeners;
	List<OnEventProgressListener> mProgressListeners;

	public Event(Object code, Object... params) {
		mCode = code;
		mParams = params == null ? new Object[0] : params;
	}

	/** The int code; string-coded events answer 0. */
	public int getEventCode() {
		return mCode instanceof Integer ? (Integer) mCode : 0;
	}

	public String getStringCode() {
		return mCode instanceof String ? (String) mCode : String.valueOf(mCode);
	}

	public Object getCode() {
		return mCode;
	}

	public boolean isEventCode(int code) {
		return mCode instanceof Integer && (Integer) mCode == code;
	}

	public boolean isEventCode(String code) {
		return code != null && code.equals(mCode);
	}

	public Object[] getParams() {
		return mParams;
	}

	public Object getParamAtIndex(int index) {
		return index >= 0 && index < mParams.length ? mParams[index] : null;
	}

	@SuppressWarnings("unchecked")
	public <T> T findParam(Class<T> c) {
		for (Object o : mParams) {
			if (c.isInstance(o)) {
				return (T) o;
			}
		}
		return null;
	}

	public void addReturnParam(Object obj) {
		synchronized (mReturnParams) {
			mReturnParams.add(obj);
		}
	}

	public Object getReturnParamAtIndex(int index) {
		synchronized (mReturnParams) {
			return index >= 0 && index < mReturnParams.size() ? mReturnParams.get(index) : null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findReturnParam(Class<T> c) {
		synchronized (mReturnParams) {
			for (Object o : mReturnParams) {
				if (c.isInstance(o)) {
					return (T) o;
				}
			}
		}
		return null;
	}

	public List<Object> getReturnParams() {
		return mReturnParams;
	}

	/** The value of key in the first Map among the return values. */
	public Object getMapReturnParam(String key) {
		Map<?, ?> map = findReturnParam(Map.class);
		return map == null ? null : map.get(key);
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public Exception getFailException() {
		return mFailException;
	}

	public void setFailException(Exception e) {
		mFailException = e;
	}

	public String getFailMessage() {
		if (mFailMessage == null && mFailException != null) {
			return mFailException.getMessage();
		}
		return mFailMessage;
	}

	public void setFailMessage(String msg) {
		mFailMessage = msg;
	}

	public boolean isCancel() {
		return mCancel;
	}

	public void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	public int getProgress() {
		return mProgress;
	}

	/** Stores the progress and tells the progress listeners on the main thread. */
	public void setProgress(int progress) {
		mProgress = progress;
		AndroidEventManager.getInstance().notifyEventProgress(this);
	}

	public synchronized void addTag(String key, Object value) {
		if (mTags == null) {
			mTags = new HashMap<String, Object>();
		}
		mTags.put(key, value);
	}

	public synchronized Object getTag(String key) {
		return mTags == null ? null : mTags.get(key);
	}

	public synchronized void addEventListener(EventManager.OnEventListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<EventManager.OnEventListener>();
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Adds listener at position index of those told when the event ends. */
	public synchronized void addEventListener(int index, EventManager.OnEventListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<EventManager.OnEventListener>();
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(Math.min(index, mListeners.size()), listener);
		}
	}

	public synchronized void removeEventListener(EventManager.OnEventListener listener) {
		if (mListeners != null) {
			mListeners.remove(listener);
		}
	}

	synchronized List<EventManager.OnEventListener> takeEventListeners() {
		List<EventManager.OnEventListener> ret = mListeners;
		mListeners = null;
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Event) {
			Event e = (Event) o;
			return mCode.equals(e.mCode) && Arrays.equals(mParams, e.mParams);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mCode.hashCode() * 31 + Arrays.hashCode(mParams);
	}

	@Override
	public String toString() {
		return "Event[" + mCode + "]";
	}
}
