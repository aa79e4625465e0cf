/*
 * Pools sample buffers by exact length, as ByteArrayPool does for bytes: get takes pooled arrays
 * until one is empty, which gets a new buffer of the requested length, or has that length.
 */
package com.garbenor.duijiang.service;

public class ShortArrayPool extends ObjectPool<ShortArrayPool.ShortArray> {

	public ShortArrayPool(int size) {
		super(size);
	}

	public ShortArray get(int length) {
		ShortArray array;
		while (true) {
			array = super.get();
			if (array.data == null) {
				array.data = new short[length];
				break;
			}
			if (array.data.length == length) {
				break;
			}
		}
		return array;
	}

	@Override
	protected ShortArray createT() {
		return new ShortArray();
	}

	public static class ShortArray {
		short[] data;
		int length;
	}
}
