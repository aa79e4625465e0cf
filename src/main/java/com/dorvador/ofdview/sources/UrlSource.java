/*
 * Stores a URL with its open options and leaves all loading to Document.openUrl when
 * createDocument runs.
 */
package com.dorvador.ofdview.sources;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.DocumentSource;

import java.io.IOException;

public class UrlSource implements DocumentSource {
    private String url;
    private String fileType;
    /**
     * Passed unchanged to Document.openUrl; nothing else here reads it.
     */
    private boolean disk;
    private String password;
    private String randKey;
    private String SMDataMd5;

    public UrlSource(String url, String fileType, boolean disk,String password, String randKey, String SMDataMD5) {
        this.url = url;
        this.fileType = fileType;
        this.disk = disk;
        this.password = password;
        this.randKey = randKey;
        this.SMDataMd5 = SMDataMD5;
    }

    @Override
    public Document createDocument() throws IOException {

        // The url isn't checked here; a null or empty value reaches openUrl as it is.
        return Document.openUrl(url, fileType, disk, password, randKey, SMDataMd5);
    }
}
