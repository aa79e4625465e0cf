/*
 * Implements OFDStream over a file path for random-access reading and writing. It goes through a
 * ContentResolver descriptor when DocumentsUtils returns a document Uri for the path, and through
 * the plain path otherwise. A single FileChannel is kept and swapped between an input and an
 * output channel as reads and writes alternate. The logical position lives in its own field and is
 * applied to the channel before each operation. Every public method first calls initData, which
 * reopens the file after close, so a closed stream is opened again on its next use.
 */
package com.dorvador.ofdview.document.stream;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.tools.DocumentsUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SDStream implements OFDStream {

    private static final String TAG = "OFDStream";

    private Context context;
    private String path;
    private ParcelFileDescriptor parcelFileDescriptor;
    private FileChannel fileChannel;
    private boolean isInputChannel;
    private long position;
    /**
     * True until a channel is opened; initData does work only while this is true, and close sets
     * it back so the next call reopens the file.
     */
    private boolean isClose = true;

    public SDStream(Context context, String path) {
        this.context = context;
        this.path = path;
        initData();
    }

    private void initData() {
        if (isClose) {
            try {
                Uri treeUri = DocumentsUtils.getDocumentFileUri(path, context);
                // A non-null Uri means the path is reached through the storage access framework;
                // the descriptor opened in rw mode then backs both the input and the output
                // channels.
                if (treeUri != null)
                    parcelFileDescriptor = context.getContentResolver()
                            .openFileDescriptor(treeUri, "rw");
                FileInputStream fis = parcelFileDescriptor == null ?
                        new FileInputStream(path) :
                        new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                fileChannel = fis.getChannel();
                // The channel starts in read mode; write swaps it for an output channel before its
                // first use.
                isInputChannel = true;
                isClose = false;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("Cannot open " + path, e);
            }
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long size() throws IOException {
        initData();
        return fileChannel.size();
    }

    @Override
    public long position() {
        initData();
        return position;
    }

    @Override
    public int seek(long offset) throws IOException {
        initData();
        this.position = offset;
        // Returns 1 when the offset lies inside the file and 0 otherwise; with a size of 100,
        // offsets 0 to 99 give 1 and 100 gives 0. The position is stored in either case.
        return position > fileChannel.size() - 1 || position < 0 ? 0 : 1;
    }

    @Override
    public long read(ByteBuffer buffer) throws IOException {
        initData();
        // A previous write left an output channel, which cannot read, so it is closed and replaced
        // with an input channel on the same file or descriptor.
        if (!isInputChannel) {
            try {
                fileChannel.close();
                FileInputStream inputStream = parcelFileDescriptor == null ?
                        new FileInputStream(path) :
                        new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                fileChannel = inputStream.getChannel();
                isInputChannel = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileChannel.position(position);
            // Clears the buffer when it is partly filled or full, so the read fills it from index
            // 0; an empty buffer at position 0 is used as is and keeps its limit.
            if (buffer.position() != 0 || !buffer.hasRemaining())
                ((Buffer) buffer).clear();
            int read = fileChannel.read(buffer);
            // Taken from the channel so the next read or write continues after the bytes just
            // read; at end of file, read returns -1 and the position does not move.
            position = fileChannel.position();
            return read;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public long write(ByteBuffer buffer) {
        initData();
        if (isInputChannel) {
            try {
                fileChannel.close();
                // A path is opened through RandomAccessFile in rw mode, which keeps the existing
                // content so writes can land at any position.
                fileChannel = parcelFileDescriptor == null ?
                        new RandomAccessFile(path, "rw").getChannel() :
                        new FileOutputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
                isInputChannel = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileChannel.position(position);
            int write = fileChannel.write(buffer);
            position = fileChannel.position();
            return write;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void close() throws IOException {
        // Marks the stream closed before releasing the handles, so any later call reopens the file
        // through initData.
        isClose = true;
        if (parcelFileDescriptor != null)
            parcelFileDescriptor.close();
        if (fileChannel != null)
            fileChannel.close();
    }
}
