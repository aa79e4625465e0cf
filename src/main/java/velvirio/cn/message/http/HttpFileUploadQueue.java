/*
 * Uploads each file as one multipart/form-data POST. When enablePreUpload is set, a GET to the
 * request's prepare URL runs first and the request parses the reply. If the reply shows the server
 * already holds the whole file, the listener is told it is finished and no POST is sent.
 * openConnection builds the multipart header and trailer bytes and stores them on the request.
 * processUpload writes the header, lets the request stream the file body, writes the trailer, then
 * passes the response to processFinished or processError. A BreakAtException thrown while
 * streaming ends the upload: silently if it is a cancel, otherwise through the error listener.
 */
package velvirio.cn.message.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import velvirio.cn.message.exception.BreakAtException;
import velvirio.cn.message.exception.MessageFileError;
import velvirio.cn.message.http.request.HttpUploadRequest;
import velvirio.cn.message.http.request.UploadRequest;

/**
 * 文件上传QUEUE，使用HTTP POST上传文件
 * 
 */
public class HttpFileUploadQueue extends FileUploadQueue
{
    final static String TAG = HttpFileUploadQueue.class.getName();

    /** encording */
    final static String ENCORDING = "utf-8";

    /**
     * 文件上传QUEUE，使用HTTP POST上传文件
     * 
     * @see HttpUploadRequest
     */
    public HttpFileUploadQueue(Context context)
    {
        super(context, "FileUploadQueue");
    }

    @Override
    protected void doUpload(UploadRequest request) throws IOException
    {

        // The cast holds only for requests built by createRequest below; anything else throws, and
        // run() reports it through fireError.
        final HttpUploadRequest upload = (HttpUploadRequest) request;

        if (!enablePreUpload)
        {
            processUpload(upload);
            return;
        }

        // False when there is no prepare URL, the status is not 200, or the request rejects the
        // reply. The upload is then skipped without further error here.
        boolean isPrepared = prepareUpload(upload);
        
        // prepare fail
        if (!isPrepared)
            return;

        // request is canceled
        if (upload.isCanceled())
            return;

        // prepared all
        if (upload.getPrepareSize() >= upload.getTotalSize())
        {
            if (upload.getListener() != null)
                upload.getListener().onFinished(upload.getFile(), "");
            return;
        }

        processUpload(upload);
    }

    private HttpURLConnection openConnection(final HttpUploadRequest request) throws IOException
    {
        // Dashes plus the current millisecond time, stored on the request so the body the request
        // writes can match this header.
        final String boundary = "---------------------------" + System.currentTimeMillis();

        request.setBoundary(boundary);

        // Header part: opens the "file" form field with the file name and an octet-stream content
        // type, and ends with the blank line that precedes the file bytes.
        String header = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"file\"; " + "filename=\""
                + request.getFileName() + "\"\r\n" + "Content-Type: application/octet-stream; charset="
                + ENCORDING
                + "\r\n"
                + "\r\n";

        request.before = header.getBytes(ENCORDING);

        // Trailer: ends the file part, adds a "fileName" text field holding the name again, then
        // closes the body with "--boundary--".
        String field = "\r\n" + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"fileName\"" + "\r\n" + "\r\n" + request.getFileName()
                + "\r\n" + "--" + boundary + "--" + "\r\n";

        request.after = field.getBytes(ENCORDING);

        final URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        final int timeout = request.getTimeoutMs();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        // The body is streamed in chunks of the request's trunk size instead of being buffered
        // whole before sending.
        connection.setChunkedStreamingMode(request.getTrunkSize());
        connection.setRequestProperty("Charset", ENCORDING);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Pramga", "no-cache");
        connection.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + boundary);
        // The sum of all three parts, e.g. a 150-byte header, a 1000-byte file and a 120-byte
        // trailer give "1270".
        connection.setRequestProperty("Content-Length", String
                .valueOf(request.before.length + request.getTotalSize() + request.after.length));
        connection.setDoOutput(true);
        connection.setDoInput(true);
        Log.d(TAG, "HttpURLConnection opened");
        return connection;
    }

    private void processUpload(HttpUploadRequest upload) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        Log.d(TAG, "start upload : " + upload.getUrl());
        Log.d(TAG, "file size : " + upload.getTotalSize());
        // Prepare the request connection
        HttpURLConnection connection = openConnection(upload);
        try
        {
            if (!upload.isCanceled())
            {
                try
                {
                    out = connection.getOutputStream();
                    Log.d(TAG, "HttpURLConnection.outputStream opened");

                    if (upload.before != null && upload.before.length > 0)
                    {
                        out.write(upload.before);
                    }
                    // The request writes the file bytes between header and trailer and may stop
                    // with a BreakAtException.
                    upload.processUpload(out);

                    if (upload.after != null && upload.after.length > 0)
                    {
                        out.write(upload.after);
                    }

                    out.flush();
                    Log.d(TAG, "all wrote to server");

                    if (upload.getListener() != null)
                    {
                        try
                        {
                            // Progress is reported once, after everything is written, using the
                            // request's own count of bytes sent.
                            upload.getListener().onProgress(upload.getFile(), upload.getSendedSize(),
                                    upload.getTotalSize());
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "notify progress error", e);
                        }
                    }
                }
                catch (BreakAtException e)
                {
                    Log.e(TAG, e.getMessage());
                    // A break that is not a cancel is reported with code 0 and the response is
                    // never read. A cancel falls through to the isCanceled check below.
                    if (!e.isCancel())
                    {
                        if (upload.getErrorListener() != null)
                        {
                            try
                            {
                                upload.getErrorListener().onError(
                                        upload.getFile(),
                                        new MessageFileError(0, e.getMessage()));
                            }
                            catch (Exception error)
                            {
                                Log.e(TAG, "notify error fail", error);
                            }
                        }
                        return;
                    }
                }
                catch (Exception e)
                {
                    // Other write failures are only logged, and the response status is still read
                    // below.
                    Log.e(TAG, "upload write error", e);
                }

                // Checked after writing so that a cancelled upload does not report a server
                // response.
                if (upload.isCanceled())
                {
                    Log.d(TAG, "processUpload() canceled");
                    return;
                }

                final int responseCode = connection.getResponseCode();
                Log.d(TAG, "HttpURLConnection.responseCode = " + responseCode);
                final String mimeType = connection.getHeaderField("Content-Type");
                final int contentLen = connection.getHeaderFieldInt("Content-Length", 0);

                // Only exactly 200 goes to processFinished; any other status goes to processError.
                if (responseCode == 200)
                {
                    in = connection.getInputStream();
                    upload.processFinished(mimeType, contentLen, in);
                }
                else
                {
                    in = connection.getErrorStream();
                    upload.processError(responseCode, mimeType, contentLen, in);
                }
            }
        }
        finally
        {
            // Output, input and connection are each closed in their own try, so one failure does
            // not skip the others. This also runs on the early returns above.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
            }

            try
            {
                connection.disconnect();
            }
            catch (Exception e)
            {
            }
        }

        Log.d(TAG, "processUpload() finished");
    }

    private boolean prepareUpload(HttpUploadRequest request) throws IOException
    {
        if (request == null)
        {
            return false;
        }
        boolean isPrepared = false;

        // Without a prepare URL no request is sent and the upload is abandoned; this is logged
        // and the error listener is told.
        if (request.getPrepareUrl() == null)
        {
            Log.e(TAG, "not found prepareUrl for : " + request.getUUID());
            if (request.getErrorListener() != null)
            {
                try
                {
                    request.getErrorListener().onError(request.getFile(),
                            new MessageFileError(0, "not found prepareUrl"));
                }
                catch (Exception error)
                {
                    Log.e(TAG, "notify error fail", error);
                }
            }
            return false;
        }
        Log.d(TAG, "prepareUpload() msg_id=" + request.getUUID() + ",file=" + request.getFileName());

        HttpURLConnection connection = openPrepareConnection(request);
        InputStream in = null;

        try
        {
            final int responseCode = connection.getResponseCode();
            Log.d(TAG, "HttpURLConnection.responseCode = " + responseCode);
            final String mimeType = connection.getHeaderField("Content-Type");
            final int contentLen = connection.getHeaderFieldInt("Content-Length", 0);

            if (responseCode == 200)
            {
                in = connection.getInputStream();
                // The request decides from the reply whether the preparation holds; doUpload then
                // compares getPrepareSize with the total size.
                isPrepared = request.processPrepareResponse(responseCode, mimeType, contentLen, in);
            }
            else
            {
                in = connection.getErrorStream();
                // On a non-200 status the error goes to the request and isPrepared stays false, so
                // doUpload stops.
                request.processError(responseCode, mimeType, contentLen, in);
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
            }

            try
            {
                connection.disconnect();
            }
            catch (Exception e)
            {
            }
        }

        Log.d(TAG, "prepareUpload() finished");
        return isPrepared;
    }

    private HttpURLConnection openPrepareConnection(HttpUploadRequest request) throws IOException
    {
        final URL url = new URL(request.getPrepareUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A GET with no body; setDoOutput(false) below matches the zero Content-Length.
        connection.setRequestMethod("GET");
        final int timeout = request.getTimeoutMs();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setRequestProperty("Charset", ENCORDING);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Pramga", "no-cache");
        connection.setRequestProperty("Content-Type", "plain/text;");
        connection.setRequestProperty("Content-Length", "0");
        connection.setDoOutput(false);
        connection.setDoInput(true);
        Log.d(TAG, "openPrepareConnection() done");
        return connection;
    }

    /**
     * @see velvirio.cn.message.http.FileUploadQueue#createRequest(java.lang.String,
     *      java.lang.String, java.io.File, java.lang.String, java.lang.String, java.lang.String,
     *      velvirio.cn.message.http.request.UploadRequest.Listener,
     *      velvirio.cn.message.http.request.UploadRequest.ErrorListener)
     */
    @Override
    public UploadRequest createRequest(String url, String msgId, File file, String fileName, String prepareUrl, String token,
            UploadRequest.Listener listener, UploadRequest.ErrorListener errorListener)
    {
        // The file name is set after construction and is later used in both the multipart header
        // and the "fileName" field.
        HttpUploadRequest request = new HttpUploadRequest(url, msgId, file, prepareUrl, token, listener, errorListener);
        request.setFileName(fileName);
        return request;
    }

    /**
     * @see velvirio.cn.message.http.FileUploadQueue#createRequest(java.lang.String,
     *      java.lang.String, java.io.File, java.lang.String, java.lang.String, java.lang.String,
     *      velvirio.cn.message.http.request.UploadRequest.Listener,
     *      velvirio.cn.message.http.request.UploadRequest.ErrorListener, long)
     */
    @Override
    public UploadRequest createRequest(String url, String msgId, File file, String fileName, String prepareUrl, String token,
            UploadRequest.Listener listener, UploadRequest.ErrorListener errorListener, long trunkSize)
    {
        // Same as above but with an explicit trunk size, which becomes the chunk length for
        // streaming the POST body.
        HttpUploadRequest request = new HttpUploadRequest(url, msgId, file, prepareUrl, token, listener, errorListener,
                trunkSize);
        request.setFileName(fileName);
        return request;
    }

}
