/*
 * Abstract worker thread that runs file uploads one at a time. Requests are put into a bounded
 * queue, taken in run() and passed to the subclass's doUpload. The request in flight is tracked as
 * current so that cancelUpload and cancelAll can flag it as well as queued ones. The static create
 * factory picks the subclass, and the createRequest methods let each subclass build the request
 * type its doUpload expects.
 */
package velvirio.cn.message.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import velvirio.cn.message.http.request.UploadRequest;

public abstract class FileUploadQueue extends Thread
{
    final static String TAG = FileUploadQueue.class.getName();

    public final static int TYPE_HTTP = 1;

    public final static int TYPE_SOCKET_IO = 2;

    /**
     * Shared by all queues. HttpFileUploadQueue.doUpload reads it to decide whether a prepare
     * request runs before the upload.
     */
    public static boolean enablePreUpload;

    /** The queue of uploading files */
    protected final BlockingQueue<UploadRequest> mQueue;

    private volatile boolean mQuit = false;

    private volatile UploadRequest current = null;

    protected Context context;

    public FileUploadQueue(Context context, String name)
    {
        super(name);
        // The context is stored as given and assigned to each request before doUpload.
        this.context = context;
        // Capacity of 256: add blocks the caller once 256 uploads are waiting.
        this.mQueue = new LinkedBlockingQueue<UploadRequest>(256);
    }

    public void startup()
    {
        start();
    }

    public void shutdown()
    {
        mQuit = true;
        // Unlike the download queue, nothing is cancelled here. If the worker is busy, the
        // interrupt flag stays set, so the next take throws at once and the loop ends after the
        // current upload.
        interrupt();
    }

    public void add(UploadRequest request)
    {
        if (request == null)
        {
            return;
        }
        try
        {
            mQueue.put(request);
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, "interrupted while queueing", e);
        }
    }

    public int count()
    {
        return mQueue == null ? 0 : mQueue.size();
    }

    public boolean cancelUpload(String msgId)
    {
        if (msgId == null)
        {
            return false;
        }

        final UploadRequest active = current;
        if (active != null && msgId.equals(active.getUUID()))
        {
            active.cancel();
            return true;
        }

        // Matching is by UUID and only the first match is flagged; the worker skips it when taken.
        for (UploadRequest upload : mQueue)
        {
            if (upload == null)
            {
                continue;
            }

            if (msgId.equals(upload.getUUID()))
            {
                upload.cancel();
                return true;
            }
        }
        return false;
    }

    public void cancelAll()
    {
        final UploadRequest active = current;
        if (active != null)
            active.cancel();
        for (UploadRequest upload : mQueue)
        {
            if (upload != null)
                upload.cancel();
        }
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true)
        {
            current = null;
            final UploadRequest request;
            try
            {
                request = mQueue.take();
                current = request;
                if (request == null)
                {
                    continue;
                }
                request.context = context;
            }
            catch (InterruptedException e)
            {
                current = null;
                if (mQuit)
                {
                    break;
                }
                continue;
            }

            try
            {
                // Cancellation is only checked before doUpload; later cancels depend on the
                // subclass checking isCanceled.
                if (request.isCanceled())
                {
                    continue;
                }
                doUpload(request);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Unhandled exception " + e.toString());
                // Any exception from doUpload, including a failed cast in the subclass, is
                // reported to the request, and the worker then continues with the next upload.
                request.fireError(e);
            }
        }
    }

    protected abstract void doUpload(UploadRequest request) throws IOException;

    /**
     * Every type, including TYPE_SOCKET_IO, yields the HTTP queue.
     */
    public static FileUploadQueue create(Context context, int type)
    {
        switch (type)
        {
        case TYPE_HTTP:
        default:
            return new HttpFileUploadQueue(context);
        }
    }

    /**
     * Requests must come from the same queue's factory, because doUpload casts them to its own
     * request type.
     */
    public abstract UploadRequest createRequest(String url, String msgId, File file, String fileName, String prepareUrl,
            String token, UploadRequest.Listener listener, UploadRequest.ErrorListener errorListener);

    public abstract UploadRequest createRequest(String url, String msgId, File file, String fileName, String prepareUrl,
            String token, UploadRequest.Listener listener, UploadRequest.ErrorListener errorListener, long trunkSize);
}
