/*
 * Uploads a file over HTTP in resumable, bounded chunks on top of UploadRequest's shared state
 * (file, totalSize, sendedSize, prepareSize, breakAt, listeners). processPrepareResponse reads the
 * server's JSON and stores uploadedSize in prepareSize, which processUpload then uses to skip
 * bytes already on the server. processUpload writes the rest to the given stream in trunkSize
 * reads, stopping early with BreakAtException on cancel or when breakAt is reached.
 * processFinished and processError read the final response body as UTF-8 and pass it to the
 * finished or error callbacks.
 */
package velvirio.cn.message.http.request;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONObject;

import velvirio.cn.message.exception.BreakAtException;

/**
 * HTTP方式的上传请求，包含上传件请求初始化的准备，上传文件，取消上传等操作
 */
public class HttpUploadRequest extends UploadRequest {
    private static final String TAG = HttpUploadRequest.class.getName();

    /**
     * Only stored and returned here; processUpload does not read it.
     */
    private String boundary;
    /**
     * Largest number of bytes read from the file and written per loop step.
     */
    private int trunkSize = 10240;

    public byte[] before;
    public byte[] after;

    public HttpUploadRequest(String uuid, String url, File file, String hash, String mimeType,
                             Listener listener, ErrorListener errorListener, long prepareSize) {
        super(uuid, url, file, hash, mimeType, listener, errorListener, prepareSize);
    }

    /**
     * prepareSize 0 means the upload starts at the first byte of the file.
     */
    public HttpUploadRequest(String uuid, String url, File file, String hash, String mimeType,
                             Listener listener, ErrorListener errorListener) {
        this(uuid, url, file, hash, mimeType, listener, errorListener, 0);
    }

    public String getBoundary() {
        return boundary;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public int getTrunkSize() {
        return trunkSize;
    }

    public void setTrunkSize(int trunkSize) {
        this.trunkSize = trunkSize;
    }

    public boolean processUpload(OutputStream out) {
        // 设置了断点时，上传到断点处停止
        boolean breaked = this.breakAt > 0;
        int maxLen = trunkSize;
        if (breaked) {
            maxLen = (int) Math.min(maxLen, this.breakAt);
        }

        byte[] buffer = new byte[maxLen];
        FileInputStream fin = null;

        long currTime = System.currentTimeMillis();

        try {
            fin = new FileInputStream(this.file);

            // Resuming sets sendedSize to prepareSize, so progress and breakAt count from the
            // start of the file. A prepareSize at or past totalSize, including 0 for an empty
            // file, returns true without writing anything.
            if (0 < this.prepareSize && this.prepareSize < totalSize) {
                Log.d(TAG, "upload skip : " + this.prepareSize);
                fin.skip(this.prepareSize);
                this.sendedSize = this.prepareSize;

            } else if (this.prepareSize >= totalSize) {
                Log.d(TAG, "upload old, prepareSize=" + prepareSize + ",totalSize=" + totalSize);
                return true;
            }

            // 续传时按已上传位置调整首次读取大小，避免越过断点
            if (breaked && this.sendedSize + maxLen > breakAt) {
                if (this.sendedSize >= breakAt) {
                    fireProgress(sendedSize, totalSize);
                    throw new BreakAtException(sendedSize);
                }
                maxLen = (int) (breakAt - this.sendedSize);
            }

            for (int len; (len = fin.read(buffer, 0, maxLen)) > 0; ) {

                // task被取消或者暂停时停止上传
                if (this.isCanceled()) {
                    fireProgress(sendedSize, totalSize);
                    throw new BreakAtException(sendedSize, true);
                }

                out.write(buffer, 0, len);

                this.sendedSize += len;

                // Example: with breakAt 25000 and trunkSize 10240, the writes reach 10240 and then
                // 20480. 20480 plus 10240 overshoots, so maxLen becomes 4520, and the next write
                // reaches exactly 25000 and stops.
                if (breaked) {

                    // 恰好到达断点，停止上传
                    if (this.sendedSize == breakAt) {
                        fireProgress(sendedSize, totalSize);
                        throw new BreakAtException(sendedSize);
                    }

                    // 到达断点时，调整需要读取的缓冲区大小
                    if (this.sendedSize + maxLen > breakAt) {
                        maxLen = (int) (breakAt - this.sendedSize);
                    }
                }

                // Progress goes out at most once every 200 ms and only if a finish listener is
                // set. No final event is sent here on normal completion.
                if (null != this.listener) {
                    long currTime2 = System.currentTimeMillis();

                    // 回调上传进度
                    if (200 < currTime2 - currTime) {
                        fireProgress(sendedSize, totalSize);
                        currTime = currTime2;
                    }
                }
            }

            return true;

        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage() + " sended : " + this.sendedSize, ex);
            fireError(500, ex.getMessage());

            return false;
        } finally {
            if (null != fin) {
                try {
                    fin.close();
                } catch (IOException ex) {
                    // do nothing
                }
            }
        }
    }

    public void processFinished(String uuid, int contentLength, InputStream in) {
        InputStreamReader reader = null;
        try {
            char[] temp = new char[4 * 1024];
            StringBuilder builder = new StringBuilder(contentLength);
            reader = new InputStreamReader(in, "utf-8");
            for (int len; (len = reader.read(temp)) > 0; ) {
                builder.append(temp, 0, len);
            }

            Log.d(TAG, "processFinished: data=" + builder);

            if (null != listener && !isCanceled()) {
                fireFinished(builder.toString());
            }
        } catch (Exception ex) {
            if (null != errorListener) {
                fireError(200, ex);
            } else {
                Log.e(TAG, ex.getMessage());
            }

        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    }

    public boolean processPrepareResponse(int httpCode, String uuid, int contentLength, InputStream in) {
        InputStreamReader reader = null;
        try {
            char[] temp = new char[4 * 1024];
            StringBuilder builder = new StringBuilder(contentLength);
            reader = new InputStreamReader(in, "utf-8");
            for (int len; (len = reader.read(temp)) > 0; ) {
                builder.append(temp, 0, len);
            }

            Log.d(TAG, "processPrepareResponse: httpCode=" + httpCode + ",data=" + builder);

            JSONObject obj = new JSONObject(builder.toString());

            int code = obj.optInt("code", -1);
            if (0 != code) {
                Log.e(TAG, "processPrepareResponse code=" + code);
                fireError(httpCode, "code : " + code);
                return false;
            }

            this.prepareSize = obj.optLong("uploadedSize");
            Log.d(TAG, "prepareSize=" + prepareSize);
        } catch (Exception ex) {
            if (null != errorListener) {
                fireError(httpCode, ex);
            } else {
                Log.e(TAG, ex.getMessage());
            }
            return false;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }

        return true;
    }

    public void processError(int httpCode, String uuid, int contentLength, InputStream in) {
        InputStreamReader reader = null;
        try {
            char[] temp = new char[4 * 1024];
            StringBuilder builder = new StringBuilder(contentLength);
            reader = new InputStreamReader(in, "utf-8");
            for (int len; (len = reader.read(temp)) > 0; ) {
                builder.append(temp, 0, len);
            }

            Log.d(TAG, "processError: httpCode=" + httpCode + ",data=" + builder);
            fireError(httpCode, builder.toString());
        } catch (Exception ex) {
            if (null != errorListener) {
                fireError(httpCode, ex);
            } else {
                Log.e(TAG, ex.getMessage());
            }

        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    }
}
