/*
 * Reads an OFD package from a remote server entry by entry over HTTP. open posts the file path to
 * the enhance/open endpoint and keeps the returned uid, callback fetches named entries using that
 * uid, and close posts the uid to enhance/close and clears it. open must therefore succeed before
 * any entry can be downloaded. All three methods run their requests on one single-thread executor,
 * so requests are serialized, and each method blocks its caller until its task finishes.
 * Downloaded entries go into the shared LineLurCache under this instance's random uuid followed by
 * the entry name.
 */
package com.dorvador.ofdview.ofdonline;

import android.text.TextUtils;

import com.dorvador.api.OFDOnline;
import com.dorvador.ofdview.document.cmd.Online;
import com.dorvador.ofdview.https.HttpApi;
import com.dorvador.ofdview.tools.GsonUtil;
import com.dorvador.ofdview.tools.Logger;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OFDOnlineFile implements OFDOnline {
    private static final String TAG = "OFDOnlineFile";
    private String uid;
    /**
     * Random per instance, and used as a prefix for cache keys so that same-named entries of
     * different instances do not collide in the shared cache.
     */
    private String uuid = UUID.randomUUID().toString();
    private String filePath;
    private String address;
    private String port;
    ExecutorService threadPool;
    public OFDOnlineFile(String filePath, String address, String port) {
        this.filePath = filePath;
        this.address = address;
        this.port = port;
        threadPool = Executors.newSingleThreadExecutor();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    @Override
    public boolean open() {
        long l = System.currentTimeMillis();
        // The array wrapper lets the anonymous Runnable set the result. It stays false on an empty
        // response, a nonzero code or an empty uid.
        final boolean[] ret = {false};
        Future<?> future = executor().submit(new Runnable() {
            @Override
            public void run() {
                String url = "http://"+address+":"+port+"/enhance/open";
                Online.OpenParm.Input input = new Online.OpenParm.Input();
                input.name = filePath;
                String post = HttpApi.post(url, "application/json", GsonUtil.toJson(input));
                if (TextUtils.isEmpty(post)) {
                    ret[0] = false;
                    return;
                }
                Online.OpenParm.Output output = GsonUtil.toBean(post, Online.OpenParm.Output.class);
                if (output.code==0) {
                    uid  = output.uid;
                    if (!TextUtils.isEmpty(uid)) {
                        ret[0] = true;
                    }
                }
            }
        });
        try {
            // Waits for the request to finish. An exception inside the task or an interrupt is
            // only printed, and whatever ret holds at that point is returned.
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.i(TAG,"OFDOnlineFile open cost="+(System.currentTimeMillis()-l));
        return ret[0];
    }

    @Override
    public byte[] callback(String entry) throws IOException {
        long l = System.currentTimeMillis();
        // A cache hit returns at once, without queuing work on the executor.
        byte[] bytes = LineLurCache.getInstance().getValue(uuid+entry);
        if (bytes!=null) {
            return bytes;
        }
        byte[][] ret = (byte[][]) Array.newInstance(byte.class, 1, 1);
        if (threadPool.isShutdown()) {
            Logger.e(TAG,"file is closed!");
            return null;
        }
        Future<?> future = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                // No request is made when there is no uid, either because open never succeeded or
                // because close has already run.
                if (TextUtils.isEmpty(uid)) {
                    Logger.e(TAG,"uid is null!");
                    return;
                }
                if (TextUtils.isEmpty(entry)) {
                    Logger.e(TAG,"entry is null!");
                    return;
                }

                String url = "http://"+address+":"+port+"/enhance/e/get";
                Online.GetEntry.Input input = new Online.GetEntry.Input();
                input.name = entry;
                input.uid = uid;
                ret[0] = HttpApi.downloadFileToByteArray(url, "application/json", GsonUtil.toJson(input));
            }
        });
        try {
            future.get();
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        // Only a non-null download is stored in the cache.
        if (ret[0] != null) {
            LineLurCache.getInstance().putValue(uuid+entry, ret[0]);
        }
        Logger.i(TAG,"OFDOnlineFile download "+entry +" cost="+(System.currentTimeMillis()-l));
        return ret[0];
    }

    @Override
    public void close() {
        long l = System.currentTimeMillis();
        Future<?> future = executor().submit(new Runnable() {
            @Override
            public void run() {
                String url = "http://" + address + ":" + port + "/enhance/close";
                Online.CloseParm.Input input = new Online.CloseParm.Input();
                input.uid = uid;
                HttpApi.post(url, "application/json", GsonUtil.toJson(input));
                // The uid is cleared after the close request, so later callback calls skip the
                // download.
                uid = null;
            }
        });
        try {
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        threadPool.shutdown();
        Logger.i(TAG,"OFDOnlineFile close cost="+(System.currentTimeMillis()-l));
    }

    private synchronized ExecutorService executor() {
        if (threadPool.isShutdown()) {
            threadPool = Executors.newSingleThreadExecutor();
        }
        return threadPool;
    }
}
