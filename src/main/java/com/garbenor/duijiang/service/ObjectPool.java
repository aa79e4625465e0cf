/*
 * Keeps up to poolSize recycled objects and hands them out again, their content untouched, before
 * createT makes new ones.
 */
package com.garbenor.duijiang.service;

import java.util.LinkedList;

public abstract class ObjectPool<T> {
	private final LinkedList<T> mList = new LinkedList<T>();
	protected int mPoolSize;

	public ObjectPool(int poolSize) {
		mPoolSize = poolSize;
	}

	public synchronized T get() {
		if (mList.size() > 0) {
			return mList.remove(0);
		}
		return createT();
	}

	public synchronized void recycle(T t) {
		if (t != null && mList.size() < mPoolSize) {
			mList.add(t);
		}
	}

	public synchronized void clear() {
		mList.clear();
	}

	protected abstract T createT();
}
