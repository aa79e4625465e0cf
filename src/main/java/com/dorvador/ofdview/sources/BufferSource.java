/*
 * Holds an in-memory document and its open options, and opens nothing until createDocument passes
 * them all unchanged to Document.open.
 */
package com.dorvador.ofdview.sources;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;

import java.io.IOException;

public class BufferSource implements DocumentSource {

    /**
     * Only the reference is kept, so any change to the array before createDocument changes what
     * gets opened.
     */
    private byte[] data;
    private String password;
    private String randKey;
    private String SMDataMd5;
    private String fileType;

    public BufferSource(byte[] data, String fileType, String password, String randKey, String SMDataMD5) {
        this.data = data;
        this.fileType = fileType;
        this.password = password;
        this.randKey = randKey;
        this.SMDataMd5 = SMDataMD5;
    }

    @Override
    public Document createDocument() throws IOException {
        return Document.open(data, fileType, password, randKey, SMDataMd5);
    }
}
