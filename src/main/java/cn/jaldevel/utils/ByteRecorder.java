/*
 * Records byte packets to a timestamped file on a background thread. Producers call writeData,
 * which copies each packet into an unbounded queue shared with a RecorderTask, and the task blocks
 * on that queue and appends every non-empty packet to the file. start() must run before writeData,
 * because packets are dropped while the recording flag is off. stop() clears the flag on both the
 * recorder and its current task. The output file is created in the constructor, so its path is
 * fixed for the recorder's lifetime.
 */
package cn.jaldevel.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import velvirio.cn.sc_base.log.SCLog;

public class ByteRecorder {

    private static final String TAG = ByteRecorder.class.getName();
    /**
     * SimpleDateFormat is not thread-safe, so every use is wrapped in a lock on this shared
     * instance.
     */
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault());

    private File outputFile;
    private boolean startRecord = false;
    private RecorderTask task;

    /**
     * Unbounded, so put never blocks the caller; the same queue instance is handed to every new
     * task.
     */
    private LinkedBlockingQueue<byte[]> packetQueue = new LinkedBlockingQueue<>();

    public ByteRecorder(Context context, String prefix, String suffix) throws IOException {
        this(context, "Byte", prefix, suffix);
    }

    /**
     * The file ends up at <external dir>/velvirio/<path>/log/<prefix>_yyyyMMdd_HHmm.<suffix>. Two
     * recorders with the same names in the same minute share one file, and the task opens it in
     * append mode.
     */
    public ByteRecorder(Context context, String path, String prefix,String suffix) throws IOException {

        this.outputFile = getAudioLogFile(context, path, prefix , suffix );
        SCLog.i(TAG, "context =" + context + ",folder=" + path + ",outputFile=" + this.outputFile);
        if (outputFile == null)
            throw new IOException("Unable to create output file in " + path);

        if (!outputFile.exists())
            outputFile.createNewFile();

    }

    public void start() {

        if (startRecord)
            return;

        startRecord = true;
        // If an earlier task is still running, this waits once for 20 ms and then starts a new
        // task regardless.
        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                }
            }
        }

        task = new RecorderTask(packetQueue);
        task.execute(outputFile);
    }

    public void stop() {
        RecorderTask old = this.task;
        this.startRecord = false;
        // The task keeps its own flag, so that flag must be cleared too for the task's loop to
        // end.
        if (old != null)
            old.startRecord = false;

        packetQueue.offer(new byte[0]);
    }

    /**
     * Static, so it holds no reference to the recorder. It reaches the queue only through a soft
     * reference and leaves its loop if that reference has been cleared.
     */
    private static class RecorderTask extends AsyncTask<File, Integer, File> {

        private boolean startRecord = true;
        private SoftReference<LinkedBlockingQueue<byte[]>> packetQueueRef;

        private RecorderTask(LinkedBlockingQueue<byte[]> packetQueue) {
            packetQueueRef = new SoftReference<>(packetQueue);
        }

        @Override
        protected File doInBackground(File... file) {

            if (file == null || file.length == 0)
                return null;

            File recordF = file[0];
            SCLog.e(TAG, recordF.getName() + " start record");
            byte[] content = null;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(recordF, true);
                // take() blocks until a packet arrives, so each pass writes at most one packet,
                // and the flag is rechecked only after a packet has been taken.
                while (startRecord) {

                    LinkedBlockingQueue<byte[]> packetQueue = packetQueueRef.get();

                    if (packetQueue == null)
                        break;

                    try {
                        content = packetQueue.take();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Zero-length arrays are taken from the queue but never written.
                    if (content != null && content.length > 0)
                        fos.write(content, 0, content.length);
                }

                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            SCLog.e(TAG, recordF.getName() + " stop record");

            return recordF;
        }

        @Override
        protected void onPostExecute(File file) {
            if (!file.exists())
                SCLog.e(TAG, file.getName() + " not exists!");
            else {
                SCLog.e(TAG, file.getName() + " record complete! length:" + file.length());
            }
        }
    }

    /**
     * The label becomes the folder under velvirio and the folder becomes the file-name prefix; the
     * lock covers both the name formatting and the file creation.
     */
    private File getAudioLogFile(Context context, String label, String folder, String suffix) {

        synchronized (FORMAT_DATE) {
            String fileName = folder + "_" + FORMAT_DATE.format(new Date()) + "." + suffix;
            return createFile(new File(new File(bindAppPacketToPath(context, label), "log"), fileName));
        }
    }

    private String bindAppPacketToPath(Context context, String audiodir) {

        File parentDir;
        // From Android Q on, the app-specific external directory is used. Older versions need
        // mounted shared storage; without it no directory is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parentDir = new File(context.getExternalFilesDir("").getAbsolutePath());
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = Environment.getExternalStorageDirectory();
        } else {
            parentDir = null;
        }
        if (null == parentDir) {
            return null;
        }

        File file = new File(parentDir + File.separator + "velvirio");
        boolean flag = true;
        if (!file.exists()) {
            flag = file.mkdir();
        }
        if (flag) {
            File packDic = new File(file + File.separator + audiodir);
            if (packDic.exists()) {
                return packDic.getAbsolutePath();
            } else {
                if (packDic.mkdir()) {
                    return packDic.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Creates any missing parent directories and the file itself. An existing file is returned
     * unchanged, and null is returned if any creation step fails.
     */
    private static File createFile(File fileName) {
        if (!fileName.getParentFile().exists() && !fileName.getParentFile().mkdirs())
            return null;
        if (!fileName.exists()) {
            boolean flag;
            try {
                flag = fileName.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (flag) return fileName;
            else return null;
        } else return fileName;
    }


    /**
     * 往文件写入数据
     */
    public void writeData(byte[] packetBytes, int length) {

        if (!startRecord)
            return;

        try {
            // Copies the first length bytes so the caller can reuse its buffer after the call
            // returns; a length larger than the array throws, and the catch below only prints it.
            byte[] data = new byte[length];

            if (length != 0) {
                System.arraycopy(packetBytes, 0, data, 0, length);
                // The logged hex covers the first 20 bytes of the whole array, not just the first
                // length bytes.
                String log = get20Byte2Hex(packetBytes);
                Log.e(TAG, "writeData " + log);
            }

            packetQueue.put(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the StringUtils.byte2Hex form of each of the first 20 bytes, or of fewer if the
     * array is shorter, each followed by a space.
     */
    public static String get20Byte2Hex(byte[] bytes) {
        StringBuilder label = new StringBuilder();
        int len = bytes.length;
        int start = 0;
        for (int i = start; i < len && i < start + 20; i++) {
            label.append(StringUtils.byte2Hex(bytes[i])).append(" ");
        }

        return label.toString();
    }
}
