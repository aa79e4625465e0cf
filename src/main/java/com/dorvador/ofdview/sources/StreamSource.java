/*
 * Keeps a caller's OFDStream with its open options and opens it only when createDocument runs,
 * passing everything unchanged to Document.open.
 */
package com.dorvador.ofdview.sources;

import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;

import java.io.IOException;

public class StreamSource implements DocumentSource {
    /**
     * The caller's own stream object is passed on; nothing here opens, resets or closes it.
     */
    private OFDStream ofdStream;
    private String fileType;
    private String password;
    private String randKey;
    private String SMDataMd5;

    public StreamSource(OFDStream ofdStream, String fileType, String password, String randKey, String SMDataMD5) {
        this.ofdStream = ofdStream;
        this.fileType = fileType;
        this.password = password;
        this.randKey = randKey;
        this.SMDataMd5 = SMDataMD5;
    }

    @Override
    public Document createDocument() throws IOException {
        return Document.open(ofdStream, fileType, password, randKey, SMDataMd5);
    }
}
