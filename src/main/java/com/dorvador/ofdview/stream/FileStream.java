/*
 * Exposes a file on disk as an OFDStream, opening it read-write through a RandomAccessFile and its
 * FileChannel. Every accessor calls initData first, so a stream that was closed reopens on its
 * next use. The stream keeps its own offset apart from the channel's: seek only records it, and
 * read or write move the channel there before transferring, then copy the channel's new position
 * back.
 */
package com.dorvador.ofdview.stream;

import com.dorvador.api.OFDStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileStream implements OFDStream {
    private static final String TAG = "FileStream";
    private RandomAccessFile reader;
    private FileChannel fileChannel;
    private long           position;
    private String path;
    /**
     * Starts true so the constructor's initData opens the file, and close sets it back so the next
     * call reopens it.
     */
    private boolean isClose = true;
    public FileStream(String path) {
        this.path = path;
        initData();
    }

    /**
     * If opening fails, the exception is printed and rethrown as an IllegalStateException, and
     * isClose stays true.
     */
    private void initData(){
        if (isClose){
            try {
                reader        = new RandomAccessFile(new File(path), "rw");
                fileChannel   = reader.getChannel();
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
    public int seek(long off) throws IOException {
        initData();
        position = off;
        // Returns 1 when the offset lies in [0, size-1] and 0 otherwise, but stores it either way;
        // for a 100-byte file seek(99) gives 1 and seek(100) gives 0.
        return position <= fileChannel.size() - 1 && position >= 0 ? 1 : 0;
    }

    @Override
    public long read(ByteBuffer buff) throws IOException {
        initData();
        try {
            fileChannel.position(position);
            // A fresh or full buffer is cleared, while a partly filled one keeps its contents and
            // is appended to.
            if (buff.position() == 0 || !buff.hasRemaining()){
                ((Buffer) buff).clear();
            }
            int re = fileChannel.read(buff);
            position = fileChannel.position();
            return re;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public long write(ByteBuffer buff) {
        initData();
        try {
            fileChannel.position(position);
            int re = fileChannel.write(buff);
            position = fileChannel.position();
            return re;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void close() throws IOException {
        isClose = true;
        if (reader != null) {
            reader.close();
        }
        if (fileChannel != null) {
            fileChannel.close();
        }
        // Reset so a reopened stream starts reading from byte zero.
        position = 0;
    }
}
