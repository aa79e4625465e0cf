/*
 * Records microphone PCM into AMR files and uploads each finished file as a voice record for an
 * intercom. startRecord opens a new file, writes the AMR header and starts an EncodeThread. add
 * converts byte buffers to shorts and queues them. stop drains the encoder, closes the file and
 * either queues a Record for upload or deletes the file. The upload thread loads the Records saved
 * in XDB and pushes one AddRecord event per record while the network is available. The AddRecord
 * runner posts the file if it has no url yet, posts the record, then deletes its row; failures are
 * retried a few times or, for two server error ids, passed to IntentUtils.deleteGroup.
 */
package com.garbenor.duijiang.service;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.VedioLiveUtil;
import com.x.security.IntentUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.mediarecord.ConcurrentShortQueue;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import io.kvh.media.amr.AmrEncoder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AsyncMediaRecorder {
    /**
     * Server error ids in a failed AddRecord response that send the record to
     * IntentUtils.deleteGroup instead of a retry.
     */
    public static final int DeleteGroupByManager = 10086;
    public static final int RemoveFromGroupByManager = 10087;
    
    public interface AsyncMediaRecorderListener{
        public void onStopRecord(String filepath,int amrsize);
    }
    
    /**
     * Arrays are taken in byteArray2ShortArray and recycled in putByteBuffer, both within one add
     * call.
     */
    private ShortArrayPool shortarraypool = new ShortArrayPool(30);
    /**
     * Each recording runs its EncodeThread on a pool thread; the upload loop runs on its own thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private EncodeThread thread;
    private DataOutputStream dos;
    /**
     * AMR single-channel file magic, written before any encoded frame.
     */
    private final byte[] header = new byte[] { '#', '!', 'A', 'M', 'R', '\n' };
    private String intercom_id;
    private UpLocalRecordThread upthread;
    
    /**
     * Upload queue worker: run takes Records off records and pushes AddRecord events, and
     * onEventRunEnd handles their results and schedules retries.
     */
    private class UpLocalRecordThread extends Thread implements EventManager.OnEventListener{
        /**
         * Null until run loads it from XDB. addRecord and release synchronize on it, so they
         * require run to have loaded it first.
         */
        private ArrayList<Record> records = null;
        
        private AtomicBoolean mAtomicAlive = new AtomicBoolean();
        /**
         * Events that have been pushed but not yet finished; release cancels them.
         */
        private ArrayList<Event> waitaddevent = new ArrayList<Event>();
        
        public UpLocalRecordThread(){
            mAtomicAlive.set(true);
        }
        
        public void addRecord(Record record){
            if( mAtomicAlive.get() ){
                VedioLiveDebugLog.write("UpLocalRecordThread addRecord");
                synchronized (records) {
                    records.add(record);
                    records.notify();
                }
            }
        }
        
        /**
         * Wakes the loop so it checks the network again, for example after connectivity returns.
         */
        public void notifyUpload(){
            if( mAtomicAlive.get() && records != null ){
                synchronized (records) {
                    records.notify();
                }
            }
        }
        
        public void release(){
            mAtomicAlive.set(false);
            synchronized (records) {
                records.notify();
            }
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            synchronized (waitaddevent) {
                for(Event event : waitaddevent){
                    AndroidEventManager.getInstance().cancelEvent(event);
                }
                waitaddevent.clear();
            }
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Every saved Record is read at start, so records left from a previous shutdown are
            // uploaded again.
            records = (ArrayList<Record>) XDB.getInstance().readAll(Record.class, true);
            
            VedioLiveDebugLog.write("UpLocalRecordThread start");
            while(mAtomicAlive.get()){
                Record ar = null;
                try {
                    // Offline, the loop waits with no timeout, so only addRecord, notifyUpload or
                    // release can resume it.
                    if( SystemUtils.isNetworkAvailable(XApplication.getApplication())){
                        synchronized (records) {
                            if( records.size() > 0 ){
                                ar = records.remove(0);
                            }
                        }
                        if(ar != null){
                            // A size of -1 means the frame count is not known yet. It is parsed
                            // from the file, whose path is the record id, and saved before the
                            // upload.
                            if( ar.size == -1 ){
                                ar.size = AmrParse.parseFrameCount(ar.getId());
                                VedioLiveDebugLog.write("AmrParse.parseFrameCount size:" + ar.size);
                                XDB.getInstance().updateOrInsert(ar, true);
                            }
                            // The event is kept so release can cancel it; its result comes back
                            // through onEventRunEnd.
                            synchronized (waitaddevent) {
                                Event event = AndroidEventManager.getInstance().pushEvent(DuijiangURLUtils.AddRecord, ar);
                                waitaddevent.add(event);
                            }
                        }else{
                            synchronized (records) {
                                records.wait();
                            }
                        }
                    }else{
                        synchronized (records) {
                            records.wait();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if( ar != null ){
                        XDB.getInstance().updateOrInsert(ar, true);
                    }
                }
            }
            // On shutdown, every record still queued gets its frame count if unknown and is
            // saved, so the next start can upload it.
            VedioLiveDebugLog.write("waite add records size:" + records.size() );
            for(Record r : records){
                if( r.size == -1 ){
                    r.size = AmrParse.parseFrameCount(r.getId());
                    VedioLiveDebugLog.write("AmrParse.parseFrameCount size:" + r.size);
                }
                XDB.getInstance().updateOrInsert(r, true);
            }
            records.clear();
        }

        @Override
        public void onEventRunEnd(final Event event) {
            if( event.isEventCode(DuijiangURLUtils.AddRecord) ){
                synchronized (waitaddevent) {
                    waitaddevent.remove(event);
                }
                // A failure with a JSON body is either routed to deleteGroup for the two manager
                // error ids or only logged. A failure without one is retried 5 seconds later on
                // the main thread while addtimes is at most 1. addtimes goes 0 to 1 to 2, so each
                // record gets at most three attempts.
                if( !event.isSuccess()){
                    JSONObject obj = event.findReturnParam(JSONObject.class);
                    final Record r = event.findParam(Record.class);
                    if( obj != null  ){
                        int errorid = obj.optInt("errorid");
                        String error = obj.optString("error");
                        if (errorid == DeleteGroupByManager
                                || errorid == RemoveFromGroupByManager) {
                            IntentUtils.deleteGroup(r, errorid, error);
                        }
                        VedioLiveDebugLog.write("URLUtils.AddRecord " + errorid + ":" + error);
                    }else{
                        VedioLiveDebugLog.write("URLUtils.AddRecord faile:" + event.getFailMessage() + " addtimes:"+ r.addtimes );
                        // retry the upload a limited number of times
                        if( r.addtimes <= 1 ){
                            r.addtimes++;
                            XApplication.getMainThreadHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addRecord(r);
                                }
                            }, 5000);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Persisted upload entry whose id is the AMR file path. addtimes is transient and counts
     * retries in memory.
     */
    public static class Record extends IDObject{
        public String intercom_id;
        public String url;
        /**
         * Stays -1 until the frame count has been parsed.
         */
        public int size = -1;
        public transient  int addtimes = 0 ;
        /**
         * Send time in seconds from the application's fixed clock, taken when the Record is
         * created.
         */
        public int time = (int) ( XApplication.getFixSystemTime() / 1000 ) ;
        
        public Record( String id, String intercom_id ) {
            super(id);
            this.intercom_id = intercom_id;
        }
        
        /**
         * An AMR frame lasts 20 ms, so there are 50 frames per second; size 120 gives 2 seconds.
         * Anything under 50 frames, including -1, reports 1 second.
         */
        public int getVoiceSeconds(){
            int seconds = size / 50;
            return seconds > 0 ? seconds : 1;
        }
        
        public boolean hasUpload(){
            return !TextUtils.isEmpty(url);
        }
        
        /**
         * size holds frames and length holds whole seconds from getVoiceSeconds.
         */
        public RequestParams getRequestParams(){
            RequestParams params = new RequestParams();
            params.put("intercom_id", intercom_id );
            params.put("url", url);
            params.put("size", size);
            params.put("length", getVoiceSeconds());
            params.put("send_time", time );
            return params;
        }
        
    }
    
    private static class AddRecord extends XHttpRunner{
        
        @Override
        public void onEventRun(Event event) throws Exception {
            Record record = event.findParam(Record.class);
            if( record.hasUpload() ){
                add(event, record);
            }else{
                VedioLiveDebugLog.write("UpLocalRecordThread addRecord PostFile");
                Event subevent = AndroidEventManager.getInstance()
                        .runEvent(EventCode.HTTP_PostFile, "voice", record.getId());
                if( subevent.isSuccess() && !event.isCancel() ){
                    VedioLiveDebugLog.write("UpLocalRecordThread addRecord PostFile ok");
                    // The url is saved before the local file is deleted, so a retry skips the file
                    // post and goes straight to add.
                    record.url = (String) subevent.getReturnParamAtIndex(0);
                    XDB.getInstance().updateOrInsert(record, true);
                    VedioLiveDebugLog.write("deleteFile " + record.getId());
                    FileHelper.deleteFile(record.getId());
                    add(event, record);
                }
            }
        }
     
        /**
         * The database row is deleted and success is set only when doPost returns and the event
         * has not been cancelled.
         */
        private void add(Event event,Record record) throws Exception{
            VedioLiveDebugLog.write("UpLocalRecordThread addRecord addrecord");
            doPost(event, DuijiangURLUtils.AddRecord, record.getRequestParams());
            if( !event.isCancel() ){
                VedioLiveDebugLog.write("UpLocalRecordThread addRecord addrecord ok");
                XDB.getInstance().delete(XDB.getTableName(Record.class), record.getId());
                event.setSuccess(true);
            }
        }
    }
    
    /**
     * The runner and listener are registered before the upload thread starts, so its first pushed
     * event has a runner and its result reaches the thread.
     */
    public AsyncMediaRecorder(){
        AndroidEventManager.getInstance().registerEventRunner(
                DuijiangURLUtils.AddRecord, new AddRecord());
        upthread = new UpLocalRecordThread();
        AndroidEventManager.getInstance().addEventListener(DuijiangURLUtils.AddRecord,
                upthread);
        upthread.start();
    }
    
    /**
     * stop(false) deletes any recording in progress instead of queuing it. Because the pool is
     * then set to null, this object cannot record again.
     */
    public void release(){
        stop( false );
        shortarraypool.clear();
        shortarraypool = null;
        AndroidEventManager.getInstance().removeEventListener(DuijiangURLUtils.AddRecord,
                upthread);
        upthread.release();
        upthread = null;
        executor.shutdown();
    }
    
    /**
     * Resumes uploads that were blocked waiting for the network.
     */
    public void onNetWorkCanUse(){
        upthread.notifyUpload();
    }
    
    /**
     * Only one recording can run at a time; calling this again before stop throws. The file is
     * named from the current milliseconds, and an existing file of that name is replaced. If the
     * stream cannot be opened, dos stays null and add drops all input.
     */
    public void startRecord( String intercom_id ){
        if( thread != null ){
            throw new RuntimeException("EncodeThread not null");
        }
        File file = new File(VedioLiveUtil.getRecordAudioPath(XApplication.getApplication(), System.currentTimeMillis()+".amr") );
        if( !file.getParentFile().exists() ){
            file.getParentFile().mkdirs();
        }
        if( file.exists() ){
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            dos = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if ( file.exists() && dos != null) {
            try {
                dos.write(header);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The encoder is set up here before any frame is encoded, and stop calls exit once the
        // last frame is written.
        AmrEncoder.init(0);
        // Queue capacity is 5 * 1024 = 5120 shorts, or 32 frames of 160 samples.
        thread = new EncodeThread(5 * 1024);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.dos = dos;
        thread.file = file;
        
        executor.execute(thread);
        
        this.intercom_id = intercom_id;
    }
    
    // converts little-endian 16-bit PCM bytes into a pooled short array
    private ShortArrayPool.ShortArray byteArray2ShortArray(byte[] ba, int length) {
        // byteArray2ShortArray asks the pool for an array of length / 2 shorts, so 320 bytes
        // become 160 samples.
        ShortArrayPool.ShortArray shortarray = shortarraypool.get(length / 2);

        // The loop count is the pooled array's length. An even count converts two samples per
        // pass, and an odd count converts one.
        int count = shortarray.data.length;
        int m = count % 2;
        int i = 0;
        if (m == 0) {
            for (i = 0; i < count; i++, i++) {
                // Sample i starts at byte i * 2, with the low byte first.
                shortarray.data[i] = (short) (((ba[i * 2 * 1] & 0xFF)) | (((ba[i * 2 * 1 + 1]) & 0xFF) << 8));
                shortarray.data[i + 1] = (short) (((ba[i * 2 * 1 + 2] & 0xFF)) | (((ba[i * 2 * 1 + 3]) & 0xFF) << 8));
            }
        } else {
            for (i = 0; i < count; i++) {
                shortarray.data[i] = (short) (((ba[i * 2 * 1] & 0xFF)) | (((ba[i * 2 * 1 + 1]) & 0xFF) << 8));
            }
        }

        return shortarray;
    }
    
    /**
     * Input is dropped when no recording is active or its file could not be opened. length is in
     * bytes and is halved to get samples.
     */
    public void add( byte[] data, int offset, int length ){
        if( thread != null && dos != null ){
            thread.putByteBuffer(byteArray2ShortArray(data,length), 0, length/2);
        }
    }
    
    /**
     * Only files larger than 256 bytes are queued, and only when addlocalquque is true; all others
     * are deleted. An MR475 frame is 13 bytes, so 256 bytes is the 6-byte header plus about 19
     * frames, roughly 0.38 seconds.
     */
    public void stop( boolean addlocalquque ){
        if( thread != null ){
            String amrfile = thread.file.getAbsolutePath();
            // This must finish before dos is closed, because waitToStop writes the remaining
            // frames to it.
            thread.waitToStop();
            thread = null;
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dos = null;
            AmrEncoder.exit();
            boolean add = new File(amrfile).length() > 256 && addlocalquque;
            if( add ){
                Record r = new Record(amrfile, intercom_id);
                upthread.addRecord(r);
            }else{
                FileHelper.deleteFile(amrfile);
            }
        }
    }
    
    /**
     * Consumer of the short queue that encodes 160-sample frames, 20 ms at 8 kHz, in MR475 mode
     * and appends them to the file.
     */
    private class EncodeThread extends Thread {
        DataOutputStream dos;
        File file;
        private static final int ONE_FRAME_SHORT_SIZE = 160;
        private short[] mSpeechBuffer;
        private final ConcurrentShortQueue mShortQueue;
        /**
         * True while the run loop is active; waitToStop waits on it for the loop to end.
         */
        private AtomicBoolean mAtomicAlive = new AtomicBoolean();
        public EncodeThread(int size) {
            super();
            mShortQueue = new ConcurrentShortQueue(size);
            mEncode = true;
            mSpeechBuffer = new short[ONE_FRAME_SHORT_SIZE];
        }

        /**
         * volatile so that clearing it from putByteBuffer's or waitToStop's thread is seen by run.
         */
        private volatile boolean mEncode;

        @Override
        public void run() {
            mAtomicAlive.set(true);
            Thread.currentThread().setPriority(getPriority());
            try {
                // Sized at 160 bytes, which is well above one MR475 frame.
                byte[] amrbuffer = new byte[mSpeechBuffer.length];
                while (mEncode) {
                    if (mShortQueue.length() >= ONE_FRAME_SHORT_SIZE) {
                        mShortQueue.get(mSpeechBuffer);
                        int size = AmrEncoder.encode(AmrEncoder.Mode.MR475.ordinal(),
                                mSpeechBuffer, amrbuffer);
                        dos.write(amrbuffer, 0, size);
                    } else {
                        synchronized (mShortQueue) {
                            // The 100 ms timeout means a missed notify delays encoding by at most
                            // that long.
                            mShortQueue.wait(100);
                        }

                    }
                }
            } catch (Exception e) {
            }
            finally {
                // Any exception, such as a write failure, ends the loop without a message; the
                // flag is then cleared and waitToStop is woken under the same lock.
                synchronized (mAtomicAlive) {
                    mAtomicAlive.set(false);
                    mAtomicAlive.notify();
                }
            }
        }
        
        public void putByteBuffer(ShortArrayPool.ShortArray ba,int offsetInShorts,int sizeInShorts)
        {
            if (!mEncode) {
                return;
            }
            
            mShortQueue.put(ba.data,offsetInShorts,sizeInShorts);
            // The samples are copied into the queue first, so the pooled array can be recycled
            // right away.
            shortarraypool.recycle(ba);
            
            synchronized (mShortQueue) {
                mShortQueue.notify();                
            }
        }

        /**
         * Clears mEncode and wakes run, then waits at most 100 ms for it to exit. Full frames
         * still queued are then encoded on the calling thread, and a trailing partial frame of
         * under 160 samples is discarded.
         */
        public void waitToStop() {
            mEncode = false;
            synchronized (mShortQueue) {
                mShortQueue.notify();
            }
            try {
                synchronized (mAtomicAlive) {
                    if (mAtomicAlive.get()) {
                        mAtomicAlive.wait(100);
                    }
                }
                // encode whatever full frames are still queued
                while (mShortQueue.length() >= ONE_FRAME_SHORT_SIZE) {
                    mShortQueue.get(mSpeechBuffer);
                    byte[] amrbuffer = new byte[mSpeechBuffer.length];
                    int size = AmrEncoder.encode(AmrEncoder.Mode.MR475.ordinal(), mSpeechBuffer, amrbuffer);
                    dos.write(amrbuffer, 0, size);
                }
            } catch (Exception e) {
            }
        }

    }

}
