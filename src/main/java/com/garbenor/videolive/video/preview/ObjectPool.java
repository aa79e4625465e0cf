/*
 * Reuses ByteArrayWrapter objects up to mPoolSize, handing out pooled ones before createT makes
 * new ones.
 */
package com.garbenor.videolive.video.preview;

import java.util.LinkedList;

public abstract class ObjectPool<T extends ByteArrayWrapter> {
    private LinkedList<T> mList;
    protected int mPoolSize;

    private byteArrayRecycle recyle;


    public interface byteArrayRecycle{
        public void recyclebyte(byte[] bytes);
    }


    public void setRecyle(byteArrayRecycle recyle){
        this.recyle = recyle;
    }

    public ObjectPool(int poolSize) {
        mPoolSize = poolSize;
        mList = new LinkedList<T>();
    }

    public synchronized T get() {
        if (mList.size() > 0) {
            return mList.remove(0);
        } else {
            return createT();
        }
    }

    /**
     * The byte array always goes to the callback, even when the pool is full. If the pool has
     * room, the wrapper is emptied and kept; otherwise it is dropped.
     */
    public synchronized void recycle(T t) {
        if (recyle != null && t.buffer != null) {
            recyle.recyclebyte(t.buffer);
        }
        if (canRecycle()) {
            t.length = 0;
            t.buffer = null;
            t.pts = 0;
            mList.add(t);
        }
    }

    public synchronized boolean canRecycle(){
        return mList.size() < mPoolSize;
    }

    public synchronized void clear(){
        mList.clear();
    }

    protected abstract T createT();
}
