/*
 * Pools byte buffers by exact length: get takes pooled ByteArray objects until one is empty, which
 * gets a new buffer of the requested length, or already has that length; allocation failure
 * returns null.
 */
package com.garbenor.duijiang.service;

public class ByteArrayPool extends ObjectPool<ByteArrayPool.ByteArray> {

	private String tag;

	public ByteArrayPool(int size) {
		super(size);
	}

	public void UserTag(String tag) {
		this.tag = tag;
	}

	public ByteArray get(int length) {
		ByteArray array;
		while (true) {
			array = super.get();
			if (array.data == null) {
				try {
					array.data = new byte[length];
				} catch (OutOfMemoryError e) {
					return null;
				}
				break;
			}
			if (array.data.length == length) {
				break;
			}
		}
		return array;
	}

	@Override
	public synchronized void recycle(ByteArray obj) {
		super.recycle(obj);
	}

	@Override
	protected ByteArray createT() {
		return new ByteArray();
	}

	public static class ByteArray {
		byte[] data;
		int length;
	}
}
