/*
 * Exposes a remote file as a read-only OFDStream by fetching it in blocks over HTTP range requests
 * and caching them in one in-memory array the size of the file. size must succeed once before
 * reads return data, because it fetches the content length and allocates the block flags and the
 * cache; until then readFile returns 0. read runs readFile on a single-thread executor and blocks
 * until it finishes, then advances the shared position by its result. write does nothing and close
 * shuts down the executor; a later read starts a new one.
 */
package com.dorvador.ofdview.stream;

import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.https.HttpApi;
import com.dorvador.ofdview.tools.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpStream implements OFDStream {
    public static final String TAG = "HttpStream";
    private long fileLength = -1;
    private String fileUrl;
    private long position;
    /**
     * Held per instance; size recomputes it so the file splits into
     * about 50 blocks.
     */
    private int UNIT = 1024*10;
    /**
     * One entry per UNIT-sized block, set to 1 once that block is downloaded into buffers.
     */
    private int[] downloadedBlocks;
    private byte[] buffers;
    private int process;

    ExecutorService threadPool;
    public HttpStream(String url) {
        this.fileUrl = url;
        threadPool  = Executors.newSingleThreadExecutor();
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public long size() throws IOException {
        if (fileLength > 0) {
            return fileLength;
        }
        long length = getFileLength(fileUrl);
        if (length <= 0) {
            return 0;
        }
        fileLength = length;
        // Example: a 1,000,000-byte file gives UNIT 20,000 and 50 blocks; a 30-byte file gives
        // UNIT 1 and 30 blocks.
        UNIT = (int) Math.max(1, fileLength / 50);
        if (downloadedBlocks == null) {
            downloadedBlocks = new int[(int)Math.ceil(fileLength*1f / UNIT)];
        }
        if (buffers == null) {
            buffers = new byte[(int)fileLength];
        }
        return fileLength;
    }

    @Override
    public long position() {
        return position;
    }

    @Override
    public int seek(long off) throws IOException {
        position = off;
        // Goes through size, so the first seek may trigger a network request for the length.
        return position <= size() - 1 && position >= 0 ? 1 : 0;
    }

    @Override
    public long read(ByteBuffer buff) throws IOException {
        int[] position = {0};
        // A closed stream starts a new executor, so it can be read again.
        if (threadPool.isShutdown()) {
            threadPool = Executors.newSingleThreadExecutor();
        }
        Future<?> future = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Unlike FileStream, the buffer is cleared whenever it is not at position zero or
                // has no room, so each read fills it from its start.
                if (buff.position() != 0 || !buff.hasRemaining()) {
                    ((Buffer) buff).clear();
                }
                position[0] = readFile(fileUrl, (int) HttpStream.this.position, fileLength, buff);
                HttpStream.this.position += position[0];
            }
        });

        try {
            // Blocks the caller until the background read completes; failures are rethrown as
            // IOException.
            future.get();
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
        return position[0];
    }

    @Override
    public long write(ByteBuffer buff) {
        return 0;
    }

    @Override
    public void close() throws IOException {
        threadPool.shutdown();
    }

    /**
     * Returns the content length of a 200 response, otherwise 0; the connection is disconnected on
     * every path. An unknown length reported as -1 is treated by size as 0.
     */
    public synchronized int getFileLength(String path) {
        HttpURLConnection conn = null;
        try {
            conn = HttpApi.getConnection(path);
            if (conn != null) {
                if (conn.getResponseCode() == 200) {
                    int file_size = conn.getContentLength();
                    Logger.i(TAG, "文件长度=" + file_size);
                    return file_size;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return 0;
    }

    public synchronized int readFile(String path, int position, long fileLen, ByteBuffer buff) {
        if (downloadedBlocks == null || buffers == null) {
            return 0;
        }
        // Example: position 25,000, 30,000 bytes remaining and UNIT 20,000 give startBlock 1 and
        // endBlock ceil(55,000/20,000)=3, so blocks 1 and 2 are fetched if missing; endBlock never
        // exceeds the block count.
        int startBlock = Math.max(0, (int) (Math.floor((position*1f/ UNIT))));
        int len = buff.remaining();
        int endBlock = Math.min(downloadedBlocks.length, (int) (Math.ceil(((position+len)*1f / UNIT))));
        for (int i = startBlock; i < endBlock; i++) {
            if (downloadedBlocks[i] == 0) {
                int start = i* UNIT;
                int re = downloadBytes(path, start, fileLen);
                if (re != -1) {
                    downloadedBlocks[i] = 1;
                    // Counts successfully fetched blocks only for the logged percentage.
                    process++;
                }
                Logger.i(TAG, "readFile: start="+start+"  "+re+"   "+(process*1f / downloadedBlocks.length)*100+"%");
                if (re == -1) {
                    return 0;
                }
            }
        }
        int realLength = len;
        // Example: fileLen 100, position 90 and len 20 give realLength 10, copying cache indices 90
        // through 99.
        if (position+len > fileLen) {
            realLength = (int) (fileLen - position);
        }
        // A negative position or a copy running past the end of the cache copies nothing.
        if (position < 0 || realLength < 0 || position > buffers.length - realLength) {
            realLength = 0;
        }
        if (realLength > 0) {
            byte[] bytes = new byte[realLength];
            System.arraycopy(buffers, position, bytes, 0, realLength);
            buff.put(bytes);
        }
        // The value returned is realLength, the number of bytes copied, and read
        // advances the stream position by that amount.
        return realLength;
    }

    /**
     * Requests the file from start onward, reads at most one block into the cache at offset start,
     * and returns the bytes read; it returns -1 for an unknown length, a start past the end, a
     * response other than 200 or 206, or any exception; a 200 answer is read from start on.
     */
    private int downloadBytes(String path, int start, long fileLen) {
        int count = 0;
        HttpURLConnection conn = null;
        try {
            conn = HttpApi.getConnection(path);
            if (conn != null) {
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("accept", "*/*");
                // 获取数据的位置
                if (fileLen == -1 || start >= fileLen) {
                    return -1;
                }
                conn.setRequestProperty("Range", "bytes=" + start + "-");
                if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
                    InputStream is = conn.getInputStream();
                    // A 200 answer ignored the range and sends the file from its first byte, so
                    // the bytes before start are skipped.
                    long skip = conn.getResponseCode() == 200 ? start : 0;
                    while (skip > 0) {
                        long skipped = is.skip(skip);
                        if (skipped <= 0) {
                            is.close();
                            return -1;
                        }
                        skip -= skipped;
                    }
                    // 获取的数量
                    int len = UNIT;
                    // Example: fileLen 100, UNIT 20 and start 80 give len 20.
                    if ((start + len) >= fileLen) {
                        len = (int) (fileLen - start);
                    }
                    // 保存字节
                    int tmp;
                    // Looped because InputStream.read may return fewer bytes than asked; the loop
                    // stops early at end of stream.
                    while (count < len) {
                        byte[] temp = new byte[len - count];
                        tmp = is.read(temp);
                        if (tmp == -1) break;
                        System.arraycopy(temp, 0, buffers, start + count, tmp);
                        count += tmp;
                    }
                    is.close();
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return count;
    }
}
