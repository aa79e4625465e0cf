/*
 * Holds one file download (target item, source url, listeners) and turns an HTTP response stream
 * into a local file. A transport that owns the connection calls processDownload with the body, or
 * processError with an error body. processDownload creates item.localFile through MediaFileUtils
 * when it is missing, copies the stream in 40 KB reads, and checks the cancel flag before each
 * write. Progress is throttled and posted to the main looper, while onFinished and onError run on
 * the caller's thread, so a final progress event can arrive after onFinished.
 */
package velvirio.cn.message.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import velvirio.cn.message.exception.MessageFileError;
import velvirio.cn.message.model.DownloadItem;
import velvirio.cn.message.utils.MediaFileUtils;

/**
 * 下载请求，包含监听和取消操作
 */
public class DownloadRequest {
    private static final String TAG = DownloadRequest.class.getName();

    /**
     * 监听下载进度的接口
     */
    public interface ProgressLinstener {
        void progress(DownloadItem item, long received, long totalLength);
    }

    /**
     * 监听下载的结果接口
     */
    public interface Listener {
        void onFinished(DownloadItem item);
    }

    public interface ErrorListener {
        void onError(DownloadItem item, MessageFileError error);
    }

    private Listener listener;
    private ProgressLinstener progressLinstener;
    private ErrorListener errorListener;
    /**
     * The 20 s default is only stored and exposed through the getter and setter; nothing here
     * applies it.
     */
    private int timeoutMs = 20000;

    protected String uuid;
    protected String url;
    protected DownloadItem item;

    /**
     * Time of the last posted progress event, in milliseconds, used by fireProgress for
     * throttling.
     */
    private volatile long progressTime = 0;

    private boolean canceled = false;

    /**
     * Passed to MediaFileUtils.createMediaFile when the item has no local file yet; the
     * constructor never sets it.
     */
    public Context context;

    /**
     * @param uuid              调用方定义的标识
     * @param url               请求地址
     * @param item              下载的对象
     * @param listener          监听回调
     * @param errorListener     错误监听回调
     */
    public DownloadRequest(String uuid, String url, DownloadItem item, Listener listener,
                           ProgressLinstener progressLinstener,
                           ErrorListener errorListener) {
        // Only url and item are validated; any listener may be null, and every use below checks
        // for that.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be empty");
        }
        if (null == item) {
            throw new NullPointerException("item can't be null");
        }

        this.uuid = uuid;
        this.url = url;
        this.item = item;

        this.listener = listener;
        this.progressLinstener = progressLinstener;
        this.errorListener = errorListener;
    }

    public String getUUID() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public DownloadItem getItem() {
        return item;
    }


    public Listener getListener() {
        return listener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * 取消一个请求.
     */
    public void cancel() {
        this.canceled = true;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * @param totalLength 文件总长度，不一定准确。通常是HTTP响应头中Content-Length，或者0。
     * @param fileName 响应可能指定的文件名。通常从HTTP响应头中检索的Content-Disposition，
     *                 Content-Disposition不存在时取与url最后一个"/"后面的字段为文件名。
     * @param in       消息正文流
     */
    public void processDownload(String uuid, int totalLength, String fileName, InputStream in) {
        byte[] temp = new byte[40 * 1024];
        FileOutputStream out = null;
        try {
            // An existing localFile is reused as is, and FileOutputStream truncates it, so a
            // second run rewrites the file rather than appending to it.
            if (null == this.item.localFile) {
                this.item.localFile = MediaFileUtils.createMediaFile(context, this.item.type, this.item.serverPath);
            }

            out = new FileOutputStream(this.item.localFile);

            long total = 0;
            long allLength = totalLength;

            // An event with current 0 always passes the throttle, so listeners always see a
            // starting value.
            fireProgress(total, allLength);

            for (int len = 0; (len = in.read(temp)) > 0; ) {
                // 下载任务被取消时，停止下载
                if (isCanceled()) {
                    // On cancel the loop stops, the partial file is flushed and kept, and neither
                    // onFinished nor onError is called.
                    break;
                }

                out.write(temp, 0, len);
                total += len;

                fireProgress(total, allLength);
            }

            out.flush();

            this.item.fileName = fileName;
            if (null != listener && !isCanceled()) {
                listener.onFinished(this.item);
            }

        } catch (Exception ex) {
            if (null != errorListener) {
                errorListener.onError(this.item, new MessageFileError(200, ex.getMessage(), ex));
            } else {
                Log.e(TAG, ex.getMessage());
            }

        } finally {
            // Only the file stream is closed here; the input stream in is left to the caller.
            if (null != out) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Reads the error body as UTF-8 text and reports it with the HTTP code. contentLength only
     * sizes the builder, so a negative value makes the constructor throw and lands in the catch.
     * Closing the reader also closes in.
     */
    public void processError(String uuid, int contentLength, int httpCode, InputStream in) {
        InputStreamReader reader = null;
        try {
            char[] temp = new char[4 * 1024];
            StringBuilder builder = new StringBuilder(contentLength);
            reader = new InputStreamReader(in, "utf-8");
            for (int len = 0; (len = reader.read(temp)) > 0; ) {
                builder.append(temp, 0, len);
            }
            if (null != errorListener) {
                errorListener.onError(this.item, new MessageFileError(httpCode, builder.toString()));
            }
        } catch (Exception ex) {
            if (null != errorListener) {
                errorListener.onError(this.item, new MessageFileError(httpCode, ex.getMessage(), ex));
            } else {
                Log.e(TAG, ex.getMessage());
            }

        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Sends an event when current is 0, when current equals total, or when at least 64 ms have
     * passed. Example: with total 100000 and calls at 0, 30 and 70 ms, the 0 and 70 ms calls post
     * and the 30 ms call is dropped. With a total of 0 (length unknown), only the first call
     * matches the equality test.
     */
    public void fireProgress(long current, long total) {
        long currTime = System.currentTimeMillis();
        boolean canFire = false;
        if (0 == current || current == total || currTime - progressTime >= 64) {
            canFire = true;
        }

        if (null != progressLinstener && canFire) {
            progressTime = currTime;
            // Posting to the main looper lets listeners update the UI; values are captured now, so
            // later reads cannot change them.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ProgressRunnable(current, total));
        }
    }

    /**
     * Reports with code 0 and gives no caller in this class.
     */
    public void fireError(Throwable th) {
        if (null != errorListener) {
            errorListener.onError(this.item, new MessageFileError(0, th.getMessage(), th));
        }
    }

    private class ProgressRunnable implements Runnable {
        private long progress;
        private long totalLength;

        public ProgressRunnable(long progress, long totalLength) {
            this.progress = progress;
            this.totalLength = totalLength;
        }

        @Override
        public void run() {
            if (null != progressLinstener) {
                progressLinstener.progress(item, progress, totalLength);
            }
        }
    }
}
