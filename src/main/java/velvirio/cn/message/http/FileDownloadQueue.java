/*
 * A single background thread that takes download requests from a bounded queue one at a time,
 * opens an HTTP connection for each, and hands the response stream to the request. Callers on any
 * thread add requests. run() takes each one, records it as current, skips it if canceled, and
 * passes a 200 response to the request's processDownload and any other status to its processError.
 * Cancelling only flags requests, whether queued or in flight. shutdown sets the quit flag,
 * cancels everything and interrupts the blocked take so the loop ends, and any exception while
 * downloading is reported through the request's fireError.
 */
package velvirio.cn.message.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import velvirio.cn.message.http.request.DownloadRequest;

public class FileDownloadQueue extends Thread
{
    private static final String TAG = FileDownloadQueue.class.getName();

    private static final String QUOTES = "\"";

    /** The queue of download requests to service. */
    private final BlockingQueue<DownloadRequest> mQueue;

    /** Used for telling us to die. */
    private volatile boolean mQuit = false;

    /**
     * Volatile so that cancel calls from other threads see the request the worker is handling. It
     * is null while the worker waits on the queue.
     */
    private volatile DownloadRequest current = null;

    private Context context;

    public FileDownloadQueue(Context context)
    {
        super("FileDownloadQueue");
        // The application context is stored and then assigned to each request just before it runs.
        this.context = context.getApplicationContext();
        // Capacity of 256: once 256 requests are waiting, add and addAll block the caller until
        // the worker takes one.
        this.mQueue = new LinkedBlockingQueue<DownloadRequest>(256);
    }

    public void startup()
    {
        start();
    }

    public void shutdown()
    {
        // The quit flag is set before the interrupt, so the InterruptedException handler in run()
        // sees it and breaks instead of waiting again.
        mQuit = true;
        cancelAll();
        interrupt();
    }

    public void add(DownloadRequest download)
    {
        if (download == null)
        {
            return;
        }
        try
        {
            // An interrupt while blocked on a full queue drops this request; it is only logged.
            mQueue.put(download);
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, "interrupted while queueing", e);
        }
    }

    public void addAll(Collection<DownloadRequest> requests)
    {
        if (requests == null || requests.isEmpty())
        {
            return;
        }
        try
        {
            // An interrupt stops the loop. Requests already put stay queued and the rest of the
            // collection is dropped.
            for (DownloadRequest d : requests)
            {
                mQueue.put(d);
            }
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

    public boolean cancelDownload(String msgId)
    {
        if (msgId == null)
        {
            return false;
        }

        // The in-flight request is checked first. Only the first request whose UUID matches is
        // cancelled.
        final DownloadRequest cur = current;
        if (cur != null && msgId.equals(cur.getUUID()))
        {
            cur.cancel();
            return true;
        }

        // Iteration over a LinkedBlockingQueue is weakly consistent, so the worker may take a
        // request meanwhile. The cancel flag is still honoured because run() checks isCanceled
        // after taking.
        for (DownloadRequest download : mQueue)
        {
            if (download == null)
            {
                continue;
            }

            if (msgId.equals(download.getUUID()))
            {
                download.cancel();
                return true;
            }
        }
        return false;
    }

    public void cancelAll()
    {
        final DownloadRequest cur = current;
        if (cur != null)
            cur.cancel();

        // Cancelled requests stay in the queue; the worker still takes each one and skips it.
        for (DownloadRequest download : mQueue)
        {
            if (download != null)
                download.cancel();
        }
    }

    private void processDownload(DownloadRequest d) throws IOException
    {
        InputStream in = null;
        Log.d(TAG, "start download : " + d.getUrl());

        HttpURLConnection connection = openConnection(d);
        final int responseCode = connection.getResponseCode();
        final String mimeType = connection.getHeaderField("Content-Type");
        // A missing or unparsable Content-Length gives 0.
        final int contentLen = connection.getHeaderFieldInt("Content-Length", 0);
        final String disposition = connection.getHeaderField("Content-Disposition");
        String filename = null;
        // Everything after "filename=" is taken and one surrounding quote is stripped from each
        // end, e.g. attachment; filename="a.txt" gives a.txt, while a value without quotes is used
        // as is.
        if (disposition != null && disposition.contains("filename="))
        {
            filename = disposition.substring(disposition.indexOf("filename=") + 9);
            if (filename.startsWith(QUOTES))
                filename = filename.substring(1);
            if (filename.endsWith(QUOTES))
                filename = filename.substring(0, filename.length() - 1);
        }
        Log.i(TAG, "file name : " + filename);

        try
        {
            // Only exactly 200 counts as success; every other status goes to processError.
            if (responseCode == 200)
            {
                in = connection.getInputStream();
                d.processDownload(mimeType, contentLen, filename, in);
            }
            else
            {
                in = connection.getErrorStream();
                d.processError(mimeType, contentLen, responseCode, in);
            }
        }
        finally
        {
            // The stream is closed here, so the request must finish reading it inside
            // processDownload or processError.
            if (in != null)
                in.close();
        }
    }

    private HttpURLConnection openConnection(DownloadRequest d) throws IOException
    {
        final URL url = new URL(d.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        final int timeout = d.getTimeoutMs();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true)
        {
            // Cleared before waiting, so a cancel arriving between downloads does not touch the
            // finished request.
            current = null;
            final DownloadRequest d;
            try
            {
                d = mQueue.take();
                current = d;
                d.context = context;
            }
            catch (InterruptedException e)
            {
                current = null;
                // An interrupt without the quit flag is ignored and the worker goes back to
                // waiting.
                if (mQuit)
                {
                    break;
                }
                continue;
            }

            try
            {
                // Cancellation is only checked before the download starts; a cancel during the
                // transfer is left to the request.
                if (d.isCanceled())
                {
                    continue;
                }
                processDownload(d);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Unhandled exception %s" + e.toString());
                // Any exception, including connection or read failures, is reported to the
                // request, and the loop then moves on to the next one.
                d.fireError(e);
            }
        }
    }
}
