package com.caldanor.comp_update;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.net.HttpOperation;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 安装包下载（一次一个任务，在后台线程）：可暂停、可续传，已下载位置记在 UpdateICityDbOperate；
 * 进度以本地广播 "downloaded_install_now" 发出，下载完成再发 "download_on_background"（extra "fileInfo"）
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    public static final String ACTION_PROGRESS = "downloaded_install_now";
    public static final String ACTION_FINISHED = "download_on_background";

    private static final DownloadManager INSTANCE = new DownloadManager();

    private Context context;
    private FileInfo current;
    // static: AboutActivity pauses through an instance of its own (reflection, no-arg constructor)
    private static volatile boolean paused;
    private Thread worker;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开始（或接着上次的位置继续）下载 bean 对应的安装包
     */
    public synchronized void startTask(Context context, AppVersionBean bean) {
        this.context = context.getApplicationContext();
        UpdateICityDbOperate db = UpdateICityDbOperate.getInstance();
        db.initDb(this.context);
        String id = "apk_" + bean.getVerionBuild();
        FileInfo info = db.queryFileInfo(id);
        if (info == null) {
            info = new FileInfo();
            info.setId(id);
            info.setUrl(bean.downloadUrl);
            info.setFilePath(bean.getApkSavePath());
            info.setSize(bean.fileSize);
        }
        current = info;
        startWorker();
    }

    public synchronized void pauseTask() {
        paused = true;
    }

    public synchronized void reStartTask() {
        if (current != null && (worker == null || !worker.isAlive())) {
            startWorker();
        }
    }

    public FileInfo getCurrent() {
        return current;
    }

    private void startWorker() {
        paused = false;
        final FileInfo info = current;
        worker = new Thread(() -> download(info), TAG);
        worker.start();
    }

    void download(FileInfo info) {
        File file = new File(info.getFilePath());
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        long start = file.exists() ? Math.min(file.length(), info.getDownloadLocation()) : 0;
        Request request = new Request.Builder()
                .url(ICityHttpOperation.resolveUrl(info.getUrl()))
                .header("Range", "bytes=" + start + "-")
                .build();
        try (Response response = HttpOperation.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                LogProxy.w(TAG, "download failed: " + response.code());
                return;
            }
            if (response.code() != 206) {
                start = 0;
            }
            long length = body.contentLength();
            if (length > 0) {
                info.setSize(start + length);
            }
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(start);
                byte[] buf = new byte[16 * 1024];
                long position = start;
                int n;
                while (!paused && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    position += n;
                    info.setDownloadLocation(position);
                    broadcast(ACTION_PROGRESS, info);
                }
                if (length <= 0 && !paused) {
                    info.setSize(position);
                }
                out.setLength(position);
            }
            UpdateICityDbOperate.getInstance().saveFileInfo(info);
            if (!paused && info.getDownloadLocation() == info.getSize()) {
                broadcast(ACTION_FINISHED, info);
            }
        } catch (Exception e) {
            LogProxy.w(TAG, "download: " + e.getMessage());
            UpdateICityDbOperate.getInstance().saveFileInfo(info);
        }
    }

    private void broadcast(String action, FileInfo info) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("fileInfo", info);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
