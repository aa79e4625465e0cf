/*
 * Reusable byte arrays of the preview picture code, kept by length (at most poolSize of them).
 */
package com.garbenor.videolive.video.preview;

import java.util.LinkedList;

public class ByteArrayObjectPool implements ObjectPool.byteArrayRecycle {

	private final int mPoolSize;
	private final LinkedList<byte[]> mList = new LinkedList<byte[]>();

	public ByteArrayObjectPool(int poolSize) {
		mPoolSize = poolSize;
	}

	/** A kept array of this length, else a new one. */
	public synchronized byte[] get(int length) {
		for (java.util.Iterator<byte[]> it = mList.iterator(); it.hasNext();) {
			byte[] b = it.next();
			if (b.length == length) {
				it.remove();
				return b;
			}
		}
		return new byte[length];
	}

	public synchronized void recycle(byte[] bytes) {
		if (bytes != null && mList.size() < mPoolSize) {
			mList.add(bytes);
		}
	}

	@Override
	public void recyclebyte(byte[] bytes) {
		recycle(bytes);
	}

	public synchronized void clear() {
		mList.clear();
	}
}
