/*
 * Background thread that turns 16-bit PCM buffers into a rough loudness level and reports it to
 * LiveService on the handler's thread. Producers call add_Send or add_Play, which copy the bytes
 * into pooled arrays and queue them only when the collector is not paused and the mode matches.
 * run drains that queue, computes volume, posts a message and recycles the array. The constructor
 * leaves the collector paused, so resum must be called before any data is accepted. pause clears
 * the queue and reports 0, and release ends the loop.
 */
package com.garbenor.duijiang.service;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncDecibelCollecter extends Thread{

    public enum CollectType{
        Send,
        Play
    }
    
    private boolean hasAudioRecordPermission;
    
    private List<ByteArrayPool.ByteArray> data;
    private int volume;
    private ByteArrayPool bytearraypool = new ByteArrayPool(30);
    private AtomicBoolean mAtomicAlive = new AtomicBoolean();
    private AtomicBoolean mAtomicPause = new AtomicBoolean();
    private CollectType type = CollectType.Send;
    
    private LiveService service;
    private long lastSendCleanDecibelMessageTime = 0;
    private long collectDecibelStartTime;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * Message 0 reports the current volume. When volume is above 5, at most once every 350 ms it
     * reschedules message 1, which reports 0 so the meter falls back to silence if no newer level
     * arrives.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if( service != null ){
                if( msg.what == 1 ){
                    service.nofityDecibelChange(0);
                }else{
                    if( volume > 5 && System.currentTimeMillis() - lastSendCleanDecibelMessageTime >= 350 ){
                        lastSendCleanDecibelMessageTime = System.currentTimeMillis();
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, 350);
                    }
                    service.nofityDecibelChange(volume);
                }
            }
        };
    };
    
    /**
     * Starts paused with an empty queue. The start time and the false permission flag drive
     * hasAudioRecordPermission.
     */
    public AsyncDecibelCollecter(LiveService service){
        this.service = service;
        data = new LinkedList<ByteArrayPool.ByteArray>();
        mAtomicAlive.set(true);
        mAtomicPause.set(true);
        bytearraypool.UserTag("AsyncDecibelCollecter");
        collectDecibelStartTime = System.currentTimeMillis();
        hasAudioRecordPermission = false;
    }
    
    /**
     * The notify wakes run out of its wait so it sees the alive flag cleared, exits and clears the
     * pool. The service is set to null so any message still delivered reports nothing.
     */
    public void release(){
        mAtomicAlive.set( false);
        mAtomicPause.set(true);
        type = null;
        handler.removeCallbacksAndMessages(null);
        service = null;
        synchronized (data) {
            data.notify();
        }
    }
    
    /**
     * Returns true for the first 10 seconds. After that it returns true only if add_Send has been
     * called at least once.
     */
    public boolean hasAudioRecordPermission() {
        if(System.currentTimeMillis() - collectDecibelStartTime > 10000) {// 超过10秒没有收到数据才认为没有麦克风权限
            return hasAudioRecordPermission;
        }
        return true;
    }

    public void add_Send(byte[] buffer,int length ){
        // The flag is set on every call, even while paused or in Play mode.
        hasAudioRecordPermission = true;
        if( !mAtomicPause.get() && type == CollectType.Send ){
            ByteArrayPool.ByteArray array;
            array = bytearraypool.get(length);
            array.length = length;
            // The bytes are copied into a pooled array, so the caller may reuse buffer as soon as
            // this returns.
            System.arraycopy(buffer, 0, array.data, 0, array.length);
            synchronized (data) {
                data.add(array);
                data.notify();
            }
        }
    }
    
    public void add_Play(byte[] buffer ,int length){
        if( !mAtomicPause.get() && type == CollectType.Play ){
            ByteArrayPool.ByteArray array;
            array = bytearraypool.get(length);
            array.length = length;
            System.arraycopy(buffer, 0, array.data, 0, array.length);
            synchronized (data) {
                data.add(array);
                data.notify();
            }
        }
    }
    
    /**
     * collecttype decides whether add_Send or add_Play input is accepted; input for the other mode
     * is ignored.
     */
    public void resum(CollectType collecttype){
        type = collecttype;
        mAtomicPause.set(false);
    }
    
    public void pause(){
        mAtomicPause.set(true);
        type = null;
        // Queued buffers are dropped without being recycled. removeMessages(0) discards stale
        // level updates, and the message sent afterwards reports 0 immediately.
        synchronized (data) {
            data.clear();
        }
        handler.removeMessages(0);
        volume = 0;
        handler.sendEmptyMessage(0);
    }
    
    @Override
    public void run() {
        super.run();
        
        while (mAtomicAlive.get()) {
            ByteArrayPool.ByteArray array = null;
            synchronized( data ){
                if (data.size() > 0 ) {
                    array = data.remove(0);
                }
            }
            // With nothing queued the thread waits on data until an add method, pause's clear or
            // release notifies it.
            if (array == null) {
                synchronized( data ){
                    try {
                        if (data.isEmpty() && mAtomicAlive.get()) {
                            data.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }

            double sum = 0;
            // Each byte pair is a little-endian signed sample, and their absolute values are
            // summed. The bound i < length - 1 skips a trailing odd byte.
            for(int i = 0 ; i < array.length -1 ; i+=2 ){
                short s = (short)((array.data[i] & 0xFF) | (( array.data[i+1] & 0xFF) << 8));
                sum+=Math.abs(s);
            }
            // The sum is divided by the byte count, so m is half the mean absolute sample. For
            // example, 160 samples of magnitude 1000 in 320 bytes sum to 160000, so m is 500 and
            // volume is log10(501) * 10, about 26.
            int m = (int)(sum / array.length);
            // The +1 maps silence to log10(1) = 0, which avoids log10(0).
            volume = (int)(Math.log10(m + 1 ) * 10);
            handler.sendEmptyMessage(0);
            
            bytearraypool.recycle(array);
        }
        
        bytearraypool.clear();
        bytearraypool = null;
        data.clear();
    }
}
