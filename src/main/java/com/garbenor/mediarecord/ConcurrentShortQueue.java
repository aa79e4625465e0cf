/*
 * Fixed-capacity ring of 16-bit samples shared by the recording thread (put) and the encoding
 * thread (get). When the ring is full the oldest samples make room for the new ones.
 */
package com.garbenor.mediarecord;

public class ConcurrentShortQueue {

	private final short[] mBuffer;
	private int mHead;
	private int mLength;

	public ConcurrentShortQueue(int capacity) {
		mBuffer = new short[capacity];
	}

	public synchronized int length() {
		return mLength;
	}

	public synchronized void put(short[] data, int offset, int size) {
		final int capacity = mBuffer.length;
		if (size > capacity) {
			offset += size - capacity;
			size = capacity;
		}
		int overflow = mLength + size - capacity;
		if (overflow > 0) {
			mHead = (mHead + overflow) % capacity;
			mLength -= overflow;
		}
		int tail = (mHead + mLength) % capacity;
		for (int i = 0; i < size; ++i) {
			mBuffer[(tail + i) % capacity] = data[offset + i];
		}
		mLength += size;
	}

	/** Fills out from the oldest samples; returns how many were taken (at most out.length). */
	public synchronized int get(short[] out) {
		final int n = Math.min(out.length, mLength);
		for (int i = 0; i < n; ++i) {
			out[i] = mBuffer[(mHead + i) % mBuffer.length];
		}
		mHead = (mHead + n) % mBuffer.length;
		mLength -= n;
		return n;
	}
}
