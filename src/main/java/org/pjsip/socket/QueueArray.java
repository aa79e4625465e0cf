/*
 * A thread-safe byte ring buffer: producers enqueue bytes, consumers take a fixed number of bytes
 * once that many are there. Data that does not fit is refused (enqueue returns false).
 */
package org.pjsip.socket;

import android.util.Log;

public class QueueArray {

    private final byte[] buffer;
    private final String tag;
    private int head;
    private int size;

    public QueueArray(int capacity, String tag) {
        this.buffer = new byte[Math.max(1, capacity)];
        this.tag = tag;
    }

    public synchronized boolean enqueue(byte[] data, int length) {
        if (length > buffer.length - size) {
            Log.w(tag, "QueueArray full, dropping " + length + " bytes");
            return false;
        }
        int tail = (head + size) % buffer.length;
        int first = Math.min(length, buffer.length - tail);
        System.arraycopy(data, 0, buffer, tail, first);
        System.arraycopy(data, first, buffer, 0, length - first);
        size += length;
        return true;
    }

    /** The next length bytes, or null while fewer are queued. */
    public synchronized byte[] dequeue(int length) {
        if (length <= 0 || length > size) {
            return null;
        }
        byte[] out = new byte[length];
        int first = Math.min(length, buffer.length - head);
        System.arraycopy(buffer, head, out, 0, first);
        System.arraycopy(buffer, 0, out, first, length - first);
        head = (head + length) % buffer.length;
        size -= length;
        return out;
    }

    public synchronized int getValidSize() {
        return size;
    }

    public synchronized void clearQueue() {
        head = 0;
        size = 0;
    }
}
