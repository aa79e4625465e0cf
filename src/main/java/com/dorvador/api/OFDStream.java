/*
 * A random-access byte source/sink the engine reads a document from and writes it to
 * (FileStream, HttpStream, SDStream).
 */
package com.dorvador.api;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface OFDStream {
    String getPath();

    long size() throws IOException;

    long position();

    int seek(long off) throws IOException;

    long read(ByteBuffer buff) throws IOException;

    long write(ByteBuffer buff);

    void close() throws IOException;
}
